package settings;

/** Longest words the spelling games take: letters that fit one row of each game board. */
public class WordLengthLimits {

    public static int primaryMax = 9;
    public static int secondaryMax = 11;
}
