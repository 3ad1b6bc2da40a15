/*
 * Runs an interactive console test of SM2 enveloped-message round trips. A fixed issuer
 * certificate and key sign a certificate for a freshly generated SM2 key pair. The message is
 * enveloped to that certificate, opened again with the pair's kp[0], and the recovered bytes are
 * compared with the original. Exceptions are not caught, so any failure propagates out of main and
 * ends the menu loop.
 */
package cn.com.brivotia.isfj.func.test;

import cn.com.brivotia.asn1.x500.X500NameBuilder;
import cn.com.brivotia.asn1.x500.style.INFOSECStyle;
import cn.com.brivotia.isfj.Isec;
import cn.com.brivotia.isfj.certutil.SM2CertUtil;
import cn.com.brivotia.isfj.certutil.SM2P10Util;
import cn.com.brivotia.isfj.cryptoutil.SM2AlgoUtil;
import cn.com.brivotia.isfj.formatutil.EncodeUtil;
import cn.com.brivotia.isfj.func.util.InUtil;

import java.util.Arrays;

public class TestSM2EnvelopFunc {
	
	/**
	 * Issuer certificate in base64, used with spri to sign each newly requested certificate.
	 */
	private static String scert = "MIIBUjCB+KADAgECAgYBABAQAQIwDAYIKoEcz1UBg3UFADAvMREwDwYDVQQDDAhiamNhdGVzdDENMAsGA1UECgwEYmpjYTELMAkGA1UEBhMCY24wHhcNMTQwODIwMDc0NjU0WhcNMTQwODMwMDc0NjU0WjAvMREwDwYDVQQDDAhiamNhdGVzdDENMAsGA1UECgwEYmpjYTELMAkGA1UEBhMCY24wWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAASe2IRQoy0eJrJF2gEnc8lteB3K0D7u6/D38yRsh8f9TMDmBEjbWuD/yn5daEheJJVznAD+YkQbDf2CmYOaPCchMAwGCCqBHM9VAYN1BQADRwAwRAIgQ3dHdLWJKieqD4HxRhD0Jk5z0fLyFfoSk0LeowjvUZUCIHRBorcsnh2wPaLYy46yAvNK4Xghj4B/P/t+A1ZvYF4Q";
	/**
	 * Issuer key text that signSM2CertFromReq receives together with scert.
	 */
	private static String spri = "AIVU9bhnkCHTQ5w52qWUzkSLUn40Qr8hQX6wxeDdIx+k";
	
	public static void main(String[] args) throws Exception {
		
		Isec.initialize(args[0]);

		while (true) {
			
			int choice = -1;
	
			System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			System.out.println("++++++++++++++++++++++++ ISFJ API SM2 Envelope Func Test +++++++++++++++++++++++++");
			System.out.println("                                                                                 ");
			System.out.println(" 1 SM2 Envelope Data And Open Enveloped Data Test          \t\t\t\t\t\t\t\t ");
			System.out.println("                                                                                 ");
			System.out.println(" 0 Return to Prev Menu                                                           ");
			System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			choice = InUtil.getSelect();

			switch (choice) {
			case 0:
				return;
			case 1:
				testSM2EnvelopData();
				break;
			default:
				continue;
			}
		}
	}
	
    /**
     * Subject name for the certificate request, with RDNs added in this order: C, CN, O.
     * build().toString() turns it into the string that the request generator takes.
     */
    private static X500NameBuilder createStdBuilder() {
        X500NameBuilder builder = new X500NameBuilder(INFOSECStyle.INSTANCE);
        builder.addRDN(INFOSECStyle.C, "CN");
        builder.addRDN(INFOSECStyle.CN, "test"); 
        builder.addRDN(INFOSECStyle.O, "INFOSEC Technologies");

        return builder;
    }	

	/**
	 * The envelope is produced only from the issued certificate, and the only secret used to open
	 * it is kp[0] from the same generated pair. The test therefore checks that the certificate
	 * binds to that key.
	 */
	public static void testSM2EnvelopData() throws Exception{
		String[] kp=TestGenSM2KeyFunc.testGenSM2Key();
		String sm2p10=SM2P10Util.genSM2PKCS10CertificationRequest(kp,createStdBuilder().build().toString());
    	
    	// "SM2-ENC" and 60 are passed through unchanged; the resulting certificate is the
    	// recipient for the envelope below.
    	String sm2cert = SM2CertUtil.signSM2CertFromReq(
				scert,
				spri,
				sm2p10,
				"SM2-ENC",
				60);
				
		System.out.println("cert = " + sm2cert);
		
		byte[] dataInput = "USER1@MAIL.EXAMPLE".getBytes();
		
		System.out.println("plaintext = " +  EncodeUtil.base64Encode(dataInput));
		
		
		// The content goes in as base64 text, and the result is expected back as a string.
		String p7EnvelopedData = SM2AlgoUtil.sm2EnvelopeMessage(
					   EncodeUtil.base64Encode(dataInput), 
					   sm2cert);	
		
		// A null is reported but not handled; execution continues into the open step with it.
		if(p7EnvelopedData ==null){
					System.err.println("SM2 P7 Envelop Data ERROR! Return value is NULL!");
		}

		System.out.println("SM2 P7 Envelop Data Value : " + p7EnvelopedData);
		
		String openedData=SM2AlgoUtil.sm2OpenEnvelope(p7EnvelopedData, kp[0]);
		
		if(openedData ==null){
			System.err.println("SM2 P7 Open Envelop Data ERROR! Return value is NULL!");
		}
		
		// Compares decoded bytes rather than strings, so differences in base64 text formatting
		// cannot affect the result; both sides come from the same dataInput array.
		if(Arrays.equals(EncodeUtil.base64Decode(openedData), dataInput)){
			System.out.println("P7 EnvelopeData and Open Success!");
		}else{
			System.err.println("P7 EnvelopeData and Open ERROR!");
		}
  }
}
