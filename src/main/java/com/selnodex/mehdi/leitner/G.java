package com.selnodex.mehdi.leitner;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import java.util.regex.Pattern;

import data.Word;
import io.realm.Case;
import io.realm.Realm;

/**
 * The application: app-wide globals (context, server addresses, device id, input patterns) and
 * the small text helpers the pages share.
 */
public class G extends Application {

    public static Context context;

    // One setting points the app at its server: the system property "leitner.server".
    public static String baseUrl = serverUrl();
    public static String siteUrl = serverUrl();

    public static String packageName = "com.mehdi.selnodex.leitner.EnglishResult";
    public static String macAddress = "02:00:00:00:00:00";

    // Iranian mobile numbers: 09 and nine digits
    public static Pattern mobilePattern = Pattern.compile("09[0-9]{9}");
    // Referrer codes are user ids
    public static Pattern referrerPattern = Pattern.compile("[0-9]{1,10}");
    // Sheba (IBAN) number without the "IR" prefix
    public static Pattern shebaPattern = Pattern.compile("[0-9]{24}");
    public static Pattern wordPattern = Pattern.compile("[a-zA-Z ]+");

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        packageName = getPackageName();
        baseUrl = serverUrl();
        siteUrl = serverUrl();
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            macAddress = androidId;
        }
    }

    public static String serverUrl() {
        return System.getProperty("leitner.server", "http://localhost:8080");
    }

    /**
     * Server texts carry both languages as "english##persian"; a text without "##" is the same
     * in both.
     */
    public static String localize(String text, String lang) {
        if (text == null || !text.contains("##")) {
            return text;
        }
        String[] parts = text.split("##", 2);
        return lang != null && lang.equals("fa") ? parts[1].trim() : parts[0].trim();
    }

    /** Plain text of an HTML fragment; Persian text also gets Persian letter forms. */
    public static String formatText(String text, boolean persian) {
        if (text == null) {
            return "";
        }
        String result = text.replaceAll("<[^>]*>", " ")
                .replace("&nbsp;", " ").replace("&amp;", "&").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">")
                .replaceAll("\\s+", " ").trim();
        if (persian) {
            result = result.replace('\u064A', '\u06CC').replace('\u0643', '\u06A9');
        }
        return result;
    }

    public static String formatText(String text) {
        return formatText(text, false);
    }

    /** The answer form of a sentence: plain text, lower case, without punctuation. */
    public static String normalizeText(String text) {
        return cleanAnswer(formatText(text, false)).toLowerCase();
    }

    /** Drops punctuation (apostrophes stay) and extra spaces. */
    public static String cleanAnswer(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("[.,!?;:\"()\\[\\]\u061F\u060C]", "").replaceAll("\\s+", " ").trim();
    }

    /** Each word of the text in its own span. */
    public static String markup(String text) {
        StringBuilder html = new StringBuilder();
        for (String part : text.trim().split(" ")) {
            if (html.length() > 0) {
                html.append(" ");
            }
            // punctuation stays outside the span (a lone mark gets none), so a span holds just a word
            html.append(part.replaceAll("^([^\\p{L}\\p{N}']*)([\\p{L}\\p{N}'](?:.*[\\p{L}\\p{N}'])?)([^\\p{L}\\p{N}']*)$", "$1<span>$2</span>$3"));
        }
        return html.toString();
    }

    /** The phonetics of the words of a phrase, from the stored words that have one. */
    public static String getPhonetic(String text) {
        StringBuilder ipa = new StringBuilder();
        Realm realm = Realm.getDefaultInstance();
        for (String part : cleanAnswer(formatText(text, false)).toLowerCase().split(" ")) {
            Word word = realm.where(Word.class).equalTo("word", part, Case.INSENSITIVE).findFirst();
            if (word != null && isAvailable(word.getPhonetic())) {
                if (ipa.length() > 0) {
                    ipa.append(" ");
                }
                ipa.append(formatText(word.getPhonetic(), false));
            }
        }
        return ipa.toString();
    }

    public static boolean isPersian(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\u0600' && c <= '\u06FF') {
                return true;
            }
        }
        return false;
    }

    /** A file name or text the server gave: not empty and not "null". */
    public static boolean isAvailable(String value) {
        return value != null && !value.trim().equals("") && !value.equalsIgnoreCase("null");
    }
}
