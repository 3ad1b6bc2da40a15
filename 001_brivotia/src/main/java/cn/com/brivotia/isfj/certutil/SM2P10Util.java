/*
 * Produces a Base64 PKCS#10 request for an SM2 key pair, signed with SM3withSM2, in the form
 * SM2CertUtil reads. keyPair[0] is the Base64 private key and keyPair[1] the public key. An array
 * shorter than two throws ArrayIndexOutOfBoundsException.
 */
package cn.com.brivotia.isfj.certutil;

import cn.com.brivotia.asn1.x500.X500Name;
import cn.com.brivotia.asn1.x509.SubjectPublicKeyInfo;
import cn.com.brivotia.isfj.Config;
import cn.com.brivotia.isfj.cryptoutil.SM2AlgoUtil;
import cn.com.brivotia.isfj.formatutil.EncodeUtil;
import cn.com.brivotia.operator.ContentSigner;
import cn.com.brivotia.operator.jcajce.JcaContentSignerBuilder;
import cn.com.brivotia.pkcs.PKCS10CertificationRequest;
import cn.com.brivotia.pkcs.PKCS10CertificationRequestBuilder;

import java.security.PrivateKey;
import java.security.PublicKey;

public class SM2P10Util {
    public static String genSM2PKCS10CertificationRequest(String[] keyPair, String dn) throws Exception {
        PublicKey pubKey = SM2AlgoUtil.formatPublicKey(EncodeUtil.base64Decode(keyPair[1]));
        PrivateKey prvkey = SM2AlgoUtil.formatPrivateKey(EncodeUtil.base64Decode(keyPair[0]));

        PKCS10CertificationRequestBuilder builder = new
                PKCS10CertificationRequestBuilder(
                new X500Name(dn),
                SubjectPublicKeyInfo.getInstance(pubKey.getEncoded()));

        JcaContentSignerBuilder jcaBuilder = new
                JcaContentSignerBuilder("SM3withSM2");
        // The signer is looked up by provider name, so that provider must already be registered,
        // as Isec does during initialisation.
        jcaBuilder.setProvider(Config.getProviderName());

        ContentSigner contentSigner = jcaBuilder.build(prvkey);
        PKCS10CertificationRequest p10 = builder.build(contentSigner);
        return EncodeUtil.base64Encode(p10.getEncoded());
    }
}
