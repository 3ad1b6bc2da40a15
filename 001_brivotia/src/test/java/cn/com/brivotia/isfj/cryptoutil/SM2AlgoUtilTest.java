/*
 * Checks SM2 key generation and key formatting, encryption, raw signatures, CMS signed messages,
 * digital envelopes and key exchange in SM2AlgoUtil. A boolean chooses the key pair form: raw,
 * which is a 32-byte private scalar and a 65-byte uncompressed point, or DER-encoded. The message
 * and envelope tests get certificates issued on demand under the fixed SM2 CA, with a usage string
 * that sets the key usage.
 */
package cn.com.brivotia.isfj.cryptoutil;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brivotia.isfj.TestSupport;
import cn.com.brivotia.isfj.certutil.SM2CertUtil;
import cn.com.brivotia.isfj.certutil.SM2P10Util;
import cn.com.brivotia.isfj.formatutil.EncodeUtil;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SM2AlgoUtilTest {
    @TempDir
    static Path dir;
    static String[] kp;
    static final String DATA = EncodeUtil.base64Encode("USER1@MAIL.EXAMPLE".getBytes());

    @BeforeAll
    static void setUp() throws Exception {
        TestSupport.initialize(dir);
        // The raw form, used by most tests here.
        kp = SM2AlgoUtil.genSM2KeyPair(false);
    }

    /**
     * usage selects the certificate's key usage: SM2-SIGN for signed messages and SM2-ENC for
     * envelopes.
     */
    private static String issue(String[] keyPair, String usage) throws Exception {
        String p10 = SM2P10Util.genSM2PKCS10CertificationRequest(keyPair, TestSupport.DN);
        return SM2CertUtil.signSM2CertFromReq(TestSupport.SM2_CA_CERT, TestSupport.SM2_CA_KEY, p10, usage, 12);
    }

    @Test
    void keyPairsComeRawAndDer() throws Exception {
        assertEquals(32, EncodeUtil.base64Decode(kp[0]).length);
        byte[] q = EncodeUtil.base64Decode(kp[1]);
        // The raw public key is the uncompressed point: 0x04, then the 32-byte X, then the 32-byte
        // Y.
        assertEquals(65, q.length);
        assertEquals(4, q[0]);

        String[] der = SM2AlgoUtil.genSM2KeyPair(true);
        // formatPublicKey also takes the DER form and returns an EC key.
        assertEquals("EC", SM2AlgoUtil.formatPublicKey(EncodeUtil.base64Decode(der[1])).getAlgorithm());
        assertTrue(SM2AlgoUtil.sm2RawVerify(der[1], DATA, SM2AlgoUtil.sm2RawSign(der[0], DATA)));
    }

    @Test
    void factorGivesTheSameKeyPairEachTime() throws Exception {
        // The factor string makes generation deterministic: the same factor gives the same pair,
        // and a different factor gives a different private key.
        String[] raw = SM2AlgoUtil.genSM2KeyPairWithFactor("factor", false);
        assertArrayEquals(raw, SM2AlgoUtil.genSM2KeyPairWithFactor("factor", false));
        assertNotEquals(raw[0], SM2AlgoUtil.genSM2KeyPairWithFactor("other", false)[0]);

        // the DER form holds the same key: a raw signature verifies under the DER public key
        String[] der = SM2AlgoUtil.genSM2KeyPairWithFactor("factor", true);
        // Raw and DER keys built from one factor can be mixed in either direction, which shows
        // both forms hold the same key.
        assertTrue(SM2AlgoUtil.sm2RawVerify(der[1], DATA, SM2AlgoUtil.sm2RawSign(raw[0], DATA)));
        assertTrue(SM2AlgoUtil.sm2RawVerify(raw[1], DATA, SM2AlgoUtil.sm2RawSign(der[0], DATA)));
    }

    @Test
    void encryptDecryptRoundTrips() throws Exception {
        String cipher = SM2AlgoUtil.sm2Encrypt(kp[1], DATA);
        assertEquals(DATA, SM2AlgoUtil.sm2Decrypt(kp[0], cipher));
        String[] other = SM2AlgoUtil.genSM2KeyPair(false);
        // Decrypting with another private key throws.
        assertThrows(Exception.class, () -> SM2AlgoUtil.sm2Decrypt(other[0], cipher));
        // Empty plaintext is refused.
        assertThrows(RuntimeException.class, () -> SM2AlgoUtil.sm2Encrypt(kp[1], ""));
    }

    @Test
    void rawSignatureVerifiesOnlyForItsDataAndKey() throws Exception {
        String signature = SM2AlgoUtil.sm2RawSign(kp[0], DATA);
        assertTrue(SM2AlgoUtil.sm2RawVerify(kp[1], DATA, signature));
        // the public key also goes without its 0x04 prefix
        String bare = EncodeUtil.base64Encode(Arrays.copyOfRange(EncodeUtil.base64Decode(kp[1]), 1, 65));
        // The 64 bytes of X followed by Y are accepted without the prefix as well.
        assertTrue(SM2AlgoUtil.sm2RawVerify(bare, DATA, signature));
        assertFalse(SM2AlgoUtil.sm2RawVerify(kp[1], EncodeUtil.base64Encode(new byte[] { 1 }), signature));
        // The public key of a freshly generated pair does not verify the signature.
        assertFalse(SM2AlgoUtil.sm2RawVerify(SM2AlgoUtil.genSM2KeyPair(false)[1], DATA, signature));
    }

    @Test
    void malformedKeysAreRefused() {
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> SM2AlgoUtil.formatPrivateKey(new byte[31]));
        assertEquals("priKey length error", e.getMessage());
        // Zero-filled public keys of 63 and 70 bytes fail with different messages: the first as a
        // bad length, the second as an unsupported format.
        e = assertThrows(RuntimeException.class, () -> SM2AlgoUtil.formatPublicKey(new byte[63]));
        assertEquals("pubkey length error", e.getMessage());
        e = assertThrows(RuntimeException.class, () -> SM2AlgoUtil.formatPublicKey(new byte[70]));
        assertEquals("PublicKey format not supported", e.getMessage());
    }

    @Test
    void signedMessageVerifiesAttachedAndDetached() throws Exception {
        String cert = issue(kp, "SM2-SIGN");
        // The attached form takes null as the data.
        assertTrue(SM2AlgoUtil.sm2VerifyMessage(SM2AlgoUtil.sm2SignMessage(kp[0], DATA, cert, true), null, true));
        String detached = SM2AlgoUtil.sm2SignMessage(kp[0], DATA, cert, false);
        assertTrue(SM2AlgoUtil.sm2VerifyMessage(detached, DATA, false));
        // Detached verification over other data throws rather than returning false.
        assertThrows(Exception.class,
                () -> SM2AlgoUtil.sm2VerifyMessage(detached, EncodeUtil.base64Encode(new byte[] { 1 }), false));
    }

    @Test
    void envelopeOpensWithTheRecipientKeyOnly() throws Exception {
        // The envelope goes to an ENC certificate, and only the matching private key opens it.
        String enveloped = SM2AlgoUtil.sm2EnvelopeMessage(DATA, issue(kp, "SM2-ENC"));
        assertEquals(DATA, SM2AlgoUtil.sm2OpenEnvelope(enveloped, kp[0]));
        assertThrows(Exception.class, () -> SM2AlgoUtil.sm2OpenEnvelope(enveloped, SM2AlgoUtil.genSM2KeyPair(false)[0]));
    }

    @Test
    void keyExchangeGivesBothSidesTheSameKey() throws Exception {
        // Each side has a long-term key pair and an ephemeral key pair.
        String[] a = SM2AlgoUtil.genSM2KeyPair(false), ae = SM2AlgoUtil.genSM2KeyPair(false);
        String[] b = SM2AlgoUtil.genSM2KeyPair(false), be = SM2AlgoUtil.genSM2KeyPair(false);
        // The arguments are own private key, own ephemeral private key, peer public key, peer
        // ephemeral public key, own ID, peer ID and the initiator flag. The responder swaps the
        // roles and passes false.
        String ka = SM2AlgoUtil.keyExchange(a[0], ae[0], b[1], be[1], "alice", "bob", true);
        String kb = SM2AlgoUtil.keyExchange(b[0], be[0], a[1], ae[1], "bob", "alice", false);
        // The agreed key is 16 bytes.
        assertEquals(16, EncodeUtil.base64Decode(ka).length);
        assertEquals(ka, kb);
        // A different peer ID gives a different key, so the IDs are bound into the derived key.
        assertNotEquals(ka, SM2AlgoUtil.keyExchange(b[0], be[0], a[1], ae[1], "bob", "mallory", false));
    }
}
