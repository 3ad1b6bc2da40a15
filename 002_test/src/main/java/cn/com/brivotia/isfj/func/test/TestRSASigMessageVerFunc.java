/*
 * Runs an interactive console test of RSA message signing and verification through the library's
 * RSAAlgoUtil. At class load, a certificate-issuing key is read from an embedded Java keystore
 * into spri, and it is paired with the issuer certificate in scert. Each test run generates a
 * fresh RSA key pair and a PKCS#10 request, then has RSACertUtil issue a certificate from that
 * request. The run then signs a fixed message once per hash algorithm and verifies every
 * signature, in either the content-carrying (true) or the separate-content (false) mode.
 */
package cn.com.brivotia.isfj.func.test;

import cn.com.brivotia.isfj.Isec;
import cn.com.brivotia.isfj.certutil.RSACertUtil;
import cn.com.brivotia.isfj.cryptoutil.RSAAlgoUtil;
import cn.com.brivotia.isfj.enums.HashAlgorithm;
import cn.com.brivotia.isfj.formatutil.EncodeUtil;
import cn.com.brivotia.isfj.func.util.InUtil;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.List;

public class TestRSASigMessageVerFunc {
	/**
	 * Issuer certificate in base64, passed together with spri to signRSACertFromReq by both tests.
	 */
	private static String scert = "MIIDJDCCAgygAwIBAgIIRqqdlxJIuM0wDQYJKoZIhvcNAQEFBQAwQTELMAkGA1UEBhMCY24xDTALBgNVBAoMBGJqY2ExFDASBgNVBAsMC3Rlc3RhbmRyb2lkMQ0wCwYDVQQDDARteWNhMB4XDTEzMDQxMTA3Mjc0OVoXDTMzMDQwNjA3Mjc0OVowQTELMAkGA1UEBhMCY24xDTALBgNVBAoMBGJqY2ExFDASBgNVBAsMC3Rlc3RhbmRyb2lkMQ0wCwYDVQQDDARteWNhMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApRt2q52wj/3zjhaE+s9TYCRpmhSTpciTCN+kGEnbSb7ZnPNQ8tO3BE1we8xmOFQdBDacvJGu9mnLn8CyLnwOE5x/mbaldJ5CCc3Mf98eEpwXUaOqPIZFJJqQYOiKgOiNEpqpGsz+s4SJP5qsTjXSTgytYBFFjYJaKmvpnQ2Jpic0Gdi4GIKPOZP5lcDiwRWRDCHunzeLBc9PM6BGCygzRhY/l/EWiZV+b9kigH86VJdbcEdsdWcOIm/kDRIYPzai0VW+BhN4V0AWO8jgeb0NVSxO+VhFYNJYmxwzE0xzjqYYuPBxQhtn1b7ocmCK1DQN26sFjEjYY8w6AXjtUCiA6QIDAQABoyAwHjAPBgNVHRMBAf8EBTADAQH/MAsGA1UdDwQEAwIBhjANBgkqhkiG9w0BAQUFAAOCAQEAhnDDlsqo5ZJ7rR0YZx2q6yjOVpb3QNGsEyp0yQAaheieXEHssfBu8qnmw7F4dc5DGUWoX8W/LmGjdQhsvGRRZSeKNbPMrRfpiDtGCQt/ixEIms8rcsGrm/MG2YyCCeqL2V0u5ye9c2OJd4uUVJu/OsHFsAOnSlIL28IEBQgLXGuo+l3d885bwRr6T70ZvVZhy+Y17dd0t8ZS3CUFCLzpCYdQa1c8LVqBCqXoCNRV25lh3XsYfq0DjTIrX9oTlfG9M/MEUBYsN9V+h6NGS7cV8XndCeewm38gKN9o65J4p2vBnUBVFb9SJJEmOiknk2MAvSQBVYquAd5hxi928/mfrw==";	
	/**
	 * Replaced by the static block below. Static initializers run in textual order, so this
	 * declaration must stay above that block; otherwise this assignment would run after loadJKS
	 * and overwrite the loaded key.
	 */
	private static String spri = "";

	
    static {
        // Any failure is rethrown unchecked, so class initialization fails and neither test can
        // run without the issuer key.
        try {
        	loadJKS("11111111") ;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Decodes the embedded keystore bytes, opens them as a JKS store and reads the entry under
     * alias "ca". The same password unlocks both the store and the entry, and the result is kept
     * as base64 text in spri.
     */
    private static void loadJKS(String password) throws Exception {
    	byte[] jks=EncodeUtil.base64Decode("/u3+7QAAAAIAAAABAAAAAQACY2EAAAE99/5HhwAABQEwggT9MA4GCisGAQQBKgIRAQEFAASCBOnkwayGAR8N77HVJJD/uHyyslRFWsWwhtT+hqOJIwClkVqdtmg8NAQFm6St3g3B3Gsll7F/hVJV7S6Zv1/hyk2ib+zSt2g+HR633e66sUf8CQdaq3n5IYLXC3vnYsf1y8aM484r+WBZlEgyRMOPqETfX0Z4Q5komsjiKUZq1dgytTeNI5GMmvxwuHlbyNAXgB2BeOqWAtMuJz8w2A2B88Rtto02PKZwvN00lhSKlpIyo+V5gwZgUwWMaRwASk+znpvhncXL1hRoAr3iQ3/458BIHiG7LAxt+LgJyeJJqqW0l4si2S6i7RRxpxGEhUQytb0kEVk32eSw/oCN3Q95zpHeLDqbWR4xTuaDQgo6boElCsIf5LT6F4QzWb/ChzuxiBniHSoCy4KU3nT8siMH0bBXk9UK3wB1zKq+sgz0j8EZdGirHBdkw3wzIH3bpu/7PHq9hPnqba+jNy27HCnPmxM110RZa13u738j4JGSXyXPAUpWiajUQ9ojxGB4eP9zzz3J40XnXyNo2cdkXZHV2vKnuhv/9bWIN2aLHy2nKcPzczspKhhxNsC75ga8KrVlaKHJUPYFqFfQfl9b+Zdnaa5IpB3AYK2ngiANFLWb4xBxuTJbHdYw+QEPmZyazDxPrtspPhRtyNKZ4nHK7w53yWtwwXzSkVz/4UJ+jC8uhhudcIgLmAKkKStvfoA4elq18sjtTJlE/XO3VgIthI1/lVIoeuAr6RLliV53jo8i5nS0ioSRKrTw6w7C5SaFxr2HtZFDsacQhRbCtt3gpw+sFxqUtSB+8dze42OPXexkoALaozNCYFofsA4DdoO07mVrV17RTdN0hFoVnCPwXGr25O4M3NAegfDHBiTX3VVn0PO4Zu3NJOGeweqmIIXpL3IfWtc5EeEXICc+tYUfgpAJ/yUXPKQQV9bzuyXkAwXuPzZ5GHNL6oq9VH7VFwRfDtSfhq7qkCf5WVLwuOIeSP3P9SoWd43+LWF9/pXJ1zXxg4LhcNhN/rwM8h1NnOkhpOKVIM6svDrTKpkm6H6JP8YzJOXvlSBqX1bn037DlJ8M7lmKRI1xZ4cTvGFP7xCPaSKHSReo4a0FcHSMiFl7r7H1qLyz+1blg0ty7s0B6cgX3PinvZ19bPxKjFXCvzsf3JaxH+OAAG/aJaQUepPdZbVMS75EUON/GOjAtk/1c3/+m0QjRskHMGLye8f2t7npWz80L8DcDh6Fp9flNyHbh5PsIDcGsxwwmzIdkuAFmHVS5YdwYrO83mF2o+9EkmOWWvFMOB77jPTxyzAa+Z2Q5gOlnQeOmzLXQdelD3/ifkqCe9Lw9WTgFwt1PHmy/mkWNxMSF5g15MhZi/eLMr2aVcrbfTf63uNGrzKBjsHaFrviY4FPnx/iJBlpmiCbYZ8OB1VlO1VW4+TVB2vTTzmHri7AlnacCkX/JBynYKlcV/fhx4Wp2Ul0F+GhC2Xe2YjU+QzsYcPu/9D9O5ANiiTnTn5zNglu8P1IfgeApTAN2+cEQnt3X97Jja5wGGyQSnb/o1E3mq2bE8McYdb9bgg5aYXmBXPie8DTHufuwI7EKPiJLx44b1PLBfhGRhvgm9d/LbDJuV6WAS5PF+8wCmt1cHJsAzJzfXVTXw2ta21VvZwqDOv/HzJN6XAE2HeFY30FsnfPHalMLkSSWI08wjEAAAABAAVYLjUwOQAAAygwggMkMIICDKADAgECAghGqp2XEki4zTANBgkqhkiG9w0BAQUFADBBMQswCQYDVQQGEwJjbjENMAsGA1UECgwEYmpjYTEUMBIGA1UECwwLdGVzdGFuZHJvaWQxDTALBgNVBAMMBG15Y2EwHhcNMTMwNDExMDcyNzQ5WhcNMzMwNDA2MDcyNzQ5WjBBMQswCQYDVQQGEwJjbjENMAsGA1UECgwEYmpjYTEUMBIGA1UECwwLdGVzdGFuZHJvaWQxDTALBgNVBAMMBG15Y2EwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQClG3arnbCP/fOOFoT6z1NgJGmaFJOlyJMI36QYSdtJvtmc81Dy07cETXB7zGY4VB0ENpy8ka72acufwLIufA4TnH+ZtqV0nkIJzcx/3x4SnBdRo6o8hkUkmpBg6IqA6I0SmqkazP6zhIk/mqxONdJODK1gEUWNgloqa+mdDYmmJzQZ2LgYgo85k/mVwOLBFZEMIe6fN4sFz08zoEYLKDNGFj+X8RaJlX5v2SKAfzpUl1twR2x1Zw4ib+QNEhg/NqLRVb4GE3hXQBY7yOB5vQ1VLE75WEVg0libHDMTTHOOphi48HFCG2fVvuhyYIrUNA3bqwWMSNhjzDoBeO1QKIDpAgMBAAGjIDAeMA8GA1UdEwEB/wQFMAMBAf8wCwYDVR0PBAQDAgGGMA0GCSqGSIb3DQEBBQUAA4IBAQCGcMOWyqjlknutHRhnHarrKM5WlvdA0awTKnTJABqF6J5cQeyx8G7yqebDsXh1zkMZRahfxb8uYaN1CGy8ZFFlJ4o1s8ytF+mIO0YJC3+LEQiazytywaub8wbZjIIJ6ovZXS7nJ71zY4l3i5RUm786wcWwA6dKUgvbwgQFCAtca6j6Xd3zzlvBGvpPvRm9VmHL5jXt13S3xlLcJQUIvOkJh1BrVzwtWoEKpegI1FXbmWHdexh+rQONMitf2hOV8b0z8wRQFiw31X6Ho0ZLtxXxed0J57CbfyAo32jrknina8GdQFUVv1IkkSY6KSeTYwC9JAFViq4B3mHGL3bz+Z+vXyOYgtMnwmvzqdMRWnEeLa/Bgaw=");
    	KeyStore ks=KeyStore.getInstance("jks");
        ks.load(new ByteArrayInputStream(jks),password.toCharArray()) ;
        // KeyStore.getKey returns null when the alias is absent, which would make the next line
        // throw; the cast fails if the entry holds a non-private key.
        PrivateKey caKey=(PrivateKey) ks.getKey("ca", password.toCharArray());
        spri=EncodeUtil.base64Encode(caKey.getEncoded());
    }

	public static void main(String[] args) {

		// The first command-line argument is required; with no arguments this index throws before
		// the menu appears.
		Isec.initialize(args[0]);

		while (true) {
			int choice = -1;
			System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
	        System.out.println("++++++++++++++++++++++++ ISFJ API RSA Sign Message Func Test ++++++++++++++++++++");
	        System.out.println("                                                                                 ");
	        System.out.println(" 1 RSA Attach Sign And Verify Test         \t\t\t\t\t\t\t\t\t "+
	                           "\t ");
	        System.out.println(" 2 RSA Detach Sign And Verify Test          \t\t\t\t\t\t\t\t\t "+
	                           "");
        	System.out.println("                                                                                 ");
        	System.out.println(" 0 Return to Prev Menu                                                           ");
			System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
	        // Only 0 leaves the loop; any other number that is not 1 or 2 falls to default and
	        // redraws the menu.
	        choice = InUtil.getSelect();
			switch (choice) {
			case 0:
				return;
			case 1:
				testAttachedSign();
				break;
			case 2:
				testDetachedSign();
				break;
			default:
				continue;
	        }
	  }
  }
    
    /**
     * Tests the mode selected by false: the signed value leaves the content out, so verification
     * needs the original content supplied again. Flow: key pair, then request, then issued
     * certificate, then one sign/verify pair per algorithm.
     */
    public static void testDetachedSign(){
    	// kp[0] is the element later handed to rsaSignMessage; the whole pair is used to build the
    	// PKCS#10 request.
    	String[] kp=TestGenRSAKeyFunc.testGenRSAKey();
    	String rsap10=TestRSAP10Func.testGenP10(kp);
    	String rsacert=null;
		try {
			// Issued with the fixed issuer pair and SHA256 whatever the loop algorithm is. If this
			// throws, the trace is printed, rsacert stays null and the test still continues with
			// it.
			rsacert = RSACertUtil.signRSACertFromReq(scert,spri,rsap10,"RSA-SIGN",60,HashAlgorithm.SHA256);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("cert = " + rsacert);
		
		// getBytes uses the platform charset, but the round trip does not depend on it because
		// signing and verification both encode this same array.
		byte[] dataInput = "USER1@MAIL.EXAMPLE".getBytes();
		
		System.out.println("plaintext = " +  EncodeUtil.base64Encode(dataInput));
		
		// Five algorithms, tried in this order; each loop pass re-signs the same content with the
		// next one.
		List<HashAlgorithm> alg = new ArrayList<HashAlgorithm>();
		alg.add(HashAlgorithm.SHA1);
		alg.add(HashAlgorithm.SHA224);
		alg.add(HashAlgorithm.SHA256);
		alg.add(HashAlgorithm.SHA384);
		alg.add(HashAlgorithm.SHA512);
		String p7DetachedSign = null;
		
		try {
			// The try encloses the whole loop, so an exception on one algorithm skips all
			// algorithms after it.
			for(int i = 0; i < alg.size() ; i ++){
				
				System.out.println("Sign Algorithm [ " + alg.get(i) + "withRSA ]");
				// The content is passed as base64 text, not raw bytes; false selects the mode
				// whose output is later verified against separately supplied content.
				p7DetachedSign = RSAAlgoUtil.rsaSignMessage(
						kp[0], 
						EncodeUtil.base64Encode(dataInput), 
						rsacert, 
						alg.get(i), 
						false);	
				
				// A null result is only reported; it is still printed and passed on to
				// verification.
				if(p7DetachedSign ==null){
					System.err.println("RSA Detached Sign ERROR! Return value is NULL!");
				}
				
				System.out.println("RSA Detached Sign Value : " + p7DetachedSign);
				
		
				// Because the signature from false mode carries no content, the identical base64
				// text used for signing must be passed here with the same flag.
				boolean flag=RSAAlgoUtil.rsaVerifyMessage(p7DetachedSign,EncodeUtil.base64Encode(dataInput),false);
				
				System.out.println("RSA Detached Verify Result: "+flag);

				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
    }
    
    
    
    /**
     * Same flow as testDetachedSign, except the flag is true and verification receives null as
     * content. That works only because a true-mode signature carries the signed content itself.
     */
    public static void testAttachedSign(){
    	String[] kp=TestGenRSAKeyFunc.testGenRSAKey();
    	String rsap10=TestRSAP10Func.testGenP10(kp);
    	String rsacert=null;
		try {
			rsacert = RSACertUtil.signRSACertFromReq(scert,spri,rsap10,"RSA-SIGN",60,HashAlgorithm.SHA256);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("cert = " + rsacert);
		
		byte[] dataInput = "USER1@MAIL.EXAMPLE".getBytes();
		
		System.out.println("plaintext = " +  EncodeUtil.base64Encode(dataInput));
		
		List<HashAlgorithm> alg = new ArrayList<HashAlgorithm>();
		alg.add(HashAlgorithm.SHA1);
		alg.add(HashAlgorithm.SHA224);
		alg.add(HashAlgorithm.SHA256);
		alg.add(HashAlgorithm.SHA384);
		alg.add(HashAlgorithm.SHA512);
		String p7AttachedSign = null;
		
		try {
			for(int i = 0; i < alg.size() ; i ++){
				
				System.out.println("Sign Algorithm [ " + alg.get(i) + "withRSA ]");
				// true makes the result embed the base64 content, which is why the verify call
				// below can omit it.
				p7AttachedSign = RSAAlgoUtil.rsaSignMessage(
						kp[0], 
						EncodeUtil.base64Encode(dataInput), 
						rsacert, 
						alg.get(i), 
						true);	
				
				if(p7AttachedSign ==null){
					System.err.println("RSA Detached Sign ERROR! Return value is NULL!");
				}
				
				System.out.println("RSA Detached Sign Value : " + p7AttachedSign);
				
				
				// No content argument: verification relies entirely on the content embedded in
				// p7AttachedSign.
				boolean flag=RSAAlgoUtil.rsaVerifyMessage(p7AttachedSign,null,true);
				
				System.out.println("RSA Detached Verify Result: "+flag);

				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
    }
    
    
    
    
    
}
