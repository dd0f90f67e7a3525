package data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmResults;
import settings.AppSettings;

/**
 * A node of the catalogue tree: a book (parentId "0") or one of its categories. bookId says which
 * shelf a node belongs to and how the screens route it:
 * 0 the vocabulary books (ROOT_BOOK; its lessons open as rows of word lessons with games),
 * 1 listening (card book, audio lessons), 2 reading (card book), 3 grammar (card book),
 * 5 games, 6 the untimed review book. The static part is the catalogue of the login reply.
 */
public class Book {

    public static final int DEFAULT_BOOK = 0;
    public static final int learnEnglishBookId = 0;
    public static final int LISTENING_ID = 1;
    public static final int primaryCardBookId = 1;
    public static final int audioBookId = 1;
    public static final int secondaryCardBookId = 2;
    public static final int VOCABULARY = 2;
    public static final int tertiaryCardBookId = 3;
    public static final int gamesBookId = 5;
    public static final int untimedBookId = 6;
    public static final int wordsPerRow = 10;

    public static final Book ROOT_BOOK = new Book("0", 0, "", 1, "", "", 0, "", 0, 0, 0, 0);

    public static HashMap<String, Book> booksById = new HashMap<>();
    public static HashMap<String, Book> booksByKey = new HashMap<>();
    public static ArrayList<Book> bookList = new ArrayList<>();
    public static Collection<String> newContentBookIds = new ArrayList<>();
    public static Book currentBook;
    public static Book excludedBook;

    public String id;
    public int order;
    public String parentId;
    public int listType;
    public String title;
    public String description;
    public int category;
    public String imageFile;
    public int bookId;
    public int shelfId;
    public int minLevel;
    public int maxLevel;
    public int hasMeanings;
    public int hasSentences;
    public ArrayList<Book> children = new ArrayList<>();

    public Book(String id, int order, String parentId, int listType, String title, String description,
                int category, String imageFile, int bookId, int shelfId, int minLevel, int maxLevel) {
        this.id = id;
        this.order = order;
        this.parentId = parentId;
        this.listType = listType;
        this.title = title;
        this.description = description;
        this.category = category;
        this.imageFile = imageFile;
        this.bookId = bookId;
        this.shelfId = shelfId;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
    }

    public List<Book> getChildren() {
        return children;
    }

    public String getSortTitle() {
        return title == null ? "" : title;
    }

    /** The ids from the top book down to this node, joined by "/". */
    public String getPath() {
        Book parent = findById(parentId);
        return parent == null ? id : parent.getPath() + "/" + id;
    }

    public static Book findById(String id) {
        return id == null ? null : booksById.get(id);
    }

    /** A lesson id built from a category ("12r3c1", "12r3g2") gives back that category's id. */
    public static String normalizeId(String categoryId) {
        if (categoryId != null && categoryId.matches(".+r[0-9]+[cg][0-9]+")) {
            return categoryId.substring(0, categoryId.lastIndexOf('r'));
        }
        return categoryId;
    }

    /** The children of parentId on the given shelf, as a new list. */
    public static ArrayList<Book> getCategories(int bookId, String parentId) {
        ArrayList<Book> result = new ArrayList<>();
        for (Book book : bookList) {
            if (book.bookId == bookId && book.parentId.equals(parentId)) {
                result.add(book);
            }
        }
        return result;
    }

    /** The titles from the top book down to this one, e.g. "Book > Unit 1". */
    public static String getCategoryTree(Book book) {
        String tree = "";
        for (Book b = book; b != null; b = findById(b.parentId)) {
            tree = tree.equals("") ? b.title : b.title + " > " + tree;
        }
        return tree;
    }

    /** The reviewed books, the latest first; max 0 gives all. Unknown ids give null entries. */
    public static ArrayList<Book> getReviewedBooks(int max) {
        ArrayList<Book> result = new ArrayList<>();
        if (AppSettings.reviewedBooks == null || AppSettings.reviewedBooks.trim().equals("")) {
            return result;
        }
        List<String> ids = new ArrayList<>(Arrays.asList(AppSettings.reviewedBooks.split(",")));
        Collections.reverse(ids);
        for (String id : ids) {
            if (max > 0 && result.size() >= max) {
                break;
            }
            result.add(findById(id.trim()));
        }
        return result;
    }

    public static ArrayList<Word> getAllWords(Book book) {
        return wordsOf(book, -2, 9);
    }

    /** Words of the book the user has taken into Leitner or learned. */
    public static ArrayList<Word> getReviewedWords(Book book) {
        return wordsOf(book, -1, 9);
    }

    public static ArrayList<Word> getLearnedWords(Book book) {
        return wordsOf(book, 7, 9);
    }

    private static ArrayList<Word> wordsOf(Book book, int aboveLevel, int belowLevel) {
        ArrayList<Word> result = new ArrayList<>();
        Collection ids = (Collection) BookCatalog.bookWordIds.get(book.id);
        if (ids == null || ids.isEmpty()) {
            return result;
        }
        HashSet<Integer> wordIds = new HashSet<>();
        for (Object id : ids) {
            wordIds.add(Integer.parseInt(id.toString()));
        }
        RealmResults<Word> words = Realm.getDefaultInstance().where(Word.class)
                .greaterThan("leitnerLevel", aboveLevel).lessThan("leitnerLevel", belowLevel).findAll();
        for (Word word : words) {
            if (wordIds.contains(word.id)) {
                result.add(word);
            }
        }
        return result;
    }
}
