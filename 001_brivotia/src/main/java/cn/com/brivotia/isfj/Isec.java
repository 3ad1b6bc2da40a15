/*
 * Loads Config either from a file or from Android-supplied arguments, then registers the provider
 * it built with the JCA. Any failure is rethrown as an unchecked RuntimeException that keeps the
 * original message and cause.
 */
package cn.com.brivotia.isfj;

import java.security.Security;

public class Isec {
	public static void initialize(String path)
	{
		try{
			Config.loadConfig(path);
		
			Security.addProvider(Config.getProvider());
		}
		catch(Exception ex)
		{
			throw new RuntimeException(ex.getMessage(),ex);
		}
		
	}
	
	public static void android_initialize(String providerName, String packageName, String provider, String signCert, String encCert, String superCertificate)
	{
		try{
			Config.android_loadConfig(providerName, packageName, provider, signCert, encCert, superCertificate);
		
			Security.addProvider(Config.getProvider());
		}
		catch(Exception ex)
		{
			throw new RuntimeException(ex.getMessage(),ex);
		}
	}
}
