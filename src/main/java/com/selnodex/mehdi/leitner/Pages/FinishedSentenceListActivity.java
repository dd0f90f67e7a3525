package com.selnodex.mehdi.leitner.Pages;

/**
 * Only its number helper is used (LearnEnglishCategoriesActivity sorts category ids with it).
 */
public class FinishedSentenceListActivity {

    // Replaces each ASCII digit with the Persian digit of the same value, so "r12" becomes "r۱۲".
    public static String EnglishNumberToPersianNumber(String text) {
        StringBuilder result = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c >= '0' && c <= '9') {
                result.append((char) ('\u06F0' + (c - '0')));
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }
}
