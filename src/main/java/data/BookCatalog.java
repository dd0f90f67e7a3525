package data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;

import io.realm.Realm;

/** Lookups over the catalogue: the books, the word ids under each node and the user's books. */
public class BookCatalog {

    // node id -> ids of the words in it and under it
    public static Map<String, Collection> bookWordIds = new HashMap<>();
    // node id -> id of its top book
    public static HashMap<String, String> bookIdsByCategory = new HashMap<>();
    // ids of the books the user may use (free or bought)
    public static HashSet<String> bookSet = new HashSet<>();
    public static HashSet<String> downloadedBooks = new HashSet<>();
    public static HashMap bookMap = new HashMap<>();
    public static HashMap categoryMap = new HashMap<>();
    public static HashMap detailMap = new HashMap<>();

    /** The top books (parentId "0") of every shelf, as a new list. */
    public static ArrayList<Book> getBooks() {
        ArrayList<Book> books = new ArrayList<>();
        for (Book book : Book.bookList) {
            if (book.parentId.equals("0")) {
                books.add(book);
            }
        }
        return books;
    }

    /** The id of the node and of every node under it, with the map's lessons (<id>r<row>c<n>) of its words. */
    public static Collection<String> getBookIds(String parentId) {
        LinkedHashSet<String> ids = getNodeIds(parentId);
        for (Word word : Realm.getDefaultInstance().where(Word.class).findAll()) {
            if (ids.contains(Book.normalizeId(word.categoryId))) {
                ids.add(word.categoryId);
            }
        }
        return ids;
    }

    /** The id of the node and of every node under it. */
    private static LinkedHashSet<String> getNodeIds(String parentId) {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        ids.add(parentId);
        Book parent = Book.findById(parentId);
        if (parent != null) {
            for (Book child : parent.children) {
                ids.addAll(getNodeIds(child.id));
            }
        }
        return ids;
    }
}
