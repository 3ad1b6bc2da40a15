package cn.com.brivotia.isfj.enums;

/**
 * 指定HMAC算法
 *
 */

public enum HMACAlgorithm {

    /**
     * HMAC_SHA1 算法
     */
    HmacSHA1("HMACSHA1"),

    /**
     * HMAC_SHA224 算法
     */
    HmacSHA224("HMACSHA224"),

    /**
     * HMAC_SHA256 算法
     */
    HmacSHA256("HMACSHA256"),

    /**
     * HMAC_SHA384 算法
     */
    HmacSHA384("HMACSHA384"),

    /**
     * HMAC_SHA512 算法
     */
    HmacSHA512("HMACSHA512"),

    /**
     * HMAC_SM3 算法
     */
    HmacSM3("HMACSM3");

    private final String value;

    HMACAlgorithm(String value) {
        this.value = value;
    }

    /**
     * The values are upper case and differ from the constant names in case, so name() and
     * getValue() are not interchangeable.
     */
    public String getValue() {
        return value;
    }
}
