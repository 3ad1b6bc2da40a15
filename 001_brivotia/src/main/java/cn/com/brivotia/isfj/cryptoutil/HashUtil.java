/*
 * Hashes Base64-encoded input with the enum's digest algorithm from the Config provider and
 * returns the digest as Base64.
 */
package cn.com.brivotia.isfj.cryptoutil;

import cn.com.brivotia.isfj.Config;
import cn.com.brivotia.isfj.enums.HashAlgorithm;
import cn.com.brivotia.isfj.formatutil.EncodeUtil;

import java.security.MessageDigest;

public class HashUtil {

    public HashUtil() {
    }

    public static String hash(HashAlgorithm alg, String data) {
        byte[] tbHash = EncodeUtil.base64Decode(data);
        MessageDigest md;
        try {
            md = MessageDigest.getInstance(alg.getValue(), Config.getProviderName());
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        return EncodeUtil.base64Encode(md.digest(tbHash));
    }
}
