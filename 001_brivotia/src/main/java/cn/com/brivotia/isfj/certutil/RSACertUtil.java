/*
 * Issues an RSA certificate from a Base64 PKCS#10 request. The request's subject and public key
 * are copied as they are, the issuer is the CA certificate's subject, the serial is random and the
 * keyUsage label picks the key-usage bits. The Base64 CA private key signs through the provider
 * named in Config, and the DER certificate is returned in Base64.
 */
package cn.com.brivotia.isfj.certutil;

import cn.com.brivotia.asn1.ASN1Sequence;
import cn.com.brivotia.asn1.pkcs.CertificationRequest;
import cn.com.brivotia.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.brivotia.asn1.x500.X500Name;
import cn.com.brivotia.asn1.x509.Extension;
import cn.com.brivotia.asn1.x509.SubjectPublicKeyInfo;
import cn.com.brivotia.cert.X509v3CertificateBuilder;
import cn.com.brivotia.cert.jcajce.JcaX509CertificateConverter;
import cn.com.brivotia.isfj.Config;
import cn.com.brivotia.isfj.cryptoutil.RSAAlgoUtil;
import cn.com.brivotia.isfj.enums.HashAlgorithm;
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

public class RSACertUtil {
    public static String signRSACertFromReq(String caCert, String caPrvkey, String breq, String keyUsage, int validityMonths, HashAlgorithm hashAlgo) throws Exception{
        if (!hashAlgo.getValue().startsWith("SHA")){
            System.out.println(hashAlgo.getValue() + " not support");
        }

        // The enum value is joined with withRSA, so a value of SHA256 would give SHA256withRSA for
        // the signer.
        String signAlgo = hashAlgo.getValue() + "withRSA";

        ASN1Sequence seq = (ASN1Sequence) ASN1Sequence.fromByteArray(Base64.decode(breq));
        CertificationRequest cr = CertificationRequest.getInstance(seq);
        SubjectPublicKeyInfo pkinfo = cr.getCertificationRequestInfo().getSubjectPublicKeyInfo();

        String publickeyAlg = pkinfo.getAlgorithm().getAlgorithm().getId();
        // Only rsaEncryption public keys pass, so an SM2 or EC request fails here before anything
        // is signed.
        if(!publickeyAlg.equals(PKCSObjectIdentifiers.rsaEncryption.getId())){
            throw new RuntimeException("public algorithm  " + publickeyAlg + " is not rsa");
        }

        Date nb = new Date(System.currentTimeMillis() - 60*60*1000);
        // Zero or negative months fall back to 60, which is five years from now. Calendar.add
        // clamps the day, so 31 January plus one month is the last day of February.
        if(validityMonths<=0){
            validityMonths = 60;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.MONTH, validityMonths);
        Date na = c.getTime();

        X509KeyUsage ku = new X509KeyUsage(X509KeyUsage.digitalSignature);
        // Matching is by suffix and ignores case: RSA-SIGN and SIGN add nonRepudiation, any ENC
        // label sets the encipherment bits, and RSA-AUTH keeps digitalSignature alone. A null
        // label throws NullPointerException.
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

        X509Certificate certificate = new JcaX509CertificateConverter().setProvider(Config.getProviderName()).getCertificate(certGen.build(new JcaContentSignerBuilder(signAlgo).setProvider(Config.getProviderName()).build(RSAAlgoUtil.formatPrivateKey(EncodeUtil.base64Decode(caPrvkey)))));
        return EncodeUtil.base64Encode(certificate.getEncoded());
    }
}
