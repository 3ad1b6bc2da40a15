/*
 * Computes an HMAC with the algorithm name the enum supplies and the provider named in Config,
 * returning the tag as Base64. The String overload expects both key and data as Base64 text, while
 * the byte overload takes raw bytes; both then share the same key-spec, init and doFinal steps.
 */
package cn.com.brivotia.isfj.cryptoutil;

import cn.com.brivotia.isfj.Config;
import cn.com.brivotia.isfj.enums.HMACAlgorithm;
import cn.com.brivotia.isfj.formatutil.EncodeUtil;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMACUtil {

    /**
     * 功能：HMAC计算
     *
     * @param alg:算法
     * @param data:原始数据
     * @param key:密钥
     * @return：返回计算后的HMAC
     * @throws Exception
     */
    public static String HMACCalc(HMACAlgorithm alg, String data, String key) throws Exception {
        // The key string is treated as Base64 and decoded, not taken as character bytes.
        byte[] keyBytes = EncodeUtil.base64Decode(key);
        SecretKeySpec signingKey = new SecretKeySpec(keyBytes, alg.getValue());
        Mac mac = Mac.getInstance(alg.getValue(), Config.getProviderName());
        mac.init(signingKey);
        byte[] rawHmac = mac.doFinal(EncodeUtil.base64Decode(data));
        return EncodeUtil.base64Encode(rawHmac);
    }

    /**
     * 功能：HMAC计算
     *
     * @param alg:算法
     * @param data:原始数据
     * @param key:密钥
     * @return：返回计算后的HMAC
     * @throws Exception
     */
    public static String HMACCalc(HMACAlgorithm alg, byte[] data, byte[] key) throws Exception {
        SecretKeySpec signingKey = new SecretKeySpec(key, alg.getValue());
        Mac mac = Mac.getInstance(alg.getValue(), Config.getProviderName());
        mac.init(signingKey);
        byte[] rawHmac = mac.doFinal(data);
        return EncodeUtil.base64Encode(rawHmac);
    }
}
