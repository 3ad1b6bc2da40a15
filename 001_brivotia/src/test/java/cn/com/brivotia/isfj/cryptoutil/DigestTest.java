/*
 * Checks HashUtil, HMACUtil and KDFUtil against fixed expected values and against each other.
 * Inputs and outputs pass as Base64 strings, and a helper turns results into hex so they can be
 * compared with known digests.
 */
package cn.com.brivotia.isfj.cryptoutil;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.com.brivotia.isfj.TestSupport;
import cn.com.brivotia.isfj.enums.HMACAlgorithm;
import cn.com.brivotia.isfj.enums.HashAlgorithm;
import cn.com.brivotia.isfj.formatutil.EncodeUtil;
import cn.com.brivotia.util.encoders.Hex;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DigestTest {
    @TempDir
    static Path dir;
    /**
     * Base64 of the three bytes of abc, the input of the expected digests below.
     */
    static final String ABC = EncodeUtil.base64Encode("abc".getBytes());

    @BeforeAll
    static void setUp() throws Exception {
        TestSupport.initialize(dir);
    }

    private static String hex(String base64) {
        return Hex.toHexString(EncodeUtil.base64Decode(base64));
    }

    @Test
    void hashGivesKnownDigests() {
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
                hex(HashUtil.hash(HashAlgorithm.SM3, ABC)));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                hex(HashUtil.hash(HashAlgorithm.SHA256, ABC)));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(HashUtil.hash(HashAlgorithm.SHA1, ABC)));
    }

    @Test
    void hmacGivesKnownValuesInBothForms() throws Exception {
        byte[] key = new byte[20];
        Arrays.fill(key, (byte) 0x0b);
        byte[] data = "Hi There".getBytes();
        // HMACCalc has a Base64 string form and a raw byte form, and both must give the same
        // Base64 result.
        String hmac = HMACUtil.HMACCalc(HMACAlgorithm.HmacSHA256, EncodeUtil.base64Encode(data),
                EncodeUtil.base64Encode(key));
        assertEquals("b0344c61d8db38535ca8afceaf0bf12b881dc200c9833da726e9376c2e32cff7", hex(hmac));
        assertEquals(hmac, HMACUtil.HMACCalc(HMACAlgorithm.HmacSHA256, data, key));

        String sm3 = HMACUtil.HMACCalc(HMACAlgorithm.HmacSM3, data, key);
        // An HmacSM3 result is 32 bytes, the size of an SM3 digest.
        assertEquals(32, EncodeUtil.base64Decode(sm3).length);
        assertEquals(sm3, HMACUtil.HMACCalc(HMACAlgorithm.HmacSM3, EncodeUtil.base64Encode(data),
                EncodeUtil.base64Encode(key)));
    }

    @Test
    void kdfChainsSm3OverSeedAndCounterToTheLengthAsked() {
        byte[] seed = "seed".getBytes();
        // 48 bytes need two 32-byte SM3 blocks, and the second block is cut to 16 bytes.
        byte[] out = KDFUtil.KDF(seed, 48);
        byte[] chain = new byte[64];
        for (int ct = 1; ct <= 2; ct++) {
            // Each block hashes the seed followed by a 4-byte big-endian counter that starts at 1.
            // Counters 1 and 2 fit in the last byte, so the three bytes before it stay zero.
            byte[] block = Arrays.copyOf(seed, seed.length + 4);
            block[block.length - 1] = (byte) ct;
            byte[] hash = EncodeUtil.base64Decode(HashUtil.hash(HashAlgorithm.SM3, EncodeUtil.base64Encode(block)));
            System.arraycopy(hash, 0, chain, (ct - 1) * 32, 32);
        }
        assertArrayEquals(Arrays.copyOf(chain, 48), out);
    }
}
