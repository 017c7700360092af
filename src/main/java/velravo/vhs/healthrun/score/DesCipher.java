/*
 * Encrypts strings with DES and renders the ciphertext as lowercase hex. Each constructor builds
 * the key and prepares both ciphers once, so the instance is ready to use as soon as it exists.
 * After that, encrypt converts the string to bytes, passes them through encryptBytes, and hands
 * the result to toHex.
 */
package velravo.vhs.healthrun.score;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher
{
    private Cipher encryptCipher = null;
    private Cipher decryptCipher = null;

    public DesCipher() throws Exception
    {
        this("DES_KEY_PLACEHOLDER");
    }

    public DesCipher(String strKey) throws Exception
    {
        // The key text is turned into bytes with the platform default charset, so the same string
        // can yield different keys on platforms with different defaults.
        Key key = buildKey(strKey.getBytes());
        this.encryptCipher = javax.crypto.Cipher.getInstance("DES");
        // Mode 1 is Cipher.ENCRYPT_MODE and mode 2 is Cipher.DECRYPT_MODE; both ciphers share the
        // one key.
        this.encryptCipher.init(1, key);
        this.decryptCipher = javax.crypto.Cipher.getInstance("DES");
        this.decryptCipher.init(2, key);
    }

    private Key buildKey(byte[] arrBTmp) throws Exception
    {
        // DES takes exactly 8 key bytes. A 3-byte input fills slots 0 to 2 and leaves 5 zero
        // bytes, while a 20-byte input contributes only its first 8.
        byte[] arrB = new byte[8];
        int i = 0;
        while (i < arrBTmp.length && i < arrB.length)
        {
            arrB[i] = arrBTmp[i];
            i++;
        }
        Key key = new SecretKeySpec(arrB, "DES");
        return key;
    }

    public String encrypt(String strMing) throws Exception
    {
        byte[] byteMi = encryptBytes(strMing.getBytes());
        return toHex(byteMi);
    }

    public String toHex(byte[] md) throws Exception
    {
        int lenth = md.length;
        StringBuffer buffer = new StringBuffer(lenth * 2);
        int i = 0;
        while (i < lenth)
        {

            // Each byte becomes exactly two hex digits. For example, -1 is shifted by 256 to 255
            // and printed as "ff", and 5 is padded to "05".
            int cc = md[i];
            // shift negative bytes into the 0..255 range before formatting
            while (true)
            {
                if (cc >= 0)
                {
                    if (cc < 16)
                    {
                        buffer.append("0");
                    }
                    buffer.append(Integer.toString(cc, 16));
                    break;
                }
                else
                {
                    cc += 256;
                }
            }
            i++;
        }
        return buffer.toString();
    }

    public byte[] encryptBytes(byte[] arrB) throws Exception
    {
        // doFinal resets the cipher afterwards, so the same instance can be reused for the next
        // call.
        byte[] bmi= encryptCipher.doFinal(arrB);
        return bmi;
    }
}
