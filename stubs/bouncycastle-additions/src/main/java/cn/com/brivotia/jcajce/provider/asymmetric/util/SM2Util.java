package cn.com.brivotia.jcajce.provider.asymmetric.util;

import cn.com.brivotia.asn1.x9.X962NamedCurves;
import cn.com.brivotia.asn1.x9.X9ECParameters;
import cn.com.brivotia.crypto.params.ECDomainParameters;
import cn.com.brivotia.crypto.params.ECPrivateKeyParameters;
import cn.com.brivotia.crypto.params.ECPublicKeyParameters;
import cn.com.brivotia.jcajce.provider.asymmetric.sm2.SM2PrivateKey;
import cn.com.brivotia.jcajce.provider.asymmetric.sm2.SM2PublicKey;
import cn.com.brivotia.jce.provider.BouncyCastleProvider;
import cn.com.brivotia.jce.spec.ECNamedCurveSpec;
import cn.com.brivotia.math.ec.ECPoint;
import cn.com.brivotia.math.ec.FixedPointCombMultiplier;

import java.math.BigInteger;
import java.security.spec.ECParameterSpec;

/**
 * Stand-in addition to BouncyCastle: builds points and SM2 keys on the SM2 curve (sm2p256v1,
 * named "prime256v1_sm2" as the library names it).
 */
public class SM2Util {
    private static final String SM2 = "SM2";
    static final String CURVE_NAME = "prime256v1_sm2";
    static final X9ECParameters PARAMS = X962NamedCurves.getByName(CURVE_NAME);
    public static final ECDomainParameters DOMAIN = new ECDomainParameters(PARAMS.getCurve(), PARAMS.getG(),
            PARAMS.getN(), PARAMS.getH());
    public static final ECParameterSpec SPEC = new ECNamedCurveSpec(CURVE_NAME, PARAMS.getCurve(), PARAMS.getG(),
            PARAMS.getN(), PARAMS.getH(), null);

    /** Decodes a point (0x04 || x || y, or compressed) on the SM2 curve. */
    public static ECPoint pack2Point(byte[] encoded) {
        return PARAMS.getCurve().decodePoint(encoded);
    }

    public static SM2PublicKey pack2PublicKey(ECPoint q) {
        return new SM2PublicKey(SM2, new ECPublicKeyParameters(q, DOMAIN), SPEC, BouncyCastleProvider.CONFIGURATION);
    }

    /** The key carries its public point d*G, as BouncyCastle's EC private keys need. */
    public static SM2PrivateKey pack2PrivateKey(BigInteger d) {
        SM2PublicKey pub = pack2PublicKey(new FixedPointCombMultiplier().multiply(DOMAIN.getG(), d));
        return new SM2PrivateKey(SM2, new ECPrivateKeyParameters(d, DOMAIN), pub, SPEC,
                BouncyCastleProvider.CONFIGURATION);
    }
}
