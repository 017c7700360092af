/*
 * Singleton store over the private preference file "healthrun" that keeps lists and objects as
 * Gson JSON strings, plus per-tag answer times as longs. Writers serialize with a fresh Gson and
 * commit at once through one shared Editor. Readers parse the JSON back, giving an empty list or
 * empty string when nothing is stored. An answer time is kept under the tag's name with "time"
 * appended, so clearAnswerTag removes a tag and its time together.
 */
package agree.agree.vhs.healthrun.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SPUtils {

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private static SPUtils sInstance;
    public static final String SP_NAME = "healthrun";

    private SPUtils(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * Built from the first Context passed; contexts given on later calls are ignored.
     */
    public static SPUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SPUtils(context);
        }
        return sInstance;
    }

    /**
     * 存储数据集合
     */
    public <T> void setDataList(String tag, List<T> datalist) {
        // A null or empty list is not stored, so any earlier list under the same tag stays in
        // place.
        if (null == datalist || datalist.size() <= 0)
            return;
        Gson gson = new Gson();
        //转换成json数据，再保存
        String strJson = gson.toJson(datalist);
        editor.putString(tag, strJson);
        editor.commit();
    }

    /**
     * 存储简单数据
     */
    public <T> void setObject(String key, T o) {
        if (o == null) return;
        Gson gson = new Gson();
        String strJson = gson.toJson(o);
        editor.putString(key, strJson);
        editor.commit();
    }

    /**
     * 获取数据集合
     */
    public <T> List<T> getDataList(String tag, Class<T> clazz) {
        List<T> datalist = new ArrayList<T>();
        String strJson = sp.getString(tag, null);
        if (null == strJson) {
            return datalist;
        }
        try {
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            // Expects a JSON array whose elements are converted one by one; a failure partway
            // returns the elements converted before it, and a non-array value returns an empty
            // list.
            JsonArray array = parser.parse(strJson).getAsJsonArray();
            Iterator iterator = array.iterator();
            while (iterator.hasNext()) {
                JsonElement element = (JsonElement) iterator.next();
                datalist.add(gson.fromJson(element, clazz));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return datalist;
    }

    /**
     * 获取简单数据
     */
    public String getStr(String tag) {
        return sp.getString(tag, "");
    }

    public void clearStr(String tag) {
        editor.remove(tag);
        editor.commit();
    }

    public void setAnswerTime(String tag, long time) {
        // A tag "q1" is timed under "q1time"; getAnswerTime returns 0 when no time was set.
        editor.putLong(tag + "time", time);
        editor.commit();
    }

    public long getAnswerTime(String tag) {
        return sp.getLong(tag + "time",0);
    }

    public void clearAnswerTag(String tag) {
        editor.remove(tag);
        editor.remove(tag + "time");
        editor.commit();
    }

    public void clear() {
        editor.clear();
        editor.commit();
    }
}
