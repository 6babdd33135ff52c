package zw.co.loop.onlineauctionzim.util.custom;

/**
 * Number conversions for ids and prices. toInt throws NumberFormatException on text that is not a
 * whole number; callers catch it where the text is typed.
 */
public class Convert {

    public static int toInt(String value) {
        return Integer.parseInt(value);
    }

    public static int toInt(int value) {
        return value;
    }

    public static String toString(int value) {
        return String.valueOf(value);
    }
}
