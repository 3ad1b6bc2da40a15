/*
 * Runs an interactive console menu that exercises SM2 PKCS#10 certificate request generation and
 * parsing. A fresh SM2 key pair from TestGenSM2KeyFunc is combined with a fixed subject name to
 * build an encoded request string. The parse option first generates such a request and then reads
 * its subject, signature algorithm, public key info and signature back out of that string.
 * testGenP10 is public so other tests can build a request for a key pair they already hold.
 */
package cn.com.brivotia.isfj.func.test;

import cn.com.brivotia.asn1.x500.X500NameBuilder;
import cn.com.brivotia.asn1.x500.style.INFOSECStyle;
import cn.com.brivotia.isfj.Isec;
import cn.com.brivotia.isfj.certutil.PKCS10CertificationRequestParser;
import cn.com.brivotia.isfj.certutil.SM2P10Util;
import cn.com.brivotia.isfj.formatutil.EncodeUtil;
import cn.com.brivotia.isfj.func.util.InUtil;
import cn.com.brivotia.pkcs.PKCS10CertificationRequest;

/**
 * Test SM2 PKCS10.
 */
public class TestSM2P10Func {
    /**
     * args[0] is required and goes to Isec.initialize before any menu item runs; with no arguments
     * the method throws before the menu appears.
     */
    public static void main(String[] args) {
        Isec.initialize(args[0]);
        while (true) {
            int choice = -1;
            System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
            System.out.println("++++++++++++++++++++++ ISFJ API SM2 PKCS10 Func Test ++++++++++++++++++++++++++++");
            System.out.println("                                                                                 ");
            System.out.println(" 1 SM2 Generate PKCS10CertificationRequest Test      \t\t\t\t\t\t\t ");
            System.out.println(" 2 SM2 Parse PKCS10CertificationRequest Test                                     ");
            System.out.println("                                                                                 ");
            System.out.println(" 0 Return to Prev Menu                                                           ");
            System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
            System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
            choice = InUtil.getSelect();
            // Choice 0 leaves the loop and returns to the caller, while any other value outside
            // 1..2 just redraws the menu.
            if (choice == 0)
                break;
            if (choice < 1 || choice > 2)
                continue;
            switch (choice) {
                case 1:
                    testGenSM2P10();
                    break;
                case 2:
                    testParseSM2P10();
                    break;
                default:
                    break;
            }
        }
        return;
    }

    /**
     * Generates a new request instead of taking one, then queries it field by field. Each getter
     * is given the encoded string and sits in its own try block, so a failure in one field still
     * lets later fields print; if generation failed, sP10 is null and each step reports its own
     * exception.
     */
    public static void testParseSM2P10() {
        String sP10 = TestSM2P10Func.testGenSM2P10();
        PKCS10CertificationRequest p10 = null;
        try {
            p10 = PKCS10CertificationRequestParser.csrParser(sP10);
        } catch (Exception e) {
            System.out.println(e.getMessage());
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
            // Public key info and signature come back as bytes and are printed Base64-encoded.
            System.out.println("p10 public key info: " + EncodeUtil.base64Encode(PKCS10CertificationRequestParser.getPublicKeyInfo(sP10)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            System.out.println("p10 signature: " + EncodeUtil.base64Encode(PKCS10CertificationRequestParser.getSignature(sP10)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subject RDNs are added in the order C, CN, O under INFOSECStyle; testGenP10 passes the built
     * name's string form, not the X500Name object, to the generator.
     */
    private static X500NameBuilder createStdBuilder() {
        X500NameBuilder builder = new X500NameBuilder(INFOSECStyle.INSTANCE);
        builder.addRDN(INFOSECStyle.C, "CN");
        builder.addRDN(INFOSECStyle.CN, "test");
        builder.addRDN(INFOSECStyle.O, "Example Org");
        return builder;
    }

    public static String testGenSM2P10() {
        String[] keyPair = TestGenSM2KeyFunc.testGenSM2Key();
        return testGenP10(keyPair);
    }

    /**
     * The caller keeps the key pair and can reuse it, as the signing tests do to sign with the key
     * that matches the request.
     */
    public static String testGenP10(String[] keyPair) {
        String sp10 = null;
        try {
            sp10 = SM2P10Util.genSM2PKCS10CertificationRequest(keyPair, createStdBuilder().build().toString());
            // A null or empty result is reported as a failure but still returned, as is null after
            // an exception.
            if (sp10 != null && !sp10.isEmpty()) {
                System.out.println("ok！");
                System.out.println("SM2 P10:" + sp10);
            } else {
                System.out.println("fail！");
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return sp10;
    }
}
