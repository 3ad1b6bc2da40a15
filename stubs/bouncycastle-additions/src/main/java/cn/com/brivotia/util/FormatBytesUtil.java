package cn.com.brivotia.util;

import cn.com.brivotia.util.encoders.Hex;

/**
 * Stand-in addition to BouncyCastle's util package: bytes as hex text.
 */
public class FormatBytesUtil {
    public static String bytesToHexString(byte[] bytes) {
        return Hex.toHexString(bytes);
    }
}
