package cn.com.mp.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats dates as text in the styles the app uses.
 */
public class DateUtil {

	/** Style 5: yyyyMMddHHmmss, e.g. 20240131235959. */
	public static final int STYLE_COMPACT = 5;

	/**
	 * Formats date in the given style in the default time zone. Only style 5 (yyyyMMddHHmmss) is
	 * known; any other style throws IllegalArgumentException.
	 */
	public static String dateToStr(Date date, int style) {
		String pattern;
		switch (style) {
		case STYLE_COMPACT:
			pattern = "yyyyMMddHHmmss";
			break;
		default:
			throw new IllegalArgumentException("unknown date style " + style);
		}
		return new SimpleDateFormat(pattern).format(date);
	}
}
