/*
 * Keeps an in-memory copy of the user's settings as static fields that any screen reads and writes
 * directly; the values here are only defaults until stored preferences are copied into them.
 */
package settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The user's settings, mirrored from the preferences (BaseActivity loads them). */
public class AppSettings {

    public static String language = "en";
    public static boolean autoPronounce = true;
    public static String pronunciationLanguage = "US";
    public static String speechLanguage = "en-US";
    /**
     * Used as the text-to-speech speech rate, where 1.0 is normal speed, so 0.7 speaks slower than
     * normal.
     */
    public static float pronunciationSpeed = 0.7f;
    public static boolean isPersianMeaningVisible = true;
    public static boolean isEnglishMeaningVisible = true;
    public static boolean isShowImageVisible = true;
    public static boolean isShowExamplesVisible = true;
    public static int fontSize = 10;
    public static boolean fontHasChanged;
    public static boolean goToLeitner;
    public static long lastBackupTime;
    public static String reviewedBooks = "";
    public static int mixAndMatchPillsCount = 8;
    public static int reviewModeIndex;
    /**
     * Copied into an ArrayList rather than kept as the fixed-size Arrays.asList view, so entries
     * can be added or removed.
     */
    public static List<String> reviewModes = new ArrayList<>(Arrays.asList("no", "easy", "hard"));
    /**
     * Starts on the first mode, "no", which matches reviewModeIndex's default of 0.
     */
    public static String reviewMode = reviewModes.get(0);
    public static boolean pronunciationTestsEnabled = true;
    public static String wordLastUpdateDate = "2024-02-29 15:53:27";
    public static String newContentUpdateDate = "2024-02-29 15:53:27";
    // category id -> "t-f" (to test), "d-f" (done) or a state of the lesson
    public static HashMap<String, String> categoryProgress = new HashMap<>();
    public static String shebaNumber = "";
    public static String shebaOwnerName = "";
    public static boolean appCrashed;
    public static String crashReport = "";
}
