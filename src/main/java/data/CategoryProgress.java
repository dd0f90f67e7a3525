/*
 * Plain holders for lesson content, with public fields and no logic beyond the constructors. A
 * CategoryProgress owns a list of ProgressItem. Each item carries one payload (choice question,
 * match item, definitions, word or fill question), chosen by the constructor that built it, and
 * contentType tells the screen which payload to read. The static byCategory map is process-wide
 * state keyed by category id.
 */
package data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The lesson of a learn-English category: its question items and the audio files they play.
 * byCategory holds the lessons of the catalogue by category id.
 */
public class CategoryProgress {

    /**
     * This map is static and mutable, so every screen sees the same entries. A lookup for an id
     * that was never put in gives null.
     */
    public static HashMap<String, CategoryProgress> byCategory = new HashMap<>();

    public String categoryId;
    public ArrayList<ProgressItem> items;
    public String title;
    public List<String> files;

    public CategoryProgress(String categoryId, List items, String title, List files) {
        this.categoryId = categoryId;
        // The item list is copied, so later changes to the caller's list don't show here. Because
        // the parameter is a raw List, a non-ProgressItem element fails only when it is read as
        // one. files keeps the caller's own list.
        this.items = new ArrayList<ProgressItem>(items);
        this.title = title;
        this.files = files;
    }

    public ArrayList<ProgressItem> getItems() {
        return items;
    }

    /**
     * One question of a lesson. contentType: 1 fill the blank, 2 definitions, 3 choices,
     * 4 and 5 speaking, 6 to 10 matching and sentences, 11 a word.
     */
    public static class ProgressItem {
        public int contentType;
        public ChoiceQuestion choiceQuestion;
        public MatchItem matchItem;
        public MatchItem sentenceItem;
        public WordItem wordItem;
        public FillQuestion fillQuestion;
        /**
         * These defaults keep the fields non-null for constructors that don't set them. The base
         * constructor still stores whatever audioFile and videoFile it is given, null included.
         */
        public ArrayList<Definition> definitions = new ArrayList<>();
        public String text = "";
        public String audioFile = "";
        public String videoFile = "";
        public boolean skipAudio;
        public boolean autoPlay;
        public boolean hasVideo;

        /**
         * Every other constructor delegates here. The payload fields stay null and autoPlay stays
         * false, so the caller sets the payload that matches contentType.
         */
        public ProgressItem(int contentType, String audioFile, boolean skipAudio, String videoFile, boolean hasVideo) {
            this.contentType = contentType;
            this.audioFile = audioFile;
            this.skipAudio = skipAudio;
            this.videoFile = videoFile;
            this.hasVideo = hasVideo;
        }

        public ProgressItem(ChoiceQuestion choiceQuestion, String audioFile, boolean skipAudio, String videoFile, boolean hasVideo) {
            this(3, audioFile, skipAudio, videoFile, hasVideo);
            this.choiceQuestion = choiceQuestion;
        }

        /**
         * One object fills both matchItem and sentenceItem, so a screen reading either field gets
         * the same data. The caller supplies contentType.
         */
        public ProgressItem(MatchItem matchItem, int contentType, String audioFile, boolean skipAudio, String videoFile, boolean hasVideo) {
            this(contentType, audioFile, skipAudio, videoFile, hasVideo);
            this.matchItem = matchItem;
            this.sentenceItem = matchItem;
        }

        public ProgressItem(ArrayList<Definition> definitions, int operation, String text, String hint, String audioFile,
                            boolean skipAudio, String videoFile, boolean hasVideo) {
            // contentType is fixed at 2 (definitions). The list is stored as passed, not copied.
            this(2, audioFile, skipAudio, videoFile, hasVideo);
            this.definitions = definitions;
            this.text = text;
        }

        /**
         * No constructor sets fillQuestion, so this returns null until the field is assigned
         * directly.
         */
        public FillQuestion getFillQuestion() {
            return fillQuestion;
        }
    }

    public static class FillQuestion {
        public String answer, translation, hint, sentence;

        public FillQuestion(String sentence, String answer, String translation, String hint) {
            this.sentence = sentence;
            this.answer = answer;
            this.translation = translation;
            this.hint = hint;
        }
    }

    public static class ChoiceQuestion {
        public String question, sentence, hint, audioFile;
        public Object image;
        public int fewWords;
        public boolean silent, shuffled;
        /**
         * The type is boxed, so it can be null as well as true or false. Unboxing a null here
         * throws.
         */
        public Boolean isSentence;
        public List<ChoiceOption> options;

        public ChoiceQuestion(String question, String sentence, String hint, Object image, int fewWords, boolean silent,
                              boolean shuffled, Boolean isSentence, List<ChoiceOption> options, String audioFile) {
            this.question = question;
            this.sentence = sentence;
            this.hint = hint;
            this.image = image;
            this.fewWords = fewWords;
            this.silent = silent;
            this.shuffled = shuffled;
            this.isSentence = isSentence;
            this.options = options;
            this.audioFile = audioFile;
        }
    }

    public static class ChoiceOption {
        public String text, tag;
        public boolean correct;

        public ChoiceOption(String text, String tag, boolean correct) {
            this.text = text;
            this.tag = tag;
            this.correct = correct;
        }
    }

    public static class MatchItem {
        public String translation, answer, hint, audioFile;

        public MatchItem(String translation, String answer, String hint, String audioFile) {
            this.translation = translation;
            this.answer = answer;
            this.hint = hint;
            this.audioFile = audioFile;
        }
    }

    public static class Definition {
        public String word, definition;

        public Definition(String word, String definition) {
            this.word = word;
            this.definition = definition;
        }
    }

    public static class WordItem {
        public String hint, text;
        public boolean silent;

        public WordItem(String text, String hint, boolean silent) {
            this.text = text;
            this.hint = hint;
            this.silent = silent;
        }
    }
}
