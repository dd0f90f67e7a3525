// Stand-in for minibugdev's SheetSelectionItem: one row of a SheetSelection, a key, the text
// shown and an optional icon drawable resource.
package com.minibugdev.sheetselection;

public class SheetSelectionItem {
    private final String key;
    private final String value;
    private final Integer icon;

    public SheetSelectionItem(String key, String value, Integer icon) {
        this.key = key;
        this.value = value;
        this.icon = icon;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public Integer getIcon() {
        return icon;
    }
}
