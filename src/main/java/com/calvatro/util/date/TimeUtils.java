/*
 * Holds millisecond constants for a day, an hour, a minute and a second, plus helpers that render
 * a duration in milliseconds as text. Two methods break the duration down recursively into unit
 * parts, and one expresses it in a single unit rounded through NumberUtils.floor.
 */
package com.calvatro.util.date;

import com.calvatro.util.NumberUtils;

public class TimeUtils {

	public static final long TIME_DAY = 24 * 3600L * 1000;
	public static final long TIME_HOUR = 3600L * 1000;
	public static final long TIME_MINUTE = 60L * 1000;
	public static final long TIME_SECOND = 1000L;

	public static String toText(long spentTimes) {
		// Each call takes the largest unit that fits and recurses on the remainder, so zero units
		// are skipped; 90,061,001 gives "1d,1h,1m,1s,1ms" and 86,400,001 gives "1d,1ms".
		if (spentTimes == 0)
			return "";
		else if (spentTimes >= TIME_DAY) {
			long remain = spentTimes % TIME_DAY;
			return spentTimes / TIME_DAY + "d" + (remain > 0 ? "," + toText(remain) : "");
		} else if (spentTimes >= TIME_HOUR) {
			long remain = spentTimes % TIME_HOUR;
			return spentTimes / TIME_HOUR + "h" + (remain > 0 ? "," + toText(remain) : "");
		} else if (spentTimes >= TIME_MINUTE) {
			long remain = spentTimes % TIME_MINUTE;
			return spentTimes / TIME_MINUTE + "m" + (remain > 0 ? "," + toText(remain) : "");
		} else if (spentTimes >= TIME_SECOND) {
			long remain = spentTimes % TIME_SECOND;
			return spentTimes / TIME_SECOND + "s" + (remain > 0 ? "," + toText(remain) : "");
		} else
			return spentTimes + "ms";
	}

	/**
	 * 将耗时（毫秒）转换为以单一单位表示的近似文本，保留三位小数
	 */
	public static String getSpentTimeText(long spentTimes) {
		if (spentTimes < 1000)
			return spentTimes + "ms";
		// Each step divides by the next unit's size; 90,000 ms is 90 s, which is not below 60, so
		// it is shown as 1.5 minutes.
		double times = (spentTimes / 1000.0);
		if (times < 60)
			return NumberUtils.floor(times, 3) + "s";

		times = times / 60;
		if (times < 60)
			return NumberUtils.floor(times, 3) + "m";

		times = times / 60;
		if (times < 24)
			return NumberUtils.floor(times, 3) + "h";

		times = times / 24;
		return NumberUtils.floor(times, 3) + "d";
	}

	public static String toText2Min(long spentTimes) {
		if (spentTimes == 0)
			return "";
		else if (spentTimes >= TIME_DAY) {
			long remain = spentTimes % TIME_DAY;
			return spentTimes / TIME_DAY + "d" + (remain > 0 ? "," + toText2Min(remain) : "");
		} else if (spentTimes >= TIME_HOUR) {
			long remain = spentTimes % TIME_HOUR;
			return spentTimes / TIME_HOUR + "h" + (remain > 0 ? "," + toText2Min(remain) : "");
		} else
			return spentTimes / TIME_MINUTE + "m";
	}
}
