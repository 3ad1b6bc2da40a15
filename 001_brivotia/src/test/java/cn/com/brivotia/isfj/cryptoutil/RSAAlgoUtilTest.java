/*
 * Checks RSA encryption, raw signatures, CMS signed messages and CMS envelopes in RSAAlgoUtil.
 * Setup makes one 1024-bit key pair and issues a signing certificate for it, signed with that same
 * private key under the fixed SM2 CA certificate. The certificate therefore carries kp's public
 * key, and every test signs, verifies and opens envelopes with one consistent pair.
 */
package cn.com.brivotia.isfj.cryptoutil;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brivotia.cms.CMSProcessableByteArray;
import cn.com.brivotia.cms.CMSSignedData;
import cn.com.brivotia.cms.CMSSignedDataGenerator;
import cn.com.brivotia.isfj.TestSupport;
import cn.com.brivotia.isfj.certutil.RSACertUtil;
import cn.com.brivotia.isfj.certutil.RSAP10Util;
import cn.com.brivotia.isfj.enums.HashAlgorithm;
import cn.com.brivotia.isfj.enums.PaddingMethodEnum;
import cn.com.brivotia.isfj.enums.SymmetricAlgorithm;
import cn.com.brivotia.isfj.formatutil.EncodeUtil;
import cn.com.brivotia.isfj.formatutil.PKCS1Padding;

import java.math.BigInteger;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RSAAlgoUtilTest {
    @TempDir
    static Path dir;
    static String[] kp;
    static String cert;
    static final String DATA = EncodeUtil.base64Encode("USER1@MAIL.EXAMPLE".getBytes());

    @BeforeAll
    static void setUp() throws Exception {
        TestSupport.initialize(dir);
        // Index 0 is the private key and index 1 the public key, both Base64.
        kp = RSAAlgoUtil.genRSAKeyPair(1024);
        String p10 = RSAP10Util.genRSAPKCS10CertificationRequest(kp, TestSupport.DN, HashAlgorithm.SHA256);
        cert = RSACertUtil.signRSACertFromReq(TestSupport.SM2_CA_CERT, kp[0], p10, "RSA-SIGN", 12,
                HashAlgorithm.SHA256);
    }

    @Test
    void encryptDecryptRoundTripsWithBothPaddings() throws Exception {
        // With PKCS1Padding the padding happens inside the cipher, so decryption returns the input
        // exactly.
        String cipher = RSAAlgoUtil.rsaEncrypt(kp[1], DATA, PaddingMethodEnum.PKCS1Padding);
        assertEquals(DATA, RSAAlgoUtil.rsaDecrypt(kp[0], cipher, PaddingMethodEnum.PKCS1Padding));

        // With NoPadding the caller pads the data. 1024 >> 3 is 128, the modulus length in bytes,
        // so the block fills the modulus exactly.
        byte[] block = PKCS1Padding.EncPadding("hello".getBytes(), 1024 >> 3);
        cipher = RSAAlgoUtil.rsaEncrypt(kp[1], EncodeUtil.base64Encode(block), PaddingMethodEnum.NoPadding);
        String plain = RSAAlgoUtil.rsaDecrypt(kp[0], cipher, PaddingMethodEnum.NoPadding);
        // The results are compared as unsigned integers, so a result with or without the block's
        // leading 0x00 byte passes.
        assertEquals(new BigInteger(1, block), new BigInteger(1, EncodeUtil.base64Decode(plain)));
    }

    @Test
    void onlyNoPaddingAndPkcs1PaddingAreTaken() {
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> RSAAlgoUtil.rsaEncrypt(kp[1], DATA, PaddingMethodEnum.PKCS5Padding));
        // Other padding values fail with a message that names the padding.
        assertEquals("PKCS5Padding not support", e.getMessage());
        assertThrows(RuntimeException.class, () -> RSAAlgoUtil.rsaDecrypt(kp[0], DATA, PaddingMethodEnum.ZEROBYTEPADDING));
    }

    @Test
    void rawSignatureVerifiesOnlyForItsDataAndHash() throws Exception {
        for (HashAlgorithm algo : new HashAlgorithm[] { HashAlgorithm.SHA1, HashAlgorithm.SHA512 }) {
            String signature = RSAAlgoUtil.rsaRawSign(kp[0], DATA, algo);
            // The matching public key verifies the signature, and changed data makes verify return
            // false rather than throw.
            assertTrue(RSAAlgoUtil.rsaRawVerify(kp[1], DATA, signature, algo));
            assertFalse(RSAAlgoUtil.rsaRawVerify(kp[1], EncodeUtil.base64Encode(new byte[] { 1 }), signature, algo));
        }
        String signature = RSAAlgoUtil.rsaRawSign(kp[0], DATA, HashAlgorithm.SHA256);
        // Verifying with a hash other than the one used for signing returns false.
        assertFalse(RSAAlgoUtil.rsaRawVerify(kp[1], DATA, signature, HashAlgorithm.SHA384));
        // SM3 is refused for RSA raw signing with an exception.
        assertThrows(RuntimeException.class, () -> RSAAlgoUtil.rsaRawSign(kp[0], DATA, HashAlgorithm.SM3));
    }

    @Test
    void signedMessageVerifiesAttachedAndDetached() throws Exception {
        for (HashAlgorithm algo : new HashAlgorithm[] { HashAlgorithm.SHA1, HashAlgorithm.SHA224,
                HashAlgorithm.SHA256, HashAlgorithm.SHA384, HashAlgorithm.SHA512 }) {
            String attached = RSAAlgoUtil.rsaSignMessage(kp[0], DATA, cert, algo, true);
            // In attached mode the content travels inside the message, so null is passed as the
            // data.
            assertTrue(RSAAlgoUtil.rsaVerifyMessage(attached, null, true), algo.name());
        }
        String detached = RSAAlgoUtil.rsaSignMessage(kp[0], DATA, cert, HashAlgorithm.SHA256, false);
        // Detached mode needs the original data passed back in.
        assertTrue(RSAAlgoUtil.rsaVerifyMessage(detached, DATA, false));
        // a detached signature over other content fails its message-digest check
        assertThrows(RuntimeException.class,
                () -> RSAAlgoUtil.rsaVerifyMessage(detached, EncodeUtil.base64Encode(new byte[] { 1 }), false));
        // Empty data is refused with an unchecked exception.
        assertThrows(RuntimeException.class, () -> RSAAlgoUtil.rsaSignMessage(kp[0], "", cert, HashAlgorithm.SHA256, true));
        // signed data that holds no signer at all is not taken as signed
        CMSSignedData unsigned = new CMSSignedDataGenerator().generate(new CMSProcessableByteArray(new byte[] { 1 }), true);
        // Signed data built directly with no signer yields false, not an exception.
        assertFalse(RSAAlgoUtil.rsaVerifyMessage(EncodeUtil.base64Encode(unsigned.getEncoded()), null, true));
    }

    @Test
    void envelopeOpensForEverySymmetricAlgorithm() throws Exception {
        // Every SymmetricAlgorithm value, RC4 included, is tried as the content cipher.
        for (SymmetricAlgorithm algo : SymmetricAlgorithm.values()) {
            // The envelope is encrypted to the certificate's public key, so opening it needs
            // kp[0].
            String enveloped = RSAAlgoUtil.rsaEnvelopeMessage(DATA, cert, algo);
            assertArrayEquals(EncodeUtil.base64Decode(DATA),
                    EncodeUtil.base64Decode(RSAAlgoUtil.rsaOpenEnvelope(enveloped, kp[0])), algo.name());
        }
        // the envelope is for RSA recipients only
        assertThrows(RuntimeException.class,
                () -> RSAAlgoUtil.rsaEnvelopeMessage(DATA, TestSupport.SM2_CA_CERT, SymmetricAlgorithm.AES));
    }
}
