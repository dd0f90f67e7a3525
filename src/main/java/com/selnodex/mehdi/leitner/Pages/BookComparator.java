/*
 * Casts both arguments to Book and compares their sort titles ignoring case, so "apple" and
 * "Apple" come out equal.
 */
package com.selnodex.mehdi.leitner.Pages;

import java.util.Comparator;

import data.Book;

/**
 * Orders books by getSortTitle, ignoring case.
 */
public class BookComparator implements Comparator {

    @Override
    public int compare(Object obj1, Object obj2) {
        return ((Book) obj1).getSortTitle().compareToIgnoreCase(((Book) obj2).getSortTitle());
    }
}
