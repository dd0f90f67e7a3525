package enums;

/**
 * The app's enums are passed as plain ints counted from 1 (0 stands for none): getIndex gives
 * the 0-based position and rejects 0; isSame compares two values.
 */
public final class ContentType {

    public static int getIndex(int value) {
        if (value == 0) {
            throw new NullPointerException();
        }
        return value - 1;
    }

    public static boolean isSame(int a, int b) {
        return a == b;
    }
}
