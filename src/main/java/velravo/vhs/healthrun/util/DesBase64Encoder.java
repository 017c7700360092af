/*
 * Encrypts a UTF-8 string with Triple DES in CBC mode with PKCS5 padding under a fixed key and IV,
 * and returns the ciphertext in Base64 built by hand. base64Encode uses the standard alphabet with
 * = padding and inserts a space after every 15 groups of four characters, that is every 60
 * characters.
 */
package velravo.vhs.healthrun.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesBase64Encoder {

    /**
     *
     * @Description 3des加密并BASE64编码返回
     * @param paramString 待加密原始明文
     */
    public static String tripleDesEncrypt(String paramString) throws Exception {
        // DESedeKeySpec uses the first 24 bytes of the key string in the default charset and
        // throws InvalidKeyException if there are fewer.
        String str = "YOUR_24_BYTE_3DES_KEY___";
        DESedeKeySpec kspec = new DESedeKeySpec(str.getBytes());
        SecretKey skey = SecretKeyFactory.getInstance("desede").generateSecret(kspec);
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");//指定加密算法、模式和填充
        // The IV is eight bytes, the DES block size that CBC requires.
        cipher.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec("01234567".getBytes()));//指定密码和IV
        return base64Encode(cipher.doFinal(paramString.getBytes("utf-8")));
    }

    private static final char[] base64Alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    /**
     * Packs each three bytes into 24 bits and emits four 6-bit indexes. For example, 0x4D 0x61
     * 0x6E give 0x4D616E, which splits into 19, 22, 5 and 46 and encodes as "TWFu".
     */
    private static String base64Encode(byte[] data) {

        int byteCount = data.length;
        StringBuffer base64EncodeString = new StringBuffer(data.length * 3 / 2);
        int i = 0;
        byte a = 0;
        int char12 = 0;

        for (int lineCount = 0; i <= byteCount - 3;) {
            a = data[i+1];
            // Masking with 0xff stops bytes above 127 from sign-extending into the high bits.
            char12 = (a & 0xff) << 8 | data[i+2] & 0xff;
            a = data[i];
            char12 |= (a & 0xff) << 16;

            int c1 = char12 >> 18 & 0x3f;
            int c2 = char12 >> 12 & 0x3f;
            int c3 = char12 >> 6 & 0x3f;
            int c4 = char12 & 0x3f;

            base64EncodeString.append(base64Alphabet[c1]);
            base64EncodeString.append(base64Alphabet[c2]);
            base64EncodeString.append(base64Alphabet[c3]);
            base64EncodeString.append(base64Alphabet[c4]);

            i += 3;
            if (lineCount++ >= 14) {
                lineCount = 0;
                base64EncodeString.append(" ");
            }
        }
        // Two leftover bytes give three characters and "=", one leftover byte gives two characters
        // and "==", and an empty array returns "".
        if (i == 0 + byteCount - 2) {
            char12 = (data[i] & 0xff) << 16;
            a = data[++i];
            char12 = char12 | (a & 0xff) << 8;
            base64EncodeString.append(base64Alphabet[char12 >> 18 & 0x3f]);
            base64EncodeString.append(base64Alphabet[char12 >> 12 & 0x3f]);
            base64EncodeString.append(base64Alphabet[char12 >> 6 & 0x3f]);
            base64EncodeString.append("=");
        } else if (i == 0 + byteCount - 1) {

            char12 = (data[i] & 0xff) << 16;
            base64EncodeString.append(base64Alphabet[char12 >> 18 & 0x3f]);
            base64EncodeString.append(base64Alphabet[char12 >> 12 & 0x3f]);
            base64EncodeString.append("==");
        }
        return base64EncodeString.toString();
    }

}
