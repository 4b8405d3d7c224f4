/*
 * Encrypts a string with DES in ECB mode with PKCS5 padding under a fixed built-in key, and
 * returns the raw cipher bytes, or null on null input or on any failure.
 */
package cn.com.pc.auto.x.des;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class PictureDesEncrypt {

    public static final String KEY_ALGORITHM = "DES";
    public static final String DEFAULT_KEY = "DES_KEY_PLACEHOLDER";

	/**
	 * Both the key and the text are turned into bytes with the platform default charset. Any
	 * exception is printed and swallowed, so a null result means either null input or a failed
	 * step.
	 */
	public static byte[] encrypt(String source) {
		if(source == null)
			return null;
		byte[] encryptResult = null;
		try {
			DESKeySpec desKeySpec = new DESKeySpec(DEFAULT_KEY.getBytes());
			SecretKeyFactory secretKeyFactory = SecretKeyFactory
					.getInstance(KEY_ALGORITHM);
			SecretKey secretKey = secretKeyFactory.generateSecret(desKeySpec);
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			encryptResult = cipher.doFinal(source.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptResult;
	}
}
