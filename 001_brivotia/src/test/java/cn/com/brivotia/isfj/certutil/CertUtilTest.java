/*
 * Exercises PKCS#10 request building, certificate issuing and certificate parsing for RSA and SM2
 * keys. A class-wide setup initializes the library once and builds an RSA CA whose certificate is
 * issued from its own request against the fixed SM2 CA certificate. Later tests issue end-entity
 * certificates under either CA and check chains, key usage bits, validity dates and signature
 * checks. Key pairs are string arrays with the private key at index 0 and the public key at index
 * 1, both Base64.
 */
package cn.com.brivotia.isfj.certutil;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brivotia.isfj.TestSupport;
import cn.com.brivotia.isfj.cryptoutil.RSAAlgoUtil;
import cn.com.brivotia.isfj.cryptoutil.SM2AlgoUtil;
import cn.com.brivotia.isfj.enums.HashAlgorithm;
import cn.com.brivotia.isfj.enums.SignAlgorithm;
import cn.com.brivotia.isfj.formatutil.EncodeUtil;
import cn.com.brivotia.util.encoders.Hex;

import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CertUtilTest {
    @TempDir
    static Path dir;
    /**
     * The RSA CA key pair and certificate are shared by every test that issues an RSA certificate.
     */
    static String[] caKp;
    static String caCert;
    static String[] rsaKp;
    /**
     * The library takes data as Base64 strings, so the test message is encoded once here.
     */
    static final String DATA = EncodeUtil.base64Encode("USER1@MAIL.EXAMPLE".getBytes());

    @BeforeAll
    static void setUp() throws Exception {
        // No lines are given, so the config file is empty and every setting takes its default.
        TestSupport.initialize(dir);
        // an RSA CA: its certificate carries its own key (the fixed SM2 CA only lends the issuer name)
        caKp = RSAAlgoUtil.genRSAKeyPair(1024);
        String caReq = RSAP10Util.genRSAPKCS10CertificationRequest(caKp, "C=CN,O=ISFJ,CN=ISFJ Test CA",
                HashAlgorithm.SHA256);
        // The arguments are issuer certificate, issuer private key, request, usage, validity in
        // months and signature hash. Here the CA's own private key signs, so caCert can later
        // verify signatures made with caKp[0].
        caCert = RSACertUtil.signRSACertFromReq(TestSupport.SM2_CA_CERT, caKp[0], caReq, "RSA-SIGN", 12,
                HashAlgorithm.SHA256);
        rsaKp = RSAAlgoUtil.genRSAKeyPair(1024);
    }

    /**
     * Issues a one-year SM2 signing certificate for kp under the fixed SM2 CA.
     */
    private static String sm2Cert(String[] kp) throws Exception {
        String p10 = SM2P10Util.genSM2PKCS10CertificationRequest(kp, TestSupport.DN);
        return SM2CertUtil.signSM2CertFromReq(TestSupport.SM2_CA_CERT, TestSupport.SM2_CA_KEY, p10, "SM2-SIGN", 12);
    }

    @Test
    void rsaRequestCarriesSubjectKeyAndHash() throws Exception {
        // The signature algorithm OIDs for RSA with SHA1, SHA224, SHA256, SHA384 and SHA512, lined
        // up index by index with the hashes array below.
        String[] oids = { "1.2.840.113549.1.1.5", "1.2.840.113549.1.1.14", "1.2.840.113549.1.1.11",
                "1.2.840.113549.1.1.12", "1.2.840.113549.1.1.13" };
        HashAlgorithm[] hashes = { HashAlgorithm.SHA1, HashAlgorithm.SHA224, HashAlgorithm.SHA256,
                HashAlgorithm.SHA384, HashAlgorithm.SHA512 };
        for (int i = 0; i < hashes.length; i++) {
            String p10 = RSAP10Util.genRSAPKCS10CertificationRequest(rsaKp, TestSupport.DN, hashes[i]);
            // The request parser reports the signature algorithm as a dotted OID, while the
            // certificate parser further down returns a name such as SHA384withRSA.
            assertEquals(oids[i], PKCS10CertificationRequestParser.getSigAlgName(p10));
            assertEquals(TestSupport.DN, PKCS10CertificationRequestParser.getSubjectDN(p10));
            // The request embeds the public key bytes exactly as genRSAKeyPair returned them.
            assertArrayEquals(EncodeUtil.base64Decode(rsaKp[1]), PKCS10CertificationRequestParser.getPublicKeyInfo(p10));
            assertTrue(PKCS10CertificationRequestParser.csrParser(p10).getSignature().length > 0);
        }
    }

    @Test
    void sm2RequestIsSignedWithSm3WithSm2() throws Exception {
        // true asks for the DER public key form, which is the form that matches the request's key
        // info.
        String[] kp = SM2AlgoUtil.genSM2KeyPair(true);
        String p10 = SM2P10Util.genSM2PKCS10CertificationRequest(kp, TestSupport.DN);
        assertEquals("1.2.156.10197.1.501", PKCS10CertificationRequestParser.getSigAlgName(p10));
        assertArrayEquals(EncodeUtil.base64Decode(kp[1]), PKCS10CertificationRequestParser.getPublicKeyInfo(p10));
    }

    @Test
    void issuedRsaCertificateChainsToItsCa() throws Exception {
        String p10 = RSAP10Util.genRSAPKCS10CertificationRequest(rsaKp, TestSupport.DN, HashAlgorithm.SHA256);
        // The request is signed with SHA256 but the certificate with SHA384, so the certificate's
        // algorithm follows the last argument, not the request.
        String cert = RSACertUtil.signRSACertFromReq(caCert, caKp[0], p10, "RSA-SIGN", 0, HashAlgorithm.SHA384);
        X509Certificate x509 = X509CertificateParser.certParser(cert);

        assertTrue(X509CertificateParser.verifyCertChain(cert, caCert));
        // A certificate issued by the CA does not verify against itself, so the chain check uses
        // the issuer's key and not only the names.
        assertFalse(X509CertificateParser.verifyCertChain(cert, cert));
        assertEquals("SHA384withRSA", X509CertificateParser.getSigAlgName(cert));
        assertEquals(X509CertificateParser.getCertDN(caCert), X509CertificateParser.getIssuerDN(cert));
        assertEquals("test", X509CertificateParser.getCertCN(cert));
        // The serial is compared as hex of BigInteger.toByteArray, so a leading sign byte, if
        // present, is kept.
        assertEquals(Hex.toHexString(x509.getSerialNumber().toByteArray()), X509CertificateParser.getSerialNumber(cert));
        // validity 0 means 60 months from now
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.MONTH, 60);
        long end = X509CertificateParser.getEndTime(cert).getTime();
        // One minute of tolerance covers the time between issuing the certificate and this check.
        assertTrue(Math.abs(end - expected.getTimeInMillis()) < 60_000L);
        assertTrue(X509CertificateParser.getBeginTime(cert).before(new Date()));
        assertTrue(X509CertificateParser.checkValidity(cert));
        // a SIGN usage gets digitalSignature and nonRepudiation
        assertArrayEquals(new boolean[] { true, true, false, false }, java.util.Arrays.copyOf(x509.getKeyUsage(), 4));
    }

    @Test
    void keyUsageFollowsTheUsageSuffix() throws Exception {
        // One request is issued twice, and only the usage suffix differs between the two
        // certificates.
        String p10 = RSAP10Util.genRSAPKCS10CertificationRequest(rsaKp, TestSupport.DN, HashAlgorithm.SHA256);
        String enc = RSACertUtil.signRSACertFromReq(caCert, caKp[0], p10, "RSA-ENC", 12, HashAlgorithm.SHA256);
        String auth = RSACertUtil.signRSACertFromReq(caCert, caKp[0], p10, KeyUsageDefines.RSA_AUTH, 12,
                HashAlgorithm.SHA256);
        // ENC sets keyEncipherment and dataEncipherment, bits 2 and 3 of the KeyUsage array; only
        // the first four bits are compared.
        assertArrayEquals(new boolean[] { false, false, true, true },
                java.util.Arrays.copyOf(X509CertificateParser.certParser(enc).getKeyUsage(), 4));
        // The AUTH usage sets only digitalSignature.
        assertArrayEquals(new boolean[] { true, false, false, false },
                java.util.Arrays.copyOf(X509CertificateParser.certParser(auth).getKeyUsage(), 4));
    }

    @Test
    void issuedSm2CertificateChainsToTheSm2Ca() throws Exception {
        String[] kp = SM2AlgoUtil.genSM2KeyPair(false);
        String cert = sm2Cert(kp);
        assertTrue(X509CertificateParser.verifyCertChain(cert, TestSupport.SM2_CA_CERT));
        // An SM2 certificate does not verify against the RSA CA's certificate.
        assertFalse(X509CertificateParser.verifyCertChain(cert, caCert));
        assertEquals("bjcatest", X509CertificateParser.getCertCN(TestSupport.SM2_CA_CERT));
    }

    @Test
    void requestsOfTheOtherKeyTypeAreRefused() throws Exception {
        // Each issuer refuses, with an unchecked exception, a request whose key type is not its
        // own.
        String rsaReq = RSAP10Util.genRSAPKCS10CertificationRequest(rsaKp, TestSupport.DN, HashAlgorithm.SHA256);
        assertThrows(RuntimeException.class, () -> SM2CertUtil.signSM2CertFromReq(TestSupport.SM2_CA_CERT,
                TestSupport.SM2_CA_KEY, rsaReq, "SM2-SIGN", 12));
        String sm2Req = SM2P10Util.genSM2PKCS10CertificationRequest(SM2AlgoUtil.genSM2KeyPair(false), TestSupport.DN);
        assertThrows(RuntimeException.class,
                () -> RSACertUtil.signRSACertFromReq(caCert, caKp[0], sm2Req, "RSA-SIGN", 12, HashAlgorithm.SHA256));
    }

    @Test
    void signatureVerifiesUnderAValidCertificateOnly() throws Exception {
        String[] kp = SM2AlgoUtil.genSM2KeyPair(false);
        String cert = sm2Cert(kp);
        String signature = SM2AlgoUtil.sm2RawSign(kp[0], DATA);
        // verifySignature takes the Base64 signature from sm2RawSign together with the matching
        // SignAlgorithm, and returns false for other data.
        assertTrue(X509CertificateParser.verifySignature(cert, DATA, signature, SignAlgorithm.SM3withSM2));
        assertFalse(X509CertificateParser.verifySignature(cert, EncodeUtil.base64Encode(new byte[] { 1 }), signature,
                SignAlgorithm.SM3withSM2));

        String rsaSignature = RSAAlgoUtil.rsaRawSign(caKp[0], DATA, HashAlgorithm.SHA256);
        // caCert carries caKp's public key, so a raw RSA signature by caKp[0] verifies under it.
        assertTrue(X509CertificateParser.verifySignature(caCert, DATA, rsaSignature, SignAlgorithm.SHA256withRSA));

        // the fixed SM2 CA expired in 2014
        assertFalse(X509CertificateParser.checkValidity(TestSupport.SM2_CA_CERT));
        // For an expired certificate, verifySignature throws with this message instead of
        // returning false, so validity is checked before the signature.
        RuntimeException e = assertThrows(RuntimeException.class, () -> X509CertificateParser
                .verifySignature(TestSupport.SM2_CA_CERT, DATA, signature, SignAlgorithm.SM3withSM2));
        assertEquals("Certificate Expired", e.getMessage());
    }
}
