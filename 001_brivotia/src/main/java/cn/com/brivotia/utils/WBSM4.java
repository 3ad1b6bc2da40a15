/*
 * Wraps a native cipher library that is loaded once when the class initializes. Each encrypt or
 * decrypt call builds a native context from the key, runs the operation with the IV, and frees the
 * context before returning, so no native state is kept between calls.
 */
package cn.com.brivotia.utils;

import cn.com.brivotia.isfj.Config;

public class WBSM4 {

    public static int BLOCK_SIZE = 16;
    private long encryptContext;
    private long decryptContext;
    public int errCode;

    // A bare library name is resolved through the library path, anything else is loaded as a file path
    static {
        // The path is read once, on first use of the class; a failed load surfaces as an error
        // during class initialization.
        String libName = Config.getWhiteBoxLibraryPath();
        if (!(libName.contains("\\") || libName.contains("/"))) {
            System.loadLibrary(libName);
        } else {
            System.load(libName);
        }
    }

    public byte[] encrypt(byte[] key, byte[] iv, byte[] plain) {
        long encryptContextTmp = genEncBoxNative(key);
        // A zero handle means no context was built, so null is returned and nothing needs freeing.
        if (0L == encryptContextTmp) return null;
        byte[] cipher = encryptNative(encryptContextTmp, iv, plain);
        // The cipher array is taken before the context is freed, since the handle is unusable
        // afterwards.
        freeContextNative(encryptContextTmp);
        return cipher;
    }

    public byte[] decrypt(byte[] key, byte[] iv, byte[] cipher) {
        long decryptContextTmp = genDecBoxNative(key);
        // Same zero-handle rule as in encrypt.
        if (0L == decryptContextTmp) return null;
        byte[] plain = decryptNative(decryptContextTmp, iv, cipher);
        freeContextNative(decryptContextTmp);
        return plain;
    }

    private native int freeContextNative(long context);

    private native long genEncBoxNative(byte[] key);
    private native byte[] encryptOneNative(long context, byte[] plain);
    private native byte[] encryptNative(long encryptContextTmp, byte[] iv, byte[] plain);

    private native long genDecBoxNative(byte[] key);
    private native byte[] decryptOneNative(long context, byte[] cipher);
    private native byte[] decryptNative(long decryptContextTmp, byte[] iv, byte[] cipher);

    private native byte[] externalEncodingNative(long contextCrypt, byte[] plain);
    private native byte[] externalDecodingNative(long contextCrypt, byte[] plain);

}
