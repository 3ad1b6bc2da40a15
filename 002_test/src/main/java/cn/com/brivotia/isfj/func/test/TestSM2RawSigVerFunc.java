/*
 * Console menu that, on choice 1, makes a new SM2 key pair, signs a Base64 sample with the private
 * key, and prints the result of verifying it with the public key. Choice 0 leaves the menu, and
 * other numbers redraw it.
 */
package cn.com.brivotia.isfj.func.test;

import cn.com.brivotia.isfj.Isec;
import cn.com.brivotia.isfj.cryptoutil.SM2AlgoUtil;
import cn.com.brivotia.isfj.formatutil.EncodeUtil;
import cn.com.brivotia.isfj.func.util.InUtil;

/**
 * Console menu for SM2 raw signatures: a new key pair signs data, and the public key verifies it.
 */
public class TestSM2RawSigVerFunc {
	public static void main(String[] args) {
		Isec.initialize(args[0]);
		while (true) {
			int choice = -1;
			System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			System.out.println("++++++++++++++++++++++++ ISFJ API SM2 Raw Sign Func Test +++++++++++++++++++++++++");
			System.out.println("                                                                                 ");
			System.out.println(" 1 SM2 Raw Sign And Verify Test                                                  ");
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
		String[] kp = TestGenSM2KeyFunc.testGenSM2Key();
		String data = EncodeUtil.base64Encode("USER1@MAIL.EXAMPLE".getBytes());
		System.out.println("plaintext = " + data);
		try {
			// The signature is made with kp[0] and checked with kp[1], and the data passes as
			// Base64 text both times.
			String signature = SM2AlgoUtil.sm2RawSign(kp[0], data);
			System.out.println("SM2 Raw Sign Value : " + signature);
			boolean flag = SM2AlgoUtil.sm2RawVerify(kp[1], data, signature);
			// A failed verification prints false and is not treated as an error; only exceptions
			// reach the catch.
			System.out.println("SM2 Raw Verify Result: " + flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
