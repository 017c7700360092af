/*
 * Reflection helpers that move data between getter/setter objects and JSON or string maps, plus a
 * keyboard hook and a page-statistics hook. populateFromJson walks the declared fields of an
 * object and its direct superclass. For each field it picks a JSONObject getter from the field's
 * type name and calls the matching setter through invokeMethod, which delegates to MethodInvoker.
 * toFieldMap goes the other way, calling getters through invokeGetter and keeping only String
 * values. Reflection errors are printed and swallowed, so a missing accessor quietly leaves that
 * field out.
 */
package velravo.vhs.healthrun.club.net;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReflectUtils {

	/**
	 * @Description 获取属性值
	 * @param o
	 * @param method
	 * @return
	 */
	private static Object invokeGetter(Object o, String method) {

		// Stays null when the lookup or call fails, so callers cannot tell a failure from a getter
		// that returned null.
		Object obj = null;

		try {

			obj = o.getClass().getMethod(method).invoke(o);

		} catch (Exception e) {

			e.printStackTrace();
		}

		return obj;
	}

	/**
	 * @Description 方法调用
	 * @param source
	 * @param methodName
	 * @param args
	 * @return
	 */
	public static Object invokeMethod(Object source, String methodName, Object[] args) {

		Object obj = null;

		try {

			// MethodInvoker matches the method by each argument's runtime class, so every argument
			// must be non-null. Any exception is printed and turned into a null result.
			obj = MethodInvoker.getInstance().invokeMethod(source, methodName, args);

		} catch (Exception e) {

			e.printStackTrace();
		}

		return obj;
	}

	/**
	 * @Description 获取对象方法全名
	 * @param str
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	private static String toSetterName(String str) {

		// Capitalises only the first character, so noticeTitle gives setNoticeTitle. The name must
		// be at least one character long.
		String name = "set" + str.substring(0, 1).toUpperCase() + str.substring(1, str.length());
		return name;
	}

	/**
	 * @Description 实体转换为map
	 * @param obj
	 * @return
	 * @throws Exception
	 */
	@SuppressLint("DefaultLocale")
	public static Map<String, String> toFieldMap(Object obj) throws Exception {

		Field[] declaredFields = obj.getClass().getDeclaredFields();

		Map<String, String> map = new HashMap<String, String>();

		for (Field field : declaredFields) {

			String name = field.getName();

			/** 忽略不必要属性 */
			if ("serialVersionUID".equals(name) || "List".equals(field.getType().getSimpleName())) {

				continue;
			}

			// Builds the getter name the same way toSetterName builds setters, so clubId gives
			// getClubId. A field without such a public getter yields null here.
			Object value = invokeGetter(obj, "get" + ((name.charAt(0) + "").toUpperCase()) + name.substring(1));

			// Only String values are kept, so Integer or Double fields such as memberType never
			// reach the map.
			if (null != value && value instanceof String) {

				map.put(name, (String) value);
			}
		}

		return map;
	}

	/**
	 * @Description 隐藏输入法
	 * @param activity
	 * @param editText
	 */
	public static void hideKeyboardOnDone(final Activity activity, EditText editText) {

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				boolean handle = false;

				// A hardware Enter key counts as well as the keyboard's Done action. event can be
				// null for editor actions, hence the check.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

					imm.hideSoftInputFromWindow(activity.getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					handle = true;
				}

				return handle;

			}
		});
	}

	/**
	 * 百度统计，enabled 决定调用的统计接口，id 为字符串资源id
	 * */
	public static void recordEvent(final Context context, boolean enabled, int id) {

		// true marks a page start and false its end; the page name is the text of the string
		// resource id.
		if (enabled) {

			com.baidu.mobstat.StatService.onPageStart(context,
					context.getResources().getString(id));
		} else {

			com.baidu.mobstat.StatService.onPageEnd(context,
					context.getResources().getString(id));
		}
	}

	@SuppressLint("DefaultLocale")
	public static void populateFromJson(JSONObject jsonObj, Object obj) throws Exception {

		Field[] fs = obj.getClass().getDeclaredFields();

		for (Field f : fs) {

			String property = f.getName();

			if (jsonObj.has(property) && !jsonObj.isNull(property)) {

				// A class type prints as class java.lang.String, which is lowercased here, while
				// primitives print bare, as long or int. The branches below match substrings of
				// this text.
				String clzName = f.getType().toString().toLowerCase();

				// Because of substring matching, both Integer and int fields reach the getInt
				// branch. Types that match none of the branches are left untouched.
				if (clzName.indexOf("string") != -1) {

					invokeMethod(obj, toSetterName(f.getName()), new Object[] { jsonObj.getString(property) });

				} else if (clzName.indexOf("long") != -1) {

					invokeMethod(obj, toSetterName(f.getName()), new Object[] { jsonObj.getLong(property) });

				} else if (clzName.indexOf("int") != -1 || clzName.indexOf("integer") != -1) {

					invokeMethod(obj, toSetterName(f.getName()), new Object[] { jsonObj.getInt(property) });

				} else if (clzName.indexOf("double") != -1) {

					invokeMethod(obj, toSetterName(f.getName()), new Object[] { jsonObj.getDouble(property) });

				} else if (clzName.indexOf("date") != -1) {

					// Date text must follow the year-month-day hour:minute:second pattern. Text in
					// another shape makes parse throw, which ends the whole population.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					invokeMethod(obj, toSetterName(f.getName()), new Object[] { sdf.parse(jsonObj.getString(property)) });

				}

			}

		}

		// Only the direct superclass is visited, so fields declared higher up are not filled. The
		// type dispatch is the same as above.
		if (obj.getClass().getGenericSuperclass() != null) {

			fs = obj.getClass().getSuperclass().getDeclaredFields();

			for (Field f : fs) {

				String property = f.getName();

				if (jsonObj.has(f.getName()) && !jsonObj.isNull(property)) {

					String clzName = f.getType().toString().toLowerCase();

					if (clzName.indexOf("string") != -1) {

						invokeMethod(obj, toSetterName(f.getName()), new Object[] { jsonObj.getString(property) });

					} else if (clzName.indexOf("long") != -1) {

						invokeMethod(obj, toSetterName(f.getName()), new Object[] { jsonObj.getLong(property) });

					} else if (clzName.indexOf("int") != -1 || clzName.indexOf("integer") != -1) {

						invokeMethod(obj, toSetterName(f.getName()), new Object[] { jsonObj.getInt(property) });

					} else if (clzName.indexOf("double") != -1) {

						invokeMethod(obj, toSetterName(f.getName()), new Object[] { jsonObj.getDouble(property) });

					} else if (clzName.indexOf("date") != -1) {

						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						invokeMethod(obj, toSetterName(f.getName()), new Object[] { sdf.parse(jsonObj.getString(property)) });

					}

				}

			}
		}
	}

}
