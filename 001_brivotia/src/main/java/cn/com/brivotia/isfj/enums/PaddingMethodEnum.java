/*
 * Lists padding names; getValue supplies the last part of an algorithm/mode/padding
 * transformation. SymKeyUtil's SM4 MAC uses NoPadding because it pads with zeros itself.
 */
package cn.com.brivotia.isfj.enums;

/**
 * 指定加密算法的填充方式
 *
 */

public enum PaddingMethodEnum {

    /**
     * 使用 0 填充
     */
    ZEROBYTEPADDING("ZEROBYTEPADDING"),

    /**
     * 不填充
     */
    NoPadding("NoPadding"),

    /**
     * pkcs5填充
     */
    PKCS5Padding("PKCS5Padding"),

    /**
     * pkcs7填充
     */
    PKCS7Padding("PKCS7Padding"),

    /**
     * pkcs1填充
     */
    PKCS1Padding("PKCS1Padding");

    private final String value;

    PaddingMethodEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
