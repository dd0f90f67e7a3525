package data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;

/** The word store: queries over the stored words and the Leitner caches the pages share. */
public class WordQueries {

    private static final long DAY = 24L * 60 * 60 * 1000;

    // the words in the Leitner boxes (levels 0 to 7)
    public static RealmResults<Word> allWords;
    // the word shown by the word card
    public static int currentWordId;
    // the word open in the word review page
    public static int reviewingWordId;
    // word id -> level
    public static HashMap<Integer, Integer> wordLevels = new HashMap<>();
    public static int queryOffset;
    public static HashSet selectedWords = new HashSet<>();
    public static HashMap cache = new HashMap<>();
    // store files of earlier versions, removed at start
    public static String[] lists = {"leitner.realm", "words.realm"};
    // days until the next review, by level
    public static int[] levelDays = {0, 1, 2, 4, 7, 15, 30, 60, 120};
    // the next review time for a word put on each level now
    public static List<Long> levelDelays = new AbstractList<Long>() {
        @Override
        public Long get(int level) {
            return System.currentTimeMillis() + levelDays[level] * DAY;
        }

        @Override
        public int size() {
            return levelDays.length;
        }
    };

    /** Opens the Leitner words and the level cache of the stored words. */
    public static void init(Realm realm) {
        allWords = realm.where(Word.class).greaterThan("leitnerLevel", -1).lessThan("leitnerLevel", 8).findAll();
        wordLevels = new HashMap<>();
        for (Word word : realm.where(Word.class).findAll()) {
            wordLevels.put(word.id, word.level);
        }
    }

    /** Forgets the signed-in user's words (log out). */
    public static void clearUserData(Realm realm) {
        realm.beginTransaction();
        realm.delete(Word.class);
        realm.commitTransaction();
        wordLevels = new HashMap<>();
        currentWordId = 0;
        reviewingWordId = 0;
    }

    /** The user's words in the backup form {a: id, b: level, c: next review time, d: added date}. */
    public static ArrayList<Word> parseUserWords(JSONArray array) throws JSONException {
        ArrayList<Word> words = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            Word word = new Word();
            word.id = item.getInt("a");
            word.level = item.getInt("b");
            word.nextReviewTime = item.optLong("c");
            word.addedDate = item.optLong("d");
            words.add(word);
        }
        return words;
    }

    /** Puts the user's levels on the stored words (words not stored yet are stored as given). */
    public static void saveUserWords(Realm realm, ArrayList<Word> userWords) {
        realm.beginTransaction();
        for (Word userWord : userWords) {
            Word word = realm.where(Word.class).equalTo("id", userWord.id).findFirst();
            if (word == null) {
                realm.copyToRealmOrUpdate(userWord);
            } else {
                word.level = userWord.level;
                word.nextReviewTime = userWord.nextReviewTime;
                word.addedDate = userWord.addedDate;
            }
            wordLevels.put(userWord.id, userWord.level);
        }
        realm.commitTransaction();
    }

    /** Stores the catalogue words of the login reply, keeping the user's levels. */
    public static void processLoginResponse(JSONObject response) throws JSONException {
        JSONArray words = response.getJSONArray("words");
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (int i = 0; i < words.length(); i++) {
            JSONObject item = words.getJSONObject(i);
            Word word = new Word();
            word.id = item.getInt("id");
            word.setWord(item.getString("word"));
            word.meaning = item.optString("meaning", "null");
            word.englishMeaningHtml = item.optString("englishMeaningHtml", "null");
            word.phonetic = item.optString("phonetic", "null");
            word.example = item.optString("example", "null");
            word.sentence = item.optString("sentence", "null");
            word.sentenceTranslation = item.optString("sentenceTranslation", "null");
            word.tag = item.optString("tag", "null");
            word.extraInfo = item.optString("extraInfo", "null");
            word.bookId = item.optString("bookId");
            word.categoryId = item.optString("categoryId");
            word.imagePath = item.optString("imagePath", "null");
            word.lastUpdated = item.optString("lastUpdated");
            word.sound = item.optString("sound", "null");
            Word stored = realm.where(Word.class).equalTo("id", word.id).findFirst();
            if (stored != null) {
                word.level = stored.level;
                word.nextReviewTime = stored.nextReviewTime;
                word.addedDate = stored.addedDate;
            }
            realm.copyToRealmOrUpdate(word);
            wordLevels.put(word.id, word.level);
        }
        realm.commitTransaction();
        init(realm);
    }

    /** Whether the word's book is free or bought, so it may go into Leitner. */
    public static boolean isInLeitner(int wordId) {
        Word word = Realm.getDefaultInstance().where(Word.class).equalTo("id", wordId).findFirst();
        return word != null && BookCatalog.bookSet.contains(word.bookId);
    }

    public static List<Word> getWordsByCategory(String categoryId) {
        return new ArrayList<>(Realm.getDefaultInstance().where(Word.class).equalTo("categoryId", categoryId, Case.SENSITIVE).findAll());
    }

    /** The Leitner words whose review time has come (nextReviewTime is an absolute time). */
    public static List<Word> getDueWords() {
        return new ArrayList<>(allWords.where().lessThanOrEqualTo("nextReviewTime", System.currentTimeMillis()).findAll());
    }

    /** The Leitner words (levels 0 to 7) of a book whose review time has come (Leitner review). */
    public static List<Word> getWordsByCategory(Realm realm, String bookId) {
        return new ArrayList<>(realm.where(Word.class).equalTo("bookId", bookId, Case.SENSITIVE)
                .greaterThan("leitnerLevel", -1).lessThan("leitnerLevel", 8)
                .lessThanOrEqualTo("nextReviewTime", System.currentTimeMillis()).findAll());
    }

    /** The words of every lesson whose category id starts with the prefix. */
    public static ArrayList<Word> getWordsByPrefix(String prefix) {
        return new ArrayList<>(getWordsByPrefix(Realm.getDefaultInstance(), prefix));
    }

    public static RealmResults<Word> getWordsByPrefix(Realm realm, String prefix) {
        HashSet<String> categoryIds = new HashSet<>();
        for (Word word : realm.where(Word.class).findAll()) {
            if (word.categoryId != null && word.categoryId.startsWith(prefix + "r")) {
                categoryIds.add(word.categoryId);
            }
        }
        return realm.where(Word.class).in("categoryId", categoryIds.toArray(new String[0])).findAll();
    }

    /** The filter forCategory made: the words of the categories it begins. */
    public static RealmResults<Word> findWords(Realm realm, Object filter) {
        return realm.where(Word.class).beginsWith("categoryId", (String) filter).findAll();
    }

    /** A game cell of the map (<id>r<row>g<n>) plays the words of its row's lessons (<id>r<row>c<n>). */
    public static Object forCategory(String categoryId) {
        return categoryId.replaceAll("g[0-9]+$", "c");
    }

    /** The words of the given books and categories. */
    public static RealmResults<Word> findWordsByIds(Realm realm, List<String> ids) {
        return realm.where(Word.class).in("categoryId", ids.toArray(new String[0])).findAll();
    }

    /** The words of the given books and categories (a champ game's book). */
    public static RealmResults<Word> findGameWordsByIds(Realm realm, List<String> ids) {
        return findWordsByIds(realm, ids);
    }

    /** The words of the given books and categories the user has reviewed. */
    public static RealmResults<Word> findWordsInBooks(Realm realm, List<String> ids) {
        return findWordsByIds(realm, ids).where().greaterThan("leitnerLevel", -1).findAll();
    }
}
