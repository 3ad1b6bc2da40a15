package cn.com.brivotia.util;

import java.math.BigInteger;

/**
 * Stand-in addition to BouncyCastle's util package: big-endian bytes read as an unsigned number.
 */
public class BigIntegerUtil {
    public static BigInteger toPositiveInteger(byte[] bytes) {
        return new BigInteger(1, bytes);
    }
}
