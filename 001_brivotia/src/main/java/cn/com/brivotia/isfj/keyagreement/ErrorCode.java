/*
 * Defines six-character status codes for key agreement results and maps each code to a Chinese
 * description. The static initializer fills descMap once, so getErrorDesc works as soon as the
 * class is loaded and needs no setup.
 */
package cn.com.brivotia.isfj.keyagreement;

import java.util.HashMap;
import java.util.Map;

public class ErrorCode {
    /**
     * The only success code; it is all digits, while each failure code is the letter A followed by
     * a five-digit sequence number.
     */
    public static final String ISEC_FUNC_SUCCESS = "000000";
    /**
     * Failure codes run from A00000 to A00032 with no gaps. A new code should take the next number
     * and needs its own descMap entry, and a repeated key would overwrite the earlier description.
     */
    public static final String ISEC_FUNC_KEYAGREEMENT_GEN_RANDOM_FAILED = "A00000"; //生成随机数失败
    /**
     * A00001 to A00005 cover a path that is unset or has no file, for the root certificate,
     * encryption certificate, signing certificate, decryption key and signing key, in that order.
     */
    public static final String ISEC_FUNC_KEYAGREEMENT_CHECK_ROOT_CERT = "A00001"; //服务端证书构建证书链上级证书未配置
    public static final String ISEC_FUNC_KEYAGREEMENT_CHECK_ENC_CERT_FILE = "A00002"; //加密证书文件路径未配置或文件不存在
    public static final String ISEC_FUNC_KEYAGREEMENT_CHECK_SIGN_CERT_FILE = "A00003"; //签名证书文件路径未配置或文件不存在
    public static final String ISEC_FUNC_KEYAGREEMENT_CHECK_DEC_PRIVATEKEY_FILE = "A00004"; //加密证书对应的私钥文件路径未配置或文件不存在
    public static final String ISEC_FUNC_KEYAGREEMENT_CHECK_SIGN_PRIVATEKEY_FILE = "A00005"; // 签名证书对应的私钥文件路径未配置或文件不存在
    /**
     * A00006 to A00010 repeat the same five items in the same order for a file that is found but
     * empty, so paired codes differ by five: A00002 pairs with A00007.
     */
    public static final String ISEC_FUNC_KEYAGREEMENT_ROOT_CERT_FILE_IS_NULL = "A00006"; //服务端证书上级证书文件为空
    public static final String ISEC_FUNC_KEYAGREEMENT_ENCCERT_FILE_IS_NULL = "A00007"; //加密证书文件为空
    public static final String ISEC_FUNC_KEYAGREEMENT_SIGNCERT_FILE_IS_NULL = "A00008"; //签名证书文件为空
    public static final String ISEC_FUNC_KEYAGREEMENT_DEC_PRIVATEKEY_FILE_IS_NULL = "A00009"; //加密证书对应的私钥为空
    public static final String ISEC_FUNC_KEYAGREEMENT_SIGN_PRIVATEKEY_FILE_IS_NULL = "A00010"; //签名证书对应的私钥为空
    /**
     * A00011 to A00020 come in pairs, one for each direction of an operation: signing, SM2, SM4,
     * HMAC and CMAC.
     */
    public static final String ISEC_FUNC_KEYAGREEMENT_SIGN_FAILED = "A00011"; //签名失败
    public static final String ISEC_FUNC_KEYAGREEMENT_VERIFY_SIGN_FAILED = "A00012"; //验签失败
    public static final String ISEC_FUNC_KEYAGREEMENT_SM2_ENC_FAILED = "A00013"; //sm2加密失败
    public static final String ISEC_FUNC_KEYAGREEMENT_SM2_DEC_FAILED = "A00014"; //sm2解密失败
    public static final String ISEC_FUNC_KEYAGREEMENT_SM4_ENC_FAILED = "A00015"; //sm4加密失败
    public static final String ISEC_FUNC_KEYAGREEMENT_SM4_DEC_FAILED = "A00016"; //sm4解密失败
    public static final String ISEC_FUNC_KEYAGREEMENT_GEN_HMAC_FAILED = "A00017"; //计算hmac失败
    public static final String ISEC_FUNC_KEYAGREEMENT_VERIFY_HMAC_FAILED = "A00018"; //校验hmac失败
    public static final String ISEC_FUNC_KEYAGREEMENT_GEN_CMAC_FAILED = "A00019"; //计算cmac失败
    public static final String ISEC_FUNC_KEYAGREEMENT_VERIFY_CMAC_FAILED = "A00020"; //校验cmac失败
    public static final String ISEC_FUNC_KEYAGREEMENT_CLIENT_RANDOM_IS_NULL = "A00021"; //客户端随机数能为空
    /**
     * A00022 and A00023 report failed certificate checks; A00024 to A00029 report expired and
     * not-yet-valid pairs for the signing, encryption and root certificates in turn.
     */
    public static final String ISEC_FUNC_KEYAGREEMENT_SIGNCERT_VERIFY_FAILED = "A00022"; //签名证书验证失败
    public static final String ISEC_FUNC_KEYAGREEMENT_ENCCERT_VERIFY_FAILED = "A00023"; //加密证书验证失败
    public static final String ISEC_FUNC_KEYAGREEMENT_SIGNCERT_EXPIRED = "A00024"; //签名证书已过期
    public static final String ISEC_FUNC_KEYAGREEMENT_SIGNCERT_NotYetValid = "A00025"; //签名证书未生效
    public static final String ISEC_FUNC_KEYAGREEMENT_ENCCERT_EXPIRED = "A00026"; //加密证书已过期
    public static final String ISEC_FUNC_KEYAGREEMENT_ENCCERT_NotYetValid = "A00027"; //加密证书未生效
    public static final String ISEC_FUNC_KEYAGREEMENT_ROOTCERT_EXPIRED = "A00028"; //服务端上级证书已过期
    public static final String ISEC_FUNC_KEYAGREEMENT_ROOTCERT_NotYetValid = "A00029"; //服务端上级证书未生效
    /**
     * A00030 to A00032 cover the agreement step itself and whitebox encryption and decryption.
     */
    public static final String ISEC_FUNC_KEYAGREEMENT_KEYAGREEMENT_FAILED = "A00030"; //协商密钥失败
    public static final String ISEC_FUNC_KEYAGREEMENT_WHITEBOX_ENC_FAILED = "A00031"; //白盒加密失败
    public static final String ISEC_FUNC_KEYAGREEMENT_WHITEBOX_DEC_FAILED = "A00032"; //白盒解密失败

    /**
     * Keyed by code, with one entry per constant and 34 in all; only the static block below writes
     * to it, and later calls only read it.
     */
    private static Map<String, String> descMap = new HashMap<String, String>();
    static {
        // The order of the puts does not matter, because only the pairing of code and text counts;
        // this text, not the comment on the constant, is what getErrorDesc returns.
        descMap.put(ISEC_FUNC_SUCCESS, "成功");
        descMap.put(ISEC_FUNC_KEYAGREEMENT_GEN_RANDOM_FAILED, "生成随机数失败"); //生成随机数失败
        descMap.put(ISEC_FUNC_KEYAGREEMENT_CHECK_ROOT_CERT, "服务端证书上级证书未配置"); //服务端证书构建证书链上级证书未配置
        descMap.put(ISEC_FUNC_KEYAGREEMENT_CHECK_ENC_CERT_FILE, "加密证书文件未路径配置或文件不存在"); //加密证书文件路径未配置或文件不存在
        descMap.put(ISEC_FUNC_KEYAGREEMENT_CHECK_SIGN_CERT_FILE, "签名证书文件路径未配置或文件不存在"); //签名证书文件路径未配置或文件不存在
        descMap.put(ISEC_FUNC_KEYAGREEMENT_CHECK_DEC_PRIVATEKEY_FILE, "加密证书对应的私钥文件路径未配置或文件不存在"); //加密证书对应的私钥文件路径未配置或文件不存在
        descMap.put(ISEC_FUNC_KEYAGREEMENT_CHECK_SIGN_PRIVATEKEY_FILE, "签名证书对应的私钥文件路径未配置或文件不存在"); // 签名证书对应的私钥文件路径未配置或文件不存在
        descMap.put(ISEC_FUNC_KEYAGREEMENT_ROOT_CERT_FILE_IS_NULL, "服务端证书上级证书文件为空");  //服务端证书上级证书文件为空
        descMap.put(ISEC_FUNC_KEYAGREEMENT_ENCCERT_FILE_IS_NULL, "加密证书文件为空"); //加密证书文件为空
        descMap.put(ISEC_FUNC_KEYAGREEMENT_SIGNCERT_FILE_IS_NULL, "签名证书文件为空"); //签名证书文件为空
        descMap.put(ISEC_FUNC_KEYAGREEMENT_DEC_PRIVATEKEY_FILE_IS_NULL, "加密证书对应的私钥文件为空"); //加密证书对应的私钥为空
        descMap.put(ISEC_FUNC_KEYAGREEMENT_SIGN_PRIVATEKEY_FILE_IS_NULL, "签名证书对应的私钥文件为空"); //签名证书对应的私钥为空
        descMap.put(ISEC_FUNC_KEYAGREEMENT_SIGN_FAILED, "签名失败"); //签名失败
        descMap.put(ISEC_FUNC_KEYAGREEMENT_VERIFY_SIGN_FAILED, "验签失败"); //验签失败
        descMap.put(ISEC_FUNC_KEYAGREEMENT_SM2_ENC_FAILED, "sm2加密失败"); //sm2加密失败
        descMap.put(ISEC_FUNC_KEYAGREEMENT_SM2_DEC_FAILED, "sm2解密失败"); //sm2解密失败
        descMap.put(ISEC_FUNC_KEYAGREEMENT_SM4_ENC_FAILED, "sm4加密失败"); //sm4加密失败
        descMap.put(ISEC_FUNC_KEYAGREEMENT_SM4_DEC_FAILED, "sm4解密失败"); //sm4解密失败
        descMap.put(ISEC_FUNC_KEYAGREEMENT_GEN_HMAC_FAILED, "计算hmac失败"); //计算hmac失败
        descMap.put(ISEC_FUNC_KEYAGREEMENT_VERIFY_HMAC_FAILED, "校验hmac失败"); //校验hmac失败
        descMap.put(ISEC_FUNC_KEYAGREEMENT_GEN_CMAC_FAILED, "计算cmac失败"); //计算cmac失败
        descMap.put(ISEC_FUNC_KEYAGREEMENT_VERIFY_CMAC_FAILED, "校验cmac失败"); //校验cmac失败
        descMap.put(ISEC_FUNC_KEYAGREEMENT_CLIENT_RANDOM_IS_NULL, "客户端随机数能为空"); //客户端随机数能为空
        descMap.put(ISEC_FUNC_KEYAGREEMENT_SIGNCERT_VERIFY_FAILED,"签名证书验证失败"); //签名证书验证失败
        descMap.put(ISEC_FUNC_KEYAGREEMENT_ENCCERT_VERIFY_FAILED,"加密证书验证失败"); //加密证书验证失败
        descMap.put(ISEC_FUNC_KEYAGREEMENT_SIGNCERT_EXPIRED,"签名证书已过期"); //签名证书已过期
        descMap.put(ISEC_FUNC_KEYAGREEMENT_SIGNCERT_NotYetValid,"签名证书未生效"); //签名证书未生效
        descMap.put(ISEC_FUNC_KEYAGREEMENT_ENCCERT_EXPIRED,"加密证书已过期"); //加密证书已过期
        descMap.put(ISEC_FUNC_KEYAGREEMENT_ENCCERT_NotYetValid,"加密证书未生效"); //加密证书未生效
        descMap.put(ISEC_FUNC_KEYAGREEMENT_ROOTCERT_EXPIRED,"服务端上级证书已过期"); //服务端上级证书已过期
        descMap.put(ISEC_FUNC_KEYAGREEMENT_ROOTCERT_NotYetValid,"服务端上级证书未生效"); //服务端上级证书未生效
        descMap.put(ISEC_FUNC_KEYAGREEMENT_KEYAGREEMENT_FAILED,"协商密钥失败"); //协商密钥失败
        descMap.put(ISEC_FUNC_KEYAGREEMENT_WHITEBOX_ENC_FAILED,"白盒加密失败"); //白盒加密失败
        descMap.put(ISEC_FUNC_KEYAGREEMENT_WHITEBOX_DEC_FAILED,"白盒解密失败"); //白盒解密失败
    }

    /**
     * Returns the description for a known code and null for any other string, including null,
     * since HashMap.get accepts a null key and none is stored.
     */
    public static String getErrorDesc(String errCode){
        return descMap.get(errCode);
    }
}
