package c7;

/**
 * One row of the high-score lists: a user's score.
 */
public class ScoreEntry {

    public int score;
    public int userId;
    public String userName;

    public ScoreEntry(int score, int userId, String userName) {
        this.score = score;
        this.userId = userId;
        this.userName = userName;
    }
}
