/*
 * Top-level console menu that lists seventeen test groups and, for a choice from 1 to 17, calls
 * that test class's main with the program arguments, waiting until that submenu returns on 0 and
 * then redrawing. When no argument is given it substitutes a config file path chosen at class load
 * from the operating system name. Entering 0 here ends main.
 */
package cn.com.brivotia.isfj.func.test;

import cn.com.brivotia.isfj.func.util.InUtil;

public class TestMain {
	/**
	 * Config path used when no argument is supplied; set only by the static block, and it stays
	 * null when the OS name starts with neither linux nor windows.
	 */
	static String path ;
	static {
		String os = System.getProperty("os.name");
		System.out.println(os);
		// The OS name is lower-cased before the prefix test, so for example "Windows 11" becomes
		// "windows 11" and selects the Windows-style path.
		if (os.toLowerCase().startsWith("linux")) {
			path = "/mnt/c/Users/tester.WORKSTATION/MyGit/isec-func/isecfunc.properties";
		} else if(os.toLowerCase().startsWith("windows")){
			path = "C:\\Users\\tester.WORKSTATION\\MyGit\\isec-func\\isecfunc.properties";
		}
	}
	/**
	 * Submenus are entered by calling their main directly, so an exception they let escape passes
	 * through this method, which declares throws Exception and does not catch it.
	 */
	public static void main(String[] args) throws Exception {
		while (true) {
			int choice = -1;
			System.out
					.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			System.out
					.println("++++++++++++++++++++++ ISFJ API Func Test ++++++++++++++++++++++");
			System.out
					.println("                                                                                 ");
			System.out
					.println(" 1 TestGenRSAKeyFunc                                                             ");
			System.out
					.println(" 2 TestGenSM2KeyFunc                                                             ");
			System.out
					.println(" 3 TestGenSymmKeyFunc                                                            ");
			System.out
					.println(" 4 TestHashFunc                                                                  ");
			System.out
					.println(" 5 TestHmacFunc                                                                  ");
			System.out
					.println(" 6 TestRSAEncDecFunc                                                             ");
			System.out
					.println(" 7 TestRSAEnvelopFunc                                                            ");
			System.out
					.println(" 8 TestRSAP10Func                                                                ");
			System.out
					.println(" 9 TestRSARawSigVerFunc                                                          ");
			System.out
					.println(" 10 TestRSASigMessageVerFunc                                                     ");
			System.out
					.println(" 11 TestSM2EncDecFunc                                                            ");
			System.out
					.println(" 12 TestSM2EnvelopFunc                                                           ");
			System.out
					.println(" 13 TestSM2KeyExchangeFunc                                                       ");
			System.out
					.println(" 14 TestSM2P10Func                                                               ");
			System.out
					.println(" 15 TestSM2RawSigVerFunc                                                         ");
			System.out
					.println(" 16 TestSM2SigMessageVerFunc                                                     ");
			System.out
					.println(" 17 TestSymmetryEncDecFunc                                                       ");
			System.out
					.println("                                                                                 ");
			System.out
					.println(" 0 Return to Prev Menu                                                           ");
			System.out
					.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			System.out
					.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

			choice = InUtil.getSelect();
			// Values outside 1..17 redraw the menu without touching args.
			if (choice == 0) {
				return;
			} else if (choice < 1 || choice > 17) {
				continue;
			}

			//未传入参数时使用默认配置文件路径
			if (args.length == 0) {
				// Replacing args happens at most once: afterwards the array has length 1, so later
				// passes skip the check, and an explicit first argument always takes precedence
				// over the built-in path.
				args = new String[1];
				args[0] = path;
			}

			// Each submenu calls Isec.initialize with args[0] again every time it is entered, so
			// the configuration is reloaded on each selection.
			switch (choice) {
				case 1:
					TestGenRSAKeyFunc.main(args);
					break;
				case 2:
					TestGenSM2KeyFunc.main(args);
					break;
				case 3:
					TestGenSymmKeyFunc.main(args);
					break;
				case 4:
					TestHashFunc.main(args);
					break;
				case 5:
					TestHmacFunc.main(args);
					break;
				case 6:
					TestRSAEncDecFunc.main(args);
					break;
				case 7:
					TestRSAEnvelopFunc.main(args);
					break;
				case 8:
					TestRSAP10Func.main(args);
					break;
				case 9:
					TestRSARawSigVerFunc.main(args);
					break;
				case 10:
					TestRSASigMessageVerFunc.main(args);
					break;
				case 11:
					TestSM2EncDecFunc.main(args);
					break;
				case 12:
					TestSM2EnvelopFunc.main(args);
					break;
				case 13:
					TestSM2KeyExchangeFunc.main(args);
					break;
				case 14:
					TestSM2P10Func.main(args);
					break;
				case 15:
					TestSM2RawSigVerFunc.main(args);
					break;
				case 16:
					TestSM2SigMessageVerFunc.main(args);
					break;
				case 17:
					TestSymmetryEncDecFunc.main(args);
					break;
			}

		}
	}


}
