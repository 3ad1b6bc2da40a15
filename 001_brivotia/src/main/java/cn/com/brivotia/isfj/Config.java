/*
 * Holds process-wide crypto settings in static fields. loadConfig fills them from a properties
 * file and android_loadConfig fills them from arguments. Both loaders finish by reflectively
 * instantiating the JCE Provider class named by those settings. Isec calls one loader and then
 * registers that provider, after which the certificate utilities read the provider name from here
 * for every signer, CertificateFactory and Signature lookup. Because everything is static, a later
 * load overwrites the earlier one for every caller.
 */
package cn.com.brivotia.isfj;

import cn.com.brivotia.isfj.formatutil.FileUtil;

import java.io.ByteArrayInputStream;
import java.security.Provider;
import java.util.Properties;

public class Config {
	/**
	 * Name that callers pass to JCA lookups; it defaults to INFOSEC when loaded from file.
	 */
	private static String providerName;
	/**
	 * Package prefix that getProviderClass puts before the configured class name.
	 */
	private static String providerLocation;
	private static Provider provider;
	
	private static String rootCertPath;
	private static String encCertPath;
	private static String decPrivateKeyPath;
	private static String signCertPath;
	private static String signPrivateKeyPath;
	private static String superCertificate;
	private static String isReturnCert;
	private static String whiteBoxLibraryPath;
	private static String signCertString;
	private static String encCertString;
	
	public static void loadConfig(String path) throws Exception{
		Properties cfg = new Properties() ;
		byte[] data = FileUtil.readFromFile(path);
		cfg.load(new ByteArrayInputStream(data));
	
		providerName = cfg.getProperty("ProviderName", "INFOSEC");
		providerLocation = cfg.getProperty("PackageName", "cn.com.brivotia.jce.provider");
		String className = cfg.getProperty("Provider", "INFOSECProvider");
		
		rootCertPath = cfg.getProperty("RootCertPath", "");
		encCertPath = cfg.getProperty("EncCertPath", "");
		decPrivateKeyPath = cfg.getProperty("DecPrivateKeyPath", "");
		signCertPath = cfg.getProperty("SignCertPath", "");
		signPrivateKeyPath = cfg.getProperty("SignPrivateKeyPath", "");
		
		isReturnCert = cfg.getProperty("IsReturnCert", "1");
		whiteBoxLibraryPath = cfg.getProperty("WhiteBoxLibraryPath", "wbsm4");
		
		// Must run after providerLocation is set, because getProviderClass prefixes the class name
		// with it. With all defaults this loads cn.com.brivotia.jce.provider.INFOSECProvider.
		provider = (Provider)getProviderClass(className).newInstance();
	}
	
	/**
	 * Only the fields it names are assigned. decPrivateKeyPath, signPrivateKeyPath and
	 * isReturnCert keep whatever an earlier load stored, or null if none ran.
	 */
	public static void android_loadConfig(String a_providerName, String a_packageName, String a_provider,String signCert,String encCert, String a_superCertificate ) throws Exception{
		providerName = a_providerName;
		providerLocation = a_packageName;
		
		//证书路径默认为空
		rootCertPath = "";
		encCertPath = "";
		signCertPath = "";
		
		signCertString = signCert;
		encCertString = encCert;
		
		superCertificate  = a_superCertificate;
		
		whiteBoxLibraryPath = "wbsm4";
		
		// a_provider is resolved relative to a_packageName, so providerLocation must be assigned
		// first. The class needs an accessible no-argument constructor for newInstance.
		provider = (Provider)getProviderClass(a_provider).newInstance();
	}
	
	/**
	 * Strips whitespace and hyphens, upper-cases the first letter, then loads the class from
	 * providerLocation; for example "infosec-provider" becomes "Infosecprovider". A name that is
	 * empty after stripping makes charAt(0) throw StringIndexOutOfBoundsException.
	 */
	private static Class<?> getProviderClass(String nameOfClass) throws ClassNotFoundException {
		String className = nameOfClass.replaceAll("\\s", "").replaceAll("-", "");
		final String classNameFinal = Character.toUpperCase(className.charAt(0)) + className.substring(1);
		return Class.forName(providerLocation + "." + classNameFinal);
	}

	public static String getProviderName() {
		return providerName;
	}

	public static void setProviderName(String providerName) {
		Config.providerName = providerName;
	}

	public static String getProviderLocation() {
		return providerLocation;
	}

	public static void setProviderLocation(String providerLocation) {
		Config.providerLocation = providerLocation;
	}

	public static Provider getProvider() {
		return provider;
	}

	/**
	 * Setting a provider here does not register it; only Isec calls Security.addProvider.
	 */
	public static void setProvider(Provider provider) {
		Config.provider = provider;
	}

	public static String getRootCertPath() {
		return rootCertPath;
	}

	public static void setRootCertPath(String rootCertPath) {
		Config.rootCertPath = rootCertPath;
	}

	public static String getEncCertPath() {
		return encCertPath;
	}

	public static void setEncCertPath(String encCertPath) {
		Config.encCertPath = encCertPath;
	}


	public static String getSignCertPath() {
		return signCertPath;
	}

	public static void setSignCertPath(String signCertPath) {
		Config.signCertPath = signCertPath;
	}

	public static String getSignPrivateKeyPath() {
		return signPrivateKeyPath;
	}

	public static void setSignPrivateKeyPath(String signPrivateKeyPath) {
		Config.signPrivateKeyPath = signPrivateKeyPath;
	}

	public static String getDecPrivateKeyPath() {
		return decPrivateKeyPath;
	}

	public static void setDecPrivateKeyPath(String decPrivateKeyPath) {
		Config.decPrivateKeyPath = decPrivateKeyPath;
	}

	public static String getSuperCertificate() {
		return superCertificate;
	}

	public static void setSuperCertificate(String superCertificate) {
		Config.superCertificate = superCertificate;
	}

	public static String getIsReturnCert() {
		return isReturnCert;
	}

	public static void setIsReturnCert(String isReturnCert) {
		Config.isReturnCert = isReturnCert;
	}

	public static String getWhiteBoxLibraryPath() {
		return whiteBoxLibraryPath;
	}

	public static void setWhiteBoxLibraryPath(String whiteBoxLibraryPath) {
		Config.whiteBoxLibraryPath = whiteBoxLibraryPath;
	}

	public static String getSignCertString() {
		return signCertString;
	}

	public static void setSignCertString(String signCertString) {
		Config.signCertString = signCertString;
	}

	public static String getEncCertString() {
		return encCertString;
	}

	public static void setEncCertString(String encCertString) {
		Config.encCertString = encCertString;
	}
	
	
}
