/*
 * Runs a two-party SM2 key agreement and then protects messages with the SM4 keys it derives. The
 * server signs the client's random together with a fresh server random, and in one mode also its
 * certificate bodies. The client checks that signature, draws a 48-byte pre-master secret and
 * SM2-encrypts it for the server. Both sides feed clientRandom||serverRandom||preMaster into
 * KDFUtil.KDF and split the 64 output bytes into an SM4 key, an IV, an HMAC key and a CMAC key.
 * The server gets these keys back in a map, while the client keeps them only inside the instance,
 * wrapped by white-box SM4, so the instance message methods need a successful client agreement on
 * the same object first. Map-returning methods put an outcome code under "ret" and its description
 * under "message".
 */
package cn.com.brivotia.isfj.keyagreement;

import cn.com.brivotia.isfj.Config;
import cn.com.brivotia.isfj.certutil.X509CertificateParser;
import cn.com.brivotia.isfj.cryptoutil.HMACUtil;
import cn.com.brivotia.isfj.cryptoutil.KDFUtil;
import cn.com.brivotia.isfj.cryptoutil.SM2AlgoUtil;
import cn.com.brivotia.isfj.cryptoutil.SymKeyUtil;
import cn.com.brivotia.isfj.enums.BlockCipherModeEnum;
import cn.com.brivotia.isfj.enums.HMACAlgorithm;
import cn.com.brivotia.isfj.enums.PaddingMethodEnum;
import cn.com.brivotia.isfj.enums.SymmetricAlgorithm;
import cn.com.brivotia.isfj.formatutil.EncodeUtil;
import cn.com.brivotia.jcajce.provider.asymmetric.ec.INFOSECECPublicKey;
import cn.com.brivotia.utils.WBSM4;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static methods cover the server side and the message operations that take keys as arguments.
 * Instance methods cover the client side, because the client's derived keys exist only in the
 * instance fields. A second client agreement on the same object replaces the four wrapped keys but
 * keeps the white-box key and IV drawn the first time.
 */
public class KeyAgreement {
    /**
     * These cipher settings are shared by every method and instance, and they are not final.
     * Reassigning one changes every later SM4 encryption and decryption, and both parties must use
     * the same algorithm, mode and padding or the ciphertexts will not decrypt.
     */
    static SymmetricAlgorithm symmetricAlgorithm = SymmetricAlgorithm.SM4;
    static BlockCipherModeEnum mode = BlockCipherModeEnum.CBC;
    static PaddingMethodEnum padding = PaddingMethodEnum.PKCS5Padding;

    /**
     * Both arrays start empty. genKeyAndWBEnc replaces each with 16 random bytes only while its
     * length is not 16, so the first agreement on an instance fixes them. Every later wrap and
     * unwrap on that instance reuses them, and they are never put into a returned map.
     */
    private byte[] wbkey = new byte[0];
    private byte[] wbiv = new byte[0];
    
    /**
     * Each of these four fields holds the Base64 output of whiteBoxEncrypt applied to the Base64
     * text of one derived 16-byte key. They stay empty until a client agreement reaches
     * genKeyAndWBEnc. The instance message methods unwrap them on every call rather than caching
     * plain keys.
     */
    private String wb_sm4key = "";
    private String wb_sm4iv = "";
    private String wb_hmackey = "";
    private String wb_cmackey = "";

    /**
     * Draws 32 bytes from SecureRandom and returns their Base64 text. Thirty-two bytes are ten
     * 3-byte groups plus 2 bytes, so the text is 11 four-character blocks: 44 characters ending in
     * one '='. Callers decode it back to 32 raw bytes before concatenating randoms for signing and
     * for the KDF.
     */
    public static String generatrRandom(){
        SecureRandom random = new SecureRandom();
        byte[] random_bytes = new byte[32];
        random.nextBytes(random_bytes);
        return EncodeUtil.base64Encode(random_bytes);
    }

    /**
     * This is the client's first step. The returned value goes to the server's random-and-sign
     * call, and the same string must later be passed as clientRandom to the client agreement, or
     * the signed data and KDF input will differ from the server's.
     */
    public static String clientKeyAgreementGetRandom(){
        return generatrRandom();
    }

    /**
     * Verifies the server's signature over the randoms, then creates and SM2-encrypts the
     * pre-master secret for the server. On success, the map holds "preMasterKey" (the ciphertext
     * to send) and the derived keys are stored wrapped in this instance. Empty certificate
     * arguments fall back to configuration, and verifyCert adds a chain check against a root
     * certificate.
     */
    public Map<String,String> clientKeyAgreement(String serverRandom, String clientRandom, String signCert, String encCert, String signResult, Boolean verifyCert){
        String errcode=ErrorCode.ISEC_FUNC_SUCCESS;
        Map<String, String> map = new HashMap<>();
        // The flag starts true and turns false as soon as either certificate is missing from the
        // arguments. The certificate bytes therefore join the signed data only when the caller
        // passed both, which is the case after the server's certificate-returning branch hands
        // them out.
        Boolean isPlainContainCert = true;

        try {
            if((signCert == null) || (signCert.length() == 0)){
                isPlainContainCert = false;
                
                // A certificate string from configuration takes precedence. The configured file
                // path is read only when that string is null or empty. checkFile only tests that
                // the path is non-empty and exists, so a missing file yields the check-file error
                // code.
                signCert = Config.getSignCertString();
                if ((signCert ==null) || (signCert.length() == 0)){
                    String signCertPath = Config.getSignCertPath();
                    if(!checkFile(signCertPath)){
                        errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_CHECK_SIGN_CERT_FILE;
                        map.put("ret",errcode);
                        map.put("message",ErrorCode.getErrorDesc(errcode));
                        
                        return map;
                    }
                    // readCertFile drops the file's first and last lines and returns "" when the
                    // file cannot be opened. An empty result is turned into an error code here
                    // instead of reaching the parser.
                    signCert = readCertFile(signCertPath);
                    if ((signCert == null) ||(signCert.length() == 0)){
                        errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_ENCCERT_FILE_IS_NULL;
                        map.put("ret",errcode);
                        map.put("message",ErrorCode.getErrorDesc(errcode));
                        
                        return map;
                    }
                }
            }
            if((encCert == null) || (encCert.length() == 0)){
                isPlainContainCert = false;
                
                // Same fallback order as for the signing certificate: argument, then configuration
                // string, then configured file. Each stage is consulted only when the previous one
                // is null or empty.
                encCert = Config.getEncCertString();
                if ((encCert ==null) || (encCert.length() == 0)){
                    String encCertPath = Config.getEncCertPath();
                    if(!checkFile(encCertPath)){
                        errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_CHECK_ENC_CERT_FILE;
                        map.put("ret",errcode);
                        map.put("message",ErrorCode.getErrorDesc(errcode));
                        return map;
                    }
                    encCert = readCertFile(encCertPath);
                    if ((encCert == null) ||(encCert.length() == 0)){
                        errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_ENCCERT_FILE_IS_NULL;
                        map.put("ret",errcode);
                        map.put("message",ErrorCode.getErrorDesc(errcode));
                        
                        return map;
                    }
                }
            }
            // parse certificates
            X509Certificate signX509Cert = X509CertificateParser.certParser(signCert);
            // Both certificates are parsed even when verifyCert is false, because their public
            // keys are needed below for verifying and encrypting. A parse failure throws into the
            // outer catch and yields the generic key-agreement failure code. A null verifyCert is
            // unboxed inside the try and ends the same way.
            X509Certificate encX509Cert = X509CertificateParser.certParser(encCert);

            // check certificates
            if (verifyCert){
                // Root certificate selection works as follows. If the file at the root path exists
                // and reads non-empty, its content wins. If the file is absent or reads empty, the
                // configured string is used. If that string is also null or empty, the call
                // returns the root-certificate error.
                String rootCert = Config.getSuperCertificate();
                String rootCertPath = Config.getRootCertPath();
    
                // The nesting encodes the fallback: when no file exists at the root path, only the
                // configured string is checked. When a file does exist, the else branch tries it
                // first.
                if (!checkFile(rootCertPath)){
                if ((rootCert == null) ||(rootCert.length() == 0)){
                    errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_CHECK_ROOT_CERT;
                    map.put("ret",errcode);
                    map.put("message",ErrorCode.getErrorDesc(errcode));
                    return map;
                }
                }
                else{
                    // Reading an existing file can still yield "" (for example, a file of only two
                    // lines, or a path that FileReader cannot open). In that case the configured
                    // string is used as the root certificate.
                    String tmp_rootCert = readCertFile(rootCertPath);
                    if((tmp_rootCert == null) || (tmp_rootCert.length() == 0)){
                        if ((rootCert == null) ||(rootCert.length() == 0)){
                            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_CHECK_ROOT_CERT;
                            map.put("ret",errcode);
                            map.put("message",ErrorCode.getErrorDesc(errcode));
                            return map;
                        }
                    }
                    else{
                        rootCert = tmp_rootCert;
                    }
                }
                
                // check root certificate
                X509Certificate rootX509Cert = X509CertificateParser.certParser(rootCert);
                // The root certificate's validity window is checked against the current time
                // before it is used to verify anything. Its two checkValidity exceptions map to
                // distinct root-certificate codes.
                try{
                rootX509Cert.checkValidity();    
                }
                catch(CertificateExpiredException e){
                    errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_ROOTCERT_EXPIRED;
                    map.put("ret",errcode);
                    map.put("message",ErrorCode.getErrorDesc(errcode));
                    return map;
                }  
                catch(CertificateNotYetValidException e){
                    errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_ROOTCERT_NotYetValid;
                    map.put("ret",errcode);
                    map.put("message",ErrorCode.getErrorDesc(errcode));
                    return map;
                }   
                
                // check signature certificate
                
                INFOSECECPublicKey pub = (INFOSECECPublicKey)rootX509Cert.getPublicKey();
                try{
                    // Each certificate is verified directly against the root's public key, one
                    // level deep. Only SignatureException gets its own code. Other exceptions from
                    // verify, and a ClassCastException from the public-key cast above, fall
                    // through to the outer catch as the generic failure.
                    signX509Cert.verify(pub);    
                }
                    
                catch(SignatureException e){
                            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_SIGNCERT_VERIFY_FAILED;
                            map.put("ret",errcode);
                            map.put("message",ErrorCode.getErrorDesc(errcode));
                            return map;
                }
                
                try{
                    // Validity is checked only after the signature verified, so a certificate with
                    // a bad signature always reports the verify code, even if it is also expired.
                    signX509Cert.checkValidity();    
                }
                catch(CertificateExpiredException e){
                    errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_SIGNCERT_EXPIRED;
                    map.put("ret",errcode);
                    map.put("message",ErrorCode.getErrorDesc(errcode));
                    return map;
                }  
                catch(CertificateNotYetValidException e){
                    errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_SIGNCERT_NotYetValid;
                    map.put("ret",errcode);
                    map.put("message",ErrorCode.getErrorDesc(errcode));
                    return map;
                } 
                
                // check encryption certificate
                
                try{ 
                    // The encryption certificate passes the same two checks as the signing
                    // certificate, against the same root key, with its own error codes.
                    encX509Cert.verify(pub);   
                }
                    
                catch(SignatureException e){
                            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_ENCCERT_VERIFY_FAILED;
                            map.put("ret",errcode);
                            map.put("message",ErrorCode.getErrorDesc(errcode));
                            return map;
                }
                try{
                    encX509Cert.checkValidity();
                }
                
                catch(CertificateExpiredException e){
                    errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_ENCCERT_EXPIRED;
                    map.put("ret",errcode);
                    map.put("message",ErrorCode.getErrorDesc(errcode));
                    return map;
                }  
                catch(CertificateNotYetValidException e){
                    errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_ENCCERT_NotYetValid;
                    map.put("ret",errcode);
                    map.put("message",ErrorCode.getErrorDesc(errcode));
                    return map;
                } 
            }
            

            // encode publicKey
            INFOSECECPublicKey pub = (INFOSECECPublicKey)signX509Cert.getPublicKey();
            // The signing certificate's encoded EC point Q, in Base64, is the public-key form that
            // sm2RawVerify accepts below.
            String serverSignCertPublicKey = EncodeUtil.base64Encode(pub.getQ().getEncoded());

            // verify signature
            byte[] clientRandombytes = EncodeUtil.base64Decode(clientRandom);
            // The randoms are decoded back to raw bytes; values from generatrRandom give 32 bytes
            // each. No length is checked, so a random of any length is concatenated as is.
            byte[] serverRandombytes = EncodeUtil.base64Decode(serverRandom);
            
            // The certificate strings are expected to be Base64 bodies, such as readCertFile
            // produces. They are decoded here even when the flag later leaves them out of the
            // signed data.
            byte[] signCertbytes = EncodeUtil.base64Decode(signCert);
            byte[] encCertbytes = EncodeUtil.base64Decode(encCert);
            byte[] plainBytes;
            // The signed layout must mirror the server's exactly. With certificates it is
            // client||server||signCert||encCert. For example, 32+32+500+480 bytes give a 1044-byte
            // array with parts at offsets 0, 32, 64 and 564. Without certificates it is the 64
            // bytes of the two randoms.
            if(isPlainContainCert){
                plainBytes = new byte[clientRandombytes.length+serverRandombytes.length+signCertbytes.length+encCertbytes.length];
                System.arraycopy(clientRandombytes, 0, plainBytes, 0, clientRandombytes.length);
                System.arraycopy(serverRandombytes, 0, plainBytes, clientRandombytes.length, serverRandombytes.length);
                System.arraycopy(signCertbytes, 0, plainBytes, clientRandombytes.length+serverRandombytes.length, signCertbytes.length);
                System.arraycopy(encCertbytes, 0, plainBytes, clientRandombytes.length+serverRandombytes.length+signCertbytes.length, encCertbytes.length);    
            }
            else{
                plainBytes = new byte[clientRandombytes.length+serverRandombytes.length];
                System.arraycopy(clientRandombytes, 0, plainBytes, 0, clientRandombytes.length);
                System.arraycopy(serverRandombytes, 0, plainBytes, clientRandombytes.length, serverRandombytes.length);   
            }
            
            // If the signature does not match, the method returns before any pre-master secret
            // exists, and the instance's previously wrapped keys stay untouched.
            boolean verifyResult = SM2AlgoUtil.sm2RawVerify(serverSignCertPublicKey, EncodeUtil.base64Encode(plainBytes),signResult);
            if (!verifyResult){
                    errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_VERIFY_SIGN_FAILED;
                    map.put("ret",errcode);
                    map.put("message",ErrorCode.getErrorDesc(errcode));
                    return map;
                
            }
            // generate preMasterKey
            SecureRandom random = new SecureRandom();
            // The pre-master secret is 48 random bytes, whose Base64 text is 64 characters with no
            // padding. That text, not the raw bytes, is what gets SM2-encrypted, so the receiver
            // must Base64-decode after decrypting, as serverKeyAgreementWithKey does.
            byte[] preMasterKeybytes = new byte[48];
            random.nextBytes(preMasterKeybytes);
            String preMasterKey = EncodeUtil.base64Encode(preMasterKeybytes);

            // The variable pub is reused for the encryption certificate's key. The signature was
            // checked with the signing certificate, but the secret is encrypted to the encryption
            // certificate.
            pub = (INFOSECECPublicKey)encX509Cert.getPublicKey();
            String serverEncCertPublicKey = EncodeUtil.base64Encode(pub.getQ().getEncoded());

            String encPreMasterKey = SM2AlgoUtil.sm2Encrypt(serverEncCertPublicKey, preMasterKey);
            // gen key and enc
            byte[] kdfPlain = new byte[clientRandombytes.length+serverRandombytes.length+preMasterKeybytes.length];
            // The KDF input order is client random, server random, then pre-master: 32+32+48 = 112
            // bytes for generated values. The server methods build the same order, so both sides
            // obtain identical 64-byte outputs.
            System.arraycopy(clientRandombytes, 0, kdfPlain, 0, clientRandombytes.length);
            System.arraycopy(serverRandombytes, 0, kdfPlain, clientRandombytes.length, serverRandombytes.length);
            System.arraycopy(preMasterKeybytes, 0, kdfPlain, clientRandombytes.length+serverRandombytes.length, preMasterKeybytes.length);

            // Keys are derived and wrapped only after encryption succeeded. Any exception before
            // this point leaves the instance holding the keys from an earlier agreement, if there
            // was one.
            genKeyAndWBEnc(kdfPlain);
            // Only the encrypted pre-master secret is returned. The derived keys stay wrapped
            // inside the instance and never appear in the map.
            map.put("preMasterKey",encPreMasterKey);
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;

        } catch (Exception e) {
            // Any exception in the flow collapses to one generic code, so the specific cause is
            // not visible to the caller.
            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_KEYAGREEMENT_FAILED;
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;
        }
    }


    /**
     * Follows the same client flow without certificates. signPublicKey and encPublicKey are passed
     * unchanged to sm2RawVerify and sm2Encrypt, so they must be in the Base64 point form those
     * methods accept. On success, it stores wrapped keys in this instance and returns
     * "preMasterKey".
     */
    public Map<String,String> clientKeyAgreementWithKeyPair(String serverRandom, String clientRandom, String signPublicKey, String encPublicKey, String signResult){
        String errcode=ErrorCode.ISEC_FUNC_SUCCESS;
        Map<String, String> map = new HashMap<>();
        // With the flag false, the signed data is always clientRandom||serverRandom. This matches
        // what serverKeyAgreementGetRandomAndSignResultWithKeyPair signs.
        Boolean isPlainContainCert = false;

        try {
            // verify signature
            byte[] clientRandombytes = EncodeUtil.base64Decode(clientRandom);
            byte[] serverRandombytes = EncodeUtil.base64Decode(serverRandom);
            
            byte[] signCertbytes = EncodeUtil.base64Decode(signPublicKey);
            byte[] encCertbytes = EncodeUtil.base64Decode(encPublicKey);
            byte[] plainBytes;
            if(isPlainContainCert){
                plainBytes = new byte[clientRandombytes.length+serverRandombytes.length+signCertbytes.length+encCertbytes.length];
                System.arraycopy(clientRandombytes, 0, plainBytes, 0, clientRandombytes.length);
                System.arraycopy(serverRandombytes, 0, plainBytes, clientRandombytes.length, serverRandombytes.length);
                System.arraycopy(signCertbytes, 0, plainBytes, clientRandombytes.length+serverRandombytes.length, signCertbytes.length);
                System.arraycopy(encCertbytes, 0, plainBytes, clientRandombytes.length+serverRandombytes.length+signCertbytes.length, encCertbytes.length);    
            }
            else{
                plainBytes = new byte[clientRandombytes.length+serverRandombytes.length];
                System.arraycopy(clientRandombytes, 0, plainBytes, 0, clientRandombytes.length);
                System.arraycopy(serverRandombytes, 0, plainBytes, clientRandombytes.length, serverRandombytes.length);   
            }
            
            // The Base64 public key string supplied by the caller is used directly. No certificate
            // stands behind it, so nothing here checks where that key came from.
            boolean verifyResult = SM2AlgoUtil.sm2RawVerify(signPublicKey, EncodeUtil.base64Encode(plainBytes),signResult);
            if (!verifyResult){
                    errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_VERIFY_SIGN_FAILED;
                    map.put("ret",errcode);
                    map.put("message",ErrorCode.getErrorDesc(errcode));
                    return map;
                
            }
            // generate preMasterKey
            SecureRandom random = new SecureRandom();
            byte[] preMasterKeybytes = new byte[48];
            random.nextBytes(preMasterKeybytes);
            String preMasterKey = EncodeUtil.base64Encode(preMasterKeybytes);

            // The encryption key comes straight from the argument. The 64-character Base64
            // pre-master text is what gets encrypted, exactly as in the certificate flow.
            String encPreMasterKey = SM2AlgoUtil.sm2Encrypt(encPublicKey, preMasterKey);
            // gen key and enc
            byte[] kdfPlain = new byte[clientRandombytes.length+serverRandombytes.length+preMasterKeybytes.length];
            System.arraycopy(clientRandombytes, 0, kdfPlain, 0, clientRandombytes.length);
            System.arraycopy(serverRandombytes, 0, kdfPlain, clientRandombytes.length, serverRandombytes.length);
            System.arraycopy(preMasterKeybytes, 0, kdfPlain, clientRandombytes.length+serverRandombytes.length, preMasterKeybytes.length);

            // Uses the same KDF input layout and the same instance-state update as
            // clientKeyAgreement, so the instance message methods work after either client flow.
            genKeyAndWBEnc(kdfPlain);
            map.put("preMasterKey",encPreMasterKey);
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;

        } catch (Exception e) {
            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_KEYAGREEMENT_FAILED;
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;
        }
    }

    /**
     * Returns false for a null or empty path or a path that does not exist, and true otherwise. A
     * directory also returns true; FileReader then throws FileNotFoundException on it, so the
     * later readCertFile call returns "".
     */
    private static boolean checkFile(String filePath){
        if ((filePath == null) || (filePath.length() == 0))
        {
            return false;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }
        else{
            return true;
        }
    }

    // concatenates the lines of the file, leaving out the first and the last line
    public static String readCertFile(String filePath) {
        // Returns "" rather than throwing when the file cannot be opened. Every caller treats an
        // empty result as an error.
        Scanner sc = null;
        int count = 0;
        String tmpString = "";
        String fileContent = "";
        try {
            // The Scanner reads with the platform default charset through FileReader.
            sc = new Scanner(new FileReader(filePath));
        } catch (FileNotFoundException e) {
            return fileContent;
        }

        // Each pass appends the line read on the previous pass, so the last line read is never
        // appended. For a file with lines A, B, C, D, the result is "BC". Two-line and one-line
        // files give "". Lines are joined with no separator, so a Base64 body split over several
        // lines becomes one string.
        while (sc.hasNextLine()) {
            fileContent += tmpString;
            if (count == 0)
            {
                sc.nextLine();
                count++;
                continue;
            }
            tmpString = sc.nextLine();
        }
        // The Scanner is closed on the normal path. Only the open step is guarded by a try.
        sc.close();

        return fileContent;
    }
    
    /**
     * This server step is for callers that hold the signing private key themselves. It delegates
     * to the private variant, which signs only the two randoms, so the client must use
     * clientKeyAgreementWithKeyPair to rebuild the same signed data.
     */
    public static Map<String,String> serverKeyAgreementGetRandomAndSignResultWithKeyPair(String clientRandom, String signPrivateKey){
        return serverKeyAgreementGetRandomAndSignResultWithoutKey(clientRandom,signPrivateKey);
    }
    /**
     * The flow is: reject an empty client random, create the server random, sign client||server
     * with the supplied key via sm2RawSign, and return the server random and signature. Nothing is
     * read from configuration.
     */
    private static Map<String,String> serverKeyAgreementGetRandomAndSignResultWithoutKey(String clientRandom, String signPrivateKey){
        Map<String, String> map = new HashMap<>();
        String errcode=ErrorCode.ISEC_FUNC_SUCCESS;

        // check clientRandom
        if((null == clientRandom) || (0 == clientRandom.length())){
            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_CLIENT_RANDOM_IS_NULL;
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            
            return map;
        }
        // generate serverRandom
        String serverRandom = generatrRandom();
        if ((serverRandom == null) || (serverRandom.length() == 0)){
            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_GEN_RANDOM_FAILED;
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            
            return map;
        }
        
        String signed = null;
        try {
            // sign
            byte[] clientRandombytes = EncodeUtil.base64Decode(clientRandom);
            byte[] serverRandombytes = EncodeUtil.base64Decode(serverRandom);
    
            byte[] plainBytes = new byte[clientRandombytes.length+serverRandombytes.length];
            System.arraycopy(clientRandombytes, 0, plainBytes, 0, clientRandombytes.length);
            System.arraycopy(serverRandombytes, 0, plainBytes, clientRandombytes.length, serverRandombytes.length);


            // sm2RawSign takes the Base64 form of the concatenation. The client's sm2RawVerify is
            // given the Base64 of the same byte layout.
            signed = SM2AlgoUtil.sm2RawSign(signPrivateKey, EncodeUtil.base64Encode(plainBytes));
            if ((signed == null) || (signed.length() == 0)){
                errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_SIGN_FAILED;
                map.put("ret",errcode);
                map.put("message",ErrorCode.getErrorDesc(errcode));
                return map;
            }
            
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            map.put("serverRandom", serverRandom);
            map.put("signResult",signed);
        } catch (Exception e) {
            // Any exception while decoding or signing becomes SIGN_FAILED. The map is still empty
            // at that point, so it holds only ret and message.
            map.put("ret",ErrorCode.ISEC_FUNC_KEYAGREEMENT_SIGN_FAILED);
            map.put("message",ErrorCode.getErrorDesc(ErrorCode.ISEC_FUNC_KEYAGREEMENT_SIGN_FAILED));
        }

        return map;
    }
    /**
     * The configuration value "1" selects the variant that also signs and returns both
     * certificates. Any other value signs the randoms only. The client must then pass the returned
     * certificates so its flag stays true and it rebuilds the same signed layout.
     */
    public static Map<String,String> serverKeyAgreementGetRandomAndSignResult(String clientRandom){
        String isReturnCert = Config.getIsReturnCert();
        Map<String, String> map;
        if (isReturnCert.equals("1"))
        {
            map = serverKeyAgreementGetRandomAndSignResultWithCert(clientRandom);
        }
        else
        {
            map = serverKeyAgreementGetRandomAndSignResultWithoutCert(clientRandom);
        }
        return map;
    }

    /**
     * Reads the encryption certificate, the signing certificate and the signing private key from
     * their configured files, in that order. The first one missing or empty ends the call with its
     * error code, before any signing happens.
     */
    private static Map<String,String> serverKeyAgreementGetRandomAndSignResultWithCert(String clientRandom){
        Map<String, String> map = new HashMap<>();
        String errcode=ErrorCode.ISEC_FUNC_SUCCESS;

        // check clientRandom
        if((null == clientRandom) || (0 == clientRandom.length())){
            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_CLIENT_RANDOM_IS_NULL;
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;
        }
        // generate serverRandom
        String serverRandom = generatrRandom();
        if ((serverRandom == null) || (serverRandom.length() == 0)){
            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_GEN_RANDOM_FAILED;
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;
        }

        String encCertPath = Config.getEncCertPath();
        if(!checkFile(encCertPath)){
            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_CHECK_ENC_CERT_FILE;
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;
        }
        // The returned certificate body is the file minus its first and last lines. That is the
        // form the client passes back, and the form decoded to bytes for signing below.
        String encCert = readCertFile(encCertPath);
        if ((encCert == null) ||(encCert.length() == 0)){
            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_ENCCERT_FILE_IS_NULL;
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;
        }
        String signCertPath = Config.getSignCertPath();
        if(!checkFile(signCertPath)){
            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_CHECK_SIGN_CERT_FILE;
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;
        }
        String signCert = readCertFile(signCertPath);
        if ((signCert == null) ||(signCert.length() == 0)){
            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_ENCCERT_FILE_IS_NULL;
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;
        }
        String signPrivateKeyPath = Config.getSignPrivateKeyPath();
        if(!checkFile(signPrivateKeyPath)){
            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_SIGN_PRIVATEKEY_FILE_IS_NULL;
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;
        }
        // The private key file goes through readCertFile too: its first and last lines are dropped
        // and the remaining body is Base64-decoded into the key below.
        String signPrivateKey = readCertFile(signPrivateKeyPath);
        if ((signPrivateKey == null) ||(signPrivateKey.length() == 0)){
            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_SIGN_PRIVATEKEY_FILE_IS_NULL;
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;
        }
        
        String signed = null;
        try {
            // format private key
            PrivateKey key = SM2AlgoUtil.formatPrivateKey(EncodeUtil.base64Decode(signPrivateKey));
            // sign
            byte[] clientRandombytes = EncodeUtil.base64Decode(clientRandom);
            byte[] serverRandombytes = EncodeUtil.base64Decode(serverRandom);
            // Both certificate bodies are decoded so that their bytes, not their text, are signed.
            // The client decodes the same strings to rebuild this data.
            byte[] signCertbytes = EncodeUtil.base64Decode(signCert);
            byte[] encCertbytes = EncodeUtil.base64Decode(encCert);

            // The layout is client||server||signCert||encCert, the order the client assembles when
            // it holds both certificates. Swapping any two parts makes verification fail.
            byte[] plainBytes = new byte[clientRandombytes.length+serverRandombytes.length+signCertbytes.length+encCertbytes.length];
            System.arraycopy(clientRandombytes, 0, plainBytes, 0, clientRandombytes.length);
            System.arraycopy(serverRandombytes, 0, plainBytes, clientRandombytes.length, serverRandombytes.length);
            System.arraycopy(signCertbytes, 0, plainBytes, clientRandombytes.length+serverRandombytes.length, signCertbytes.length);
            System.arraycopy(encCertbytes, 0, plainBytes, clientRandombytes.length+serverRandombytes.length+signCertbytes.length, encCertbytes.length);

            // JCA requires the order getInstance, initSign, update, sign. The provider name comes
            // from configuration, and the signature is returned in Base64.
            Signature sign = Signature.getInstance("SM2", Config.getProviderName());
            sign.initSign(key);
            sign.update(plainBytes);

            signed = EncodeUtil.base64Encode(sign.sign());
            if ((signed == null) || (signed.length() == 0)){
                errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_SIGN_FAILED;
                map.put("ret",errcode);
                map.put("message",ErrorCode.getErrorDesc(errcode));
                return map;
            }
            
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            map.put("serverRandom", serverRandom);
            map.put("signResult",signed);
            // The map keys, including the spelling "serverEncyptCert", are part of the contract
            // with callers. They must be read back exactly as written here.
            map.put("serverEncyptCert", encCert);
            map.put("serverSignatureCert", signCert);
        } catch (Exception e) {
            map.put("ret",ErrorCode.ISEC_FUNC_KEYAGREEMENT_SIGN_FAILED);
            map.put("message",ErrorCode.getErrorDesc(ErrorCode.ISEC_FUNC_KEYAGREEMENT_SIGN_FAILED));
        }

        // return
        return map;
    }

    /**
     * Like the certificate variant, but it reads only the signing private key file and signs just
     * client||server. The client therefore has to obtain the certificates elsewhere (argument,
     * configuration or file) and must not pass them in.
     */
    private static Map<String,String> serverKeyAgreementGetRandomAndSignResultWithoutCert(String clientRandom){
        Map<String, String> map = new HashMap<>();
        String errcode=ErrorCode.ISEC_FUNC_SUCCESS;

        // check clientRandom
        if((null == clientRandom) || (0 == clientRandom.length())){
            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_CLIENT_RANDOM_IS_NULL;
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;
        }
        // generate serverRandom
        String serverRandom = generatrRandom();
        if ((serverRandom == null) || (serverRandom.length() == 0)){
            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_GEN_RANDOM_FAILED;
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;
        }
        // read private key
        String signPrivateKeyPath = Config.getSignPrivateKeyPath();
        if(!checkFile(signPrivateKeyPath)){
            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_SIGN_PRIVATEKEY_FILE_IS_NULL;
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;
        }
        String signPrivateKey = readCertFile(signPrivateKeyPath);
        if ((signPrivateKey == null) ||(signPrivateKey.length() == 0)){
            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_SIGN_PRIVATEKEY_FILE_IS_NULL;
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;
        }
        
        String signed = null;
        try {
            // format private key
            PrivateKey key = SM2AlgoUtil.formatPrivateKey(EncodeUtil.base64Decode(signPrivateKey));
            // sign
            byte[] clientRandombytes = EncodeUtil.base64Decode(clientRandom);
            byte[] serverRandombytes = EncodeUtil.base64Decode(serverRandom);

            byte[] plainBytes = new byte[clientRandombytes.length+serverRandombytes.length];
            System.arraycopy(clientRandombytes, 0, plainBytes, 0, clientRandombytes.length);
            System.arraycopy(serverRandombytes, 0, plainBytes, clientRandombytes.length, serverRandombytes.length);

            // Signs with the configured provider through JCA. This branch uses Signature rather
            // than sm2RawSign, which the key-pair branch uses.
            Signature sign = Signature.getInstance("SM2", Config.getProviderName());
            sign.initSign(key);
            sign.update(plainBytes);

            signed = EncodeUtil.base64Encode(sign.sign());
            if ((signed == null) || (signed.length() == 0)){
                errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_SIGN_FAILED;
                map.put("ret",errcode);
                map.put("message",ErrorCode.getErrorDesc(errcode));
                return map;
            }
            
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            map.put("serverRandom", serverRandom);
            map.put("signResult",signed);
        } catch (Exception e) {
            map.put("ret",ErrorCode.ISEC_FUNC_KEYAGREEMENT_SIGN_FAILED);
            map.put("message",ErrorCode.getErrorDesc(ErrorCode.ISEC_FUNC_KEYAGREEMENT_SIGN_FAILED));
        }

        // return
        return map;
    }

    /**
     * Server derivation with a caller-held decryption key. sm2Decrypt returns the pre-master's
     * Base64 text, and decoding it gives the 48 raw bytes the client put into its own KDF input.
     */
    public static Map<String,String> serverKeyAgreementWithKey(String clientRandom,String serverRandom,String encpreMasterKey, String encPrivateKey){
        String errcode = ErrorCode.ISEC_FUNC_SUCCESS;
        Map<String, String> map = new HashMap<>();
        try {
            String plaintext = SM2AlgoUtil.sm2Decrypt(encPrivateKey, encpreMasterKey);
            byte[] preMasterKeybytes = EncodeUtil.base64Decode(plaintext);
            // genKeyAndEnc
            byte[] clientRandombytes = EncodeUtil.base64Decode(clientRandom);
            byte[] serverRandombytes = EncodeUtil.base64Decode(serverRandom);
            byte[] kdfPlain = new byte[clientRandombytes.length+serverRandombytes.length+preMasterKeybytes.length];
            System.arraycopy(clientRandombytes, 0, kdfPlain, 0, clientRandombytes.length);
            System.arraycopy(serverRandombytes, 0, kdfPlain, clientRandombytes.length, serverRandombytes.length);
            System.arraycopy(preMasterKeybytes, 0, kdfPlain, clientRandombytes.length+serverRandombytes.length, preMasterKeybytes.length);

            // genKey returns a fresh map holding the four Base64 keys, and ret and message are
            // added to it. On an exception, the original empty map is the one returned.
            map = genKey(kdfPlain); 
            map.put("ret", errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;
        }
        catch (Exception e)
        {
            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_KEYAGREEMENT_FAILED;
            map.put("ret", errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;
        }
    }
    /**
     * Server derivation using the decryption private key read from the configured file. The body
     * left after readCertFile drops the first and last lines is Base64-decoded into the key.
     */
    public static Map<String,String> serverKeyAgreement(String clientRandom,String serverRandom,String encpreMasterKey){
        String errcode = ErrorCode.ISEC_FUNC_SUCCESS;
        Map<String, String> map = new HashMap<>();
        String decPrivateKeyPath = Config.getDecPrivateKeyPath();
        if(!checkFile(decPrivateKeyPath)){
            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_DEC_PRIVATEKEY_FILE_IS_NULL;
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;
        }
        String decPrivateKey = readCertFile(decPrivateKeyPath);
        if ((decPrivateKey == null) ||(decPrivateKey.length() == 0)){
            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_DEC_PRIVATEKEY_FILE_IS_NULL;
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;
        }

        // decrypt the pre master key
        try {
            PrivateKey key = SM2AlgoUtil.formatPrivateKey(EncodeUtil.base64Decode(decPrivateKey));

            Cipher cipher = Cipher.getInstance("SM2", Config.getProviderName());
            cipher.init(Cipher.DECRYPT_MODE, key);
            // The SM2 cipher's output is placed into the KDF input as it is, with no Base64
            // decoding step.
            byte[] preMasterKeybytes = cipher.doFinal(EncodeUtil.base64Decode(encpreMasterKey));

            // genKeyAndEnc
            byte[] clientRandombytes = EncodeUtil.base64Decode(clientRandom);
            byte[] serverRandombytes = EncodeUtil.base64Decode(serverRandom);
            byte[] kdfPlain = new byte[clientRandombytes.length+serverRandombytes.length+preMasterKeybytes.length];
            System.arraycopy(clientRandombytes, 0, kdfPlain, 0, clientRandombytes.length);
            System.arraycopy(serverRandombytes, 0, kdfPlain, clientRandombytes.length, serverRandombytes.length);
            System.arraycopy(preMasterKeybytes, 0, kdfPlain, clientRandombytes.length+serverRandombytes.length, preMasterKeybytes.length);

            map = genKey(kdfPlain);
            map.put("ret", errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));

        } catch (Exception e) {
            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_KEYAGREEMENT_FAILED;
            map.put("ret", errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;
        }

        return map;
    }
    
    /**
     * For a pre-master secret already decrypted elsewhere. The argument is its Base64 text,
     * decoded here before the KDF input is built.
     */
    public static Map<String,String> serverKeyAgreementWithoutDec(String clientRandom, String serverRandom, String preMasterKey){
        String errcode = ErrorCode.ISEC_FUNC_SUCCESS;
        Map<String, String> map = new HashMap<>();
        //计算keyandiv
        try {
            // The derivation must use the same Base64-decoded bytes the client used. Decoding the
            // 64-character text gives 48 bytes.
            byte[] preMasterKeybytes = EncodeUtil.base64Decode(preMasterKey);

            // genKeyAndEnc
            byte[] clientRandombytes = EncodeUtil.base64Decode(clientRandom);
            byte[] serverRandombytes = EncodeUtil.base64Decode(serverRandom);
            byte[] kdfPlain = new byte[clientRandombytes.length+serverRandombytes.length+preMasterKeybytes.length];
            System.arraycopy(clientRandombytes, 0, kdfPlain, 0, clientRandombytes.length);
            System.arraycopy(serverRandombytes, 0, kdfPlain, clientRandombytes.length, serverRandombytes.length);
            System.arraycopy(preMasterKeybytes, 0, kdfPlain, clientRandombytes.length+serverRandombytes.length, preMasterKeybytes.length);

            map = genKey(kdfPlain);
            map.put("ret", errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));

        } catch (Exception e) {
            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_KEYAGREEMENT_FAILED;
            map.put("ret", errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;
        }

        return map;
    }

    /**
     * Splits the 64 KDF bytes into four 16-byte slices: bytes 0–15 are the SM4 key, 16–31 the IV,
     * 32–47 the HMAC key and 48–63 the CMAC key. Each slice is wrapped under the instance
     * white-box key and IV and stored in the instance fields.
     */
    private void genKeyAndWBEnc(byte[] kdfParam){
        byte[] keys = KDFUtil.KDF(kdfParam, 64);

        byte[] sm4Key = new byte[16];
        byte[] sm4iv = new byte[16];
        byte[] sm4hmac = new byte[16];
        byte[] sm4cmac = new byte[16];

        System.arraycopy(keys, 0, sm4Key, 0,sm4Key.length);
        System.arraycopy(keys, sm4Key.length,sm4iv, 0,sm4iv.length);
        System.arraycopy(keys, sm4Key.length+sm4iv.length, sm4hmac, 0,sm4hmac.length);
        System.arraycopy(keys, sm4Key.length+sm4iv.length+sm4hmac.length, sm4cmac, 0,sm4cmac.length);
        
        // wb enc
        if(wbiv.length!=16)
        {
        	// Happens only while the instance has no 16-byte IV, so a later agreement on the same
        	// object keeps the same IV. The white-box key below follows the same rule.
        	SecureRandom random = new SecureRandom();
        	wbiv = new byte[16];
        	random.nextBytes(wbiv);
        }
        if(wbkey.length!=16)
        {
        	SecureRandom random = new SecureRandom();
        	wbkey = new byte[16];
        	random.nextBytes(wbkey);
        }
        // Each 16-byte key is first Base64-encoded into 24 ASCII characters, and those characters
        // are what gets wrapped. Unwrapping therefore yields Base64 text, which SymKeyUtil and the
        // MAC helpers take as the key string.
        wb_sm4key = whiteBoxEncrypt(wbkey,wbiv,EncodeUtil.base64Encode(sm4Key).getBytes());
        wb_sm4iv = whiteBoxEncrypt(wbkey,wbiv,EncodeUtil.base64Encode(sm4iv).getBytes());
        wb_hmackey = whiteBoxEncrypt(wbkey,wbiv,EncodeUtil.base64Encode(sm4hmac).getBytes());
        wb_cmackey = whiteBoxEncrypt(wbkey,wbiv,EncodeUtil.base64Encode(sm4cmac).getBytes());

    }

    /**
     * Uses the same 64-byte split as genKeyAndWBEnc, but returns the keys in plain Base64 under
     * "SM4Key", "SM4IV", "hmacKey" and "cmacKey", each 24 characters. These are the values the
     * WithKey message methods expect.
     */
    private static Map<String, String>  genKey(byte[] kdfParam){
        byte[] keys = KDFUtil.KDF(kdfParam, 64);

        byte[] sm4Key = new byte[16];
        byte[] sm4iv = new byte[16];
        byte[] sm4hmac = new byte[16];
        byte[] sm4cmac = new byte[16];

        System.arraycopy(keys, 0, sm4Key, 0,sm4Key.length);
        System.arraycopy(keys, sm4Key.length,sm4iv, 0,sm4iv.length);
        System.arraycopy(keys, sm4Key.length+sm4iv.length, sm4hmac, 0,sm4hmac.length);
        System.arraycopy(keys, sm4Key.length+sm4iv.length+sm4hmac.length, sm4cmac, 0,sm4cmac.length);

        Map<String, String> map = new HashMap<>();
        map.put("SM4Key",EncodeUtil.base64Encode(sm4Key));
        map.put("SM4IV",EncodeUtil.base64Encode(sm4iv));
        map.put("hmacKey",EncodeUtil.base64Encode(sm4hmac));
        map.put("cmacKey",EncodeUtil.base64Encode(sm4cmac));
        return map;
    }

    /**
     * Client-side check of a message produced by the string form of sm4encAndgenHMAC_CMAC.
     * SymKeyUtil decrypts to the Base64 text of the plaintext. Both MACs are computed over that
     * text and compared with the given strings, and only then is the text decoded into the
     * returned plaintext.
     */
    public Map<String, String> messageCheck(String encMessage, boolean hmacFlag,String hmac,
                                            boolean cmacFlag,String cmac){
        String errcode = ErrorCode.ISEC_FUNC_SUCCESS;
        Map<String, String> map = new HashMap<>();
        String message = SymKeyUtil.symmetricCrypt(whiteBoxDecrypt(wbkey,wbiv,EncodeUtil.base64Decode(wb_sm4key)),
                encMessage ,whiteBoxDecrypt(wbkey,wbiv,EncodeUtil.base64Decode(wb_sm4iv)),
                "", 128,
                symmetricAlgorithm,
                mode, padding,
                false);

        // A null or empty decryption result is reported as a decryption failure. Because an empty
        // plaintext has empty Base64, an empty message also ends here.
        if ((message == null) || (message.length() == 0)){
            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_SM4_DEC_FAILED;
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;
        }
        else{
            // hmac
            if(hmacFlag){
                String hmacResult = null;
                try {
                    // The HMAC is computed over the Base64 text rather than the raw bytes,
                    // matching the sender side. Any exception from the helper is reported as a
                    // verification failure.
                    hmacResult = HMACUtil.HMACCalc(HMACAlgorithm.HmacSM3,message, whiteBoxDecrypt(wbkey,wbiv,EncodeUtil.base64Decode(wb_hmackey)));
                } catch (Exception e) {
                    errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_VERIFY_HMAC_FAILED;
                    map.put("ret", errcode);
                    map.put("message",ErrorCode.getErrorDesc(errcode));
                    return map;
                }
                // Strings are compared exactly in their encoded form. A null hmac argument never
                // equals the result, so it fails when hmacFlag is set.
                if (!hmacResult.equals(hmac)){
                    errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_VERIFY_HMAC_FAILED;
                    map.put("ret", errcode);
                    map.put("message",ErrorCode.getErrorDesc(errcode));
                    return map;
                }
            }
            // The two checks are independent. When both flags are set, HMAC runs first, so an HMAC
            // mismatch returns before CMAC is evaluated.
            if(cmacFlag){
                String cmacResult = SymKeyUtil.CMAC(whiteBoxDecrypt(wbkey,wbiv,EncodeUtil.base64Decode(wb_cmackey)), message, SymmetricAlgorithm.SM4);
                if (!cmacResult.equals(cmac)){
                    errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_VERIFY_CMAC_FAILED;
                    map.put("ret", errcode);
                    map.put("message",ErrorCode.getErrorDesc(errcode));
                    return map;
                }
            }
        }
        map.put("ret", errcode);
        map.put("message",ErrorCode.getErrorDesc(errcode));
        // The recovered Base64 text is decoded and turned into a String with the platform default
        // charset. A sender using another charset would get different characters back.
        map.put("plaintext", new String(EncodeUtil.base64Decode(message)));
        return map;
    }

    /**
     * Byte-array form of the instance check. It decrypts through JCA with the unwrapped key and
     * IV, then re-encodes the plaintext to Base64. The MAC steps therefore see the same Base64
     * text that sm4encAndgenHMAC_CMAC(byte[]) authenticates.
     */
    public Map<String, String> messageCheck(byte[] encMessage, boolean hmacFlag,byte[] hmac,
                                            boolean cmacFlag,byte[] cmac){
        String errcode = ErrorCode.ISEC_FUNC_SUCCESS;
        Map<String, String> map = new HashMap<>();

        String message = null;
        // decrypt
        try {
            String sm4key = whiteBoxDecrypt(wbkey,wbiv,EncodeUtil.base64Decode(wb_sm4key));
            String sm4iv = whiteBoxDecrypt(wbkey,wbiv,EncodeUtil.base64Decode(wb_sm4iv));
            // The transformation string is built from the three shared static settings as
            // algorithm/mode/padding, so it always matches the string-based path.
            String transformation = symmetricAlgorithm.getValue() + "/" + mode.getValue() + "/" + padding.getValue();
            // The unwrapped key is 24-character Base64 text. Decoding it gives the 16 raw bytes
            // SecretKeySpec needs; the IV is handled the same way.
            SecretKey sk = new SecretKeySpec(EncodeUtil.base64Decode(sm4key), symmetricAlgorithm.getValue());
            Cipher cipher = Cipher.getInstance(transformation,Config.getProviderName());
            cipher.init(Cipher.DECRYPT_MODE, sk, new IvParameterSpec(EncodeUtil.base64Decode(sm4iv)));
            byte[] plaintext =  cipher.doFinal(encMessage);
            message = EncodeUtil.base64Encode(plaintext);
            
        } catch (Exception e) {
            // Any failure to unwrap, decode, initialise or decrypt (including a padding error from
            // a wrong key) is reported as a decryption failure.
            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_SM4_DEC_FAILED;
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;
        }
                
        if ((message == null) || (message.length() == 0)){
            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_SM4_DEC_FAILED;
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;
        }
        else{
            // hmac
            if(hmacFlag){
                String hmacResult = null;
                try {
                    hmacResult = HMACUtil.HMACCalc(HMACAlgorithm.HmacSM3,message, whiteBoxDecrypt(wbkey,wbiv,EncodeUtil.base64Decode(wb_hmackey)));
                } catch (Exception e) {
                    errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_VERIFY_HMAC_FAILED;
                    map.put("ret", errcode);
                    map.put("message",ErrorCode.getErrorDesc(errcode));
                    return map;
                }
                // The expected MAC arrives as raw bytes and is Base64-encoded for comparison, so
                // equality holds only when HMACCalc returns Base64 text of the same bytes.
                if (!hmacResult.equals(EncodeUtil.base64Encode(hmac))){
                    errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_VERIFY_HMAC_FAILED;
                    map.put("ret", errcode);
                    map.put("message",ErrorCode.getErrorDesc(errcode));
                    return map;
                }
            }
            if(cmacFlag){
                // The CMAC runs over the Base64 text as well, and the raw cmac bytes are encoded
                // the same way for comparison.
                String cmacResult = SymKeyUtil.CMAC(whiteBoxDecrypt(wbkey,wbiv,EncodeUtil.base64Decode(wb_cmackey)), message, SymmetricAlgorithm.SM4);
                if (!cmacResult.equals(EncodeUtil.base64Encode(cmac))){
                    errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_VERIFY_CMAC_FAILED;
                    map.put("ret", errcode);
                    map.put("message",ErrorCode.getErrorDesc(errcode));
                    return map;
                }
            }
        }
        map.put("ret", errcode);
        map.put("message",ErrorCode.getErrorDesc(errcode));
        map.put("plaintext", new String(EncodeUtil.base64Decode(message)));
        return map;
    }

    /**
     * Static counterpart for callers holding the keys, such as a server using genKey's map values.
     * The keys are Base64 strings passed straight to the helpers, and MACs are checked over the
     * decrypted Base64 text, as in the instance string form.
     */
    public static Map<String, String> messageCheckWithKey(String sm4Key,String sm4IV, String encMessage, boolean hmacFlag,String hmacKey,String hmac,
                                                          boolean cmacFlag,String cmacKey,String cmac){
        String errcode = ErrorCode.ISEC_FUNC_SUCCESS;
        Map<String, String> map = new HashMap<>();

        // decrypt
        String message = SymKeyUtil.symmetricCrypt(sm4Key,encMessage ,sm4IV,"", 128,
                symmetricAlgorithm,
                mode, padding,
                false);

        if ((message == null) || (message.length() == 0)){
            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_SM4_DEC_FAILED;
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;
        }
        else{
            // hmac
            if(hmacFlag){
                String hmacResult = null;
                try {
                    hmacResult = HMACUtil.HMACCalc(HMACAlgorithm.HmacSM3,message, hmacKey);
                } catch (Exception e) {
                    errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_VERIFY_HMAC_FAILED;
                    map.put("ret", errcode);
                    map.put("message",ErrorCode.getErrorDesc(errcode));
                    return map;
                }
                if (!hmacResult.equals(hmac)){
                    errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_VERIFY_HMAC_FAILED;
                    map.put("ret", errcode);
                    map.put("message",ErrorCode.getErrorDesc(errcode));
                    return map;
                }
            }
            if(cmacFlag){
                String cmacResult = SymKeyUtil.CMAC(cmacKey, message, SymmetricAlgorithm.SM4);
                if (!cmacResult.equals(cmac)){
                    errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_VERIFY_CMAC_FAILED;
                    map.put("ret", errcode);
                    map.put("message",ErrorCode.getErrorDesc(errcode));
                    return map;
                }
            }
        }
        map.put("ret", errcode);
        map.put("message",ErrorCode.getErrorDesc(errcode));
        map.put("plaintext", new String(EncodeUtil.base64Decode(message)));
        return map;
    }

    /**
     * Byte-array static check. Unlike the instance byte-array form, both MACs are computed over
     * the raw plaintext bytes. This matches sm4encAndgenHMAC_CMACWithKey(byte[]), which
     * authenticates the raw source.
     */
    public static Map<String, String> messageCheckWithKey(byte[] sm4Key,byte[] sm4IV, byte[] encMessage, boolean hmacFlag,byte[] hmacKey,byte[] hmac,
                                                          boolean cmacFlag,byte[] cmacKey,byte[] cmac){
        String errcode = ErrorCode.ISEC_FUNC_SUCCESS;
        Map<String, String> map = new HashMap<>();

        // decrypt
        String message = null;
        byte[] plaintext;
        try {
            String transformation = symmetricAlgorithm.getValue() + "/" + mode.getValue() + "/" + padding.getValue();
            // The key and IV bytes go directly into the JCA objects. A key that is not the length
            // the cipher needs fails at init and is reported as a decryption failure.
            SecretKey sk = new SecretKeySpec(sm4Key, symmetricAlgorithm.getValue());
            Cipher cipher = Cipher.getInstance(transformation,Config.getProviderName());
            cipher.init(Cipher.DECRYPT_MODE, sk, new IvParameterSpec(sm4IV));
            plaintext = cipher.doFinal(encMessage);
            message = EncodeUtil.base64Encode(plaintext);
        } catch (Exception e) {
            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_SM4_DEC_FAILED;
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;
        }
                
        if ((message == null) || (message.length() == 0)){
            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_SM4_DEC_FAILED;
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;
        }
        else{
            // hmac
            if(hmacFlag){
                String hmacResult = null;
                try {
                    // The HMAC input here is the raw plaintext, not its Base64 form; mixing this
                    // method with a Base64-MAC sender gives a mismatch.
                    hmacResult = HMACUtil.HMACCalc(HMACAlgorithm.HmacSM3,plaintext, hmacKey);
                } catch (Exception e) {
                    errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_VERIFY_HMAC_FAILED;
                    map.put("ret", errcode);
                    map.put("message",ErrorCode.getErrorDesc(errcode));
                    return map;
                }
                if (!hmacResult.equals(EncodeUtil.base64Encode(hmac))){
                    errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_VERIFY_HMAC_FAILED;
                    map.put("ret", errcode);
                    map.put("message",ErrorCode.getErrorDesc(errcode));
                    return map;
                }
            }
            if(cmacFlag){
                // The CMAC is also computed over the raw plaintext bytes, with the raw key
                // argument.
                String cmacResult = SymKeyUtil.CMAC(cmacKey, plaintext, SymmetricAlgorithm.SM4);
                if (!cmacResult.equals(EncodeUtil.base64Encode(cmac))){
                    errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_VERIFY_CMAC_FAILED;
                    map.put("ret", errcode);
                    map.put("message",ErrorCode.getErrorDesc(errcode));
                    return map;
                }
            }
        }
        map.put("ret", errcode);
        map.put("message",ErrorCode.getErrorDesc(errcode));
        map.put("plaintext", new String(EncodeUtil.base64Decode(message)));
        return map;
    }


    /**
     * Client-side protect step. The source string's default-charset bytes are Base64-encoded, and
     * that text is encrypted with the unwrapped SM4 key and IV. The same text is authenticated by
     * HMAC-SM3 and SM4-CMAC when requested, and the map carries "encMessage" plus optional "hmac"
     * and "cmac".
     */
    public Map<String, String> sm4encAndgenHMAC_CMAC(String source,boolean hmacflag, boolean cmacflag){
        String errcode = ErrorCode.ISEC_FUNC_SUCCESS;
        Map<String, String> map = new HashMap<>();

        // For example, "hi" becomes bytes 0x68 0x69 and the Base64 text "aGk=". The text is what
        // gets encrypted and authenticated, which is why messageCheck decodes only at the end.
        String base64Messages = EncodeUtil.base64Encode(source.getBytes());
        String sm4Messages = SymKeyUtil.symmetricCrypt(whiteBoxDecrypt(wbkey,wbiv,EncodeUtil.base64Decode(wb_sm4key)),
                base64Messages ,whiteBoxDecrypt(wbkey,wbiv,EncodeUtil.base64Decode(wb_sm4iv)),
                "", 128,
                symmetricAlgorithm,
                mode, padding,
                true);
        // An empty encryption result is reported as an encryption failure before any MAC is
        // computed.
        if((sm4Messages == null) || sm4Messages.length() == 0){
            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_SM4_ENC_FAILED;
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;
        }
        if(hmacflag){
            String hmac_result = null;
            try {
                
                    // The HMAC key is unwrapped on every call, and the MAC covers the Base64 text,
                    // not the raw source bytes.
                    hmac_result = HMACUtil.HMACCalc(HMACAlgorithm.HmacSM3, base64Messages, whiteBoxDecrypt(wbkey,wbiv,EncodeUtil.base64Decode(wb_hmackey)));
            } catch (Exception e) {
                    errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_GEN_HMAC_FAILED;
                    map.put("ret",errcode);
                    map.put("message",ErrorCode.getErrorDesc(errcode));
                    return map;
            }
            if((hmac_result == null) || hmac_result.length() == 0){
                errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_GEN_HMAC_FAILED;
                map.put("ret",errcode);
                map.put("message",ErrorCode.getErrorDesc(errcode));
                return map;
            }
            else{
                map.put("hmac",hmac_result);
            }
        }
        if(cmacflag){
            String cmac_result = SymKeyUtil.CMAC(whiteBoxDecrypt(wbkey,wbiv,EncodeUtil.base64Decode(wb_cmackey)), base64Messages, SymmetricAlgorithm.SM4);
            if ((cmac_result == null) || cmac_result.length() == 0){
                // A CMAC failure removes any HMAC already stored, so a failed call returns only
                // ret and message.
                map.remove("hmac");
                errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_GEN_CMAC_FAILED;
                map.put("ret",errcode);
                map.put("message",ErrorCode.getErrorDesc(errcode));
                return map;
            }
            else{
                map.put("cmac",cmac_result);
            }
        }
        map.put("ret",errcode);
        map.put("message",ErrorCode.getErrorDesc(errcode));
        map.put("encMessage",sm4Messages);
        return map;
    }

    /**
     * Same as the string form, but the caller's bytes are Base64-encoded directly, with no charset
     * step. Encryption and both MACs use that Base64 text.
     */
    public Map<String, String> sm4encAndgenHMAC_CMAC(byte[] bytes, boolean hmacflag, boolean cmacflag){
        String errcode = ErrorCode.ISEC_FUNC_SUCCESS;
        Map<String, String> map = new HashMap<>();

        String base64Messages = EncodeUtil.base64Encode(bytes);
        String sm4Messages = SymKeyUtil.symmetricCrypt(whiteBoxDecrypt(wbkey,wbiv,EncodeUtil.base64Decode(wb_sm4key)),
                base64Messages ,whiteBoxDecrypt(wbkey,wbiv,EncodeUtil.base64Decode(wb_sm4iv)),
                "", 128,
                symmetricAlgorithm,
                mode, padding,
                true);
        if((sm4Messages == null) || sm4Messages.length() == 0){
            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_SM4_ENC_FAILED;
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;
        }
        if(hmacflag){
            String hmac_result = null;
            try {
                
                    // HMAC over the Base64 text, matching what messageCheck(byte[]) recomputes
                    // after re-encoding its decrypted bytes.
                    hmac_result = HMACUtil.HMACCalc(HMACAlgorithm.HmacSM3, base64Messages, whiteBoxDecrypt(wbkey,wbiv,EncodeUtil.base64Decode(wb_hmackey)));
            } catch (Exception e) {
                    errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_GEN_HMAC_FAILED;
                    map.put("ret",errcode);
                    map.put("message",ErrorCode.getErrorDesc(errcode));
                    return map;
            }
            if((hmac_result == null) || hmac_result.length() == 0){
                errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_GEN_HMAC_FAILED;
                map.put("ret",errcode);
                map.put("message",ErrorCode.getErrorDesc(errcode));
                return map;
            }
            else{
                map.put("hmac",hmac_result);
            }
        }
        if(cmacflag){
            String cmac_result = SymKeyUtil.CMAC(whiteBoxDecrypt(wbkey,wbiv,EncodeUtil.base64Decode(wb_cmackey)), base64Messages, SymmetricAlgorithm.SM4);
            if ((cmac_result == null) || cmac_result.length() == 0){
                map.remove("hmac");
                errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_GEN_CMAC_FAILED;
                map.put("ret",errcode);
                map.put("message",ErrorCode.getErrorDesc(errcode));
                return map;
            }
            else{
                map.put("cmac",cmac_result);
            }
        }
        map.put("ret",errcode);
        map.put("message",ErrorCode.getErrorDesc(errcode));
        map.put("encMessage",sm4Messages);
        return map;
    }

    /**
     * Static protect step with caller-held Base64 keys, such as those genKey returns. Like the
     * instance string form, it encrypts and authenticates the Base64 text of the source's
     * default-charset bytes.
     */
    public static Map<String, String> sm4encAndgenHMAC_CMACWithKey(String sm4Key,String sm4IV, String source,boolean hmacflag, String hmacKey, boolean cmacflag, String cmacKey){
        String errcode = ErrorCode.ISEC_FUNC_SUCCESS;
        Map<String, String> map = new HashMap<>();

        String base64Messages = EncodeUtil.base64Encode(source.getBytes());
        String sm4Messages = SymKeyUtil.symmetricCrypt(sm4Key,base64Messages ,sm4IV,
                "", 128,
                symmetricAlgorithm,
                mode, padding,
                true);
        if((sm4Messages == null) || sm4Messages.length() == 0){
            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_SM4_ENC_FAILED;
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;
        }
        if(hmacflag){
            String hmac_result = null;
            try {
                
                    // The HMAC key string is handed to HMACUtil unchanged, so it must be in
                    // whatever form that helper expects, as produced by genKey.
                    hmac_result = HMACUtil.HMACCalc(HMACAlgorithm.HmacSM3, base64Messages, hmacKey);
            } catch (Exception e) {
                    errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_GEN_HMAC_FAILED;
                    map.put("ret",errcode);
                    map.put("message",ErrorCode.getErrorDesc(errcode));
                    return map;
            }
            if((hmac_result == null) || hmac_result.length() == 0){
                errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_GEN_HMAC_FAILED;
                map.put("ret",errcode);
                map.put("message",ErrorCode.getErrorDesc(errcode));
                return map;
            }
            else{
                map.put("hmac",hmac_result);
            }
        }
        if(cmacflag){
            // CMAC over the same Base64 text, using the caller's CMAC key string.
            String cmac_result = SymKeyUtil.CMAC(cmacKey, base64Messages, SymmetricAlgorithm.SM4);
            if ((cmac_result == null) || cmac_result.length() == 0){
                map.remove("hmac");
                errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_GEN_CMAC_FAILED;
                map.put("ret",errcode);
                map.put("message",ErrorCode.getErrorDesc(errcode));
                return map;
            }
            else{
                map.put("cmac",cmac_result);
            }
        }
        map.put("ret",errcode);
        map.put("message",ErrorCode.getErrorDesc(errcode));
        map.put("encMessage",sm4Messages);
        return map;
    }

    /**
     * Byte-array static protect step. It encrypts the raw source through JCA, returns the
     * ciphertext in Base64, and computes both MACs over the raw source bytes rather than over
     * Base64 text.
     */
    public static Map<String, String> sm4encAndgenHMAC_CMACWithKey(byte[] sm4Key,byte[] sm4IV, byte[] source,boolean hmacflag, byte[] hmacKey, boolean cmacflag, byte[] cmacKey){
        String errcode = ErrorCode.ISEC_FUNC_SUCCESS;
        Map<String, String> map = new HashMap<>();

        String sm4Messages;
        // encrypt
        try{
            String transformation = symmetricAlgorithm.getValue() + "/" + mode.getValue() + "/" + padding.getValue();
            SecretKey sk = new SecretKeySpec(sm4Key, symmetricAlgorithm.getValue());
            Cipher cipher = Cipher.getInstance(transformation,Config.getProviderName());
            cipher.init(Cipher.ENCRYPT_MODE, sk, new IvParameterSpec(sm4IV));
            // doFinal applies the configured padding, so the ciphertext is longer than the source
            // by up to one block before Base64 encoding.
            byte[] enctext =  cipher.doFinal(source);
            sm4Messages = EncodeUtil.base64Encode(enctext);
        }catch(Exception e)
        {
            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_SM4_ENC_FAILED;
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;
        }
        
        if((sm4Messages == null) || sm4Messages.length() == 0){
            errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_SM4_ENC_FAILED;
            map.put("ret",errcode);
            map.put("message",ErrorCode.getErrorDesc(errcode));
            return map;
        }
        if(hmacflag){
            String hmac_result = null;
            try {
                
                    // The HMAC covers the raw source bytes; the matching check is
                    // messageCheckWithKey(byte[]).
                    hmac_result = HMACUtil.HMACCalc(HMACAlgorithm.HmacSM3, source, hmacKey);
            } catch (Exception e) {
                    errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_GEN_HMAC_FAILED;
                    map.put("ret",errcode);
                    map.put("message",ErrorCode.getErrorDesc(errcode));
                    return map;
            }
            if((hmac_result == null) || hmac_result.length() == 0){
                errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_GEN_HMAC_FAILED;
                map.put("ret",errcode);
                map.put("message",ErrorCode.getErrorDesc(errcode));
                return map;
            }
            else{
                map.put("hmac",hmac_result);
            }
        }
        if(cmacflag){
            String cmac_result = SymKeyUtil.CMAC(cmacKey, source, SymmetricAlgorithm.SM4);
            if ((cmac_result == null) || cmac_result.length() == 0){
                // As in the other protect methods, a CMAC failure discards any stored HMAC before
                // returning the error.
                map.remove("hmac");
                errcode = ErrorCode.ISEC_FUNC_KEYAGREEMENT_GEN_CMAC_FAILED;
                map.put("ret",errcode);
                map.put("message",ErrorCode.getErrorDesc(errcode));
                return map;
            }
            else{
                map.put("cmac",cmac_result);
            }
        }
        map.put("ret",errcode);
        map.put("message",ErrorCode.getErrorDesc(errcode));
        map.put("encMessage",sm4Messages);
        return map;
    }

    /**
     * Creates a new WBSM4 for each call and encrypts the plain bytes with the given key and IV. A
     * null cipher is passed through as null, and anything else is returned in Base64.
     */
    public static String whiteBoxEncrypt(byte[] key,byte[] iv, byte[] plain){
        WBSM4 wbsm4 = new WBSM4();
        byte[] cipher = wbsm4.encrypt(key, iv, plain);
        if (null==cipher)
        {
            return null;
        }
        return EncodeUtil.base64Encode(cipher);
    }

    /**
     * Decrypts with a new WBSM4, passes a null result through, and turns the bytes into a String
     * with the platform default charset. Callers feed it only wrapped Base64 text, which stays
     * ASCII.
     */
    public static String whiteBoxDecrypt(byte[] key,byte[] iv, byte[] cipher){
        WBSM4 wbsm4 = new WBSM4();
        byte[] decPlain = wbsm4.decrypt(key, iv, cipher);
        if (null==decPlain)
        {
            return null;
        }
        return new String(decPlain);
    }

    /**
     * Encrypts or decrypts src with a key and IV obtained by Base64-decoding the two string
     * constants on every call. It does not use the instance white-box key and IV, and returns
     * whatever bytes WBSM4 produces, including null.
     */
    public static byte[] whiteBoxCrypt(byte[] src, boolean isEnc){

        String key = "WB_SM4_KEY_PLACEHOLDER";
        String iv = "WB_SM4_IV_PLACEHOLDER";
        WBSM4 wbsm4 = new WBSM4();
        if(isEnc)
        	return wbsm4.encrypt(EncodeUtil.base64Decode(key), EncodeUtil.base64Decode(iv), src);
        else
        	return wbsm4.decrypt(EncodeUtil.base64Decode(key), EncodeUtil.base64Decode(iv), src);
    }

}
