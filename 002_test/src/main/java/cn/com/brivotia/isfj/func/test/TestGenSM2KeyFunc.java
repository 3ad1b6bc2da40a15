/*
 * Shows a console menu, after initializing the library from args[0], that generates SM2 key pairs
 * through SM2AlgoUtil.genSM2KeyPair until the user enters 0. Option 1 passes false and option 2
 * passes true to that call, matching the raw and DER labels. Both print element 0 as the private
 * key and element 1 as the public key, and return the pair, or null when generation fails or
 * throws.
 */
package cn.com.brivotia.isfj.func.test;

import cn.com.brivotia.isfj.Isec;
import cn.com.brivotia.isfj.cryptoutil.SM2AlgoUtil;
import cn.com.brivotia.isfj.func.util.InUtil;

public class TestGenSM2KeyFunc {
	public static void main(String[] args) {
		//加载config配置文件
		Isec.initialize(args[0]);
		int choice = -1;
		while (true) {
			choice = -1;
			System.out
					.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			System.out
					.println("++++++++++++++++++++++ ISFJ API Gen SM2 Key Func Test +++++++++++++++++++++++++++");
			System.out
					.println("                                                                                 ");
			System.out
					.println(" 1 SM2 Gen Key Test(raw key)          \t\t\t\t\t\t\t\t\t \t\t ");
			System.out
					.println(" 2 SM2 Gen Key Test(der key)          \t\t\t\t\t\t\t\t\t \t\t ");
			System.out
					.println("                                                                                 ");
			System.out
					.println(" 0 Return to Prev Menu                                                           ");
			System.out
					.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			System.out
					.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

			choice = InUtil.getSelect();
			if (choice == 0) {
				return;
			} else if (choice < 1) {
				// Negative input redraws the menu; values above 2 pass this check but match no
				// case, so they redraw it too.
				continue;
			}

			switch (choice) {
				case 1:
					testGenSM2Key();
					break;
				case 2:
					testGenSM2DERKey();
					break;
			}

		}
	}

	public static String[] testGenSM2Key() {
		String[] kp = null;
		try {
			kp = SM2AlgoUtil.genSM2KeyPair(false);
			if (null == kp) {
				System.out.println("gen sm2 key pair fail！");
			} else {
				System.out.println("gen sm2 key pair ok！");
				System.out.println("Private Key: " +kp[0]);
				System.out.println("Public Key: " +kp[1]);
			}
		} catch (Exception e) {
			// Prints the whole exception, including its class name, whereas the DER variant prints
			// only the message; either way kp stays null and is returned.
			System.out.println(e);
		}
		return kp;
	}

	public static String[] testGenSM2DERKey() {
		String[] kp = null;
		try {
			kp = SM2AlgoUtil.genSM2KeyPair(true);
			if (null == kp) {
				System.out.println("gen sm2 key pair fail！");
			} else {
				System.out.println("gen sm2 key pair ok！");
				System.out.println("Private Key: " +kp[0]);
				System.out.println("Public Key: " +kp[1]);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return kp;
	}

}
