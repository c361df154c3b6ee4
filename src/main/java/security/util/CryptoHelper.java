package security.util;

import crypto.SignCipher;

/**
 * 加密
 */
public abstract class CryptoHelper {

    /**
     * 签名
     * @param input 输入
     * @param secretKeyProvider 加密配置
     * @return 签名后字符串
     */
    public static String signWithKey(String input, SecretKeyProvider secretKeyProvider) {
        // The provider must be non-null; its key is read on every call.
        return SignCipher.sign(input, secretKeyProvider.getKey());
    }

    /**
     * 签名
     * @param input 输入
     * @param keyBytes 密钥字节
     * @return 签名后字符串
     */
    public static String signWithBytes(String input, byte[] keyBytes) {
        // Uses the given bytes directly as the key, with no provider lookup.
        return SignCipher.sign(input, keyBytes);
    }

    /**
     * 加密
     * @param input 输入
     * @param keyBytes 密钥字节
     * @return 加密后字符串
     */
    public static String encryptWithBytes(String input, byte[] keyBytes) {
        return SignCipher.encrypt(input, keyBytes);
    }
}
