/*
 * Holds a single null-safe string check; a whitespace-only string counts as non-empty.
 */
package agree.agree.vhs.healthrun.utils;

public class Tools {

    /**
     * null 或空串为 true
     */
    public static boolean isStrEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
