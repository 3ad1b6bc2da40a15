package cn.com.brivotia.cms;

import cn.com.brivotia.asn1.ASN1ObjectIdentifier;
import cn.com.brivotia.asn1.gm.GMObjectIdentifiers;

/**
 * Stand-in addition to BouncyCastle's CMSAlgorithm (relocated aside as BCCMSAlgorithm): SM4 in
 * CBC mode as a content encryption algorithm.
 */
public class CMSAlgorithm extends BCCMSAlgorithm {
    public static final ASN1ObjectIdentifier SM4_CBC = GMObjectIdentifiers.sms4_cbc.intern();
}
