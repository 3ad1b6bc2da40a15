/*
 * Shows a console menu for RSA key-pair generation after initializing the library from the config
 * path in args[0], and loops until the user enters 0. Each generation call goes to
 * RSAAlgoUtil.genRSAKeyPair and prints element 0 as the private key and element 1 as the public
 * key. Both testGenRSAKey overloads return that array, or null on failure, so other menus such as
 * TestRSAEncDecFunc can reuse a fresh pair.
 */
package cn.com.brivotia.isfj.func.test;

import cn.com.brivotia.isfj.Isec;
import cn.com.brivotia.isfj.cryptoutil.RSAAlgoUtil;
import cn.com.brivotia.isfj.func.util.InUtil;

public class TestGenRSAKeyFunc {
	public static void main(String[] args) {
		//加载config配置文件
		Isec.initialize(args[0]);
		int choice = -1;
		while (true) {
			choice = -1;
			System.out
					.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			System.out
					.println("++++++++++++++++++++++ ISFJ API Gen RSA Key Func Test +++++++++++++++++++++++++++");
			System.out
					.println("                                                                                 ");
			System.out
					.println(" 1 RSA Gen Key Test          \t\t\t\t\t\t\t\t\t \t\t\t\t ");
			System.out
					.println("                                                                                 ");
			System.out
					.println(" 0 Return to Prev Menu                                                           ");
			System.out
					.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			System.out
					.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

			choice = InUtil.getSelect();
			// 0 returns to the calling menu. Negative input redraws the menu, and so do values
			// above 1 because the switch has no case for them.
			if (choice == 0) {
				return;
			} else if (choice < 1) {
				continue;
			}

			switch (choice) {
			case 1:
				testGenRSAKey();
				break;
			}

		}
	}

	public static String[] testGenRSAKey() {
		int keylength = -1;
		// Repeats the prompt until exactly 1024, 2048 or 4096 is entered; for example 512 or 3072
		// asks again.
		while (keylength != 1024 && keylength != 2048 && keylength != 4096) {
			keylength = InUtil.getInput("Please Input the Key Length (1024,2048,4096) :", 3);
		}
		String[] kp = null;
		try {
			kp = RSAAlgoUtil.genRSAKeyPair(keylength);
			if (null == kp) {
				System.out.println("gen " + keylength + " bits rsa key pair fail！");
			} else {
				System.out.println("gen " + keylength + " bits rsa key pair ok！");
				System.out.println("PrivateKey = " + kp[0]);
				System.out.println("PublicKey = " + kp[1]);
			}
		} catch (Exception e) {
			// A thrown exception leaves kp null, so the caller gets null just as when generation
			// itself returns null.
			System.out.println(e.getMessage());
		}
		return kp;
	}


	/**
	 * Takes the key length as given without the 1024/2048/4096 check, so the caller must validate
	 * it first.
	 */
	public static String[] testGenRSAKey(int keylength) {
		String[] kp = null;
		try {
			kp = RSAAlgoUtil.genRSAKeyPair(keylength);
			if (null == kp) {
				System.out.println("gen " + keylength + " bits rsa key pair fail！");
			} else {
				System.out.println("gen " + keylength + " bits rsa key pair ok！");
				System.out.println("PrivateKey = " + kp[0]);
				System.out.println("PublicKey = " + kp[1]);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return kp;
	}


}
