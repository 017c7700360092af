/*
 * Static date helpers that format the current time, a duration in seconds and an epoch timestamp
 * as strings, reformat yyyy-MM-dd text in dotted or Chinese style, and compute the first and last
 * yyyy-MM-dd dates of the current week, month, quarter, half-year and year. Each method creates
 * its own SimpleDateFormat or Calendar as needed and keeps nothing between calls, so results
 * depend only on the arguments, the device clock and the default time zone. The period methods
 * start from Calendar.getInstance() and move it to the boundary before formatting it.
 */
package velravo.vhs.healthrun.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * Utils
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {

	/**
	 * 获取当前时间
	 * 
	 * @return yyyy-MM-dd HH:mm:ss
	 */
	public static String getNowDateTime() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}

	/**
	 * s 转成时间
	 * 
	 */
	public static String formatDuration(int time) {
		// The input is in seconds: 3725 gives 62 minutes and 5 seconds, which becomes 1 hour and 2
		// minutes, so the result is "1:02:05". The hour is not padded.
		int minute = time / 60;
		int second = time % 60;
		int hour = 0;
		if (minute >= 60) {
			hour = minute / 60;
			minute = minute % 60;
		}
		return String.format("%1$01d:%2$02d:%3$02d", hour, minute, second);

	}

	/**
	 * 时间戳转时间格式
	 * 
	 * @param date
	 * @return yyyy-MM-dd
	 */
	public static String formatDate(long date) {
		// The argument is epoch milliseconds and is formatted in the default time zone.
		Date Y_M_D_date = new Date(date);
		SimpleDateFormat Y_M_D_SimpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		return Y_M_D_SimpleDateFormat.format(Y_M_D_date);

	}

	/**
	 * yyyy-MM-dd 转 2014.12.3
	 * 
	 * @param date
	 * @return
	 */
	public static String toDottedDate(String date) {
		// Returns "" when the input cannot be parsed as yyyy-MM-dd. The output pattern yyyy.M.d
		// drops leading zeros from the month and day.
		String dottedDate = "";
		try {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			Date d = sf.parse(date);
			SimpleDateFormat sf2 = new SimpleDateFormat("yyyy.M.d");
			dottedDate = sf2.format(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dottedDate;
	}

	/**
	 * 获取当前日期.
	 * 
	 * @return yyyy-MM-dd
	 */
	public static String getToday() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	/**
	 * 格式化时间--------中文
	 * 
	 * @param date
	 * @return
	 */
	public static String formatChineseDateTime(String date) {
		// Expects "yyyy-MM-dd HH:mm..." text. Any exception, including one from a null or short
		// input, leaves the result "".
		String dateStr = "";
		try {
			// Today's yyyy-MM-dd. Input containing it is shown as a time of day, input containing
			// only the current year as month and day, and anything else as a full Chinese date.
			String mDate = getToday();
			// 时间戳中包含当前系统日期
			if (date.contains(mDate)) {
				// 判断是上午还是下午
				if (Integer.parseInt(date.substring(11, 13)) >= 12) {
					// Hours 12-23 keep the 24-hour clock, so "14:30" becomes "下午14:30".
					dateStr = "下午" + date.substring(11, 16);
				} else if (Integer.parseInt(date.substring(11, 13)) >= 10) {
					dateStr = "上午" + date.substring(11, 16);
				} else {
					// Starting at index 12 drops the leading zero of single-digit hours, so
					// "09:05" becomes "上午9:05".
					dateStr = "上午" + date.substring(12, 16);
				}
			} else {
				// 包含当前系统年份
				if (date.contains(mDate.substring(0, 4))) {
					// 10月以上的月日
					if (Integer.parseInt(date.substring(5, 7)) >= 10) {
						// Characters 5-10 hold "MM-dd" and the hyphen becomes 月, so "11-05"
						// becomes "11月05日". The branch below starts at index 6 to drop the month's
						// leading zero, so "03-07" becomes "3月07日".
						dateStr = date.substring(5, 10).replace("-", "月") + "日";
					} else {
						// 10月以下的月日
						dateStr = date.substring(6, 10).replace("-", "月") + "日";
					}
				} else {
					// The first hyphen becomes 年 and the remaining one becomes 月, followed by 日.
					dateStr = date.substring(0, 10).replaceFirst("-", "年").replace(
							"-", "月")
							+ "日";
				}
			}
		} catch (Exception e) {
		}
		return dateStr;
	}

	/**
	 * 获取当前年份
	 * 
	 * @return yyyy
	 */
	public static String getCurrentYear() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		return sdf.format(date);
	}

	/**
	 * 返回时间戳中的年日等(不带任何间隔符)
	 * 
	 * @return yyyyMMddHHmmss
	 */
	public static String getTimestamp() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(date);
	}

	/**
	 * 获取当前日期.
	 * 
	 * @return yyyy-MM-dd
	 */
	public static String getCurrentDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date());
	}

	/**
	 * 获取当前周的开始时间
	 * 
	 * @return yyyy-MM-dd
	 */
	public static String getWeekStart() {
		Calendar cDay = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting 1 and mapping 0 to 7
			// gives Monday=1 through Sunday=7, so weeks run Monday to Sunday.
			int day_of_week = cDay.get(Calendar.DAY_OF_WEEK) - 1;
			if (day_of_week == 0) {
				day_of_week = 7;
			}
			// For example, Wednesday (3) moves back 2 days to Monday, and Monday moves 0 days.
			cDay.add(Calendar.DATE, -day_of_week + 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sdf.format(cDay.getTime());
	}

	/**
	 * 获取当前周的结束时间
	 * 
	 * @return yyyy-MM-dd
	 */
	public static String getWeekEnd() {
		Calendar cDay2 = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			int day_of_week = cDay2.get(Calendar.DAY_OF_WEEK) - 1;
			if (day_of_week == 0) {
				day_of_week = 7;
			}
			// Wednesday (3) moves forward 4 days to Sunday, and Sunday (7) stays where it is.
			cDay2.add(Calendar.DATE, -day_of_week + 7);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sdf.format(cDay2.getTime());
	}

	/**
	 * 获取当前月的开始时间
	 * 
	 * @return yyyy-MM-dd
	 */
	public static String getMonthStart() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			c.set(Calendar.DAY_OF_MONTH, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sdf.format(c.getTime());
	}

	/**
	 * 获取当前月的结束时间
	 * 
	 * @return yyyy-MM-dd
	 */
	public static String getMonthEnd() {
		Calendar c2 = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Going to the first of the month, adding a month and stepping back one day gives the
			// last day for any month length, including February in leap years.
			c2.set(Calendar.DAY_OF_MONTH, 1);
			c2.add(Calendar.MONTH, 1);
			c2.add(Calendar.DAY_OF_MONTH, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sdf.format(c2.getTime());
	}

	/**
	 * 获取当前季度的开始时间
	 * 
	 * @return yyyy-MM-dd
	 */
	public static String getQuarterStart() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Holds the 1-based month, not a quarter number. Months 1-3, 4-6, 7-9 and 10-12 map to the
		// 0-based Calendar months 0, 3, 6 and 9.
		int quarter = c.get(Calendar.MONTH) + 1;
		try {
			if (quarter >= 1 && quarter <= 3) {
				c.set(Calendar.MONTH, 0);
			} else if (quarter >= 4 && quarter <= 6) {
				c.set(Calendar.MONTH, 3);
			} else if (quarter >= 7 && quarter <= 9) {
				c.set(Calendar.MONTH, 6);
			} else if (quarter >= 10 && quarter <= 12) {
				c.set(Calendar.MONTH, 9);
			}
			// Calendar resolves its fields lazily at getTime(), so setting the month while the day
			// is, for example, the 31st does not roll over before the day is set to 1.
			c.set(Calendar.DATE, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sdf.format(c.getTime());
	}

	/**
	 * 获取当前季度的结束时间
	 * 
	 * @return yyyy-MM-dd
	 */
	public static String getQuarterEnd() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		int quarter = c.get(Calendar.MONTH) + 1;
		try {
			if (quarter >= 1 && quarter <= 3) {
				// Each quarter's last month and its fixed last day are set together: March 31,
				// June 30, September 30 and December 31. Both fields are resolved together at
				// getTime().
				c.set(Calendar.MONTH, 2);
				c.set(Calendar.DATE, 31);
			} else if (quarter >= 4 && quarter <= 6) {
				c.set(Calendar.MONTH, 5);
				c.set(Calendar.DATE, 30);
			} else if (quarter >= 7 && quarter <= 9) {
				c.set(Calendar.MONTH, 8);
				c.set(Calendar.DATE, 30);
			} else if (quarter >= 10 && quarter <= 12) {
				c.set(Calendar.MONTH, 11);
				c.set(Calendar.DATE, 31);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sdf.format(c.getTime());
	}

	/**
	 * 获取当前半年的开始时间
	 * 
	 * @return yyyy-MM-dd
	 */
	public static String getHalfYearStart() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		int quarter = c.get(Calendar.MONTH) + 1;
		try {
			// Months 1-6 start in January (0) and months 7-12 start in July (6).
			if (quarter >= 1 && quarter <= 6) {
				c.set(Calendar.MONTH, 0);
			} else if (quarter >= 7 && quarter <= 12) {
				c.set(Calendar.MONTH, 6);
			}
			c.set(Calendar.DATE, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sdf.format(c.getTime());
	}

	/**
	 * 获取当前半年的结束时间
	 * 
	 * @return yyyy-MM-dd
	 */
	public static String getHalfYearEnd() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		int half_year = c.get(Calendar.MONTH) + 1;
		try {
			if (half_year >= 1 && half_year <= 6) {
				// The half-year ends on June 30 or December 31, set as the 0-based month 5 or 11
				// together with the day.
				c.set(Calendar.MONTH, 5);
				c.set(Calendar.DATE, 30);
			} else if (half_year >= 7 && half_year <= 12) {
				c.set(Calendar.MONTH, 11);
				c.set(Calendar.DATE, 31);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sdf.format(c.getTime());
	}

	/**
	 * 获取当年的开始时间
	 * 
	 * @return yyyy-MM-dd
	 */
	public static String getYearStart() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// January 1 of the current year, with month 0 because Calendar months are 0-based.
			c.set(Calendar.MONTH, 0);
			c.set(Calendar.DATE, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sdf.format(c.getTime());
	}

	/**
	 * 获取当年的结束时间
	 * 
	 * @return yyyy-12-31
	 */
	public static String getYearEnd() {
		Calendar c2 = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// December 31 of the current year.
			c2.set(Calendar.MONTH, 11);
			c2.set(Calendar.DATE, 31);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sdf.format(c2.getTime());
	}
}
