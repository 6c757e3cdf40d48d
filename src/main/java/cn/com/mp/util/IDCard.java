package cn.com.mp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Checks a Chinese resident ID number (15 or 18 characters): digits, province code, birth date
 * and, for 18 characters, the ISO 7064 mod 11-2 check digit.
 */
public class IDCard {

	/** Weights of the first 17 digits for the check digit. */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/** Check character for each remainder 0..10 of the weighted sum mod 11. */
	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };
	/** Province (first two digit) codes. */
	private static final String[] PROVINCES = { "11", "12", "13", "14", "15", "21", "22", "23",
			"31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50",
			"51", "52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91" };

	/**
	 * Returns "" when the number is valid, otherwise the message to show. A lower-case x as the
	 * last character counts as X. A 15-character number is taken as born in 19xx and has no check
	 * digit.
	 */
	public static String IDCardValidate(String idStr) throws ParseException {
		if (idStr == null) {
			idStr = "";
		}
		String id = idStr.trim().toUpperCase();
		if (id.length() != 15 && id.length() != 18) {
			return "身份证号码长度应该为15位或18位。";
		}
		String body = id.length() == 18 ? id.substring(0, 17) : id;
		if (!body.matches("[0-9]+")) {
			return "身份证15位号码都应为数字；18位号码除最后一位外，都应为数字。";
		}
		if (id.length() == 18 && !id.substring(17).matches("[0-9X]")) {
			return "身份证18位号码的最后一位应为数字或X。";
		}

		// 出生日期
		String birth = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
		int year = Integer.parseInt(birth.substring(0, 4));
		int month = Integer.parseInt(birth.substring(4, 6));
		int day = Integer.parseInt(birth.substring(6, 8));
		if (month < 1 || month > 12) {
			return "身份证月份无效。";
		}
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month - 1);
		if (day < 1 || day > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return "身份证日期无效。";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		Date birthDate = format.parse(birth);
		Calendar now = Calendar.getInstance();
		if (year < 1900 || now.get(Calendar.YEAR) - year > 150
				|| birthDate.getTime() > now.getTimeInMillis()) {
			return "身份证生日不在有效范围。";
		}

		// 地区码
		String province = id.substring(0, 2);
		boolean known = false;
		for (String p : PROVINCES) {
			if (p.equals(province)) {
				known = true;
				break;
			}
		}
		if (!known) {
			return "身份证地区编码错误。";
		}

		// 校验码
		if (id.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (id.charAt(i) - '0') * WEIGHTS[i];
			}
			if (CHECK_CODES[sum % 11] != id.charAt(17)) {
				return "身份证无效，不是合法的身份证号码。";
			}
		}
		return "";
	}
}
