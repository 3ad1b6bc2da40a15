/*
 * Decodes Base64 X.509 certificates through the CertificateFactory of the provider named in
 * Config, and exposes their fields plus validity and signature checks. Every method parses its
 * certificate argument anew via certParser. A malformed string or an unregistered provider
 * therefore surfaces as an exception from any of them, the boolean checks included.
 */
package cn.com.brivotia.isfj.certutil;

import cn.com.brivotia.isfj.Config;
import cn.com.brivotia.isfj.enums.SignAlgorithm;
import cn.com.brivotia.isfj.formatutil.EncodeUtil;
import cn.com.brivotia.util.FormatBytesUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.Signature;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;

public class X509CertificateParser {
    public static X509Certificate certParser(String cert) throws Exception {
        InputStream in = new ByteArrayInputStream(EncodeUtil.base64Decode(cert));
        // Asking for the factory by provider name throws NoSuchProviderException when no provider
        // with that name is registered.
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509", Config.getProviderName());
        X509Certificate x509Cert = (X509Certificate) certificateFactory.generateCertificate(in);
        in.close();
        return x509Cert;
    }

    public static String getIssuerDN(String certificate) throws Exception {
        X509Certificate cert = certParser(certificate);

        return cert.getIssuerDN().getName();
    }

    public static String getSigAlgName(String certificate) throws Exception {
        X509Certificate cert = certParser(certificate);

        return cert.getSigAlgName();
    }

    public static Date getBeginTime(String certificate) throws Exception {
        X509Certificate cert = certParser(certificate);

        return cert.getNotBefore();

    }

    public static Date getEndTime(String certificate) throws Exception {
        X509Certificate cert = certParser(certificate);

        return cert.getNotAfter();

    }

    public static String getSerialNumber(String certificate) throws Exception {
        X509Certificate cert = certParser(certificate);

        // BigInteger.toByteArray is two's-complement, so a serial whose top bit is set gains a
        // leading zero byte: 128 becomes bytes 00 80.
        return FormatBytesUtil.bytesToHexString(cert.getSerialNumber().toByteArray());
    }

    public static String getCertDN(String certificate) throws Exception {
        X509Certificate cert = certParser(certificate);

        return cert.getSubjectDN().getName();
    }

    public static String getCertCN(String certificate) throws Exception {
        X509Certificate cert = certParser(certificate);

        String[] CNarray;
        String certDNName = cert.getSubjectDN().getName();
        // Takes the first comma-separated part starting with CN or cn and returns the text after
        // its first '='. For example, "CN=host01, O=Example" yields "host01", and a DN with no
        // such part returns null.
        String[] tmpArray = certDNName.split(",");
        String certCN = "";

        int i = 0;
        for (i = 0; i < tmpArray.length; i++) {
            tmpArray[i] = tmpArray[i].trim();
            if (tmpArray[i].startsWith("CN") || tmpArray[i].startsWith("cn")) {
                certCN = tmpArray[i];
                break;
            }
        }

        if (i == tmpArray.length) {
            return null;
        }

        CNarray = certCN.split("=", 2);
        return CNarray[1];
    }

    public static boolean checkValidity(String certificate) throws Exception {
        boolean valid = false;
        X509Certificate cert = certParser(certificate);

        try {
            // Only expiry is mapped to false; a certificate that is not yet valid raises
            // CertificateNotYetValidException to the caller.
            cert.checkValidity();
            valid = true;
        } catch (CertificateExpiredException e) {
            valid = false;
        }

        return valid;
    }

    public static boolean verifyCertChain(String lowerCertificate, String upperCertificate) throws Exception {
        boolean pass = false;
        X509Certificate lowerCert = certParser(lowerCertificate);
        X509Certificate upperCert = certParser(upperCertificate);

        try {
            // Checks only that the lower certificate's signature verifies under the upper
            // certificate's public key. Any failure there returns false, and validity dates are
            // not examined.
            lowerCert.verify(upperCert.getPublicKey());
            pass = true;
        } catch (Exception e) {
            pass = false;
        }

        return pass;
    }

    public static boolean verifySignature(String certificate, String tbsign, String signature, SignAlgorithm algo) throws Exception {
        X509Certificate cert = certParser(certificate);
        try {
            // The certificate must be valid at the current time. Either validity failure becomes a
            // RuntimeException rather than a false result.
            cert.checkValidity();
        } catch (CertificateExpiredException e) {
            throw new RuntimeException("Certificate Expired", e);
        } catch (CertificateNotYetValidException e) {
            throw new RuntimeException("Certificate is Not Yet Valid", e);
        }

        Signature sign = Signature.getInstance(algo.getValue(), Config.getProviderName());
        sign.initVerify(cert);
        // tbsign and signature are both Base64 and are decoded before use; algo supplies the JCA
        // signature algorithm name.
        sign.update(EncodeUtil.base64Decode(tbsign));

        return sign.verify(EncodeUtil.base64Decode(signature));
    }
}
