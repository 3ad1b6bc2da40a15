package cn.com.brivotia.jcajce.provider.asymmetric.sm2;

import cn.com.brivotia.crypto.params.ECPublicKeyParameters;
import cn.com.brivotia.jcajce.provider.asymmetric.ec.INFOSECECPublicKey;
import cn.com.brivotia.jcajce.provider.config.ProviderConfiguration;

import java.security.spec.ECParameterSpec;

/**
 * Stand-in addition to BouncyCastle: an SM2 public key, BouncyCastle's EC public key under the
 * algorithm name given.
 */
public class SM2PublicKey extends INFOSECECPublicKey {
    public SM2PublicKey(String algorithm, ECPublicKeyParameters params, ECParameterSpec spec,
            ProviderConfiguration configuration) {
        super(algorithm, params, spec, configuration);
    }
}
