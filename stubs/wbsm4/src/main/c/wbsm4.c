/*
 * Stand-in for the maker's white-box SM4 native library (wbsm4), loaded by
 * cn.com.brivotia.utils.WBSM4. It is not a white-box implementation: the context holds the
 * plain key, and the cipher work (SM4 in CBC mode with PKCS#7 padding) is OpenSSL's.
 * Only the five native methods that WBSM4 calls are implemented.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>

#define SM4_KEY_SIZE 16

typedef struct {
    unsigned char key[SM4_KEY_SIZE];
} wbsm4_context;

static jlong gen_context(JNIEnv *env, jbyteArray key)
{
    if (key == NULL || (*env)->GetArrayLength(env, key) != SM4_KEY_SIZE)
        return 0;
    wbsm4_context *ctx = malloc(sizeof(wbsm4_context));
    if (ctx == NULL)
        return 0;
    (*env)->GetByteArrayRegion(env, key, 0, SM4_KEY_SIZE, (jbyte *)ctx->key);
    return (jlong)(intptr_t)ctx;
}

/* SM4-CBC with PKCS#7 padding; returns null on a bad IV or a failed decryption. */
static jbyteArray crypt(JNIEnv *env, jlong context, jbyteArray iv, jbyteArray in, int enc)
{
    wbsm4_context *ctx = (wbsm4_context *)(intptr_t)context;
    if (ctx == NULL || iv == NULL || in == NULL || (*env)->GetArrayLength(env, iv) != SM4_KEY_SIZE)
        return NULL;

    unsigned char ivBytes[SM4_KEY_SIZE];
    (*env)->GetByteArrayRegion(env, iv, 0, SM4_KEY_SIZE, (jbyte *)ivBytes);
    int inLen = (*env)->GetArrayLength(env, in);
    unsigned char *inBytes = malloc(inLen + 1);
    unsigned char *outBytes = malloc(inLen + 2 * SM4_KEY_SIZE);
    EVP_CIPHER_CTX *cipher = EVP_CIPHER_CTX_new();
    jbyteArray result = NULL;
    int len = 0, finalLen = 0;

    if (inBytes != NULL && outBytes != NULL && cipher != NULL) {
        (*env)->GetByteArrayRegion(env, in, 0, inLen, (jbyte *)inBytes);
        if (EVP_CipherInit_ex(cipher, EVP_sm4_cbc(), NULL, ctx->key, ivBytes, enc) == 1
                && EVP_CipherUpdate(cipher, outBytes, &len, inBytes, inLen) == 1
                && EVP_CipherFinal_ex(cipher, outBytes + len, &finalLen) == 1) {
            result = (*env)->NewByteArray(env, len + finalLen);
            if (result != NULL)
                (*env)->SetByteArrayRegion(env, result, 0, len + finalLen, (jbyte *)outBytes);
        }
    }
    EVP_CIPHER_CTX_free(cipher);
    free(inBytes);
    free(outBytes);
    return result;
}

JNIEXPORT jlong JNICALL Java_cn_com_brivotia_utils_WBSM4_genEncBoxNative(JNIEnv *env, jobject self, jbyteArray key)
{
    return gen_context(env, key);
}

JNIEXPORT jlong JNICALL Java_cn_com_brivotia_utils_WBSM4_genDecBoxNative(JNIEnv *env, jobject self, jbyteArray key)
{
    return gen_context(env, key);
}

JNIEXPORT jbyteArray JNICALL Java_cn_com_brivotia_utils_WBSM4_encryptNative(JNIEnv *env, jobject self, jlong context, jbyteArray iv, jbyteArray plain)
{
    return crypt(env, context, iv, plain, 1);
}

JNIEXPORT jbyteArray JNICALL Java_cn_com_brivotia_utils_WBSM4_decryptNative(JNIEnv *env, jobject self, jlong context, jbyteArray iv, jbyteArray cipher)
{
    return crypt(env, context, iv, cipher, 0);
}

JNIEXPORT jint JNICALL Java_cn_com_brivotia_utils_WBSM4_freeContextNative(JNIEnv *env, jobject self, jlong context)
{
    wbsm4_context *ctx = (wbsm4_context *)(intptr_t)context;
    if (ctx == NULL)
        return -1;
    OPENSSL_cleanse(ctx->key, SM4_KEY_SIZE);
    free(ctx);
    return 0;
}
