/*
 * Runs RSA encrypt-then-decrypt round trips from a console menu, after initializing the library
 * from args[0]. Both options obtain a fresh key pair from TestGenRSAKeyFunc, Base64-encode a fixed
 * message, and hand it to testExternalFn. That method encrypts with the public key, decrypts with
 * the private key, and compares the numeric values of input and output. The PKCS1 option lets the
 * library pad, while the no-padding option pads the message itself to the modulus length before
 * encryption.
 */
package cn.com.brivotia.isfj.func.test;

import cn.com.brivotia.isfj.Isec;
import cn.com.brivotia.isfj.cryptoutil.RSAAlgoUtil;
import cn.com.brivotia.isfj.enums.PaddingMethodEnum;
import cn.com.brivotia.isfj.formatutil.EncodeUtil;
import cn.com.brivotia.isfj.formatutil.PKCS1Padding;
import cn.com.brivotia.isfj.func.util.InUtil;

import java.math.BigInteger;

public class TestRSAEncDecFunc {
    public static void main(String[] args) {
        //加载config配置文件
        Isec.initialize(args[0]);
        int choice = -1;
        while (true) {
            choice = -1;
            System.out
                    .println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
            System.out
                    .println("++++++++++++++++++++++ ISFJ API RSA Encryption Func Test ++++++++++++++++++++++++");
            System.out
                    .println("                                                                                 ");
            System.out
                    .println(" 1 RSA PKCS1Padding Cryption Test      \t\t\t\t\t\t\t\t\t\t \t ");
            System.out
                    .println(" 2 RSA NoPadding Cryption Test                                          \t\t ");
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
            } else if (choice < 1 || choice > 4) {
                continue;
            }

            switch (choice) {
                case 1:
                    testPKCS1Padding();
                    break;
                case 2:
                    testNoPadding();
                    break;

            }

        }
    }

    public static void testPKCS1Padding() {
        byte[] plain = "hello world!".getBytes();
        String[] kp = null;
        try {
            // This overload prompts for the key length itself; if it returns null, kp[1] in
            // testExternalFn throws and that is reported as an encrypt/decrypt error.
            kp = TestGenRSAKeyFunc.testGenRSAKey();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        testExternalFn(kp, PaddingMethodEnum.PKCS1Padding, EncodeUtil.base64Encode(plain));
    }

    public static void testNoPadding() {
        String[] kp = null;
        int keylength = -1;
        // The length is validated here because the overload called below accepts any value.
        while (keylength != 1024 && keylength != 2048 && keylength != 4096) {
            keylength = InUtil.getInput("Please Input the Key Length (1024,2048,4096) :", 3);
        }
        System.out.print("Create External RSA Key : KeyLength " + keylength + ' ' + " ... ");
        try {
            kp = TestGenRSAKeyFunc.testGenRSAKey(keylength);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        // Raw RSA needs a block the size of the modulus, so keylength >> 3 gives its byte length,
        // e.g. 2048 >> 3 = 256, and "hello" is padded to 256 bytes before encryption.
        byte[] plain = PKCS1Padding.EncPadding("hello".getBytes(), keylength >> 3);
        testExternalFn(kp, PaddingMethodEnum.NoPadding, EncodeUtil.base64Encode(plain));
    }

    private static void testExternalFn(String[] kp, PaddingMethodEnum pm, String plain) {
        System.out.println("RSA/ECB/" + pm.getValue() + " plaintext = " + plain);
        try {
            // Element 1 of the pair is the public key and element 0 the private key, as printed by
            // TestGenRSAKeyFunc.
            String ciphertext = RSAAlgoUtil.rsaEncrypt(kp[1], plain, pm);
            if (ciphertext == null) {
                System.out.println("RSA/ECB/" + pm.getValue() + " Mode Encrypt ERROR! Return value is NULL!");
            } else {
                System.out.println("RSA/ECB/" + pm.getValue() + " ciphertext = " + ciphertext);
                String plaintext = RSAAlgoUtil.rsaDecrypt(kp[0], ciphertext, pm);
                if (plaintext == null || plaintext.isEmpty()) {
                    System.out.println("RSA/ECB/" + pm.getValue() + " Mode Decrypt ERROR! Return value is NULL!");
                }
                // Compares as unsigned big integers, so leading zero bytes do not count: a padded
                // block beginning with 0x00 equals a decrypted result that omits that byte. The
                // comparison runs even after a decrypt error message has been printed.
                if ((new BigInteger(1, EncodeUtil.base64Decode(plain))).equals((new BigInteger(1, EncodeUtil.base64Decode(plaintext))))) {
                    System.out.println("RSA/ECB/" + pm.getValue() + " Mode Encrypt and Decrypt Success!");
                } else {
                    System.out.println("RSA/ECB/" + pm.getValue() + " Mode Encrypt and Decrypt ERROR!");
                }
            }
        } catch (Exception e) {
            System.out.println("RSA/ECB/" + pm.getValue() + " Mode Encrypt and Decrypt ERROR!");
            e.printStackTrace();
        }
    }
}
