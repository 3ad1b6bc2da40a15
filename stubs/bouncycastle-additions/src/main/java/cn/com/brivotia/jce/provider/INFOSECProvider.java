package cn.com.brivotia.jce.provider;

import cn.com.brivotia.crypto.AsymmetricCipherKeyPair;
import cn.com.brivotia.crypto.digests.SM3Digest;
import cn.com.brivotia.crypto.engines.SM4Engine;
import cn.com.brivotia.crypto.generators.ECKeyPairGenerator;
import cn.com.brivotia.crypto.macs.HMac;
import cn.com.brivotia.crypto.modes.CBCBlockCipher;
import cn.com.brivotia.crypto.params.ECKeyGenerationParameters;
import cn.com.brivotia.crypto.params.ECPrivateKeyParameters;
import cn.com.brivotia.crypto.params.ECPublicKeyParameters;
import cn.com.brivotia.jcajce.provider.asymmetric.sm2.SM2PrivateKey;
import cn.com.brivotia.jcajce.provider.asymmetric.sm2.SM2PublicKey;
import cn.com.brivotia.jcajce.provider.asymmetric.util.SM2Util;
import cn.com.brivotia.jcajce.provider.config.ProviderConfiguration;
import cn.com.brivotia.jcajce.provider.symmetric.util.BaseBlockCipher;
import cn.com.brivotia.jcajce.provider.symmetric.util.BaseMac;

import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.Provider;
import java.security.SecureRandom;

/**
 * Stand-in for the maker's provider "INFOSEC": every service of (relocated) BouncyCastle's
 * provider, plus the SM2, HMAC-SM3 and SM4-CBC names the library asks for that BouncyCastle
 * 1.63 lacks.
 */
public class INFOSECProvider extends Provider {
    public static final ProviderConfiguration CONFIGURATION = BouncyCastleProvider.CONFIGURATION;

    private static final String SM4_CBC_OID = "1.2.156.10197.1.104.2";

    public INFOSECProvider() {
        super("INFOSEC", 1.63, "INFOSEC stand-in provider (BouncyCastle 1.63 with SM2, HMAC-SM3 and SM4-CBC names)");
        putAll(new BouncyCastleProvider());

        put("KeyPairGenerator.SM2", SM2KeyPairGenerator.class.getName());
        put("Alg.Alias.KeyFactory.SM2", "EC");
        put("Alg.Alias.Signature.SM2", "SM3WITHSM2");
        put("Mac.HMACSM3", HMacSM3.class.getName());
        // CMS key transport asks for a cipher named by the certificate's key algorithm
        put("Alg.Alias.Cipher.1.2.840.10045.2.1", "SM2");
        put("Cipher." + SM4_CBC_OID, SM4CBC.class.getName());
        put("Alg.Alias.KeyGenerator." + SM4_CBC_OID, "SM4");
        put("Alg.Alias.AlgorithmParameters." + SM4_CBC_OID, "SM4");
    }

    /** SM2 key pairs on sm2p256v1, as SM2PrivateKey and SM2PublicKey. */
    public static class SM2KeyPairGenerator extends KeyPairGeneratorSpi {
        private SecureRandom random = new SecureRandom();

        public void initialize(int keysize, SecureRandom random) {
            if (keysize != 256) {
                throw new InvalidParameterException("SM2 keys are 256 bits, not " + keysize);
            }
            this.random = random;
        }

        public KeyPair generateKeyPair() {
            ECKeyPairGenerator generator = new ECKeyPairGenerator();
            generator.init(new ECKeyGenerationParameters(SM2Util.DOMAIN, random));
            AsymmetricCipherKeyPair pair = generator.generateKeyPair();
            // the generator has already worked out the public point: the private key reuses it
            SM2PublicKey pub = SM2Util.pack2PublicKey(((ECPublicKeyParameters) pair.getPublic()).getQ());
            return new KeyPair(pub, new SM2PrivateKey("SM2", (ECPrivateKeyParameters) pair.getPrivate(), pub,
                    SM2Util.SPEC, CONFIGURATION));
        }
    }

    /** HMAC over SM3. */
    public static class HMacSM3 extends BaseMac {
        public HMacSM3() {
            super(new HMac(new SM3Digest()));
        }
    }

    /** SM4 in CBC mode, PKCS#7 padding unless another is asked for. */
    public static class SM4CBC extends BaseBlockCipher {
        public SM4CBC() {
            super(new CBCBlockCipher(new SM4Engine()), 128);
        }
    }
}
