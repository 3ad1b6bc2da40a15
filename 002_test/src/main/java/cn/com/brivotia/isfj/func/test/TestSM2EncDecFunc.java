/*
 * Console menu that, on choice 1, makes a new SM2 key pair, encrypts a fixed text with the public
 * key, decrypts it with the private key, and reports whether the bytes came back unchanged. Choice
 * 0 leaves the menu.
 */
package cn.com.brivotia.isfj.func.test;

import cn.com.brivotia.isfj.Isec;
import cn.com.brivotia.isfj.cryptoutil.SM2AlgoUtil;
import cn.com.brivotia.isfj.formatutil.EncodeUtil;
import cn.com.brivotia.isfj.func.util.InUtil;

import java.util.Arrays;

/**
 * Console menu for SM2 encrypt-then-decrypt round trips with a new key pair.
 */
public class TestSM2EncDecFunc {
	public static void main(String[] args) {
		Isec.initialize(args[0]);
		while (true) {
			int choice = -1;
			System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			System.out.println("++++++++++++++++++++++ ISFJ API SM2 Encryption Func Test ++++++++++++++++++++++++");
			System.out.println("                                                                                 ");
			System.out.println(" 1 SM2 Cryption Test                                                             ");
			System.out.println("                                                                                 ");
			System.out.println(" 0 Return to Prev Menu                                                           ");
			System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			choice = InUtil.getSelect();
			switch (choice) {
			case 0:
				return;
			case 1:
				testSM2EncDec();
				break;
			default:
				continue;
			}
		}
	}

	public static void testSM2EncDec() {
		String[] kp = TestGenSM2KeyFunc.testGenSM2Key();
		byte[] plain = "hello world!".getBytes();
		System.out.println("SM2 plaintext = " + EncodeUtil.base64Encode(plain));
		try {
			// kp[1] is the public key and kp[0] the private key; both calls pass data as Base64
			// text.
			String ciphertext = SM2AlgoUtil.sm2Encrypt(kp[1], EncodeUtil.base64Encode(plain));
			System.out.println("SM2 ciphertext = " + ciphertext);
			String plaintext = SM2AlgoUtil.sm2Decrypt(kp[0], ciphertext);
			// The comparison is on decoded bytes, so it does not depend on the Base64 text being
			// written the same way.
			if (Arrays.equals(EncodeUtil.base64Decode(plaintext), plain)) {
				System.out.println("SM2 Encrypt and Decrypt Success!");
			} else {
				System.out.println("SM2 Encrypt and Decrypt ERROR!");
			}
		} catch (Exception e) {
			// A thrown exception prints the same failure line as a mismatch, followed by the stack
			// trace.
			System.out.println("SM2 Encrypt and Decrypt ERROR!");
			e.printStackTrace();
		}
	}
}
