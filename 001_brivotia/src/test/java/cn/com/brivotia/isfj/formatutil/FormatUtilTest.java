/*
 * Tests the format helpers with fixed inputs: Base64 text round trips, BigInteger to byte
 * conversions, file overwrite and read, error code descriptions, and the PKCS#1 encryption padding
 * block.
 */
package cn.com.brivotia.isfj.formatutil;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.com.brivotia.isfj.keyagreement.ErrorCode;

import java.math.BigInteger;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FormatUtilTest {
    @TempDir
    Path dir;

    @Test
    void base64RoundTripsAndRefusesBadText() {
        // Three bytes fill exactly one four-character Base64 group, so the expected text carries
        // no '=' padding.
        byte[] data = { 0, (byte) 0xFF, 0x10 };
        assertEquals("AP8Q", EncodeUtil.base64Encode(data));
        assertArrayEquals(data, EncodeUtil.base64Decode("AP8Q"));
        assertThrows(IllegalArgumentException.class, () -> EncodeUtil.base64Decode("not base64!"));
    }

    @Test
    void bigIntegerConversionsAreMinimalOrSized() {
        BigInteger b255 = BigInteger.valueOf(255);
        // 255 comes out as the single byte 0xFF, so the leading sign byte that
        // BigInteger.toByteArray would add is dropped; the sized form left-pads with zeros up to
        // the requested length.
        assertArrayEquals(new byte[] { (byte) 0xFF }, EncodeUtil.bigInteger2ByteArray(b255));
        assertArrayEquals(new byte[] { (byte) 0xFF }, EncodeUtil.bigInteger2ByteArray(b255, 1));
        assertArrayEquals(new byte[] { 0, 0, (byte) 0xFF }, EncodeUtil.bigInteger2ByteArray(b255, 3));
        assertArrayEquals(new byte[0], EncodeUtil.bigInteger2ByteArray(null));
        assertEquals(b255, EncodeUtil.byteArray2BigInteger(new byte[] { (byte) 0xFF }));
        // Null is tolerated both ways: null becomes an empty array, or zero. A lone 0xFF reads
        // back as 255, so bytes are taken as unsigned.
        assertEquals(BigInteger.ZERO, EncodeUtil.byteArray2BigInteger(null));
    }

    @Test
    void fileWriteOverwritesAndReadFailsOnAMissingFile() throws Exception {
        String file = dir.resolve("data.bin").toString();
        FileUtil.write2File(new byte[] { 1, 2, 3 }, file);
        // The second, shorter write replaces the file rather than appending, so only { 4 }
        // remains.
        FileUtil.write2File(new byte[] { 4 }, file);
        assertArrayEquals(new byte[] { 4 }, FileUtil.readFromFile(file));
        assertThrows(Exception.class, () -> FileUtil.readFromFile(dir.resolve("none").toString()));
    }

    @Test
    void errorCodesHaveDescriptions() {
        assertEquals("成功", ErrorCode.getErrorDesc(ErrorCode.ISEC_FUNC_SUCCESS));
        assertEquals("验签失败", ErrorCode.getErrorDesc("A00012"));
        assertEquals("校验cmac失败", ErrorCode.getErrorDesc("A00020"));
    }

    @Test
    void pkcs1PaddingBuildsAnEncryptionBlock() {
        // For a 5-byte message in a 128-byte block the layout is 00 02, 120 nonzero padding bytes
        // at indexes 2 to 121, a 00 separator at 122, then the data at 123 to 127.
        byte[] block = PKCS1Padding.EncPadding("hello".getBytes(), 128);
        assertEquals(128, block.length);
        assertEquals(0, block[0]);
        assertEquals(2, block[1]);
        for (int i = 2; i < 128 - 6; i++) {
            assertEquals(true, block[i] != 0, "padding byte " + i);
        }
        assertEquals(0, block[128 - 6]);
        assertArrayEquals("hello".getBytes(), java.util.Arrays.copyOfRange(block, 128 - 5, 128));
        // 118 bytes would leave 128 - 3 - 118 = 7 padding bytes, below the eight that PKCS#1 v1.5
        // requires, so the call is rejected.
        assertThrows(IllegalArgumentException.class, () -> PKCS1Padding.EncPadding(new byte[118], 128));
    }
}
