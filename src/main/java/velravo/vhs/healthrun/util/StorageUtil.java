/*
 * Reports whether external storage is mounted read-write by comparing Environment's current state
 * string with MEDIA_MOUNTED.
 */
package velravo.vhs.healthrun.util;

import android.os.Environment;

public class StorageUtil {
	private final static TagLogger logger = LoggerProvider.getLogger();
	/**
	 * 判断sd卡是正常挂载,是否可用
	 */
	public static boolean isSdCardMounted() {
		String mounted = Environment.MEDIA_MOUNTED;
		String state = Environment.getExternalStorageState();
		return state.equals(mounted);
	}
}
