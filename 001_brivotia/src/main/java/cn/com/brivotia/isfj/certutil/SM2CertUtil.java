/*
 * Issues an SM2 certificate from a Base64 PKCS#10 request. It checks the request's key algorithm,
 * copies its subject and public key, and takes the issuer from the CA certificate's subject. It
 * then signs with the Base64 CA private key using SM3withSM2 through the provider named in Config.
 * Unlike RSACertUtil it takes no hash choice, and it returns the DER certificate in Base64.
 */
package cn.com.brivotia.isfj.certutil;

import cn.com.brivotia.asn1.ASN1Sequence;
import cn.com.brivotia.asn1.gm.GMObjectIdentifiers;
import cn.com.brivotia.asn1.pkcs.CertificationRequest;
import cn.com.brivotia.asn1.x500.X500Name;
import cn.com.brivotia.asn1.x509.Extension;
import cn.com.brivotia.asn1.x509.SubjectPublicKeyInfo;
import cn.com.brivotia.asn1.x9.X9ObjectIdentifiers;
import cn.com.brivotia.cert.X509v3CertificateBuilder;
import cn.com.brivotia.cert.jcajce.JcaX509CertificateConverter;
import cn.com.brivotia.isfj.Config;
import cn.com.brivotia.isfj.cryptoutil.SM2AlgoUtil;
import cn.com.brivotia.isfj.formatutil.EncodeUtil;
import cn.com.brivotia.jce.X509KeyUsage;
import cn.com.brivotia.operator.jcajce.JcaContentSignerBuilder;
import cn.com.brivotia.util.encoders.Base64;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SM2CertUtil {
    public static String signSM2CertFromReq(String caCert, String caPrvkey, String breq, String keyUsage, int validityMonths) throws Exception{
        ASN1Sequence seq = (ASN1Sequence) ASN1Sequence.fromByteArray(Base64.decode(breq));
        CertificationRequest cr = CertificationRequest.getInstance(seq);
        SubjectPublicKeyInfo pkinfo = cr.getCertificationRequestInfo().getSubjectPublicKeyInfo();

        String publickeyAlg = pkinfo.getAlgorithm().getAlgorithm().getId();
        // Both the generic EC public-key OID and the SM2 curve OID are accepted. Anything else,
        // such as an RSA request, throws before a certificate is built.
        if(!(publickeyAlg.equals(X9ObjectIdentifiers.id_ecPublicKey.getId()))&&!publickeyAlg.equals(GMObjectIdentifiers.sm2p256v1.getId())){
            throw new RuntimeException("public algorithm  " + publickeyAlg + " is not sm2");
        }

        // Backdating notBefore by one hour (3,600,000 ms) keeps a fresh certificate valid for a
        // verifier whose clock runs slightly behind. A zero-or-negative validity becomes 60
        // months, putting notAfter five years ahead.
        Date nb = new Date(System.currentTimeMillis() - 60*60*1000);
        if(validityMonths<=0){
            validityMonths = 60;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.MONTH, validityMonths);
        Date na = c.getTime();

        X509KeyUsage ku = new X509KeyUsage(X509KeyUsage.digitalSignature);
        // For example, SM2-SIGN gives digitalSignature and nonRepudiation, ENC gives
        // keyEncipherment and dataEncipherment, and SM2-AUTH keeps the default. The extension is
        // added as non-critical.
        if(keyUsage.toUpperCase().endsWith("SIGN")){
            ku = new X509KeyUsage(X509KeyUsage.digitalSignature|X509KeyUsage.nonRepudiation);
        }else if(keyUsage.toUpperCase().endsWith("ENC")){
            ku = new X509KeyUsage(X509KeyUsage.keyEncipherment|X509KeyUsage.dataEncipherment);
        }

        SecureRandom r = new SecureRandom();
        X509v3CertificateBuilder certGen = new X509v3CertificateBuilder(
                X500Name.getInstance(X509CertificateParser.certParser(caCert).getSubjectDN()),
                BigInteger.valueOf(Math.abs(r.nextLong())),
                nb,
                na,
                Locale.CHINA,
                cr.getCertificationRequestInfo().getSubject(),
                pkinfo
        ).addExtension(Extension.keyUsage, false, ku);

        X509Certificate certificate = new JcaX509CertificateConverter().setProvider(Config.getProviderName()).getCertificate(certGen.build(new JcaContentSignerBuilder("SM3withSM2").setProvider(Config.getProviderName()).build(SM2AlgoUtil.formatPrivateKey(EncodeUtil.base64Decode(caPrvkey)))));
        return EncodeUtil.base64Encode(certificate.getEncoded());
    }
}
