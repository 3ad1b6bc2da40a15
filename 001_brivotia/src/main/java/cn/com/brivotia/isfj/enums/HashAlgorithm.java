package cn.com.brivotia.isfj.enums;

/**
 * 指定摘要算法
 *
 */

public enum HashAlgorithm {

    /**
     * SM3 算法
     */
    SM3("SM3"),

    /**
     * SHA1 算法
     */
    SHA1("SHA1"),

    /**
     * SHA224 算法
     */
    SHA224("SHA224"),

    /**
     * SHA256 算法
     */
    SHA256("SHA256"),

    /**
     * SHA384 算法
     */
    SHA384("SHA384"),

    /**
     * SHA512 算法
     */
    SHA512("SHA512");

    private final String value;

    HashAlgorithm(String value) {
        this.value = value;
    }

    /**
     * The value names a MessageDigest, and followed by "withRSA" a Signature, e.g.
     * "SHA256withRSA".
     */
    public String getValue() {
        return value;
    }
}
