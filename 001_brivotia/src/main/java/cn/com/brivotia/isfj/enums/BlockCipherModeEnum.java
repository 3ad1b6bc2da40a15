/*
 * Lists five block cipher modes; getValue supplies the mode part of the algorithm/mode/padding
 * strings that SymKeyUtil builds.
 */
package cn.com.brivotia.isfj.enums;

/**
 * 指定加密算法的加密模式
 *
 */

public enum BlockCipherModeEnum {

    /**
     * ECB模式
     */
    ECB("ECB"),

    /**
     * CBC模式
     */
    CBC("CBC"),
    /**
     * ctr模式
     */
    CTR("CTR"),

    /**
     * GCM模式
     */
    GCM("GCM"),

    /**
     * OFB模式
     */
    OFB("OFB");

    private final String value;

    BlockCipherModeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
