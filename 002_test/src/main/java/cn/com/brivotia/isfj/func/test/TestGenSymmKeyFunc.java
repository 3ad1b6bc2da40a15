/*
 * Console menu that loads the config file named by the first argument and, on choice 1, generates
 * one symmetric key for each of five algorithms and prints it. Choice 0, or the end of input (read
 * as 0), leaves the menu. Any other entry, including non-numbers read as -1, matches no case and
 * redraws the menu.
 */
package cn.com.brivotia.isfj.func.test;

import cn.com.brivotia.isfj.Isec;
import cn.com.brivotia.isfj.cryptoutil.SymKeyUtil;
import cn.com.brivotia.isfj.enums.SymmetricAlgorithm;
import cn.com.brivotia.isfj.func.util.InUtil;

/**
 * Console menu for symmetric key generation, one key per algorithm at its usual length.
 */
public class TestGenSymmKeyFunc {
	/**
	 * Parallel to KEY_BITS: entry i of each names one algorithm and its key length, so both arrays
	 * must keep the same order and length.
	 */
	private static final SymmetricAlgorithm[] ALGS = { SymmetricAlgorithm.SM4, SymmetricAlgorithm.AES,
			SymmetricAlgorithm.DES, SymmetricAlgorithm.DESEDE, SymmetricAlgorithm.RC4 };
	/**
	 * DES is given 64 bits and DESede 192, the key lengths that include the parity bits.
	 */
	private static final int[] KEY_BITS = { 128, 128, 64, 192, 128 };

	public static void main(String[] args) {
		//加载config配置文件
		Isec.initialize(args[0]);
		int choice = -1;
		// choice is reset on each pass, so a value from an earlier round never carries over.
		while (true) {
			choice = -1;
			System.out
					.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			System.out
					.println("++++++++++++++++++++++ ISFJ API Gen Symmetric Key Func Test +++++++++++++++++++++");
			System.out
					.println("                                                                                 ");
			System.out
					.println(" 1 Symmetric Gen Key Test                                                        ");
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
			}

			switch (choice) {
			case 1:
				testGenSymmKey();
				break;
			}
		}
	}

	public static void testGenSymmKey() {
		// Each algorithm has its own try, so one failure is printed and the rest still run.
		for (int i = 0; i < ALGS.length; i++) {
			try {
				String key = SymKeyUtil.genSymmetricKey(ALGS[i], KEY_BITS[i]);
				System.out.println("gen " + KEY_BITS[i] + " bits " + ALGS[i].getValue() + " key ok！");
				System.out.println(ALGS[i].getValue() + " Key = " + key);
			} catch (Exception e) {
				System.out.println("gen " + ALGS[i].getValue() + " key fail！" + e.getMessage());
			}
		}
	}
}
