package cn.com.brivotia.isfj.formatutil;

import java.util.Base64;

/**
 * base64编码解码(RFC 4648 标准字母表, 带填充)
 *
 */
public class Base64Coder {

	public static char[] encode(byte[] in) {
		return Base64.getEncoder().encodeToString(in).toCharArray();
	}

	/**
	 * Throws IllegalArgumentException for text that is not valid Base64.
	 */
	public static byte[] decode(String s) {
		return Base64.getDecoder().decode(s);
	}
}
