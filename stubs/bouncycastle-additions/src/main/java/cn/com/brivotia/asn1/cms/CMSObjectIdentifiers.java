package cn.com.brivotia.asn1.cms;

import cn.com.brivotia.asn1.ASN1ObjectIdentifier;

/**
 * Stand-in addition to BouncyCastle's CMSObjectIdentifiers (relocated aside as
 * BCCMSObjectIdentifiers): the GM/T 0010 data content type.
 */
public interface CMSObjectIdentifiers extends BCCMSObjectIdentifiers {
    ASN1ObjectIdentifier gm_data = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.1");
}
