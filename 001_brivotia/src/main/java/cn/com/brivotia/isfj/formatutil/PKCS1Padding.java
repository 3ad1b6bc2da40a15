package cn.com.brivotia.isfj.formatutil;

import java.security.SecureRandom;

/**
 * PKCS#1 v1.5 加密填充
 *
 */
public class PKCS1Padding {

	/**
	 * Builds the encryption block 0x00 0x02 PS 0x00 data, blockLen bytes long, where PS is
	 * random non-zero bytes, at least 8 of them.
	 */
	public static byte[] EncPadding(byte[] data, int blockLen) {
		if (data.length > blockLen - 11) {
			throw new IllegalArgumentException("data too long for a " + blockLen + " byte block");
		}
		byte[] block = new byte[blockLen];
		block[1] = 0x02;
		SecureRandom random = new SecureRandom();
		for (int i = 2; i < blockLen - data.length - 1; i++) {
			do {
				block[i] = (byte) random.nextInt(256);
			} while (block[i] == 0);
		}
		System.arraycopy(data, 0, block, blockLen - data.length, data.length);
		return block;
	}
}
