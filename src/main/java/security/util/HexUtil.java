/*
 * Converts between byte arrays and hexadecimal strings. bytesToHex writes two lowercase digits for
 * each byte, and hexToBytes reads character pairs, returning an empty array instead of throwing
 * when the input is empty or invalid.
 */
package security.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * 十六进制相关处理
 */
public abstract class HexUtil {
    private static final String TAG = "HexUtil";

    /**
     * 十六进制转换
     * 
     * @param hexBytes 十六进制字节数组
     * @return 字符串
     */
    public static String bytesToHex(byte[] hexBytes) {
        if (hexBytes == null || hexBytes.length == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < hexBytes.length; i++) {
            // Masking with 0xFF turns the signed byte into the range 0..255, so -1 becomes "ff"
            // instead of a sign-extended "ffffffff".
            String hex = Integer.toHexString(hexBytes[i] & 0xFF);
            // This pads single digits to two, so 10 gives "a" and is written as "0a", keeping
            // every byte at exactly two characters.
            builder.append(hex.length() == 1 ? '0' : "").append(hex);
        }
        return builder.toString();
    }

    /**
     * hex字符串转换成byte[]
     * 
     * @param hex 十六进制字符串
     * @return 字节数组
     */
    public static byte[] hexToBytes(String hex) {
        if (TextUtils.isEmpty(hex)) {
            return new byte[0];
        }
        String hexStr;
        try {
            hexStr = hex.toUpperCase(Locale.ENGLISH);
        } catch (Throwable exp) {
            SecurityLog.logError(TAG, "hex string toUpperCase exception : " + exp.getMessage());
            return new byte[0];
        }
        // Integer division silently drops a trailing odd character: "ABC" yields one byte from
        // "AB".
        int len = hexStr.length() / 2;
        byte[] result = new byte[len];
        try {
            byte[] bytes = hexStr.getBytes("UTF-8");
            for (int i = 0; i < len; i++) {
                // The high digit is shifted into the upper nibble and XORed with the low digit.
                // For "7F", 7<<4 is 0x70, and 0x70 ^ 0x0F gives 0x7F (127).
                result[i] = (byte) ((byte) (Byte.decode("0x" + new String(new byte[] {bytes[i * 2]}, "UTF-8"))
                    .byteValue() << 4) ^ Byte.decode(
                        "0x" + new String(new byte[] {bytes[i * 2 + 1]}, "UTF-8")).byteValue());
            }
            return result;
        } catch (UnsupportedEncodingException | NumberFormatException exp) {
            SecurityLog.logError(TAG, "hex string 2 byte array exception : " + exp.getMessage());
            return new byte[0];
        }

    }
}
