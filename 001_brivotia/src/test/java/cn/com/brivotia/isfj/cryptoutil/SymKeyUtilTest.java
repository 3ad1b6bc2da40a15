/*
 * Checks SymKeyUtil's key generation, block and stream encryption in every mode, GCM tag handling
 * and its two MAC functions. Keys, data, IVs and associated data pass as Base64, and a helper
 * converts hex vectors to Base64 for comparison. symmetricCrypt takes key, data, IV, AAD, tag size
 * in bits, algorithm, mode, padding and an encrypt flag, in that order.
 */
package cn.com.brivotia.isfj.cryptoutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.com.brivotia.isfj.TestSupport;
import cn.com.brivotia.isfj.enums.BlockCipherModeEnum;
import cn.com.brivotia.isfj.enums.PaddingMethodEnum;
import cn.com.brivotia.isfj.enums.SymmetricAlgorithm;
import cn.com.brivotia.isfj.formatutil.EncodeUtil;
import cn.com.brivotia.util.encoders.Hex;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SymKeyUtilTest {
    @TempDir
    static Path dir;
    /**
     * 18 bytes, not a multiple of any block size, so the modes run with NoPadding below must
     * handle a partial final block.
     */
    static final String DATA = EncodeUtil.base64Encode("USER1@MAIL.EXAMPLE".getBytes());
    /**
     * The same 16 bytes serve as both key and plaintext for the SM4 vector.
     */
    static final String SM4_VECTOR = b64("0123456789abcdeffedcba9876543210");
    /**
     * A 16-byte IV for the AES GCM checks.
     */
    static final String IV16 = EncodeUtil.base64Encode(new byte[16]);

    @BeforeAll
    static void setUp() throws Exception {
        TestSupport.initialize(dir);
    }

    private static String b64(String hex) {
        return EncodeUtil.base64Encode(Hex.decode(hex));
    }

    @Test
    void generatedKeysHaveTheAskedLength() throws Exception {
        // The byte length is the key bits divided by 8: 128 gives 16, 192 gives 24 and 64 gives 8.
        assertEquals(16, EncodeUtil.base64Decode(SymKeyUtil.genSymmetricKey(SymmetricAlgorithm.SM4, 128)).length);
        assertEquals(24, EncodeUtil.base64Decode(SymKeyUtil.genSymmetricKey(SymmetricAlgorithm.DESEDE, 192)).length);
        assertEquals(8, EncodeUtil.base64Decode(SymKeyUtil.genSymmetricKey(SymmetricAlgorithm.DES, 64)).length);
        assertEquals(16, EncodeUtil.base64Decode(SymKeyUtil.genSymmetricKey(SymmetricAlgorithm.RC4, 128)).length);
    }

    @Test
    void everyAlgorithmAndModeRoundTrips() throws Exception {
        SymmetricAlgorithm[] algs = { SymmetricAlgorithm.SM4, SymmetricAlgorithm.AES, SymmetricAlgorithm.DES,
                SymmetricAlgorithm.DESEDE };
        int[] keyBits = { 128, 128, 64, 192 };
        for (int i = 0; i < algs.length; i++) {
            String key = SymKeyUtil.genSymmetricKey(algs[i], keyBits[i]);
            // Block size is inferred from key size. The 128-bit keys here belong to SM4 and AES,
            // with 16-byte blocks, and 64 and 192 bits belong to DES and DESEDE, with 8-byte
            // blocks.
            int block = keyBits[i] == 128 ? 16 : 8;
            String iv = EncodeUtil.base64Encode(new byte[block]);
            for (BlockCipherModeEnum mode : BlockCipherModeEnum.values()) {
                // GCM is run only with 16-byte blocks, so DES and DESEDE skip it.
                if (mode == BlockCipherModeEnum.GCM && block != 16) {
                    continue;
                }
                // ECB and CBC need padding for the 18-byte data, and the other modes run without
                // it.
                PaddingMethodEnum pm = mode == BlockCipherModeEnum.ECB || mode == BlockCipherModeEnum.CBC
                        ? PaddingMethodEnum.PKCS5Padding : PaddingMethodEnum.NoPadding;
                // An empty AAD and a 128-bit tag size are passed to every mode alike.
                String cipher = SymKeyUtil.symmetricCrypt(key, DATA, iv, "", 128, algs[i], mode, pm, true);
                assertNotEquals(DATA, cipher);
                assertEquals(DATA, SymKeyUtil.symmetricCrypt(key, cipher, iv, "", 128, algs[i], mode, pm, false), algs[i] + "/" + mode);
            }
        }
        String rc4Key = SymKeyUtil.genSymmetricKey(SymmetricAlgorithm.RC4, 128);
        // RC4 is a stream cipher, so it gets null IV and AAD, a tag size of 0, ECB and NoPadding.
        String cipher = SymKeyUtil.symmetricCrypt(rc4Key, DATA, null, null, 0, SymmetricAlgorithm.RC4, BlockCipherModeEnum.ECB,
                PaddingMethodEnum.NoPadding, true);
        assertEquals(DATA, SymKeyUtil.symmetricCrypt(rc4Key, cipher, null, null, 0, SymmetricAlgorithm.RC4, BlockCipherModeEnum.ECB,
                PaddingMethodEnum.NoPadding, false));
    }

    @Test
    void sm4GivesTheStandardsTestVector() {
        // Key and plaintext are the same block, and one ECB block with no padding must give the
        // expected ciphertext.
        assertEquals(b64("681edf34d206965e86b3e94f536e4246"), SymKeyUtil.symmetricCrypt(SM4_VECTOR, SM4_VECTOR, null, null, 0,
                SymmetricAlgorithm.SM4, BlockCipherModeEnum.ECB, PaddingMethodEnum.NoPadding, true));
    }

    @Test
    void modesWithAnIvRefuseToRunWithout() {
        // An empty IV counts as missing for CBC, and the call fails with this message.
        RuntimeException e = assertThrows(RuntimeException.class, () -> SymKeyUtil.symmetricCrypt(SM4_VECTOR, DATA, "", null, 0,
                SymmetricAlgorithm.SM4, BlockCipherModeEnum.CBC, PaddingMethodEnum.PKCS5Padding, true));
        assertEquals("CBC mode iv can not be null", e.getMessage());
    }

    @Test
    void gcmChecksTagSizeAndAuthenticatesAad() {
        // The tag sizes 24, 100 and 136 bits are refused, each named in the message; 96 is
        // accepted below.
        for (int tag : new int[] { 24, 100, 136 }) {
            RuntimeException e = assertThrows(RuntimeException.class, () -> SymKeyUtil.symmetricCrypt(SM4_VECTOR, DATA, IV16, null, tag,
                    SymmetricAlgorithm.AES, BlockCipherModeEnum.GCM, PaddingMethodEnum.NoPadding, true));
            assertEquals("Invalid value for MAC size: " + tag, e.getMessage());
        }
        String aad = EncodeUtil.base64Encode("header".getBytes());
        String cipher = SymKeyUtil.symmetricCrypt(SM4_VECTOR, DATA, IV16, aad, 96, SymmetricAlgorithm.AES, BlockCipherModeEnum.GCM,
                PaddingMethodEnum.NoPadding, true);
        // A 96-bit tag adds 12 bytes, so 18 data bytes become 30.
        assertEquals(EncodeUtil.base64Decode(DATA).length + 12, EncodeUtil.base64Decode(cipher).length);
        assertEquals(DATA, SymKeyUtil.symmetricCrypt(SM4_VECTOR, cipher, IV16, aad, 96, SymmetricAlgorithm.AES, BlockCipherModeEnum.GCM,
                PaddingMethodEnum.NoPadding, false));
        // Decrypting with different AAD fails the tag check and throws.
        assertThrows(RuntimeException.class, () -> SymKeyUtil.symmetricCrypt(SM4_VECTOR, cipher, IV16, DATA, 96, SymmetricAlgorithm.AES,
                BlockCipherModeEnum.GCM, PaddingMethodEnum.NoPadding, false));
    }

    @Test
    void cmacGivesKnownValuesInBothForms() {
        byte[] key = Hex.decode("2b7e151628aed2a6abf7158809cf4f3c");
        byte[] message = Hex.decode("6bc1bee22e409f96e93d7e117393172a");
        // The Base64 and byte forms of CMAC must agree, and with AES the result matches a known
        // value.
        String cmac = SymKeyUtil.CMAC(EncodeUtil.base64Encode(key), EncodeUtil.base64Encode(message),
                SymmetricAlgorithm.AES);
        assertEquals(b64("070a16b46b4d4144f79bdd9dd04a287c"), cmac);
        assertEquals(cmac, SymKeyUtil.CMAC(key, message, SymmetricAlgorithm.AES));
        // An SM4 CMAC is one 16-byte block.
        assertEquals(16, EncodeUtil.base64Decode(SymKeyUtil.CMAC(key, message, SymmetricAlgorithm.SM4)).length);
    }

    @Test
    void ansiX919MacChainsZeroPaddedBlocks() {
        // one block: the MAC is that block encrypted
        assertEquals(b64("681edf34d206965e86b3e94f536e4246"), SymKeyUtil.SM4_ANSIX919_MAC(SM4_VECTOR, SM4_VECTOR));
        // 20 bytes need two blocks, and the second is filled with zeros, so a copy zero-padded to
        // 32 bytes gives the same MAC.
        byte[] data = new byte[20];
        Arrays.fill(data, (byte) 7);
        assertEquals(SymKeyUtil.SM4_ANSIX919_MAC(SM4_VECTOR, EncodeUtil.base64Encode(Arrays.copyOf(data, 32))),
                SymKeyUtil.SM4_ANSIX919_MAC(SM4_VECTOR, EncodeUtil.base64Encode(data)));
        // The first 16 bytes alone give a different MAC, so the 4-byte tail counts.
        assertNotEquals(SymKeyUtil.SM4_ANSIX919_MAC(SM4_VECTOR, EncodeUtil.base64Encode(Arrays.copyOf(data, 16))),
                SymKeyUtil.SM4_ANSIX919_MAC(SM4_VECTOR, EncodeUtil.base64Encode(data)));
        // Empty data gives null, not a MAC.
        assertNull(SymKeyUtil.SM4_ANSIX919_MAC(SM4_VECTOR, ""));
    }
}
