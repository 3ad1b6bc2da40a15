package cn.com.brivotia.isfj.formatutil;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 封装文件读写处理
 *
 */

public class FileUtil {

	/**
	 * 将数据写入文件
	 * 
	 * @param data 待写入的byte数组
	 * @param fname 文件路径
	 * @throws Exception 保存过程失败
	 */
	
	public static void write2File(byte[] data, String fname) throws Exception {		
		
		FileOutputStream fos = null;
		try {
			// An existing file at fname is overwritten, not appended to.
			fos = new FileOutputStream(fname);
			fos.write(data);
			fos.close();
		} catch (Exception e) {
			// The stream is closed on failure before rethrowing, and the original exception
			// becomes the cause.
			if (fos != null)
				fos.close();
			throw new Exception(e);
		}
	}

	/**
	 * 读取文件信息
	 * 
	 * @param path 文件路径
	 * @return byte数据
	 * @throws Exception 读取过程失败
	 */

	public static byte[] readFromFile(String path) throws Exception {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			// The buffer size comes from available(), and a single read is used to fill it.
			int len = fis.available();
			byte[] d = new byte[len];
			fis.read(d);
			fis.close();
			return d;
		} catch (Exception e) {
			if (fis != null)
				fis.close();
			throw new Exception(e);
		}
	}
}
