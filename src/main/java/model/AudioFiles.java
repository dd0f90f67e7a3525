/*
 * Models one lesson audio text with its file names and questions, plus static lists and a category
 * map.
 */
package model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import data.Question;

/** One audio text of a listening (contentType 1) or reading (2) lesson, by category id. */
public class AudioFiles {

    public static Map<String, List<AudioFiles>> byCategory = new HashMap<>();
    public static ArrayList<AudioFiles> audioList = new ArrayList<>();
    public static ArrayList<String> downloadedFiles = new ArrayList<>();

    public Integer wordId;
    public String fileName;
    public String text;
    public String persianFile;
    public boolean hasPersian;
    public int contentType;
    public List<Question> subItems = new ArrayList<>();

    public static List<AudioFiles> copyList(List<AudioFiles> list) {
        // Null yields an empty list; otherwise a shallow copy, so changing its membership leaves
        // the caller's list intact.
        return list == null ? new ArrayList<AudioFiles>() : new ArrayList<>(list);
    }
}
