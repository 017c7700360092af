package velravo.vhs.healthrun.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesUtil {
	private static final String HEX_KEY = "YOUR_DES_KEY";

	/**
	 * 使用默认密钥加密，返回16进制字符串
	 * 
	 * @param clearText
	 *            明文
	 * @throws Exception
	 */
	public static String encrypt(String clearText) throws Exception {
		return encryptWithKey(clearText, HEX_KEY);
	}

	public static String encryptWithKey(String clearText, String hexKey)
			throws Exception {
		return toHex(encryptBytes(clearText.getBytes(), hexKey.getBytes()));
	}

	/**
	 * 构造密钥
	 * 
	 * @param key
	 *            二进制密钥
	 * @return Key 密钥
	 * @throws Exception
	 */
	private static Key buildKey(byte[] key) throws Exception {

		byte[] bytes = new byte[8];
		for (int i = 0; i < key.length && i < bytes.length; i++) {
			bytes[i] = key[i];
		}
		return new SecretKeySpec(bytes, "DES");
	}

	/**
	 * 加密
	 * 
	 * @param cleartext
	 *            数据
	 * @param key
	 *            密钥
	 * @return 加密后的数据
	 * @throws Exception
	 */
	private static byte[] encryptBytes(byte[] cleartext, byte[] key)
			throws Exception {
		Key deskey = buildKey(key);

		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, deskey);
		return cipher.doFinal(cleartext);
	}

	/**
	 * bytesToHexString
	 * 
	 * @param bytes
	 *            二进制数据
	 * @return String 返回16进制字符串
	 */
	private static String toHex(byte[] bytes) throws Exception {

		StringBuffer stringBuffer = new StringBuffer(2 * bytes.length);
		for (int i = 0, size = bytes.length; i < size; i++) {
			int val = bytes[i];
			while (val < 0) {
				val += 256;
			}
			if (val < 16) {
				stringBuffer.append("0");
			}
			stringBuffer.append(Integer.toString(val, 16));
		}
		return stringBuffer.toString();
	}
}
