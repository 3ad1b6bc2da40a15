/*
 * Derives klen bytes from a seed by hashing the seed followed by a 4-byte big-endian counter with
 * SM3 for counter values 1, 2, and so on, concatenating the 32-byte blocks and cutting the result
 * to klen.
 */
package cn.com.brivotia.isfj.cryptoutil;

import cn.com.brivotia.crypto.digests.SM3Digest;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * The KDF utility class. This class support only KDF with SM3
 */
public class KDFUtil {

	public static byte[] KDF(byte[] seed,int klen) {
		int blockSize = 32;
		// Rounds up to whole blocks: klen 48 gives len 64, so two hashes with counters 1 and 2 run
		// and the last 16 bytes are dropped; klen 0 returns an empty array.
		int len = (klen%blockSize==0?klen:(klen/blockSize+1)*blockSize);
		byte[] out = new byte[len];
		int ct = 1;
		byte[] hash = null;
		int outOffset = 0;
		for( int i = 0; i < len/blockSize; i++ ) {
			byte[] bsct = int2bytes(ct);
			byte[] buf = new byte[seed.length+bsct.length];
			System.arraycopy(seed,0,buf,0,seed.length);
			System.arraycopy(bsct,0,buf,seed.length,bsct.length);
			hash = sm3hash(buf);
			System.arraycopy(hash,0,out,outOffset,hash.length);
			outOffset+=hash.length;
			ct++;
		}
		return Arrays.copyOf(out, klen);
	}

	private static byte[] sm3hash(byte[] d) {
		SM3Digest sm3 = new SM3Digest();
		sm3.update(d, 0, d.length);
		byte[] r = new byte[32];
		sm3.doFinal(r, 0);
		return r;
	}

	private static byte[] int2bytes(int ct) {
		byte[] bytes = new byte[4];
		for (int j = 0; j < 4; j++) {
			// Writes ct big-endian, so ct 1 becomes 00 00 00 01.
			bytes[3 - j] = (byte) (0xff & (ct >> (j * 8)));
		}
		return bytes;
	}

	public static void main(String[] args) {
		byte[] sr = new byte[16];
		byte[] cr = new byte[16];
		byte[] prem = new byte[16];
		SecureRandom r = new SecureRandom();
		r.nextBytes(sr);
		r.nextBytes(cr);
		r.nextBytes(prem);
		byte[] seed = new byte[48];
		System.arraycopy(cr,0,seed,0,16);
		System.arraycopy(sr,0,seed,16,16);
		System.arraycopy(prem,0,seed,32,16);
		KDF(seed,48);
	}

}
