/*
 * Console menu that, on choice 1, makes a new RSA key pair through TestGenRSAKeyFunc, signs one
 * Base64 sample with SHA-1, SHA-224, SHA-256, SHA-384 and SHA-512, and verifies each signature
 * with the public key. Choice 0 leaves the menu, and other numbers redraw it.
 */
package cn.com.brivotia.isfj.func.test;

import cn.com.brivotia.isfj.Isec;
import cn.com.brivotia.isfj.cryptoutil.RSAAlgoUtil;
import cn.com.brivotia.isfj.enums.HashAlgorithm;
import cn.com.brivotia.isfj.formatutil.EncodeUtil;
import cn.com.brivotia.isfj.func.util.InUtil;

/**
 * Console menu for RSA raw signatures: a new key pair signs the same data with each SHA hash, and
 * each signature is verified with the public key.
 */
public class TestRSARawSigVerFunc {
	public static void main(String[] args) {
		Isec.initialize(args[0]);
		while (true) {
			int choice = -1;
			System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			System.out.println("++++++++++++++++++++++++ ISFJ API RSA Raw Sign Func Test +++++++++++++++++++++++++");
			System.out.println("                                                                                 ");
			System.out.println(" 1 RSA Raw Sign And Verify Test                                                  ");
			System.out.println("                                                                                 ");
			System.out.println(" 0 Return to Prev Menu                                                           ");
			System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			choice = InUtil.getSelect();
			switch (choice) {
			case 0:
				return;
			case 1:
				testRawSign();
				break;
			default:
				continue;
			}
		}
	}

	public static void testRawSign() {
		// kp[0] is the private key used to sign and kp[1] the public key used to verify.
		String[] kp = TestGenRSAKeyFunc.testGenRSAKey();
		// The sign and verify calls take the data as Base64 text, not raw bytes.
		String data = EncodeUtil.base64Encode("USER1@MAIL.EXAMPLE".getBytes());
		System.out.println("plaintext = " + data);
		HashAlgorithm[] alg = { HashAlgorithm.SHA1, HashAlgorithm.SHA224, HashAlgorithm.SHA256,
				HashAlgorithm.SHA384, HashAlgorithm.SHA512 };
		// One try covers the whole loop, so an exception stops the hashes that remain.
		try {
			for (int i = 0; i < alg.length; i++) {
				// The label is the hash enum's string form followed by "withRSA".
				System.out.println("Sign Algorithm [ " + alg[i] + "withRSA ]");
				String signature = RSAAlgoUtil.rsaRawSign(kp[0], data, alg[i]);
				System.out.println("RSA Raw Sign Value : " + signature);
				boolean flag = RSAAlgoUtil.rsaRawVerify(kp[1], data, signature, alg[i]);
				System.out.println("RSA Raw Verify Result: " + flag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
