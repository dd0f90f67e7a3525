/*
 * Holds one purchasable book package, plus three static lookups shared by all packages: by numeric
 * id, by string key, and a set of available packages; nothing in this class fills them.
 */
package models;

import java.util.HashMap;
import java.util.HashSet;

/** A package of books that can be bought; packages nest by parentId. */
public class PackageItem {

    public static HashMap<Integer, PackageItem> packagesById = new HashMap<>();
    public static HashMap<String, PackageItem> packagesByKey = new HashMap<>();
    public static HashSet<PackageItem> availablePackages = new HashSet<>();

    public int id;
    public String key;
    public String title;
    public String description;
    public String imageFile;
    public int price;
    public int level;
    public int parentId;
    public int type;

    /**
     * Returns "" for a missing title, so sorting by this key never compares against null.
     */
    public String getSortTitle() {
        return title == null ? "" : title;
    }
}
