/*
 * Reads the stored user id from the private preference file "Asessment_1", returning an empty
 * string when none has been saved.
 */
package agree.agree.vhs.healthrun.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class GetUserId {

    private static SharedPreferences sp;

    public static String getUserId(Context context) {
        //判断是否已近有SharedPreferences文件，有就读取写入，没有就重新创建一个
        sp = context.getApplicationContext().getSharedPreferences("Asessment_1", context.MODE_PRIVATE);
        //读取用户ID，如果不存在，默认是空串
        String userId = sp.getString("userId", "");
        return userId;
    }

}
