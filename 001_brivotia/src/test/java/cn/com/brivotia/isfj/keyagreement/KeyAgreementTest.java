/*
 * Runs the key agreement handshake end to end. The server answers a client random with its own
 * random and a signature, the client checks it and returns an encrypted pre-master key, and both
 * sides derive SM4 key, IV, HMAC and CMAC keys that must open each other's messages. An SM2 CA, a
 * signing pair and an encryption pair are made once and written to files shared by every test.
 * Each test then sets up configuration again, by paths or by certificate strings, before calling
 * the server and client methods. The tests also check error codes, MAC tampering, open file
 * descriptors and the white-box SM4 cipher.
 */
package cn.com.brivotia.isfj.keyagreement;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brivotia.isfj.Config;
import cn.com.brivotia.isfj.Isec;
import cn.com.brivotia.isfj.TestSupport;
import cn.com.brivotia.isfj.certutil.SM2CertUtil;
import cn.com.brivotia.isfj.certutil.SM2P10Util;
import cn.com.brivotia.isfj.cryptoutil.SM2AlgoUtil;
import cn.com.brivotia.isfj.cryptoutil.SymKeyUtil;
import cn.com.brivotia.isfj.enums.BlockCipherModeEnum;
import cn.com.brivotia.isfj.enums.PaddingMethodEnum;
import cn.com.brivotia.isfj.enums.SymmetricAlgorithm;
import cn.com.brivotia.isfj.formatutil.EncodeUtil;
import cn.com.brivotia.utils.WBSM4;

import com.sun.management.UnixOperatingSystemMXBean;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyAgreementTest {
    @TempDir
    static Path dir;
    /**
     * Index 0 of each key pair is the private key and index 1 the public key, as the issue,
     * decryption and verification calls below use them.
     */
    static String[] caKp, signKp, encKp;
    static String caCert, signCert, encCert;
    static final String OK = ErrorCode.ISEC_FUNC_SUCCESS;

    @BeforeAll
    static void setUp() throws Exception {
        TestSupport.initialize(dir);
        caKp = SM2AlgoUtil.genSM2KeyPair(false);
        // the CA's certificate carries its key; the fixed SM2 CA lends the issuer name and signs it
        caCert = issue(caKp, TestSupport.SM2_CA_CERT, TestSupport.SM2_CA_KEY);
        signKp = SM2AlgoUtil.genSM2KeyPair(false);
        encKp = SM2AlgoUtil.genSM2KeyPair(true);
        // Both end-entity certificates are signed with the new CA's private key, so they chain to
        // caCert, which configure() names as the root.
        signCert = issue(signKp, caCert, caKp[0]);
        encCert = issue(encKp, caCert, caKp[0]);
        // These file names are the ones configure() points the paths at, so renaming one here
        // means changing it there too.
        pem("ca.pem", caCert);
        pem("sign.pem", signCert);
        pem("enc.pem", encCert);
        pem("sign.key", signKp[0]);
        pem("dec.key", encKp[0]);
    }

    @BeforeEach
    void clearConfigStrings() {
        Config.setSignCertString(null);
        Config.setEncCertString(null);
        Config.setSuperCertificate(null);
    }

    private static String issue(String[] kp, String issuerCert, String issuerKey) throws Exception {
        // Builds a PKCS#10 request for the key pair under TestSupport.DN and has the issuer
        // certificate and key sign it into a Base64 certificate.
        String p10 = SM2P10Util.genSM2PKCS10CertificationRequest(kp, TestSupport.DN);
        return SM2CertUtil.signSM2CertFromReq(issuerCert, issuerKey, p10, "SM2-SIGN", 12);
    }

    private static void pem(String name, String base64) throws Exception {
        // Each file is the Base64 text wrapped in bare BEGIN and END lines with no label.
        Files.write(dir.resolve(name), Arrays.asList("-----BEGIN-----", base64, "-----END-----"));
    }

    private static void configure(String isReturnCert, String encCertFile) throws Exception {
        // isReturnCert "1" makes the server put its certificates in its reply and "0" leaves them
        // out, as the two flows below assert; encCertFile lets a test point the encryption
        // certificate path at an absent file.
        TestSupport.initialize(dir, "RootCertPath=" + dir.resolve("ca.pem"), "SignCertPath=" + dir.resolve("sign.pem"),
                "EncCertPath=" + dir.resolve(encCertFile), "SignPrivateKeyPath=" + dir.resolve("sign.key"),
                "DecPrivateKeyPath=" + dir.resolve("dec.key"), "IsReturnCert=" + isReturnCert);
    }

    /** A message protected on either side opens on the other, String forms. */
    private static void assertMessagesOpenBothWays(KeyAgreement client, Map<String, String> keys) {
        assertEquals(OK, keys.get("ret"));
        // The client instance keeps the session keys from its earlier clientKeyAgreement call,
        // while the server side opens the message from the keys map alone.
        Map<String, String> m = client.sm4encAndgenHMAC_CMAC("hello 你好", true, true);
        Map<String, String> opened = KeyAgreement.messageCheckWithKey(keys.get("SM4Key"), keys.get("SM4IV"),
                m.get("encMessage"), true, keys.get("hmacKey"), m.get("hmac"), true, keys.get("cmacKey"), m.get("cmac"));
        assertEquals(OK, opened.get("ret"));
        assertEquals("hello 你好", opened.get("plaintext"));

        // The reverse direction: a server message built from the map's keys opens on the client's
        // stored keys.
        m = KeyAgreement.sm4encAndgenHMAC_CMACWithKey(keys.get("SM4Key"), keys.get("SM4IV"), "reply", true,
                keys.get("hmacKey"), true, keys.get("cmacKey"));
        opened = client.messageCheck(m.get("encMessage"), true, m.get("hmac"), true, m.get("cmac"));
        assertEquals("reply", opened.get("plaintext"));
    }

    private static byte[] key(Map<String, String> keys, String name) {
        // Turns a Base64 map entry into bytes for the byte[] overloads.
        return EncodeUtil.base64Decode(keys.get(name));
    }

    @Test
    void serverReturningCertificatesAgreesWithTheClient() throws Exception {
        configure("1", "enc.pem");
        String clientRandom = KeyAgreement.clientKeyAgreementGetRandom();
        Map<String, String> s = KeyAgreement.serverKeyAgreementGetRandomAndSignResult(clientRandom);
        assertEquals(OK, s.get("ret"));
        assertEquals(signCert, s.get("serverSignatureCert"));

        KeyAgreement client = new KeyAgreement();
        Map<String, String> c = client.clientKeyAgreement(s.get("serverRandom"), clientRandom,
                s.get("serverSignatureCert"), s.get("serverEncyptCert"), s.get("signResult"), true);
        assertEquals(OK, c.get("ret"));
        // The configured decryption key and encKp[0] passed in directly must derive an identical
        // map, key for key.
        Map<String, String> keys = KeyAgreement.serverKeyAgreement(clientRandom, s.get("serverRandom"), c.get("preMasterKey"));
        assertEquals(keys, KeyAgreement.serverKeyAgreementWithKey(clientRandom, s.get("serverRandom"),
                c.get("preMasterKey"), encKp[0]));
        assertMessagesOpenBothWays(client, keys);

        // byte[] forms
        Map<String, String> m = client.sm4encAndgenHMAC_CMAC("bytes".getBytes(), true, true);
        Map<String, String> opened = KeyAgreement.messageCheckWithKey(key(keys, "SM4Key"), key(keys, "SM4IV"),
                EncodeUtil.base64Decode(m.get("encMessage")), true, key(keys, "hmacKey"),
                EncodeUtil.base64Decode(m.get("hmac")), true, key(keys, "cmacKey"), EncodeUtil.base64Decode(m.get("cmac")));
        assertEquals("bytes", opened.get("plaintext"));
        m = KeyAgreement.sm4encAndgenHMAC_CMACWithKey(key(keys, "SM4Key"), key(keys, "SM4IV"), "back".getBytes(),
                true, key(keys, "hmacKey"), true, key(keys, "cmacKey"));
        opened = client.messageCheck(EncodeUtil.base64Decode(m.get("encMessage")), true,
                EncodeUtil.base64Decode(m.get("hmac")), true, EncodeUtil.base64Decode(m.get("cmac")));
        assertEquals("back", opened.get("plaintext"));
    }

    @Test
    void clientTakesCertificatesFromConfiguredFiles() throws Exception {
        configure("0", "enc.pem");
        String clientRandom = KeyAgreement.clientKeyAgreementGetRandom();
        Map<String, String> s = KeyAgreement.serverKeyAgreementGetRandomAndSignResult(clientRandom);
        // With IsReturnCert=0 the reply carries no certificates, so the client is given nulls and
        // still agrees using the configured files.
        assertNull(s.get("serverSignatureCert"));

        KeyAgreement client = new KeyAgreement();
        Map<String, String> c = client.clientKeyAgreement(s.get("serverRandom"), clientRandom, null, null,
                s.get("signResult"), true);
        assertEquals(OK, c.get("ret"));
        // The pre-master key is decrypted here with the encryption private key, so the server step
        // that skips decryption gets the plain value.
        String preMasterKey = SM2AlgoUtil.sm2Decrypt(encKp[0], c.get("preMasterKey"));
        assertMessagesOpenBothWays(client,
                KeyAgreement.serverKeyAgreementWithoutDec(clientRandom, s.get("serverRandom"), preMasterKey));
    }

    @Test
    void clientTakesCertificatesFromConfigStrings() throws Exception {
        // No paths are configured here; the three certificates go in as strings, and the client
        // gets empty strings in their place and still succeeds.
        Isec.android_initialize("INFOSEC", "cn.com.brivotia.jce.provider", "INFOSECProvider", signCert, encCert, caCert);
        String clientRandom = KeyAgreement.clientKeyAgreementGetRandom();
        Map<String, String> s = KeyAgreement.serverKeyAgreementGetRandomAndSignResultWithKeyPair(clientRandom, signKp[0]);

        KeyAgreement client = new KeyAgreement();
        Map<String, String> c = client.clientKeyAgreement(s.get("serverRandom"), clientRandom, "", "",
                s.get("signResult"), true);
        assertEquals(OK, c.get("ret"));
        assertMessagesOpenBothWays(client, KeyAgreement.serverKeyAgreementWithKey(clientRandom, s.get("serverRandom"),
                c.get("preMasterKey"), encKp[0]));
    }

    @Test
    void clientWithKeyPairAgreesWithTheServer() throws Exception {
        configure("1", "enc.pem");
        String clientRandom = KeyAgreement.clientKeyAgreementGetRandom();
        Map<String, String> s = KeyAgreement.serverKeyAgreementGetRandomAndSignResultWithKeyPair(clientRandom, signKp[0]);
        // The encryption public key is passed as the 65 bytes at offsets 26 to 90 of the decoded
        // encKp[1], encoded again as Base64.
        String encPublicKey = EncodeUtil.base64Encode(Arrays.copyOfRange(EncodeUtil.base64Decode(encKp[1]), 26, 91));

        KeyAgreement client = new KeyAgreement();
        Map<String, String> c = client.clientKeyAgreementWithKeyPair(s.get("serverRandom"), clientRandom, signKp[1],
                encPublicKey, s.get("signResult"));
        assertEquals(OK, c.get("ret"));
        assertMessagesOpenBothWays(client, KeyAgreement.serverKeyAgreement(clientRandom, s.get("serverRandom"),
                c.get("preMasterKey")));
    }

    @Test
    void flowsReportTheirErrorCodes() throws Exception {
        configure("1", "enc.pem");
        // An empty or null client random is refused with A00021 before any signing.
        assertEquals("A00021", KeyAgreement.serverKeyAgreementGetRandomAndSignResult("").get("ret"));
        assertEquals("A00021", KeyAgreement.serverKeyAgreementGetRandomAndSignResultWithKeyPair(null, signKp[0]).get("ret"));
        // a malformed signing key is reported, not answered with an empty result
        assertEquals("A00011", KeyAgreement.serverKeyAgreementGetRandomAndSignResultWithKeyPair(KeyAgreement.generatrRandom(),
                "AAAA").get("ret"));

        // a signature over another client random
        String clientRandom = KeyAgreement.clientKeyAgreementGetRandom();
        Map<String, String> s = KeyAgreement.serverKeyAgreementGetRandomAndSignResult(clientRandom);
        KeyAgreement client = new KeyAgreement();
        // The client random given here differs from the signed one, so verification fails with
        // A00012.
        assertEquals("A00012", client.clientKeyAgreement(s.get("serverRandom"), KeyAgreement.generatrRandom(),
                signCert, encCert, s.get("signResult"), false).get("ret"));
        // a signing certificate that the CA did not issue
        String stranger = issue(signKp, TestSupport.SM2_CA_CERT, TestSupport.SM2_CA_KEY);
        assertEquals("A00022", client.clientKeyAgreement(s.get("serverRandom"), clientRandom, stranger, encCert,
                s.get("signResult"), true).get("ret"));

        configure("1", "missing.pem");
        // Once EncCertPath names an absent file, the server request fails with A00002.
        assertEquals("A00002", KeyAgreement.serverKeyAgreementGetRandomAndSignResult(clientRandom).get("ret"));
    }

    @Test
    void serverRequestsLeaveNoFileOpen() throws Exception {
        configure("1", "enc.pem");
        // The cast needs a Unix JVM that supplies this MXBean.
        UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        long open = os.getOpenFileDescriptorCount();
        for (int i = 0; i < 20; i++) {
            assertEquals(OK, KeyAgreement.serverKeyAgreementGetRandomAndSignResult(KeyAgreement.generatrRandom()).get("ret"));
        }
        // A descriptor leaked on every request would raise the count by 20 or more, so the bound
        // allows some unrelated change but not one per request.
        assertTrue(os.getOpenFileDescriptorCount() - open < 20);
    }

    @Test
    void tamperedMacsAreCaught() throws Exception {
        configure("1", "enc.pem");
        String clientRandom = KeyAgreement.clientKeyAgreementGetRandom();
        Map<String, String> s = KeyAgreement.serverKeyAgreementGetRandomAndSignResult(clientRandom);
        KeyAgreement client = new KeyAgreement();
        Map<String, String> c = client.clientKeyAgreement(s.get("serverRandom"), clientRandom,
                s.get("serverSignatureCert"), s.get("serverEncyptCert"), s.get("signResult"), true);
        Map<String, String> keys = KeyAgreement.serverKeyAgreement(clientRandom, s.get("serverRandom"), c.get("preMasterKey"));

        Map<String, String> m = client.sm4encAndgenHMAC_CMAC("hello", true, true);
        // A valid HMAC over a different message, used to tamper with the first.
        String other = client.sm4encAndgenHMAC_CMAC("other", true, true).get("hmac");
        assertEquals("A00018", KeyAgreement.messageCheckWithKey(keys.get("SM4Key"), keys.get("SM4IV"), m.get("encMessage"),
                true, keys.get("hmacKey"), other, true, keys.get("cmacKey"), m.get("cmac")).get("ret"));
        // A CMAC slot holding the HMAC value fails the CMAC check with A00020 while the HMAC still
        // passes.
        assertEquals("A00020", KeyAgreement.messageCheckWithKey(keys.get("SM4Key"), keys.get("SM4IV"), m.get("encMessage"),
                true, keys.get("hmacKey"), m.get("hmac"), true, keys.get("cmacKey"), m.get("hmac")).get("ret"));
        // With the HMAC check off, the null HMAC is not looked at, and the wrong CMAC alone gives
        // A00020.
        assertEquals("A00020", client.messageCheck(m.get("encMessage"), false, null, true, other).get("ret"));
    }

    @Test
    void whiteBoxSm4IsSm4CbcWithPkcs7Padding() throws Exception {
        TestSupport.initialize(dir);
        byte[] key = EncodeUtil.base64Decode(SymKeyUtil.genSymmetricKey(SymmetricAlgorithm.SM4, 128));
        // The IV is the first 16 bytes of a fresh random.
        byte[] iv = Arrays.copyOf(EncodeUtil.base64Decode(KeyAgreement.generatrRandom()), 16);
        byte[] plain = "ABCDEFGHIJKLMNOPQRSTUVWX".getBytes();

        byte[] cipher = new WBSM4().encrypt(key, iv, plain);
        // 24 bytes with PKCS#7 padding grow to the next multiple of 16: 24 + 8 = 32.
        assertEquals(32, cipher.length);
        // The white-box output must match plain SM4/CBC/PKCS5Padding from SymKeyUtil byte for
        // byte.
        assertEquals(SymKeyUtil.symmetricCrypt(EncodeUtil.base64Encode(key), EncodeUtil.base64Encode(plain),
                EncodeUtil.base64Encode(iv), "", 0, SymmetricAlgorithm.SM4, BlockCipherModeEnum.CBC,
                PaddingMethodEnum.PKCS5Padding, true), EncodeUtil.base64Encode(cipher));
        assertArrayEquals(plain, new WBSM4().decrypt(key, iv, cipher));

        // whiteBoxEncrypt returns Base64 text, so it is decoded before whiteBoxDecrypt, which
        // returns a String.
        String wrapped = KeyAgreement.whiteBoxEncrypt(key, iv, plain);
        assertEquals(new String(plain), KeyAgreement.whiteBoxDecrypt(key, iv, EncodeUtil.base64Decode(wrapped)));
        // a key of the wrong length gives no context, so no result
        assertNull(KeyAgreement.whiteBoxEncrypt(new byte[8], iv, plain));
    }
}
