/*
 * Runs an interactive console test of SM2 key agreement between two parties. Four fresh key pairs
 * are generated, two for each side. Each side calls keyExchange with its own pairs' [0] elements,
 * the peer's [1] elements, both identities and a role flag. Success means the two base64 results
 * decode to identical bytes.
 */
package cn.com.brivotia.isfj.func.test;

import cn.com.brivotia.isfj.Isec;
import cn.com.brivotia.isfj.cryptoutil.SM2AlgoUtil;
import cn.com.brivotia.isfj.formatutil.EncodeUtil;
import cn.com.brivotia.isfj.func.util.InUtil;
import cn.com.brivotia.util.Arrays;
import cn.com.brivotia.util.FormatBytesUtil;

public class TestSM2KeyExchangeFunc {

	public static void main(String[] args) {
		
		Isec.initialize(args[0]);

		while (true) {
			
			int choice = -1;
			
			System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			System.out.println("++++++++++++++++++++++ ISFJ API SM2 Key Exchange Func Test ++++++++++++++++++++++");
			System.out.println("                                                                                 ");
			System.out.println(" 1 SM2 Key Exchange Test          \t\t\t\t\t\t\t\t\t ");
			System.out.println("                                                                                 ");
			System.out.println(" 0 Return to Prev Menu                                                           ");
			System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			choice = InUtil.getSelect();

			switch (choice) {
			case 0:
				return;
			case 1:
				testSM2KeyExchange();
				break;
			default:
				continue;
			}
		}
	}
	
    /**
     * Side one owns kap and kaep, side two owns kbp and kbep; each pair's [1] element is the only
     * part shown to the other side.
     */
    public static void testSM2KeyExchange(){
    	String[] kap=TestGenSM2KeyFunc.testGenSM2Key();
    	String[] kaep=TestGenSM2KeyFunc.testGenSM2Key();
    	String[] kbp=TestGenSM2KeyFunc.testGenSM2Key();
    	String[] kbep=TestGenSM2KeyFunc.testGenSM2Key();
  
    	String ka=null;
    	String kb=null;
    	try {
			// Argument order is own [0] elements, peer [1] elements, own identity, peer identity,
			// then true for this side.
			ka=SM2AlgoUtil.keyExchange(kap[0],kaep[0],kbp[1],kbep[1],"USER1@MAIL.EXAMPLE","USER2@MAIL.EXAMPLE",true);
			// Mirror of the call above: the identities are swapped and the flag is false, so the
			// two sides take different roles. Passing the same flag on both calls would break the
			// symmetry that this test depends on.
			kb=SM2AlgoUtil.keyExchange(kbp[0],kbep[0],kap[1],kaep[1],"USER2@MAIL.EXAMPLE","USER1@MAIL.EXAMPLE",false);
			// If either result is null, the comparison is skipped and only an error is printed.
			if(ka==null||kb==null){
				System.out.println("SM2 KeyExchange ERROR! Return value is NULL!");
			}else{
				// Both sides should derive the same key, so equality of the decoded bytes is the
				// pass condition; ka and kb are printed as base64 and hex of the same value.
				if(Arrays.areEqual(EncodeUtil.base64Decode(ka),EncodeUtil.base64Decode(kb))){
		    		 System.out.println("SM2 KeyExchange Success!");
		    		 System.out.println("SM4 Key = " + ka);
		    		 System.out.println("Hex Format SM4 Key = " + FormatBytesUtil.bytesToHexString(EncodeUtil.base64Decode(kb)));
		    	}else{
		    		 System.out.println("SM2 KeyExchange ERROR!");
		    	}
			}
			
		} catch (Exception e) {
			// Any exception from either exchange call lands here, so one failing side reports the
			// same message as a mismatch.
			System.out.println("SM2 KeyExchange ERROR!");
			e.printStackTrace();
		}
    	}
}
