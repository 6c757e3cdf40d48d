package cn.com.mp.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * String helpers: empty checks, the MD5 text sent as a password, and a number check.
 */
public class StringUtil {

	/**
	 * True for null or "". Blank text such as " " is not empty.
	 */
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * The MD5 of the UTF-8 bytes of s as 32 lower-case hex digits. null is hashed as "".
	 */
	public static String getMD5(String s) {
		if (s == null) {
			s = "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * True when s is a plain non-negative decimal number: digits with at most one decimal point
	 * between digits ("25000", "2.5"). Signs, spaces, exponents and "" are rejected.
	 */
	public static boolean isNumeric(String s) {
		if (isNullOrEmpty(s)) {
			return false;
		}
		return s.matches("[0-9]+(\\.[0-9]+)?");
	}
}
