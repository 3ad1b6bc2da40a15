/*
 * Reads fields from a Base64 PKCS#10 request, such as the output of the P10 utilities. Each getter
 * decodes and parses the whole request again through csrParser, so repeated calls repeat that
 * work.
 */
package cn.com.brivotia.isfj.certutil;

import cn.com.brivotia.isfj.formatutil.EncodeUtil;

public class PKCS10CertificationRequestParser {
	public static cn.com.brivotia.pkcs.PKCS10CertificationRequest csrParser(String p10) throws Exception {
		return new cn.com.brivotia.pkcs.PKCS10CertificationRequest(EncodeUtil.base64Decode(p10));
	}
	
	public static String getSubjectDN(String p10) throws Exception {
		cn.com.brivotia.pkcs.PKCS10CertificationRequest csr = csrParser(p10);
		
		return csr.getSubject().toString();
	}
	
	public static String getSigAlgName(String p10) throws Exception {
		cn.com.brivotia.pkcs.PKCS10CertificationRequest csr = csrParser(p10);
		
		// Gives the dotted OID of the signature algorithm, not a readable name.
		return csr.getSignatureAlgorithm().getAlgorithm().getId();
	}
	
	public static byte[] getPublicKeyInfo(String p10) throws Exception {
		cn.com.brivotia.pkcs.PKCS10CertificationRequest csr = csrParser(p10);
		
		return csr.getSubjectPublicKeyInfo().getEncoded();
	}
	
	public static byte[] getSignature(String p10) throws Exception {
		cn.com.brivotia.pkcs.PKCS10CertificationRequest csr = csrParser(p10);
		
		return csr.getSignature();
	}
}
