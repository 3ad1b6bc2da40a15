/*
 * Offers a console menu, after initializing the library from args[0], that computes HMACs with SM3
 * or five SHA variants through HMACUtil.HMACCalc. Both tests use the same fixed 16-byte data and
 * 16-byte key given in hex, Base64-encode them, and pass data then key as Base64 strings; the
 * result string is printed as returned. Because the inputs are constant and HMAC is deterministic,
 * repeated runs print identical MACs, which makes outputs comparable between runs.
 */
package cn.com.brivotia.isfj.func.test;

import cn.com.brivotia.isfj.Isec;
import cn.com.brivotia.isfj.cryptoutil.HMACUtil;
import cn.com.brivotia.isfj.enums.HMACAlgorithm;
import cn.com.brivotia.isfj.formatutil.EncodeUtil;
import cn.com.brivotia.isfj.func.util.InUtil;
import cn.com.brivotia.util.encoders.Hex;

import java.util.ArrayList;
import java.util.List;

public class TestHmacFunc {
    public static void main(String[] args) {
        //加载config配置文件
        Isec.initialize(args[0]);
        int choice = -1;
        while (true) {
            choice = -1;
            System.out
                    .println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
            System.out
                    .println("+++++++++++++++++++ ISFJ API Generate SM2 Keypair Func Test +++++++++++++++++++++");
            System.out
                    .println("                                                                                 ");
            System.out
                    .println(" 1 SM3 HMAC Test   \t\t\t\t\t\t\t\t\t\t\t \t\t\t\t\t ");
            System.out
                    .println(" 2.SHA HMAC Test                                                                 ");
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
            } else if (choice < 1 || choice > 2) {
                continue;
            }

            switch (choice) {
                case 1:
                    testSM3HMAC();
                    break;
                case 2:
                    testSHAHMAC();
                    break;
            }
        }
    }

    private static void testSHAHMAC() {
        List<HMACAlgorithm> alg = new ArrayList<>();
        alg.add(HMACAlgorithm.HmacSHA1);
        alg.add(HMACAlgorithm.HmacSHA224);
        alg.add(HMACAlgorithm.HmacSHA256);
        alg.add(HMACAlgorithm.HmacSHA384);
        alg.add(HMACAlgorithm.HmacSHA512);
        // Hex.decode turns each 32-digit hex literal into 16 bytes; the Base64 forms printed below
        // are what HMACCalc actually receives.
        byte[] data = Hex.decode("01020304050607080910111213141516");
        byte[] key  = Hex.decode("0123456789abcdef0123456789abcdef");
        String skey = EncodeUtil.base64Encode(key);
        String sdata = EncodeUtil.base64Encode(data);
        System.out.println("plaintext = " + sdata);
        System.out.println("key = " + skey);
        try {
            // The try surrounds the loop, so an exception stops the remaining algorithms, while a
            // null or empty result is only reported on standard error and the loop goes on.
            for (int i = 0 ; i < alg.size(); i++){
                System.out.println("Hmac Algorithm [ " + alg.get(i) + " ]");
                // Argument order is algorithm, data, then key, both given as Base64 strings.
                String hmac = HMACUtil.HMACCalc(alg.get(i), sdata, skey);
                if (hmac == null || hmac.isEmpty()) {
                    System.err.println(alg.get(i).getValue() + " Hmac ERROR! Return value is NULL!");
                } else {
                    System.out.println(alg.get(i).getValue() + " Hmac: " + hmac);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void testSM3HMAC() {
        // Uses the same data and key as the SHA test so the SM3 result is computed over identical
        // inputs.
        byte[] data = Hex.decode("01020304050607080910111213141516");
        byte[] key  = Hex.decode("0123456789abcdef0123456789abcdef");
        String skey = EncodeUtil.base64Encode(key);
        String sdata = EncodeUtil.base64Encode(data);
        System.out.println("plaintext = " + sdata);
        System.out.println("key = " + skey);
        try {
            System.out.println("Hmac Algorithm [ " + HMACAlgorithm.HmacSM3 + " ]");
            String hmac = HMACUtil.HMACCalc(HMACAlgorithm.HmacSM3, sdata, skey);
            if (hmac == null || hmac.isEmpty()) {
                System.err.println(HMACAlgorithm.HmacSM3.getValue() + " Hmac ERROR! Return value is NULL!");
            } else {
                System.out.println(HMACAlgorithm.HmacSM3.getValue() + " Hmac: " + hmac);
            }
        }
        catch (Exception e) {
            // An exception is printed with its stack trace and control then returns to the menu
            // loop.
            e.printStackTrace();
        }
    }
}
