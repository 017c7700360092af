/*
 * Static helpers that turn two "yyyy-MM-dd HH:mm:ss" strings into a coarse Chinese "how long ago"
 * label, test a string for blankness, check a password against an asset word list and a
 * repeated-character rule, sort a distance into Chinese range labels, and hex-encode an MD5
 * digest. Each method works only on its arguments and locals, so calls can be made in any order;
 * two per-thread date formatters are also kept as fields.
 */
package velravo.vhs.healthrun.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 *
 * Utils
 */
public class CommonUtils{

	// 邮箱格式
	final static Pattern emailPattern = Pattern
			.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

	// 每个线程各自的日期格式
	private final static ThreadLocal<SimpleDateFormat> dateTimeFormatter = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			// initialValue runs on a thread's first get(), so each thread gets its own
			// SimpleDateFormat; instances are not shared because SimpleDateFormat keeps mutable
			// state while parsing and formatting.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
	};

	private final static ThreadLocal<SimpleDateFormat> dateFormatter = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd");
		}
	};

	/**
	 * 格式化成几天前
	 * 
	 * @param time1
	 *            最后时间
	 * @param time2
	 *            当前时间
	 * @return 多久以前
	 */
	public static String formatTimeAgo(String time1, String time2) {
		// Stays "" if any substring, parse or parseInt call throws, because the catch below is
		// empty.
		String timeAgo = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The year, month and day differences are read from fixed positions (0-4, 5-7, 8-10),
			// so both inputs must follow the yyyy-MM-dd layout, and time of day only counts where
			// whole days are computed from milliseconds.
			int intYear = Integer.parseInt(time2.substring(0, 4))
					- Integer.parseInt(time1.substring(0, 4));
			int intMonth = Integer.parseInt(time2.substring(5, 7))
					- Integer.parseInt(time1.substring(5, 7));
			int intDay = Integer.parseInt(time2.substring(8, 10))
					- Integer.parseInt(time1.substring(8, 10));
            // 同一年
			if (intYear <= 0) {
				if (intMonth <= 0) {
					// Same month: for example a day difference of 3 gives "3天前", 10 gives "一周前"
					// and 20 gives "半月前".
					if (intDay <= 0) {
						timeAgo = "今天";
					} else if (intDay < 7) {
						timeAgo = intDay + "天前";
					} else if (intDay < 14) {
						timeAgo = "一周前";
					} else {
						timeAgo = "半月前";
					}
				} else {
					if (intMonth == 1) {
						// The month has changed but the day of month has not caught up, for
						// example a month difference of 1 with a day difference of -10, so less
						// than a month has passed; exact days come from the millisecond gap
						// divided by 86400000, the number of milliseconds in a day.
						if (intDay < 0) {
							Date date = format.parse(time2);
							long timeLong = date.getTime();
							Date date1 = format.parse(time1);
							long timeLong1 = date1.getTime();
							int diff = (int) ((timeLong - timeLong1) / 86400000L);
							if (diff < 7) {
								timeAgo = diff + "天前";
								// 小于14天
							} else if (diff < 14) {
								timeAgo = "一周前";
							} else {
								timeAgo = "半月前";
							}
						} else {
							timeAgo = intMonth + "月前";
						}
					} else {
						if (intDay < 0) {
							// An unfinished last month is not counted: a month difference of 3
							// with a day difference of -2 becomes 2, which gives "2月前".
							intMonth = intMonth - 1;
						}
						if (intMonth < 6) {
							timeAgo = intMonth + "月前";
						} else {
							timeAgo = "半年前";
						}
					}
				}
			} else {
				// One year boundary with an earlier or equal month, for example month 12 to month
				// 1, which gives intMonth -11.
				if (intYear == 1 && intMonth <= 0) {
					if (intMonth <= -11) {
						if (intDay >= 0) {
							timeAgo = 1 + "月前";
						} else {
							Date date = format.parse(time2);
							long timeLong = date.getTime();
							Date date1 = format.parse(time1);
							long timeLong1 = date1.getTime();
							int diff = (int) ((timeLong - timeLong1) / 86400000L);
							if (diff < 7) {
								timeAgo = diff + "天前";
								// 小于14天
							} else if (diff < 14) {
								timeAgo = "一周前";
							} else {
								timeAgo = "半月前";
							}
						}
					} else {
						if (intDay < 0) {
							// Months wrap by adding 12, minus one more when the day is short: a
							// month difference of -8 with a day difference of -3 becomes 3, which
							// gives "3月前".
							intMonth = intMonth + 12 - 1;
						} else {
							intMonth = intMonth + 12;
						}
						if (intMonth < 6) {
							timeAgo = intMonth + "月前";
						} else {
							timeAgo = "半年前";
						}
					}
				} else {
					// Reached when the year difference is 2 or more, or is 1 with a later month,
					// and gives whole years such as "1年前".
					timeAgo = intYear + "年前";
				}
			}
		} catch (Exception exception) {
		}
		return timeAgo;
	}


	/**
	 * 判断属性是否为空
	 * 
	 * @param str
	 * @return (null，"","      ")-->true
	 */
	public static boolean isBlank(String str) {
		if (str == null || "".equals(str)) {
			return true;
		}
		// Only space, tab, CR and LF count as blank, so any other character, including other
		// whitespace, makes the result false.
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 是否为弱密码
	 * @param imputstr
	 * 		输入的密码
	 * @param ctx
	 * @return
	 */
	public static boolean isWeakPassword(String imputstr, Context ctx) {
		if (imputstr == null || imputstr.length() < 1) {
			return true;
		} else {
			InputStream is = null;
			BufferedReader br = null;
			try {
				is = ctx.getAssets().open("WeakPassword.txt");
				br = new BufferedReader(new InputStreamReader(is));
				String s;
				while ((s = br.readLine()) != null) {
					// List lines of 3 characters or fewer are skipped, so they never match.
					if (null != s && s.length() > 3) {
						if (s.equals(imputstr)) {
							return true;
						}
					}
				}
			} catch (Exception e) {
				// A failure to open or read the asset reaches the caller as an unchecked
				// RuntimeException.
				throw new RuntimeException(e);
			} finally {
				try {
					is.close();
					br.close();
				} catch (Exception e) {
				}
			}
			
			// A password made of one repeated character, such as "aaaa", also counts as weak, so
			// any single-character password is weak.
			char firstchar = imputstr.charAt(0);
			boolean flag = true;
			for (int ii = 0; ii < imputstr.length(); ii++) {
				if (firstchar != imputstr.charAt(ii)) {
					flag = false;
					break;
				}
			}
			if (flag) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取距离
	 */
	public static String formatDistance(String distance){
		// The input is in kilometres and is converted to metres: "0.35" becomes 350, which gives
		// "500米以内". Non-numeric text throws NumberFormatException.
		float value = Float.parseFloat(distance)*1000;
		if(value < 100){
			return "100米以内";
		} else if (value < 200) {
			return "200米以内";
		} else if (value < 500) {
			return "500米以内";
		} else if (value < 1000) {
			return "1公里以内";
		} else if (value < 2000) {
			return "2公里以内";
		} else if (value < 5000) {
			return "5公里以内";
		} else if (value < 10000) {
			return "10公里以内";
		}else{
			return "10公里以外";
		}
	}

	/**
	 * MD5加密
	 */
	public static String md5(String str) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// getBytes() uses the platform default charset, so non-ASCII input hashes according to
		// that encoding.
		messageDigest.update(str.getBytes());
		byte temp[] = messageDigest.digest();
		StringBuffer buffer = new StringBuffer("");
		for (int i = 0; i < temp.length; i++) {
			// Negative bytes are shifted into 0..255 and values below 16 get a leading zero: -1
			// becomes 255, which gives "ff", and 10 gives "0a". The 16 digest bytes therefore give
			// 32 lowercase hex characters.
			int n = (int) temp[i];
			if (n < 0) {
				n = 256 + n;
			}
			if (n < 16) {
				buffer.append("0");
			}
			buffer.append(Integer.toHexString(n));
		}
		return buffer.toString();
	}
}
