/*
 * Runs a console menu that tests SM2 PKCS#7 message signing in attached and detached form. Each
 * test makes a new key pair, builds a PKCS#10 request for it through TestSM2P10Func, and has the
 * fixed issuer certificate and key in scert and spri sign that request into a certificate. It then
 * signs a fixed message with the new key and certificate and verifies the result. Failures at any
 * step are printed and the test carries on with null values, so later steps report their own
 * errors.
 */
package cn.com.brivotia.isfj.func.test;

import cn.com.brivotia.isfj.Isec;
import cn.com.brivotia.isfj.certutil.SM2CertUtil;
import cn.com.brivotia.isfj.certutil.X509CertificateParser;
import cn.com.brivotia.isfj.cryptoutil.SM2AlgoUtil;
import cn.com.brivotia.isfj.formatutil.EncodeUtil;
import cn.com.brivotia.isfj.func.util.InUtil;

public class TestSM2SigMessageVerFunc {
    /**
     * Issuer certificate in encoded text form; its public key is also used to check the
     * certificates it issues.
     */
    private static String scert = "MIIBUjCB+KADAgECAgYBABAQAQIwDAYIKoEcz1UBg3UFADAvMREwDwYDVQQDDAhiamNhdGVzdDENMAsGA1UECgwEYmpjYTELMAkGA1UEBhMCY24wHhcNMTQwODIwMDc0NjU0WhcNMTQwODMwMDc0NjU0WjAvMREwDwYDVQQDDAhiamNhdGVzdDENMAsGA1UECgwEYmpjYTELMAkGA1UEBhMCY24wWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAASe2IRQoy0eJrJF2gEnc8lteB3K0D7u6/D38yRsh8f9TMDmBEjbWuD/yn5daEheJJVznAD+YkQbDf2CmYOaPCchMAwGCCqBHM9VAYN1BQADRwAwRAIgQ3dHdLWJKieqD4HxRhD0Jk5z0fLyFfoSk0LeowjvUZUCIHRBorcsnh2wPaLYy46yAvNK4Xghj4B/P/t+A1ZvYF4Q";
    /**
     * Issuer private key paired with scert in signSM2CertFromReq.
     */
    private static String spri = "AIVU9bhnkCHTQ5w52qWUzkSLUn40Qr8hQX6wxeDdIx+k";

    /**
     * As in the request test menu, args[0] must be present for Isec.initialize; 0 exits and any
     * value other than 1 or 2 redraws the menu.
     */
    public static void main(String[] args) {
        Isec.initialize(args[0]);
        while (true) {
            int choice = -1;
            System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
            System.out.println("++++++++++++++++++++++++ ISFJ API SM2 Sign Message Func Test +++++++++++++++++++++++++");
            System.out.println("                                                                                 ");
            System.out.println(" 1 SM2 Attach Sign And Verify Test         \t\t\t\t\t\t\t\t\t \t ");
            System.out.println(" 2 SM2 Detach Sign And Verify Test          \t\t\t\t\t\t\t\t\t ");
            System.out.println("                                                                                 ");
            System.out.println(" 0 Return to Prev Menu                                                           ");
            System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
            System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
            choice = InUtil.getSelect();
            if (choice == 0)
                break;
            if (choice < 1 || choice > 2)
                continue;
            switch (choice) {
            case 1:
                testAttachedSign();
                break;
            case 2:
                testDetachedSign();
                break;
            default:
                break;
            }
        }
        return;
    }

    public static void testDetachedSign() {
        String[] kp = TestGenSM2KeyFunc.testGenSM2Key();
        String sm2p10 = TestSM2P10Func.testGenP10(kp);
        String sm2cert = null;
        try {
            // The issued certificate is built from the request for the new key pair; a failure
            // here leaves sm2cert null, and the signing call then receives null.
            sm2cert = SM2CertUtil.signSM2CertFromReq(scert, spri, sm2p10, "SM2-SIGN", 60);
            System.out.println("cert = " + sm2cert);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both sign and verify take the plaintext as Base64 text, so the same encoding is applied
        // at every call.
        byte[] dataInput = "USER001@MAIL.EXAMPLE".getBytes();
        System.out.println("plaintext = " + EncodeUtil.base64Encode(dataInput));
        String p7DetachedSign = null;
        try {
            // The false flag produces a detached signature that does not carry the content, which
            // is why verification below must be given the same Base64 plaintext again.
            p7DetachedSign = SM2AlgoUtil.sm2SignMessage(kp[0], EncodeUtil.base64Encode(dataInput), sm2cert, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (p7DetachedSign == null)
            System.err.println("SM2 Detached Sign ERROR! Return value is NULL!");
        System.out.println("SM2 Detached Sign Value : " + p7DetachedSign);

        boolean flag = false;
        try {
            flag = SM2AlgoUtil.sm2VerifyMessage(p7DetachedSign, EncodeUtil.base64Encode(dataInput), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("SM2 Detached Verify Result: " + flag);
    }

    public static void testAttachedSign() {
        String[] kp = TestGenSM2KeyFunc.testGenSM2Key();
        String sm2p10 = TestSM2P10Func.testGenP10(kp);
        String sm2cert = null;
        try {
            sm2cert = SM2CertUtil.signSM2CertFromReq(scert, spri, sm2p10, "SM2-SIGN", 60);
            // Checks the new certificate against the issuer certificate's public key; if this
            // throws, printing the certificate is skipped, but sm2cert still holds the issued
            // value.
            X509CertificateParser.certParser(sm2cert).verify(X509CertificateParser.certParser(scert).getPublicKey());
            System.out.println("cert = " + sm2cert);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] dataInput = "USER001@MAIL.EXAMPLE".getBytes();
        System.out.println("plaintext = " + EncodeUtil.base64Encode(dataInput));
        String p7AttachedSign = null;
        try {
            // kp[0] is the key element used for signing, and true embeds the message in the
            // signature.
            p7AttachedSign = SM2AlgoUtil.sm2SignMessage(kp[0], EncodeUtil.base64Encode(dataInput), sm2cert, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (p7AttachedSign == null)
            System.err.println("SM2 Attached Sign ERROR! Return value is NULL!");
        System.out.println("SM2 Attached Sign Value : " + p7AttachedSign);

        boolean flag = false;
        try {
            // Content is passed as null because the attached signature already holds it.
            flag = SM2AlgoUtil.sm2VerifyMessage(p7AttachedSign, null, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("SM2 Attached Verify Result: " + flag);
    }
}
