package cn.com.brivotia.isfj.enums;

/**
 * 指定对称算法
 *
 */

public enum SymmetricAlgorithm {

    /**
     * SM4 算法
     */
    SM4("SM4"),

    /**
     * AES 算法
     */
    AES("AES"),

    /**
     * DES 算法
     */
    DES("DES"),

    /**
     * 3DES 算法
     */
    DESEDE("DESEDE"),

    /**
     * RC4 算法
     */
    RC4("RC4");

    private final String value;

    SymmetricAlgorithm(String value) {
        this.value = value;
    }

    /**
     * The value names the KeyGenerator, the key and the algorithm segment of the Cipher
     * transformation; followed by "CMAC" it names the Mac.
     */
    public String getValue() {
        return value;
    }
}
