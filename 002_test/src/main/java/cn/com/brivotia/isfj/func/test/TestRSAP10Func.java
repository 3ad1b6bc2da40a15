/*
 * Runs a console test for creating and parsing RSA PKCS#10 certification requests. After Isec is
 * initialized from args[0], a menu loop calls testGenRSAP10 or testParseRSAP10. Generation creates
 * one new key pair and signs a request over the same subject with each of five hash algorithms,
 * returning only the last request. Parsing generates such a request and prints its subject,
 * signature algorithm name, public key info and signature. Each of these is read in its own try
 * block.
 */
package cn.com.brivotia.isfj.func.test;

import cn.com.brivotia.asn1.x500.X500NameBuilder;
import cn.com.brivotia.asn1.x500.style.INFOSECStyle;
import cn.com.brivotia.isfj.Isec;
import cn.com.brivotia.isfj.certutil.PKCS10CertificationRequestParser;
import cn.com.brivotia.isfj.certutil.RSAP10Util;
import cn.com.brivotia.isfj.enums.HashAlgorithm;
import cn.com.brivotia.isfj.formatutil.EncodeUtil;
import cn.com.brivotia.isfj.func.util.InUtil;
import cn.com.brivotia.pkcs.PKCS10CertificationRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * RSA P10 生成相关功能测试
 */
public class TestRSAP10Func {

	/**
	 * args[0] must be present or the method throws before showing the menu; option 0 returns, and
	 * out-of-range input redisplays the menu.
	 */
	public static void main(String[] args) {
		Isec.initialize(args[0]);
		while (true) {
			int choice = -1;
			System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			System.out.println("++++++++++++++++++++++ ISFJ API RSA PKCS10 Func Test ++++++++++++++++++++++++++++");
			System.out.println("                                                                                 ");
			System.out.println(" 1 RSA Generate PKCS10CertificationRequest Test      \t\t\t\t\t\t\t ");
			System.out.println(" 2 RSA Parse PKCS10CertificationRequest Test                                     ");
			System.out.println("                                                                                 ");
			System.out.println(" 0 Return to Prev Menu                                                           ");
			System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			choice = InUtil.getSelect();

			if (choice == 0) {
				return;
			}

			if (choice < 1 || choice > 2) {
				continue;
			}

			switch (choice) {
			case 1:
				testGenRSAP10();
				break;
			case 2:
				testParseRSAP10();
				break;
			default:
			}
		}
	}

	/**
	 * Each field is parsed from the request string separately and inside its own try, so a failure
	 * in one prints its error while the others still run; a null sP10 therefore yields up to five
	 * error reports.
	 */
	public static void testParseRSAP10() {
		// sP10 is the request from the last completed hash round, normally SHA-512, or null if the
		// first round threw.
		String sP10 = testGenRSAP10();
		PKCS10CertificationRequest p10 = null;
		try {
			p10 = PKCS10CertificationRequestParser.csrParser(sP10);
		} catch (Exception e1) {
			System.out.println(e1.getMessage());
		}
		try {
			System.out.println("p10 subject: " + PKCS10CertificationRequestParser.getSubjectDN(sP10));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			System.out.println("p10 alg: " + PKCS10CertificationRequestParser.getSigAlgName(sP10));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			System.out.println(
					"p10 public key info: " + EncodeUtil.base64Encode(PKCS10CertificationRequestParser.getPublicKeyInfo(sP10)));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			System.out.println("p10 signature: " + EncodeUtil.base64Encode(PKCS10CertificationRequestParser.getSignature(sP10)));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	private static X500NameBuilder createStdBuilder() {
		X500NameBuilder builder = new X500NameBuilder(INFOSECStyle.INSTANCE);
		builder.addRDN(INFOSECStyle.C, "CN");
		builder.addRDN(INFOSECStyle.CN, "test");
		builder.addRDN(INFOSECStyle.O, "INFOSEC Technologies");

		return builder;
	}

	/**
	 * A new key pair is generated on each call, so repeated runs produce different requests.
	 */
	public static String testGenRSAP10() {

		String[] keyPair = TestGenRSAKeyFunc.testGenRSAKey();

		return testGenP10(keyPair);
	}

	/**
	 * sp10 is overwritten in every round and only the final value is returned. Because one try
	 * wraps the whole loop, an exception stops the remaining algorithms. For example, a throw
	 * during SHA384 returns the SHA256 request, and a throw during SHA1 returns null.
	 */
	public static String testGenP10(String[] keyPair) {
		String sp10 = null;
		List<HashAlgorithm> alg = new ArrayList<HashAlgorithm>();
		alg.add(HashAlgorithm.SHA1);
		alg.add(HashAlgorithm.SHA224);
		alg.add(HashAlgorithm.SHA256);
		alg.add(HashAlgorithm.SHA384);
		alg.add(HashAlgorithm.SHA512);
		try {
			for (int i = 0; i < alg.size(); i++) {
				System.out.println("Hash Algorithm [ " + alg.get(i) + " ]");
				sp10 = RSAP10Util.genRSAPKCS10CertificationRequest(keyPair, createStdBuilder().build().toString(), alg.get(i));
				// A null or empty result is reported as a failure, but the loop still continues
				// with the next algorithm.
				if (sp10 == null || sp10.isEmpty()) {
					System.out.println("fail！");
				} else {
					System.out.println("ok！");
					System.out.println("RSA P10:" + sp10);
				}
			}

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return sp10;
	}
}
