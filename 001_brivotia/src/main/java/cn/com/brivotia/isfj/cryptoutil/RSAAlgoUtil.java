/*
 * Wraps RSA operations behind Base64 strings: key-pair generation, raw encryption and decryption,
 * raw signatures, CMS signed messages and CMS enveloped messages. Every operation uses the
 * provider name read from Config once when the class loads, and keys travel as Base64 of PKCS#8
 * private and X.509 public encodings, parsed back through formatPrivateKey and formatPublicKey.
 * Signed messages embed the signer certificate, which rsaVerifyMessage later finds by signer
 * identifier, and enveloping picks its content cipher from CIPHER_ALG_NAMES. Data inputs and
 * outputs are Base64 too, so decrypted or unwrapped plaintext comes back encoded.
 */
package cn.com.brivotia.isfj.cryptoutil;

import cn.com.brivotia.asn1.ASN1ObjectIdentifier;
import cn.com.brivotia.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.brivotia.cert.X509CertificateHolder;
import cn.com.brivotia.cert.jcajce.JcaCertStore;
import cn.com.brivotia.cms.CMSAlgorithm;
import cn.com.brivotia.cms.CMSEnvelopedData;
import cn.com.brivotia.cms.CMSEnvelopedDataGenerator;
import cn.com.brivotia.cms.CMSProcessableByteArray;
import cn.com.brivotia.cms.CMSSignedData;
import cn.com.brivotia.cms.CMSSignedDataGenerator;
import cn.com.brivotia.cms.CMSTypedData;
import cn.com.brivotia.cms.RecipientInformation;
import cn.com.brivotia.cms.RecipientInformationStore;
import cn.com.brivotia.cms.SignerInformation;
import cn.com.brivotia.cms.SignerInformationStore;
import cn.com.brivotia.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import cn.com.brivotia.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import cn.com.brivotia.cms.jcajce.JceCMSContentEncryptorBuilder;
import cn.com.brivotia.cms.jcajce.JceKeyTransEnvelopedRecipient;
import cn.com.brivotia.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import cn.com.brivotia.isfj.Config;
import cn.com.brivotia.isfj.certutil.X509CertificateParser;
import cn.com.brivotia.isfj.enums.BlockCipherModeEnum;
import cn.com.brivotia.isfj.enums.HashAlgorithm;
import cn.com.brivotia.isfj.enums.PaddingMethodEnum;
import cn.com.brivotia.isfj.enums.SymmetricAlgorithm;
import cn.com.brivotia.isfj.formatutil.EncodeUtil;
import cn.com.brivotia.operator.ContentSigner;
import cn.com.brivotia.operator.jcajce.JcaContentSignerBuilder;
import cn.com.brivotia.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import cn.com.brivotia.util.Store;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

public class RSAAlgoUtil {
    /**
     * Maps the SymmetricAlgorithm value string to the CMS content-encryption identifier used by
     * rsaEnvelopeMessage; the block ciphers here all use CBC, AES means the 128-bit variant, and
     * lookup is case-sensitive.
     */
    protected static final Map CIPHER_ALG_NAMES = new HashMap();
    static {
        CIPHER_ALG_NAMES.put("SM4", CMSAlgorithm.SM4_CBC);
        CIPHER_ALG_NAMES.put("DES", CMSAlgorithm.DES_CBC);
        CIPHER_ALG_NAMES.put("DESEDE", CMSAlgorithm.DES_EDE3_CBC);
        CIPHER_ALG_NAMES.put("AES", CMSAlgorithm.AES128_CBC);
        CIPHER_ALG_NAMES.put("RC4", PKCSObjectIdentifiers.rc4);
    }

    private static String RSA = "RSA";

    /**
     * Read once at class initialisation, so a later change to Config's provider name is not seen
     * by this class.
     */
    private static String PROVIDER = Config.getProviderName();

    /**
     * 生成RSA密钥对
     *
     * @param keySize:密钥长度
     * @return：{私钥, 公钥}，编码格式为：Base64
     */
    public static String[] genRSAKeyPair(int keySize) {
        KeyPairGenerator kpg = null;
        KeyPair kp = null;
        try {
            // keySize goes straight to the generator; a size the provider rejects surfaces as the
            // RuntimeException below, which keeps only the message.
            kpg = KeyPairGenerator.getInstance(RSA, PROVIDER);
            kpg.initialize(keySize);
            kp = kpg.genKeyPair();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
        // Order is private key first, then public key, each Base64 of the key's getEncoded bytes.
        return new String[] { EncodeUtil.base64Encode(kp.getPrivate().getEncoded()),
                EncodeUtil.base64Encode(kp.getPublic().getEncoded()) };
    }

    /**
     *
     * @param pub:公钥，编码格式为：Base64
     * @param tbEnc:被加密数据,编码格式为Base64
     * @param pm:填充算法：NoPadding与PKCS1Padding
     * @return
     * @throws Exception
     */
    public static String rsaEncrypt(String pub, String tbEnc, PaddingMethodEnum pm) throws Exception {
        // Only NoPadding and PKCS1Padding pass, compared case-insensitively by value; any other
        // padding throws before the key is touched.
        if (pm.getValue().equalsIgnoreCase(PaddingMethodEnum.NoPadding.getValue())
                || pm.getValue().equalsIgnoreCase(PaddingMethodEnum.PKCS1Padding.getValue())) {
            // The middle segment is the string form of the ECB constant, not its getValue, joined
            // with slashes between RSA and the padding value.
            String transformation = RSA + "/" + BlockCipherModeEnum.ECB + "/" + pm.getValue();
            PublicKey pubKey = formatPublicKey(EncodeUtil.base64Decode(pub));
            Cipher cipher = Cipher.getInstance(transformation, PROVIDER);
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            // Plaintext is Base64-decoded before encryption and the ciphertext returned as Base64;
            // one doFinal call covers the whole input, so it must fit within a single RSA block
            // for the key size.
            return EncodeUtil.base64Encode(cipher.doFinal(EncodeUtil.base64Decode(tbEnc)));
        } else {
            throw new RuntimeException(pm + " not support");
        }
    }

    /**
     *
     * @param prv:私钥，编码格式为：Base64
     * @param tbDec:密文,编码格式为Base64
     * @param pm:填充算法：NoPadding与PKCS1Padding
     * @return
     * @throws Exception
     */
    public static String rsaDecrypt(String prv, String tbDec, PaddingMethodEnum pm) throws Exception {
        // Same padding gate as rsaEncrypt; decryption must use the padding the data was encrypted
        // with.
        if (pm.getValue().equalsIgnoreCase(PaddingMethodEnum.NoPadding.getValue())
                || pm.getValue().equalsIgnoreCase(PaddingMethodEnum.PKCS1Padding.getValue())) {
            String transformation = RSA + "/" + BlockCipherModeEnum.ECB + "/" + pm.getValue();
            PrivateKey prvKey = formatPrivateKey(EncodeUtil.base64Decode(prv));
            Cipher cipher = Cipher.getInstance(transformation, PROVIDER);
            cipher.init(Cipher.DECRYPT_MODE, prvKey);
            // The recovered plaintext is returned Base64-encoded, not as text.
            return EncodeUtil.base64Encode(cipher.doFinal(EncodeUtil.base64Decode(tbDec)));
        } else {
            throw new RuntimeException(pm + " not support");
        }
    }

    /**
     *
     * @param priKey：私钥，编码格式为：Base64
     * @param tbsign：待签名原文，编码格式为：Base64
     * @param algo：签名算法，hash算法
     * @return：签名结果：编码格式：Base64
     * @throws Exception
     */
    public static String rsaRawSign(String priKey, String tbsign, HashAlgorithm algo) throws Exception {
        // Only hash algorithms whose value starts with SHA are accepted; a value such as SHA256
        // yields the signature name SHA256withRSA.
        if (algo.getValue().startsWith("SHA")) {
            String transformation = algo.getValue() + "with" + RSA;
            PrivateKey key = formatPrivateKey(EncodeUtil.base64Decode(priKey));
            Signature sign = Signature.getInstance(transformation, PROVIDER);
            sign.initSign(key);
            // The message is Base64-decoded and signed whole, producing a bare signature value
            // with no CMS structure.
            sign.update(EncodeUtil.base64Decode(tbsign));
            return EncodeUtil.base64Encode(sign.sign());
        } else {
            throw new RuntimeException(algo.getValue() + " not support");
        }
    }

    /**
     *
     * @param pub：公钥，编码格式为：Base64
     * @param tbs：待验签原文，编码格式为：Base64
     * @param signature：签名结果，编码格式为：Base64
     * @param algo：签名算法，必须与签名所用算法一致
     * @return
     * @throws Exception
     */
    public static boolean rsaRawVerify(String pub, String tbs, String signature, HashAlgorithm algo) throws Exception {
        // Must be called with the same HashAlgorithm used by rsaRawSign, since the algorithm name
        // is rebuilt from it rather than read from the signature.
        if (algo.getValue().startsWith("SHA")) {
            String transformation = algo.getValue() + "with" + RSA;
            PublicKey pubKey = formatPublicKey(EncodeUtil.base64Decode(pub));
            Signature sign = Signature.getInstance(transformation, PROVIDER);
            sign.initVerify(pubKey);
            sign.update(EncodeUtil.base64Decode(tbs));
            // A mismatching signature returns false; a badly encoded one may instead throw from
            // verify.
            return sign.verify(EncodeUtil.base64Decode(signature));
        } else {
            throw new RuntimeException(algo.getValue() + " not support");
        }
    }

    /**
     *
     * @param priKey：私钥，编码格式为：Base64
     * @param tbsign：待签名原文，编码格式为：Base64
     * @param cert:签名证书，编码格式为：Base64
     * @param algo：签名算法
     * @param attach：true为带原文签名，false为不带原文签名
     * @return：签名结果，编码格式为：Base64
     * @throws Exception
     */
    public static String rsaSignMessage(String priKey, String tbsign, String cert, HashAlgorithm algo, boolean attach)
            throws Exception {
        // An empty or null message is rejected up front, before the algorithm is checked.
        if (tbsign == null || tbsign.isEmpty()) {
            throw new RuntimeException("tbsign can not be null");
        }
        if (algo.getValue().startsWith("SHA")) {
            String transformation = algo.getValue() + "with" + RSA;
            PrivateKey key = formatPrivateKey(EncodeUtil.base64Decode(priKey));
            CMSTypedData msg = new CMSProcessableByteArray(EncodeUtil.base64Decode(tbsign));
            X509Certificate cerx509 = X509CertificateParser.certParser(cert);
            List<Certificate> certList = new ArrayList<Certificate>();
            certList.add(cerx509);
            // The signer certificate is embedded in the output; rsaVerifyMessage depends on this,
            // since it looks signer certificates up only in the message's own store.
            Store certs = new JcaCertStore(certList);
            CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
            ContentSigner rsaSigner = new JcaContentSignerBuilder(transformation).setProvider(PROVIDER).build(key);
            // The signer info is built from the same certificate as the key, with digests from the
            // configured provider; the certificate's public key must pair with priKey for
            // verification to succeed.
            gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                    new JcaDigestCalculatorProviderBuilder().setProvider(PROVIDER).build()).build(rsaSigner, cerx509));
            gen.addCertificates(certs);
            // attach true puts the content inside the SignedData; false makes a detached signature
            // whose content must be passed back as tbsign when verifying.
            CMSSignedData sigData = gen.generate(msg, attach);
            return EncodeUtil.base64Encode(sigData.getEncoded());
        } else {
            throw new RuntimeException(algo.getValue() + " not support");
        }
    }

    /**
     *
     * @param signedData:签名结果，编码格式为：Base64
     * @param tbsign:（带原文签名时，此参数可为：null），待签名原文：编码格式为：Base64
     * @param attach:是否分离签名，true为：不分离，false为分离
     * @return
     * @throws Exception
     */
    public static boolean rsaVerifyMessage(String signedData, String tbsign, boolean attach) throws Exception {
        boolean verifyRet = true;
        try {
            CMSSignedData sign = null;
            // attach must match how the message was signed: a detached signature needs tbsign so
            // the content can be supplied again, while an attached one ignores tbsign.
            if (attach) {
                sign = new CMSSignedData(EncodeUtil.base64Decode(signedData));
            } else {
                CMSTypedData msg = new CMSProcessableByteArray(EncodeUtil.base64Decode(tbsign));
                sign = new CMSSignedData(msg, EncodeUtil.base64Decode(signedData));
            }
            Store certs = sign.getCertificates();
            SignerInformationStore signers = sign.getSignerInfos();
            Collection c = signers.getSigners();
            // A message with no signers yields false rather than a vacuous true.
            verifyRet = !c.isEmpty();
            Iterator it = c.iterator();
            while (it.hasNext()) {
                SignerInformation signer = (SignerInformation) it.next();
                // The signer's certificate is searched by signer identifier among the certificates
                // carried in the message only, and the first match is used; with no match, next()
                // throws NoSuchElementException, which reaches the catch below.
                Collection certCollection = certs.getMatches(signer.getSID());
                Iterator certIt = certCollection.iterator();
                X509CertificateHolder cert = (X509CertificateHolder) certIt.next();
                // every signer must verify; one failure makes the whole result false
                if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(PROVIDER).build(cert))) {
                    verifyRet = false;
                }
            }
            return verifyRet;
        } catch (Exception e) {
            verifyRet = false;
            throw new RuntimeException(e);
        }
    }

    /**
     *
     * @param srcMsg:待信封加密原文，编码格式为：Base64
     * @param cert:接收者证书，编码格式为：Base64
     * @param symmAlgo:对称加密算法
     * @return：信封加密结果，编码格式为：Base64
     * @throws Exception
     */
    public static String rsaEnvelopeMessage(String srcMsg, String cert, SymmetricAlgorithm symmAlgo) throws Exception {
        // The recipient certificate is parsed and its key must report algorithm RSA, else
        // enveloping stops before any encryption.
        X509Certificate cerx509 = X509CertificateParser.certParser(cert);
        String publickeyAlg = cerx509.getPublicKey().getAlgorithm();
        if (!publickeyAlg.equalsIgnoreCase("RSA")) {
            throw new RuntimeException("the algorithm" + publickeyAlg + "not support");
        }
        CMSTypedData msg = new CMSProcessableByteArray(EncodeUtil.base64Decode(srcMsg));
        CMSEnvelopedDataGenerator edGen = new CMSEnvelopedDataGenerator();
        // The content key is wrapped with the certificate's RSA public key, so opening it through
        // rsaOpenEnvelope needs the matching private key.
        edGen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(cerx509).setProvider(PROVIDER));
        // symmAlgo's value must be one of the map's keys; any other value gives a null identifier
        // here.
        ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) CIPHER_ALG_NAMES.get(symmAlgo.getValue());
        CMSEnvelopedData ed = edGen.generate(msg, new JceCMSContentEncryptorBuilder(oid).setProvider(PROVIDER).build());
        return EncodeUtil.base64Encode(ed.getEncoded());
    }

    /**
     *
     * @param envelopedData:信封加密结果，，编码格式为：Base64
     * @param prvKey:私钥，编码格式为：Base64
     * @return：返回解密后明文，编码格式为：Base64
     * @throws Exception
     */
    public static String rsaOpenEnvelope(String envelopedData, String prvKey) throws Exception {
        // The input is Base64 DER of CMS EnvelopedData, such as rsaEnvelopeMessage returns.
        CMSEnvelopedData ed = new CMSEnvelopedData(EncodeUtil.base64Decode(envelopedData));
        RecipientInformationStore recipients = ed.getRecipientInfos();
        Collection c = recipients.getRecipients();
        Iterator it = c.iterator();
        PrivateKey key = formatPrivateKey(EncodeUtil.base64Decode(prvKey));
        RecipientInformation recipient;
        byte[] recData = null;
        // Only the first recipient is tried with the given key; with no recipients recData stays
        // null when passed to the encoder.
        if (it.hasNext()) {
            recipient = (RecipientInformation) it.next();
            recData = recipient.getContent(new JceKeyTransEnvelopedRecipient(key).setProvider(PROVIDER));
        }
        return EncodeUtil.base64Encode(recData);
    }

    /**
     * Expects PKCS#8 DER bytes, the form genRSAKeyPair emits for the private key once its Base64
     * is decoded.
     */
    public static PrivateKey formatPrivateKey(byte[] priKey) throws Exception {
        KeyFactory keyFact = KeyFactory.getInstance(RSA, PROVIDER);
        return keyFact.generatePrivate(new PKCS8EncodedKeySpec(priKey));
    }

    /**
     * Expects X.509 SubjectPublicKeyInfo DER bytes, matching genRSAKeyPair's public key output.
     */
    public static PublicKey formatPublicKey(byte[] pub) throws Exception {
        KeyFactory keyFact = KeyFactory.getInstance(RSA, PROVIDER);
        return keyFact.generatePublic(new X509EncodedKeySpec(pub));
    }

}
