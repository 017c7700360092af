/*
 * Builds a single-DES cipher with the provider's default mode and padding from a key string and
 * renders ciphertext as lowercase hex. Both ciphers are initialised once in the constructor and
 * reused on every call.
 */
package velravo.vhs.healthrun.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {
    private static String defaultKey = "YOUR_DES_KEY";

    private Cipher encryptor = null;
    private Cipher decryptor = null;

    public DesCipher() throws Exception {
        this(defaultKey);
    }

    /**
     * key.getBytes uses the default charset, and a null key throws NullPointerException.
     */
    public DesCipher(String key) throws Exception {
 
        Key theKey = buildKey(key.getBytes());
        encryptor = Cipher.getInstance("DES");
        encryptor.init(Cipher.ENCRYPT_MODE, theKey);
        decryptor = Cipher.getInstance("DES");
        decryptor.init(Cipher.DECRYPT_MODE, theKey);
    }
    
  
    /**
     * Copies at most eight bytes. A shorter key is padded with zero bytes, and anything past the
     * eighth byte is ignored, so a 12-byte string keeps only its first 8.
     */
    private Key buildKey(byte[] rawBytes) throws Exception {

        byte[] keyBytes = new byte[8];
        for (int i = 0; i < rawBytes.length && i < keyBytes.length; i++) {
            keyBytes[i] = rawBytes[i];
        }
        SecretKeySpec result = new SecretKeySpec(keyBytes, "DES");
   
        return (Key) result;
    }
    

    public String encryptToHex(String raw) throws Exception {

        // raw.getBytes uses the default charset, so the output for non-ASCII text depends on the
        // platform.
        byte[] encryptedBytes = encryptBytes(raw.getBytes());
        String encryptedString = toHex(encryptedBytes);
        
        return encryptedString;
    }

    public String toHex(byte[] byteData) throws Exception {
        int realValue = 0;
        int byteArrayLength = byteData.length;
        StringBuffer hexResult = new StringBuffer(byteArrayLength * 2);
        for (int i = 0; i < byteArrayLength; i++) {
            realValue = byteData[i];
            // Adding 256 maps a negative byte into 0–255, so -1 becomes 255 and prints as "ff".
            // Values under 16 get a leading 0 so that every byte is exactly two digits.
            while (realValue < 0) {
                realValue += 256;
            }
            if (realValue < 16)
                hexResult.append("0");
            hexResult.append(Integer.toString(realValue, 16));
        }
        return hexResult.toString();
    }
   

    public byte[] encryptBytes(byte[] raw) throws Exception {
        byte[] encryptedBytes = null;
       
        // doFinal encrypts the whole array and resets the cipher for the next call.
        encryptedBytes = encryptor.doFinal(raw);

        return encryptedBytes;
    }
    
}
