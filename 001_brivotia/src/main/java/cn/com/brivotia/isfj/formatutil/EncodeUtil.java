package cn.com.brivotia.isfj.formatutil;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * 提供base64编码解码以及大数转字节数组
 *
 */
public class EncodeUtil {

	/**
	 * base64 编码
	 *
	 * @param d 待编码byte数组
	 * @return base64编码后的字符串
	 */
	public static String base64Encode(byte[] d) {
		return new String(Base64Coder.encode(d));
	}

	/**
	 * base64解码
	 *
	 * @param s 待解码string变量
	 * @return base64解码后的字节数组
	 */
	public static byte[] base64Decode(String s) {
		return Base64Coder.decode(s);
	}

	/**
	 * 大数转字节数组,转换结果为最小长度
	 * @param b 大数对象,可为空,返回0长度字节数组
	 * @return 转换结果
	 */
	public static byte[] bigInteger2ByteArray(BigInteger b) {
		if (b == null)
			return new byte[0];
		// toByteArray is signed two's complement; the leading zero sign byte that a positive value
		// with the top bit set gains is dropped. For example, 255 gives {0xFF}.
		byte[] array = b.toByteArray();
		if (array.length > 1 && array[0] == 0)
			array = Arrays.copyOfRange(array, 1, array.length);

		return array;
	}

	/**
	 * The result is always exactly size bytes for non-null input. Longer values keep the low-order
	 * bytes, e.g. 255 with size 1 gives {0xFF}. Shorter values are left-padded with zeros.
	 */
	public static byte[] bigInteger2ByteArray(BigInteger b, int size){
		if (b == null)
			return new byte[0];

		byte[] array = b.toByteArray();
		byte[] retarray = new byte[size];
		if(array.length > size){
			System.arraycopy(array, array.length - size, retarray, 0, size);
			return retarray;
		} else if(array.length < size){
			System.arraycopy(array, 0, retarray, size - array.length, array.length);
			return retarray;
		} else {
			return array;
		}
	}

	/**
	 * 字节数组转大数对象
	 * @param array 输入字节数组,可以为null或长度为0,下一步会进行处理 
	 * @return 转换结果，如果输入数组为null或长度为0,返回值为BigInteger.ZERO
	 */
	public static BigInteger byteArray2BigInteger(byte[] array){
		if( (array==null) || (array.length==0))
			return BigInteger.ZERO;
		// A signum of 1 reads the bytes as an unsigned big-endian number, so {0xFF} gives 255, not
		// -1.
		return new BigInteger(1, array);
	}

}
