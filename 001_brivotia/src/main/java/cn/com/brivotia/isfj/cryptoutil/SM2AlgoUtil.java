package cn.com.brivotia.isfj.cryptoutil;

import cn.com.brivotia.asn1.ASN1Sequence;
import cn.com.brivotia.asn1.DEROctetString;
import cn.com.brivotia.asn1.cms.CMSObjectIdentifiers;
import cn.com.brivotia.asn1.gm.GMObjectIdentifiers;
import cn.com.brivotia.asn1.x9.X962NamedCurves;
import cn.com.brivotia.asn1.x9.X9ECParameters;
import cn.com.brivotia.cert.X509CertificateHolder;
import cn.com.brivotia.cert.jcajce.JcaCertStore;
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
import cn.com.brivotia.crypto.AsymmetricCipherKeyPair;
import cn.com.brivotia.crypto.agreement.SM2KeyExchange;
import cn.com.brivotia.crypto.params.ECDomainParameters;
import cn.com.brivotia.crypto.params.ECPrivateKeyParameters;
import cn.com.brivotia.crypto.params.ECPublicKeyParameters;
import cn.com.brivotia.crypto.params.ParametersWithID;
import cn.com.brivotia.crypto.params.SM2KeyExchangePrivateParameters;
import cn.com.brivotia.crypto.params.SM2KeyExchangePublicParameters;
import cn.com.brivotia.isfj.Config;
import cn.com.brivotia.isfj.certutil.X509CertificateParser;
import cn.com.brivotia.isfj.formatutil.EncodeUtil;
import cn.com.brivotia.jcajce.provider.asymmetric.sm2.SM2PrivateKey;
import cn.com.brivotia.jcajce.provider.asymmetric.sm2.SM2PublicKey;
import cn.com.brivotia.jcajce.provider.asymmetric.util.SM2Util;
import cn.com.brivotia.jce.provider.INFOSECProvider;
import cn.com.brivotia.jce.spec.ECNamedCurveSpec;
import cn.com.brivotia.math.ec.ECConstants;
import cn.com.brivotia.math.ec.ECPoint;
import cn.com.brivotia.math.ec.FixedPointCombMultiplier;
import cn.com.brivotia.math.ec.WNafUtil;
import cn.com.brivotia.operator.ContentSigner;
import cn.com.brivotia.operator.jcajce.JcaContentSignerBuilder;
import cn.com.brivotia.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import cn.com.brivotia.util.BigIntegerUtil;
import cn.com.brivotia.util.Store;
import cn.com.brivotia.util.Strings;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.ECParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;

/**
 * SM2 Algorithm Util
 *
 */
public class SM2AlgoUtil {
    static X9ECParameters param = X962NamedCurves.getByName("prime256v1_sm2");
    static ECDomainParameters domainParams = new ECDomainParameters(param.getCurve(), param.getG(), param.getN());
    private static String SM2 = "SM2";
    private static String SM3WITHSM2 = "SM3withSM2";
    private static String PROVIDER = Config.getProviderName();
    /**
     * 渐进加强算法生成SM2密钥对
     * Generate SM2 Key Pair Based on incremental algorithm
     *
     * @param factor 加强因子
     *               Parameter factor
     * @param isDer  是否是der编码
     *               Indicates whether the encoding is a binary der code
     * @return [0]private Key; [1]public Key
     */
    public static String[] genSM2KeyPairWithFactor(String factor, boolean isDer) {
        BigInteger n = param.getN();
        int nBitLength = n.bitLength();
        int minWeight = nBitLength >>> 2;

        for (; ; factor += "AA") {
            byte[] bytes = KDFUtil.KDF(factor.getBytes(), 32);
            BigInteger bigInteger = BigIntegerUtil.toPositiveInteger(bytes);

            if (bigInteger.compareTo(ECConstants.ONE) >= 0 && bigInteger.compareTo(n) < 0) {
                if (WNafUtil.getNafWeight(bigInteger) < minWeight) {
                    continue;
                }

                ECPoint Q = new FixedPointCombMultiplier().multiply(domainParams.getG(), bigInteger);
                AsymmetricCipherKeyPair pair = new AsymmetricCipherKeyPair(new ECPublicKeyParameters(Q, domainParams),
                        new ECPrivateKeyParameters(bigInteger, domainParams));

                ECPublicKeyParameters publicKey = (ECPublicKeyParameters) pair.getPublic();
                ECPrivateKeyParameters privateKey = (ECPrivateKeyParameters) pair.getPrivate();

                // Set Parameters, build Key Pair
                ECParameterSpec ecSpec = new ECNamedCurveSpec("prime256v1_sm2",
                        param.getCurve(), param.getG(), param.getN(), param.getH(), null);

                SM2PublicKey pubKey = new SM2PublicKey(SM2,
                        publicKey,
                        ecSpec,
                        INFOSECProvider.CONFIGURATION);

                KeyPair keyPair = new KeyPair(pubKey,
                        new SM2PrivateKey(SM2,
                                privateKey,
                                pubKey,
                                ecSpec,
                                INFOSECProvider.CONFIGURATION));

                SM2PrivateKey priv = (SM2PrivateKey) keyPair.getPrivate();
                SM2PublicKey pub = (SM2PublicKey) keyPair.getPublic();

                if (isDer) {
                    return new String[]{
                            EncodeUtil.base64Encode(priv.getEncoded()),
                            EncodeUtil.base64Encode(pub.getEncoded())
                    };
                } else {
                    // To format keys to octet
                    byte[] rawD = priv.getD().toByteArray();
                    byte[] fixedD = new byte[32];
                    if (rawD.length > 32) {
                        // toByteArray may prepend a sign byte, making "d" longer than
                        // expected (32 = 256 bits / 8 bits)
                        System.arraycopy(rawD, rawD.length - 32, fixedD, 0, 32);
                    } else {
                        System.arraycopy(rawD, 0, fixedD, fixedD.length - rawD.length, rawD.length);
                    }

                    byte[] encodedQ = pub.getQ().getEncoded(false);
                    return new String[]{
                            EncodeUtil.base64Encode(fixedD),
                            EncodeUtil.base64Encode(encodedQ)
                    };
                }
            }
        }
    }

    /**
     * 生成SM2密钥对
     * Generate SM2 Key Pair
     *
     * @param isDer
     *            是否是der编码
     *            Indicates whether the encoding is a binary der code
     * @return [0]private Key; [1]public Key
     */
    public static String[] genSM2KeyPair(boolean isDer) {
        KeyPair kp = null;
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(SM2, PROVIDER);
            kpg.initialize(256);
            kp = kpg.genKeyPair();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        SM2PrivateKey priv = (SM2PrivateKey) kp.getPrivate();
        SM2PublicKey pub = (SM2PublicKey) kp.getPublic();
        
        if (isDer) {
            return new String[] { EncodeUtil.base64Encode(priv.getEncoded()),
                    EncodeUtil.base64Encode(pub.getEncoded()) };
        }
        
        // To format keys to octet
        byte[] rawD = priv.getD().toByteArray();
        byte[] fixedD = new byte[32];
        if (rawD.length > 32) {
            // toByteArray may prepend a sign byte, making "d" longer than
            // expected (32 = 256 bits / 8 bits)
            System.arraycopy(rawD, rawD.length - 32, fixedD, 0, 32);
        } else {
            System.arraycopy(rawD, 0, fixedD, fixedD.length - rawD.length, rawD.length);
        }

        byte[] encodedQ = pub.getQ().getEncoded(false);
        return new String[] { EncodeUtil.base64Encode(fixedD), EncodeUtil.base64Encode(encodedQ) };
    }

    /**
     * SM2加密
     * SM2 Encryption
     *
     * @param pub
     *            公钥
     *            Public Key
     * @param tbEnc
     *            待加密数据
     *            Data to Encrypt
     * @return 加密后数据
     *         Encrypted Data
     * @throws Exception
     *             加密时报错后抛出异常
     *             Any errors occur during the encryption
     */
    public static String sm2Encrypt(String pub, String tbEnc) throws Exception { 
        if (pub == null || pub.isEmpty()) {
            throw new RuntimeException("pubKey can not be null");
        }

        if (tbEnc == null || tbEnc.isEmpty()) {
            throw new RuntimeException("tbEnc can not be null");
        }
        
        PublicKey pubKey = formatPublicKey(EncodeUtil.base64Decode(pub));

        Cipher cipher = Cipher.getInstance(SM2, PROVIDER);
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        return EncodeUtil.base64Encode(cipher.doFinal(EncodeUtil.base64Decode(tbEnc)));
    }

    /**
     * SM2解密
     * SM2 Decryption
     *
     * @param prv
     *            SM2私钥
     *            SM2 Private Key
     * @param tbDec
     *            待解密数据
     *            Data to Decrypt
     * @return 解密后数据
     *         Decrypted Data
     * @throws Exception
     *             解密时报错后抛出异常
     *             Any errors occur during the decryption
     */
    public static String sm2Decrypt(String prv, String tbDec) throws Exception {
        if (prv == null || prv.isEmpty()) {
            throw new RuntimeException("priKey can not be null");
        }

        if (tbDec == null || tbDec.isEmpty()) {
            throw new RuntimeException("tbDec can not be null");
        }
        
        PrivateKey prvKey = formatPrivateKey(EncodeUtil.base64Decode(prv));
        // SM2解密 SM2 Decryption
        Cipher cipher = Cipher.getInstance(SM2, PROVIDER);
        cipher.init(Cipher.DECRYPT_MODE, prvKey);
        return EncodeUtil.base64Encode(cipher.doFinal(EncodeUtil.base64Decode(tbDec)));
    }

    /**
     * SM2 Raw签名
     *
     * @param priKey
     *            SM2 私钥
     *            SM2 Private Key
     * @param tbsign
     *            待签名数据
     *            Data to Sign
     * @return 签名结果数据
     *         Signature Result
     * @throws Exception
     *             签名时报错后抛出异常
     *             Any errors occur during the signature
     */
    public static String sm2RawSign(String priKey, String tbsign) throws Exception {
        if (priKey == null || priKey.isEmpty()) {
            throw new RuntimeException("priKey can not be null");
        }

        if (tbsign == null || tbsign.isEmpty()) {
            throw new RuntimeException("tbsign can not be null");
        }

        PrivateKey key = formatPrivateKey(EncodeUtil.base64Decode(priKey));
        Signature sign = Signature.getInstance(SM2, PROVIDER);

        sign.initSign(key);
        sign.update(EncodeUtil.base64Decode(tbsign));
        return EncodeUtil.base64Encode(sign.sign());
    }

    /**
     * SM2无原文签名验证
     *
     * @param pub
     *            公钥
     *            Public Key
     * @param tbs
     *            待验签原文数据
     *            Data for signature verification
     * @param signature
     *            签名结果数据
     *            Signature Result
     * @return 签名验证结果
     *         Signature Verification Result
     * @throws Exception
     *             签名验证时报错后抛出异常
     *             Any errors occur during the signature verification
     */
    public static boolean sm2RawVerify(String pub, String tbs, String signature) throws Exception {
        if (pub == null || pub.isEmpty()) {
            throw new RuntimeException("pubKey can not be null");
        }

        if (tbs == null || tbs.isEmpty()) {
            throw new RuntimeException("tbs can not be null");
        }

        if (signature == null || signature.isEmpty()) {
            throw new RuntimeException("signature can not be null");
        }
        PublicKey pubKey = formatPublicKey(EncodeUtil.base64Decode(pub));
        Signature sign = Signature.getInstance(SM2, PROVIDER);

        sign.initVerify(pubKey);
        sign.update(EncodeUtil.base64Decode(tbs));
        return sign.verify(EncodeUtil.base64Decode(signature));
    }

    /**
     * SM2签名
     * SM2 Signature
     *
     * @param priKey
     *            SM2 私钥
     *            SM2 Private Key
     * @param tbsign
     *            待签名数据
     *            Data to Sign
     * @param cert
     *            X509格式SM2公钥证书
     *            X509 SM2 Public Key Certificate
     * @param attach
     *            "true"-数据与签名域合并
     *             Data and Signature field merging
     *            "false"-数据与签名域分离
     *            Data and Signature field separation
     * @return 签名结果数据
     *         Signature Result
     * @throws Exception
     *             签名时报错后抛出异常
     *             Any errors occur during the signature
     */
    public static String sm2SignMessage(String priKey, String tbsign, String cert, boolean attach) throws Exception {

        if (tbsign == null || tbsign.isEmpty()) {
            throw new RuntimeException("tbsign can not be null");
        }
        PrivateKey key = formatPrivateKey(EncodeUtil.base64Decode(priKey));
        CMSTypedData msg = new CMSProcessableByteArray(CMSObjectIdentifiers.gm_data, EncodeUtil.base64Decode(tbsign));

        X509Certificate cerx509 = X509CertificateParser.certParser(cert);
        List<Certificate> certList = new ArrayList<Certificate>();
        certList.add(cerx509);
        Store certs = new JcaCertStore(certList);

        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        ContentSigner sm2Signer = new JcaContentSignerBuilder(SM3WITHSM2).setProvider(PROVIDER).build(key);
        gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().setProvider(PROVIDER).build()).build(sm2Signer, cerx509));
        gen.addCertificates(certs);

        CMSSignedData sigData = gen.generate(msg, attach);
        return EncodeUtil.base64Encode(sigData.getEncoded());
    }

    /**
     * SM2验签
     * SM2 Signature Verification
     *
     * @param signedData
     *            签名数据
     *            signed data
     * @param tbsign
     *            原文数据
     *            original data
     * @param attach
     *            "true"-数据与签名域合并
     *             Data and Signature field merging
     *            "false"-数据与签名域分离
     *            Data and Signature field separation
     * @return 验签结果
     *         Signature Verification Result
     * @throws Exception
     *             验签时报错后抛出异常
     *             Any errors occur during the signature verification
     */
    public static boolean sm2VerifyMessage(String signedData, String tbsign, boolean attach) throws Exception {
        boolean verifyRet = false;
        try {
            CMSSignedData sign = null;
            if (attach) {
                sign = new CMSSignedData(EncodeUtil.base64Decode(signedData));
            } else {
                CMSTypedData msg = new CMSProcessableByteArray(EncodeUtil.base64Decode(tbsign));
                sign = new CMSSignedData(msg, EncodeUtil.base64Decode(signedData));
            }
            
            Store certs = sign.getCertificates();
            SignerInformationStore signers = sign.getSignerInfos();
            Collection signerCollection = signers.getSigners();
            verifyRet = !signerCollection.isEmpty();
            Iterator it = signerCollection.iterator();
            while (it.hasNext()) {
                SignerInformation signer = (SignerInformation) it.next();
                Collection certCollection = certs.getMatches(signer.getSID());
                Iterator certIt = certCollection.iterator();

                X509CertificateHolder cert = (X509CertificateHolder) certIt.next();

                if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(PROVIDER).build(cert))) {
                    verifyRet = false;
                }
            }
        } catch (Exception e) {
            verifyRet = false;
            throw e;
        }
        return verifyRet;
    }

    /**
     * SM2数字信封
     * SM2 Digital Envelope
     *
     * @param srcMsg
     *            原始数据
     *            Original data
     * @param cert
     *            X509格式SM2公钥证书
     *            X509 SM2 Public Key Certificate
     * @return 数字信封结果数据
     *         Digital Envelope Result
     * @throws Exception
     *             数字信封加密时报错后抛出异常
     *             Any errors occur during the digital envelope encryption
     */
    public static String sm2EnvelopeMessage(String srcMsg, String cert) throws Exception {

        X509Certificate cerx509 = X509CertificateParser.certParser(cert);
        String publickeyAlg = cerx509.getPublicKey().getAlgorithm();
        if ((!publickeyAlg.equalsIgnoreCase("EC")) && (!publickeyAlg.equalsIgnoreCase("SM2"))) {
            throw new RuntimeException("the algorithm" + publickeyAlg + "not support");
        }

        CMSTypedData msg = new CMSProcessableByteArray(CMSObjectIdentifiers.gm_data,
                EncodeUtil.base64Decode(srcMsg));
        CMSEnvelopedDataGenerator edGen = new CMSEnvelopedDataGenerator();
        edGen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(cerx509).setProvider(PROVIDER));

        CMSEnvelopedData ed = edGen.generate(msg, new JceCMSContentEncryptorBuilder(GMObjectIdentifiers.sms4_cbc)
                .setProvider(PROVIDER).build());
        return EncodeUtil.base64Encode(ed.getEncoded());
    }

    /**
     * SM2数字信封开包
     * SM2 Digital Envelope Open Packaging
     *
     * @param envelopedData
     *            数字信封结果数据
     *            Digital Envelope Result
     * @param prvKey
     *            SM2私钥
     *            SM2 Private Key
     * @return 开包后数据
     *         Data After Package Opened
     * @throws Exception
     *             数字信封解密时报错后抛出异常
     *             Any errors occur during the digital envelope decryption
     */
    public static String sm2OpenEnvelope(String envelopedData, String prvKey) throws Exception {
        CMSEnvelopedData ed = new CMSEnvelopedData(EncodeUtil.base64Decode(envelopedData));
        RecipientInformationStore recipients = ed.getRecipientInfos();
        Collection recipientCollection = recipients.getRecipients();
        Iterator it = recipientCollection.iterator();
        PrivateKey key = formatPrivateKey(EncodeUtil.base64Decode(prvKey));
        byte[] recData = null;
        if (it.hasNext()) {
            RecipientInformation recipient = (RecipientInformation) it.next();
            recData = recipient.getContent(new JceKeyTransEnvelopedRecipient(key).setProvider(PROVIDER));
        }
        return EncodeUtil.base64Encode(recData);
    }

    /**
     * 秘钥协商
     * Key Agreement
     *
     * @param selfprv
     *            自身静态私钥
     *            Static Private Key
     * @param selfeprv
     *            自身临时私钥
     *            Temporary Private Key
     * @param peerpub
     *            对端静态公钥
     *            Peer-To-Peer Static Public Key
     * @param peerepub
     *            对端临时公钥
     *            Peer-To-Peer Temporary Public Key
     * @param selfid
     *            本端ID
     *            ID of This End
     * @param peerid
     *            对端ID
     *            Destination ID
     * @param isInitiator
     *            "true"-协商一方
     *             Negotiating party
     *            "false"-响应一方
     *            Responding Party
     * @return 秘钥协商结果数据
     *          Key Agreement Result
     * @throws Exception
     *             秘钥协商过程中报错后抛出异常
     *             Any errors occur during Key Agreement
     */
    public static String keyExchange(String selfprv, String selfeprv, String peerpub, String peerepub, String selfid,
                                     String peerid, boolean isInitiator) throws Exception {
        SM2KeyExchange exch = new SM2KeyExchange();
        ECPrivateKeyParameters aPriv = new ECPrivateKeyParameters(
                new BigInteger(1, EncodeUtil.base64Decode(selfprv)), domainParams);
        ECPrivateKeyParameters aePriv = new ECPrivateKeyParameters(
                new BigInteger(1, EncodeUtil.base64Decode(selfeprv)), domainParams);
        ECPublicKeyParameters bPub = new ECPublicKeyParameters(
                SM2Util.pack2Point(EncodeUtil.base64Decode(peerpub)), domainParams);
        ECPublicKeyParameters bePub = new ECPublicKeyParameters(
                SM2Util.pack2Point(EncodeUtil.base64Decode(peerepub)), domainParams);
        exch.init(new ParametersWithID(new SM2KeyExchangePrivateParameters(isInitiator, aPriv, aePriv),
                Strings.toByteArray(selfid)));
        byte[] sharedKey = exch.calculateKey(128, new ParametersWithID(
                new SM2KeyExchangePublicParameters(bPub, bePub), Strings.toByteArray(peerid)));

        return EncodeUtil.base64Encode(sharedKey);
    }

    public static PrivateKey formatPrivateKey(byte[] priKey) throws Exception {
        PrivateKey key = null;
        if (priKey == null || priKey.length < 32) {
            throw new RuntimeException("priKey length error");
        }
        if (priKey.length == 32 || priKey.length == 33) {
            // 原始d值 Raw d Value
            key = SM2Util.pack2PrivateKey(new BigInteger(1, priKey));
        } else if (priKey[0] == 48) {
            try {
                // pkcs8 encode
                key = KeyFactory.getInstance(SM2, PROVIDER).generatePrivate(new PKCS8EncodedKeySpec(priKey));
            } catch (InvalidKeySpecException e) {
                ASN1Sequence asn1sqc = ASN1Sequence.getInstance(priKey);
                DEROctetString derKey = (DEROctetString) asn1sqc.getObjectAt(1);
                BigInteger d = BigIntegerUtil.toPositiveInteger(derKey.getOctets());
                key = SM2Util.pack2PrivateKey(d);
            }
        } else {
            throw new RuntimeException("PrivateKey format not supported");
        }
        return key;
    }

    public static PublicKey formatPublicKey(byte[] pub) throws Exception {
        PublicKey pubKey = null;
        if (pub == null || pub.length < 64) {
            throw new RuntimeException("pubkey length error");
        }
        if (pub.length == 64) {
            // 原始pub值 Raw pub Value
            byte[] bPoint = new byte[65];
            bPoint[0] = 0x04;
            System.arraycopy(pub, 0, bPoint, 1, 64);
            pubKey = SM2Util.pack2PublicKey(SM2Util.pack2Point(bPoint));
        } else if (pub.length == 65 && pub[0] == 4) {
            pubKey = SM2Util.pack2PublicKey(SM2Util.pack2Point(pub));
        } else if (pub.length > 65 && pub[0] == 48) {
            pubKey = KeyFactory.getInstance(SM2, PROVIDER).generatePublic(new X509EncodedKeySpec(pub));
        } else {
            throw new RuntimeException("PublicKey format not supported");
        }
        return pubKey;
    }


}
