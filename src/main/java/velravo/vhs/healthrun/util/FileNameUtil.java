/*
 * Returns the text after the last dot, the whole name when there is no dot, and "" for blank
 * input.
 */
package velravo.vhs.healthrun.util;

public class FileNameUtil {
    public static String getExtension(String fullName) {
        return CommonUtils.isBlank(fullName) ? "" : fullName.substring(fullName
                .lastIndexOf('.') + 1);
    }
}
