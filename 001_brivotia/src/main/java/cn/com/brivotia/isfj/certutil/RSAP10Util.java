/*
 * Builds and signs a PKCS#10 request for an RSA key pair and returns its DER encoding in Base64,
 * the form RSACertUtil and the request parser read. keyPair[0] must hold the Base64 private key
 * and keyPair[1] the Base64 public key. The subject DN is parsed from its string form by X500Name.
 */
package cn.com.brivotia.isfj.certutil;

import cn.com.brivotia.asn1.x500.X500Name;
import cn.com.brivotia.asn1.x509.SubjectPublicKeyInfo;
import cn.com.brivotia.isfj.Config;
import cn.com.brivotia.isfj.cryptoutil.RSAAlgoUtil;
import cn.com.brivotia.isfj.enums.HashAlgorithm;
import cn.com.brivotia.isfj.formatutil.EncodeUtil;
import cn.com.brivotia.operator.ContentSigner;
import cn.com.brivotia.operator.jcajce.JcaContentSignerBuilder;
import cn.com.brivotia.pkcs.PKCS10CertificationRequest;
import cn.com.brivotia.pkcs.PKCS10CertificationRequestBuilder;

import java.security.PrivateKey;
import java.security.PublicKey;

public class RSAP10Util {
    public static String genRSAPKCS10CertificationRequest(String[] keyPair, String dn, HashAlgorithm hashAlgo) throws Exception {
        if (!hashAlgo.getValue().startsWith("SHA")) {
            System.out.println(hashAlgo.getValue() + " not support");
        }

        String signAlgo = hashAlgo.getValue() + "withRSA";

        // The public key's X.509 encoding becomes the request's SubjectPublicKeyInfo and the
        // private key signs the request, so the two must form one pair for its self-signature to
        // verify.
        PublicKey pubKey = RSAAlgoUtil.formatPublicKey(EncodeUtil.base64Decode(keyPair[1]));
        PrivateKey prvkey = RSAAlgoUtil.formatPrivateKey(EncodeUtil.base64Decode(keyPair[0]));

        PKCS10CertificationRequestBuilder builder = new
                PKCS10CertificationRequestBuilder(
                new X500Name(dn),
                SubjectPublicKeyInfo.getInstance(pubKey.getEncoded()));

        JcaContentSignerBuilder jcaBuilder = new
                JcaContentSignerBuilder(signAlgo);
        jcaBuilder.setProvider(Config.getProviderName());

        ContentSigner contentSigner = jcaBuilder.build(prvkey);
        PKCS10CertificationRequest p10 = builder.build(contentSigner);
        return EncodeUtil.base64Encode(p10.getEncoded());
    }
}
