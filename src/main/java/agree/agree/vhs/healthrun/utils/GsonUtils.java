/*
 * Hands out one lazily created Gson instance shared by all callers.
 */
package agree.agree.vhs.healthrun.utils;

import com.google.gson.Gson;

public class GsonUtils {

    private static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
            return gson;
        }
        return gson;
    }

}
