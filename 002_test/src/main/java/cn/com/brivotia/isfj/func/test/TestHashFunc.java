/*
 * Offers a console menu, after initializing the library from args[0], that hashes one plaintext
 * with SM3 or with five SHA variants through HashUtil.hash. Each test reads the plaintext bytes
 * via InUtil.getPlainBytes, Base64-encodes them, and passes that Base64 string to HashUtil.hash.
 * The returned string is Base64 too, which the SM3 test decodes to check its length. Results go to
 * standard output and failures to standard error.
 */
package cn.com.brivotia.isfj.func.test;

import cn.com.brivotia.isfj.Isec;
import cn.com.brivotia.isfj.cryptoutil.HashUtil;
import cn.com.brivotia.isfj.enums.HashAlgorithm;
import cn.com.brivotia.isfj.formatutil.EncodeUtil;
import cn.com.brivotia.isfj.func.util.InUtil;

import java.util.ArrayList;
import java.util.List;

public class TestHashFunc {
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
                    .println(" 1 SM3 HASH Test   \t\t\t\t\t\t\t\t\t\t\t \t\t\t\t\t ");
            System.out
                    .println(" 2.SHA Test                                                                      ");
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
                    testSM3HASH();
                    break;
                case 2:
                    testSHAHASH();
                    break;
            }
        }
    }

    private static void testSHAHASH() {
        byte[] plain = InUtil.getPlainBytes("1234567812345678");
        List<HashAlgorithm> alg = new ArrayList<>();
        alg.add(HashAlgorithm.SHA1);
        alg.add(HashAlgorithm.SHA224);
        alg.add(HashAlgorithm.SHA256);
        alg.add(HashAlgorithm.SHA384);
        alg.add(HashAlgorithm.SHA512);
        // The same Base64 string is printed and hashed under every algorithm, so the five digests
        // describe identical input.
        String sdata = EncodeUtil.base64Encode(plain);
        System.out.println("plaintext = " + sdata);
        try {
            // The try wraps the whole loop, so an exception from one algorithm skips the remaining
            // ones after printing its stack trace; a null or empty result only reports an error
            // and the loop continues.
            for (int i = 0 ; i < alg.size(); i++){
                System.out.println("Hash Algorithm [ " + alg.get(i) + " ]");
                String hash = HashUtil.hash(alg.get(i), sdata);
                if (hash == null || hash.isEmpty()) {
                    System.err.println(alg.get(i).getValue() + " Digest ERROR! Return value is NULL!");
                } else {
                    System.out.println(alg.get(i).getValue() + " Hash: " + hash);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void testSM3HASH() {
        // Has no try block, so an exception from hashing propagates out through main instead of
        // returning to the menu.
        byte[] plain = InUtil.getPlainBytes("1234567812345678");
        System.out.println("plaintext = " + EncodeUtil.base64Encode(plain));
        String hash = HashUtil.hash(HashAlgorithm.SM3, EncodeUtil.base64Encode(plain));
        // An SM3 digest is 256 bits, so a decoded result of any length other than 32 bytes is
        // treated like a missing one.
        if (hash == null || hash.isEmpty() || EncodeUtil.base64Decode(hash).length != 32) {
            System.err.println(HashAlgorithm.SM3.getValue() + " Digest ERROR! Return value is NULL!");
        } else {
            System.out.println(HashAlgorithm.SM3.getValue() + " Hash: " + hash);
        }
    }
}
