package cn.com.mp.util;

import java.security.SecureRandom;

/**
 * Random verification codes and the MD5 signature of the SMS gateway request.
 */
public class MD5Util {

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * n random decimal digits (leading zeros kept), e.g. "0472" for n = 4.
	 */
	public static String randomDigits(int n) {
		StringBuilder sb = new StringBuilder(n);
		for (int i = 0; i < n; i++) {
			sb.append((char) ('0' + RANDOM.nextInt(10)));
		}
		return sb.toString();
	}

	/**
	 * The MD5 of the UTF-8 bytes of s as 32 lower-case hex digits.
	 */
	public static String encryption(String s) {
		return StringUtil.getMD5(s);
	}
}
