package cn.com.brivotia.isfj.enums;

/**
 * 指定签名算法
 *
 */

public enum SignAlgorithm {

    /**
     * rsa sha1 签名算法
     */
    SHA1withRSA("SHA1withRSA"),

    /**
     * rsa sha256 签名算法
     */
    SHA256withRSA("SHA256withRSA"),

    /**
     * rsa sha384 签名算法
     */
    SHA384withRSA("SHA384withRSA"),

    /**
     * rsa sha512 签名算法
     */
    SHA512withRSA("SHA512withRSA"),

    /**
     * sm2 sm3 签名算法
     */
    SM3withSM2("SM3withSM2");

    private final String value;

    SignAlgorithm(String value) {
        this.value = value;
    }

    /**
     * The value is the Signature algorithm name, digest first and key algorithm second. For
     * example, SM3withSM2 hashes with SM3 and signs with SM2.
     */
    public String getValue() {
        return value;
    }
}
