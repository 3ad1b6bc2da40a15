package cn.com.brivotia.jcajce.provider.asymmetric.sm2;

import cn.com.brivotia.crypto.params.ECPrivateKeyParameters;
import cn.com.brivotia.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import cn.com.brivotia.jcajce.provider.config.ProviderConfiguration;

import java.security.spec.ECParameterSpec;

/**
 * Stand-in addition to BouncyCastle: an SM2 private key, BouncyCastle's EC private key under the
 * algorithm name given.
 */
public class SM2PrivateKey extends BCECPrivateKey {
    public SM2PrivateKey(String algorithm, ECPrivateKeyParameters params, SM2PublicKey pubKey,
            ECParameterSpec spec, ProviderConfiguration configuration) {
        super(algorithm, params, pubKey, spec, configuration);
    }
}
