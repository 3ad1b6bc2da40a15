/*
 * Generates keys, computes CMAC tags, encrypts and decrypts with block ciphers, and computes a
 * chained SM4 MAC. Keys, data, IVs, AAD and results pass as Base64 text, except that one CMAC
 * overload takes raw bytes. Every KeyGenerator, Mac and Cipher is looked up on the provider name
 * held in PROVIDER. The public methods decode their input, build a SecretKeySpec and a
 * transformation string, and then pass raw bytes to the private calcCmac, encrypt or decrypt,
 * which rethrow any exception as a new RuntimeException. SM4_ANSIX919_MAC calls encrypt once per
 * 16-byte block and feeds each result into the next block.
 */
package cn.com.brivotia.isfj.cryptoutil;

import cn.com.brivotia.isfj.Config;
import cn.com.brivotia.isfj.enums.BlockCipherModeEnum;
import cn.com.brivotia.isfj.enums.PaddingMethodEnum;
import cn.com.brivotia.isfj.enums.SymmetricAlgorithm;
import cn.com.brivotia.isfj.formatutil.EncodeUtil;
import cn.com.brivotia.jcajce.spec.AEADParameterSpec;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 提供对称算法工具类
 *
 */
public class SymKeyUtil {

    /**
     * Read once when the class is initialized and shared by every getInstance call below; if no
     * provider is registered under this name, each of those lookups fails.
     */
    private static String PROVIDER = Config.getProviderName();

    /**
     * 生成base64编码的n位对称密钥
     *
     * @param alg 对称算法
     * @param keyLen 密钥位长
     * @return base64编码的密钥
     * @throws Exception 生成密钥失败
     */
    public static String genSymmetricKey(SymmetricAlgorithm alg, int keyLen)
            throws Exception {
        // keyLen is a length in bits for KeyGenerator.init; the raw encoded key comes back as
        // Base64, in the form the String overloads of CMAC and symmetricCrypt decode.
        KeyGenerator kg = KeyGenerator.getInstance(alg.getValue(), PROVIDER);
        kg.init(keyLen);
        SecretKey key = kg.generateKey();
        return EncodeUtil.base64Encode(key.getEncoded());
    }

    /**
     * 使用输入的base64编码的对称密钥key根据cmac算法对base64编码的data数据生成cmac码
     *
     * key 和 data 的base64编码
     *
     * @param key key值
     * @param data 待验证的经过base64编码的待验证数据值
     * @param alg 指定的对称算法
     * @return 经过base64编码的cmac码值
     */
    public static String CMAC(String key, String data, SymmetricAlgorithm alg) {
        // The Mac name is the algorithm value with CMAC appended, so a value of SM4 would give
        // SM4CMAC; the plain algorithm value labels the key.
        String transformation = alg.getValue() + "CMAC";
        // 转换成密钥
        SecretKey sk = new SecretKeySpec(EncodeUtil.base64Decode(key),
                alg.getValue());
        byte[] plain = EncodeUtil.base64Decode(data);
        return calcCmac(sk, plain, transformation);
    }

    /**
     * 使用输入的byte[]对称密钥key根据cmac算法对byte[]数据生成cmac码
     *
     * @param key key值
     * @param data byte[]待验证数据值
     * @param alg 指定的对称算法
     * @return base64编码的cmac码值
     */
    public static String CMAC(byte[] key, byte[] data, SymmetricAlgorithm alg) {
        String transformation = alg.getValue() + "CMAC";
        // Key and data stay raw bytes in this overload, but the tag is still returned as Base64.
        SecretKey sk = new SecretKeySpec(key, alg.getValue());

        return calcCmac(sk, data, transformation);
    }

    /**
     * 对称CMAC计算
     *
     * @param key 对称key
     * @param data 待验证数据
     * @param transformation CMAC算法名
     * @return 计算结果
     */
    private static String calcCmac(Key key, byte[] data, String transformation) {
        Mac mac = null;
        byte[] cmac = null;

        try {
            // A fresh Mac is made on each call, so calls share no state; doFinal over the whole
            // array yields the tag in one step.
            mac = Mac.getInstance(transformation, PROVIDER);
            mac.init(key);
            cmac = mac.doFinal(data);

        } catch (Exception e) {

            // A failure in lookup, init or doFinal surfaces as an unchecked RuntimeException that
            // carries the cause's message.
            throw new RuntimeException(e.getMessage());
        }

        return EncodeUtil.base64Encode(cmac);
    }


    /**
     * 对称算法加解密工具
     *
     * @param key 加密用key值
     * @param data 待加密数据
     * @param iv 加密向量值
     * @param aad AEAD
     * @param tagBitSize AEAD 算法标识长度
     * @param alg 加密算法
     * @param bcm 加密模式
     * @param pm 填充模式
     * @param isEnc 是否加密
     * @return 加密后的密文或解密后的原文
     */
    public static String symmetricCrypt(String key, String data, String iv, String aad, int tagBitSize, SymmetricAlgorithm alg,
                                        BlockCipherModeEnum bcm, PaddingMethodEnum pm, boolean isEnc) {
        // Builds algorithm/mode/padding from the three enum values; for example, mode CBC with
        // NoPadding ends in /CBC/NoPadding.
        String transformation = alg.getValue() + "/" + bcm.getValue() + "/" + pm.getValue();

        // 转换成密钥
        SecretKey sk = new SecretKeySpec(EncodeUtil.base64Decode(key),
                alg.getValue());
        byte[] plain = EncodeUtil.base64Decode(data);
        byte[] biv = null;
        byte[] baad = null;
        // if is CBC, CTR, GCM or OFB
        if (bcm.name().equalsIgnoreCase("CBC")
                || bcm.name().equalsIgnoreCase("CTR")
                || bcm.name().equalsIgnoreCase("GCM")
                || bcm.name().equalsIgnoreCase("OFB")) {

            // A null or empty iv is refused before anything is decoded.
            if (iv==null || iv.length()==0) {
                throw new RuntimeException(bcm.getValue()+" mode iv can not be null");
            }

            biv = EncodeUtil.base64Decode(iv);

            if (bcm.name().equalsIgnoreCase("GCM")) {
                // AAD is optional; null or empty leaves baad null.
                if (aad!=null && !aad.isEmpty()) {
                    baad = EncodeUtil.base64Decode(aad);
                }

                // The tag must be a whole number of bytes from 32 to 128 bits: 96 passes, 100
                // fails the %8 test and 24 fails the range. Because a GCM call that gets past this
                // check has a nonzero tagBitSize, encrypt and decrypt always take their
                // AEADParameterSpec branch for GCM calls made from here.
                if (tagBitSize < 32 || tagBitSize > 128 || tagBitSize % 8 != 0) {
                    throw new RuntimeException("Invalid value for MAC size: "
                            + tagBitSize);
                }
            }
        }



        // The same key, IV and AAD go to either direction; to decrypt, data must be Base64
        // ciphertext, and the result is the Base64 plaintext.
        if (isEnc) {

            return encrypt(sk, plain, biv, baad, tagBitSize, transformation);
        } else {

            return decrypt(sk, plain, biv, baad, tagBitSize, transformation);
        }
    }


    /**
     * SM4 ANSI X9.19 MAC计算, 数据不足分组长度时补0
     *
     * @param key base64编码的SM4密钥
     * @param data base64编码的数据
     * @return base64编码的MAC值, 输入为空时返回null
     */
    public static String SM4_ANSIX919_MAC(String key, String data) {
        // Only null or empty strings are caught here; data that decodes to zero bytes skips the
        // loop below and also returns null.
        if (key == null || data == null || key.length() == 0
                || data.length() == 0) {
            return null;
        }

        final int GROUP_SIZE = 16;


        BlockCipherModeEnum bcm = BlockCipherModeEnum.CBC;
        PaddingMethodEnum pm = PaddingMethodEnum.NoPadding;
        SymmetricAlgorithm alg = SymmetricAlgorithm.SM4;

        String transformation = alg.getValue() + "/" + bcm.getValue() + "/" + pm.getValue();

        byte[] plain = EncodeUtil.base64Decode(data);
        byte[] baad = null;

        // iv初值为0
        byte[] biv = new byte[GROUP_SIZE];

        // 转换成密钥
        SecretKey sk = new SecretKeySpec(EncodeUtil.base64Decode(key),
                alg.getValue());
        // Pads with zero bytes up to the next multiple of 16: 20 bytes give remainder 4 and length
        // 20+16-4 = 32, so the last 12 bytes are zero. A length that is already a multiple of 16
        // is used unchanged.
        int remainder = plain.length % GROUP_SIZE;
        int length;
        byte[]paddingPlain;
        if (0 == remainder) {
            length = plain.length;
            paddingPlain = plain;
        } else {
            length = (plain.length + GROUP_SIZE) - remainder;
            paddingPlain = new byte[length];
            System.arraycopy(plain, 0, paddingPlain, 0, plain.length);
        }

        // Holds the previous block's cipher output and starts as 16 zero bytes, so the first block
        // is encrypted as it is.
        byte[] tmpdata = new byte[GROUP_SIZE];
        String cipher = null;
        // Each round XORs the next block with the previous output and encrypts that block alone
        // under CBC with a zero IV and no padding, which equals a single block encryption; two
        // blocks give E(E(P1) xor P2). Only the last block's Base64 output is returned.
        for (int i = 0; i < (length / GROUP_SIZE); i++) {
            byte[] group = new byte[GROUP_SIZE];
            System.arraycopy(paddingPlain, i * GROUP_SIZE, group, 0, GROUP_SIZE);
            for (int j = 0; j < GROUP_SIZE; j++) {
                group[j] ^= tmpdata[j];
            }

            cipher = encrypt(sk, group, biv, baad, 0, transformation);

            // Decodes the Base64 result back to 16 raw bytes for the next XOR.
            tmpdata = EncodeUtil.base64Decode(cipher);

        }
        return cipher;
    }

    /**
     * 对称类算法加密
     *
     * @param key 加密key
     * @param data 待加密数据
     * @param iv 加密所需要的初始向量
     * @param aad GCM模式的附加认证数据
     * @param tagBitSize GCM模式的认证标签位长
     * @param transformation 加密模式
     * @return 经过base64编码的密文
     */
    private static String encrypt(Key key, byte[] data, byte[] iv, byte[] aad, int tagBitSize, String transformation) {

        byte[] ciphertext;
        try {
            Cipher cipher = Cipher.getInstance(transformation, PROVIDER);

            // These modes build an IvParameterSpec or AEADParameterSpec from iv, so iv must be
            // non-null; symmetricCrypt rejects a missing IV, and SM4_ANSIX919_MAC passes zeros.
            if (transformation.contains("CBC") || transformation.contains("CTR") || transformation.contains("GCM") || transformation.contains("OFB")) {
                // With no AAD and tagBitSize 0, GCM falls back to a plain IvParameterSpec;
                // otherwise the tag length and AAD go into AEADParameterSpec.
                if (transformation.contains("GCM") && (aad!=null || tagBitSize!=0)) {
                    cipher.init(Cipher.ENCRYPT_MODE, key, new AEADParameterSpec(iv, tagBitSize, aad));
                } else {
                    cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(
                            iv));
                }
            } else {
                // ECB takes no parameters.
                cipher.init(Cipher.ENCRYPT_MODE, key);
            }


            // doFinal processes the whole input in one step and applies the padding named in the
            // transformation.
            ciphertext = cipher.doFinal(data);

        } catch (Exception e) {

            throw new RuntimeException(e.getMessage());

        }
        return EncodeUtil.base64Encode(ciphertext);
    }

    /**
     * 对称类算法解密
     *
     * @param key 解密key
     * @param data 待解密数据
     * @param iv 解密所需要的初始向量
     * @param aad GCM模式的附加认证数据
     * @param tagBitSize GCM模式的认证标签位长
     * @param transformation 解密模式
     * @return 经过base64编码的明文
     */
    private static String decrypt(Key key, byte[] data, byte[] iv, byte[] aad, int tagBitSize, String transformation) {
        byte[] plaintext;
        try {
            Cipher cipher = Cipher.getInstance(transformation, PROVIDER);
            // The parameter choice mirrors encrypt, so decryption needs the same iv, aad and
            // tagBitSize that were used to encrypt.
            if (transformation.contains("CBC") || transformation.contains("CTR") || transformation.contains("GCM") || transformation.contains("OFB")) {
                if (transformation.contains("GCM") && (aad!=null || tagBitSize!=0)) {
                    cipher.init(Cipher.DECRYPT_MODE, key, new AEADParameterSpec(iv, tagBitSize, aad));
                } else {
                    cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(
                            iv));
                }
            } else {
                cipher.init(Cipher.DECRYPT_MODE, key);
            }

            // For GCM, doFinal also checks the authentication tag and throws on a mismatch, which
            // becomes a RuntimeException below.
            plaintext = cipher.doFinal(data);

        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
        // Plaintext is also returned as Base64, so callers decode it to get the bytes.
        return EncodeUtil.base64Encode(plaintext);
    }

}
