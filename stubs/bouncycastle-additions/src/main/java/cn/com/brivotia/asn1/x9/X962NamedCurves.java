package cn.com.brivotia.asn1.x9;

import cn.com.brivotia.asn1.gm.GMNamedCurves;
import cn.com.brivotia.asn1.gm.GMObjectIdentifiers;

/**
 * Stand-in addition to BouncyCastle's X962NamedCurves (relocated aside as BCX962NamedCurves): the
 * name "prime256v1_sm2" stands for the SM2 curve sm2p256v1, here and in BouncyCastle's own curve
 * name table, so that keys whose spec carries that name encode with the sm2p256v1 OID.
 */
public class X962NamedCurves extends BCX962NamedCurves {
    private static final String SM2_CURVE_NAME = "prime256v1_sm2";

    static {
        objIds.put(SM2_CURVE_NAME, GMObjectIdentifiers.sm2p256v1);
    }

    public static X9ECParameters getByName(String name) {
        if (SM2_CURVE_NAME.equalsIgnoreCase(name)) {
            return GMNamedCurves.getByOID(GMObjectIdentifiers.sm2p256v1);
        }
        return BCX962NamedCurves.getByName(name);
    }
}
