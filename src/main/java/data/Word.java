/*
 * A Realm-stored word row that joins catalogue text with the user's Leitner level and review
 * times. id is the primary key, so copyToRealmOrUpdate with an existing id overwrites that row.
 */
package data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;

/**
 * A word of the catalogue with the user's Leitner state. level: -1 not in Leitner, 0 to 7 the
 * boxes, 8 learned; nextReviewTime: 0 due now, 999999999999999 never.
 */
public class Word extends RealmObject {

    @PrimaryKey
    public int id;
    public String word;
    /**
     * The field is stored under the column name leitnerLevel, which is the name Realm queries must
     * use. New objects start at -1, outside Leitner.
     */
    @RealmField("leitnerLevel")
    public int level = -1;
    public long nextReviewTime;
    public long addedDate;
    /**
     * Derived from word and kept up to date only by setWord. Assigning word directly leaves this
     * value stale.
     */
    public int wordLength;
    public String meaning;
    public String englishMeaningHtml;
    public String phonetic;
    public String example;
    public String sentence;
    public String sentenceTranslation;
    public String tag;
    public String extraInfo;
    public String bookId;
    public String categoryId;
    public String imagePath;
    public String lastUpdated;
    public String sound;

    /**
     * Realm needs a public no-argument constructor to build managed objects.
     */
    public Word() {
    }

    public int getId() {
        return id;
    }

    public String getWord() {
        return word;
    }

    /**
     * Keeps wordLength in step with the text: "apple" gives 5, null gives 0.
     */
    public void setWord(String word) {
        this.word = word;
        wordLength = word == null ? 0 : word.length();
    }

    public int getLevel() {
        return level;
    }

    /**
     * Changes only the level. nextReviewTime must be set separately to match.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public long getNextReviewTime() {
        return nextReviewTime;
    }

    public void setNextReviewTime(long nextReviewTime) {
        this.nextReviewTime = nextReviewTime;
    }

    public long getAddedDate() {
        return addedDate;
    }

    public int getWordLength() {
        return wordLength;
    }

    public String getMeaning() {
        return meaning;
    }

    public String getEnglishMeaningHtml() {
        return englishMeaningHtml;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public String getExample() {
        return example;
    }

    public String getSentence() {
        return sentence;
    }

    public String getSentenceTranslation() {
        return sentenceTranslation;
    }

    public String getTag() {
        return tag;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getBookId() {
        return bookId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public String getSound() {
        return sound;
    }
}
