/*
 * Holds a null-to-empty helper for filling text fields.
 */
package top.obrolix.erp.util;

public class StringUtil {

    /** Null becomes "", so a missing field fills an EditText with nothing. */
    public static String nn(String s) {
        return s == null ? "" : s;
    }
}
