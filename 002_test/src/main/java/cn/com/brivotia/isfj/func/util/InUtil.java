package cn.com.brivotia.isfj.func.util;

import java.io.IOException;

/**
 * Console input for the test menus. Lines are read straight from System.in, one byte at a time,
 * so nothing is buffered away from a later reader.
 */
public class InUtil {

	/**
	 * Reads a menu choice. A line that is not a number gives -1, which every menu treats as an
	 * invalid choice and redraws; the end of input gives 0, which leaves every menu.
	 */
	public static int getSelect() {
		String line = readLine();
		if (line == null) {
			return 0;
		}
		return parse(line);
	}

	/**
	 * Shows the prompt and reads a number, asking again up to tries times while the answer is not
	 * a number; gives -1 when none was. The end of input ends the program.
	 */
	public static int getInput(String prompt, int tries) {
		for (int i = 0; i < tries; i++) {
			System.out.println(prompt);
			String line = readLine();
			if (line == null) {
				System.exit(0);
			}
			int value = parse(line);
			if (value != -1) {
				return value;
			}
		}
		return -1;
	}

	/**
	 * The menus hash and MAC a fixed sample input: its bytes.
	 */
	public static byte[] getPlainBytes(String sample) {
		return sample.getBytes();
	}

	private static int parse(String line) {
		try {
			return Integer.parseInt(line.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String readLine() {
		StringBuilder line = new StringBuilder();
		try {
			int c = System.in.read();
			if (c == -1) {
				return null;
			}
			while (c != -1 && c != '\n') {
				line.append((char) c);
				c = System.in.read();
			}
		} catch (IOException e) {
			return null;
		}
		return line.toString();
	}
}
