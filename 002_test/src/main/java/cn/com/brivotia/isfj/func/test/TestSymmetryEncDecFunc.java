/*
 * Console menu with two checks. Choice 1 encrypts and decrypts a Base64 sample under each block
 * algorithm in each cipher mode, then once under RC4. Choice 2 prints a CMAC for each block
 * algorithm and an SM4 ANSI X9.19 MAC. Each key comes new from SymKeyUtil, and the three arrays
 * below pair each algorithm with its key size and block size by index.
 */
package cn.com.brivotia.isfj.func.test;

import cn.com.brivotia.isfj.Isec;
import cn.com.brivotia.isfj.cryptoutil.SymKeyUtil;
import cn.com.brivotia.isfj.enums.BlockCipherModeEnum;
import cn.com.brivotia.isfj.enums.PaddingMethodEnum;
import cn.com.brivotia.isfj.enums.SymmetricAlgorithm;
import cn.com.brivotia.isfj.formatutil.EncodeUtil;
import cn.com.brivotia.isfj.func.util.InUtil;

/**
 * Console menu for symmetric encrypt-then-decrypt round trips over each algorithm and mode, and
 * for the symmetric MACs.
 */
public class TestSymmetryEncDecFunc {
	/**
	 * Entry i here, in KEY_BITS and in BLOCK_BYTES describes one algorithm, so the three arrays
	 * must stay in the same order and length.
	 */
	private static final SymmetricAlgorithm[] BLOCK_ALGS = { SymmetricAlgorithm.SM4, SymmetricAlgorithm.AES,
			SymmetricAlgorithm.DES, SymmetricAlgorithm.DESEDE };
	private static final int[] KEY_BITS = { 128, 128, 64, 192 };
	/**
	 * Block size in bytes, used for the IV length and to skip GCM on 8-byte block ciphers.
	 */
	private static final int[] BLOCK_BYTES = { 16, 16, 8, 8 };

	public static void main(String[] args) {
		Isec.initialize(args[0]);
		while (true) {
			int choice = -1;
			System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			System.out.println("++++++++++++++++++++++ ISFJ API Symmetric Encryption Func Test +++++++++++++++++++");
			System.out.println("                                                                                 ");
			System.out.println(" 1 Symmetric Cryption Test                                                       ");
			System.out.println(" 2 Symmetric MAC Test                                                            ");
			System.out.println("                                                                                 ");
			System.out.println(" 0 Return to Prev Menu                                                           ");
			System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			choice = InUtil.getSelect();
			switch (choice) {
			case 0:
				return;
			case 1:
				testSymmetricCrypt();
				break;
			case 2:
				testMAC();
				break;
			default:
				continue;
			}
		}
	}

	public static void testSymmetricCrypt() {
		String plain = EncodeUtil.base64Encode("USER1@MAIL.EXAMPLE".getBytes());
		System.out.println("plaintext = " + plain);
		for (int i = 0; i < BLOCK_ALGS.length; i++) {
			// The IV is all zeros and one block long for the current algorithm.
			String iv = EncodeUtil.base64Encode(new byte[BLOCK_BYTES[i]]);
			for (BlockCipherModeEnum bcm : BlockCipherModeEnum.values()) {
				// GCM is defined for 128-bit blocks only.
				if (bcm == BlockCipherModeEnum.GCM && BLOCK_BYTES[i] != 16) {
					continue;
				}
				// The 18-byte sample is not a whole number of 16- or 8-byte blocks, so ECB and CBC
				// get PKCS5Padding; every other mode gets NoPadding.
				PaddingMethodEnum pm = (bcm == BlockCipherModeEnum.ECB || bcm == BlockCipherModeEnum.CBC)
						? PaddingMethodEnum.PKCS5Padding : PaddingMethodEnum.NoPadding;
				roundTrip(BLOCK_ALGS[i], KEY_BITS[i], plain, iv, bcm, pm);
			}
		}
		// RC4 runs outside the block loop with a null IV, ECB and NoPadding.
		roundTrip(SymmetricAlgorithm.RC4, 128, plain, null, BlockCipherModeEnum.ECB, PaddingMethodEnum.NoPadding);
	}

	private static void roundTrip(SymmetricAlgorithm alg, int keyBits, String plain, String iv,
			BlockCipherModeEnum bcm, PaddingMethodEnum pm) {
		// The name is algorithm/mode/padding, for example SM4/CBC/PKCS5Padding, and heads every
		// line printed for this combination.
		String name = alg.getValue() + "/" + bcm.getValue() + "/" + pm.getValue();
		try {
			String key = SymKeyUtil.genSymmetricKey(alg, keyBits);
			// The same key, IV and settings are used both ways; only the final flag switches from
			// encrypt to decrypt.
			String cipher = SymKeyUtil.symmetricCrypt(key, plain, iv, "", 128, alg, bcm, pm, true);
			String decrypted = SymKeyUtil.symmetricCrypt(key, cipher, iv, "", 128, alg, bcm, pm, false);
			System.out.println(name + " ciphertext = " + cipher);
			// Both values are Base64 text, so equal strings mean equal bytes.
			if (plain.equals(decrypted)) {
				System.out.println(name + " Encrypt and Decrypt Success!");
			} else {
				System.out.println(name + " Encrypt and Decrypt ERROR!");
			}
		} catch (Exception e) {
			// A failing combination prints its message and returns, so the remaining combinations
			// still run.
			System.out.println(name + " Encrypt and Decrypt ERROR! " + e.getMessage());
		}
	}

	public static void testMAC() {
		String data = EncodeUtil.base64Encode("USER1@MAIL.EXAMPLE".getBytes());
		System.out.println("plaintext = " + data);
		try {
			// One try covers every MAC here, so the first exception stops the ones after it.
			for (int i = 0; i < BLOCK_ALGS.length; i++) {
				String key = SymKeyUtil.genSymmetricKey(BLOCK_ALGS[i], KEY_BITS[i]);
				System.out.println(BLOCK_ALGS[i].getValue() + " CMAC: " + SymKeyUtil.CMAC(key, data, BLOCK_ALGS[i]));
			}
			String sm4Key = SymKeyUtil.genSymmetricKey(SymmetricAlgorithm.SM4, 128);
			// Only SM4 is used for the X9.19 MAC, with a new 128-bit key.
			System.out.println("SM4 ANSI X9.19 MAC: " + SymKeyUtil.SM4_ANSIX919_MAC(sm4Key, data));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
