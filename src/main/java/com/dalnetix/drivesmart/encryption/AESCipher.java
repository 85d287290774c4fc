package com.dalnetix.drivesmart.encryption;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES cipher behind EncryptionManager and SecurePreferences.<br>
 * The keys are derived once, in init, from the package name and the device's ANDROID_ID, so the
 * same device always reads what it wrote. The IV of each text is an HMAC of that text: the same
 * text always gives the same Base64 result, which lets SecurePreferences find a key by its
 * encrypted form.
 */
public class AESCipher {

	/**
	 * The record separator of UtilsFile.TEXT_SEPARATOR. Base64 output never holds a '-'.
	 */
	private static final String RECORD_SEPARATOR = "----";
	private static final int IV_LENGTH = 16;

	private static SecretKeySpec cipherKey;
	private static SecretKeySpec macKey;

	/**
	 * Derives the keys on the first call; later calls keep them.
	 */
	public static synchronized void init(Context context) {
		if (cipherKey != null)
			return;

		try {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			String packageName = context.getPackageName();
			PBEKeySpec spec = new PBEKeySpec((packageName + androidId).toCharArray(), packageName.getBytes("UTF-8"), 1000, 256);
			byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();

			macKey = new SecretKeySpec(key, IV_LENGTH, IV_LENGTH, "HmacSHA256");
			cipherKey = new SecretKeySpec(key, 0, IV_LENGTH, "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @param text text to be encrypted
	 * @return the IV and the encrypted text, in Base64 lines, the last one ending with a line break:
	 *         the records of a file, each followed by the separator, are parted by "\n----"
	 */
	public static String encrypt(String text) {
		try {
			byte[] plain = text.getBytes("UTF-8");

			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(macKey);
			byte[] iv = Arrays.copyOf(mac.doFinal(plain), IV_LENGTH);

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, cipherKey, new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(plain);

			byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
			System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);

			return Base64.encodeToString(result, Base64.DEFAULT);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Decrypts one encrypted text, or a whole file of them, each followed by the record separator;
	 * the records are given back one per line.
	 * @param text text to be decrypted
	 * @return the text decrypted
	 * @throws IllegalArgumentException when a record is not a text encrypted here
	 */
	public static String decrypt(String text) {
		StringBuilder result = new StringBuilder();

		for (String record : text.split(RECORD_SEPARATOR)) {
			record = record.trim();
			if (record.isEmpty())
				continue;

			if (result.length() > 0)
				result.append("\n");
			result.append(decryptRecord(record));
		}

		return result.toString();
	}

	private static String decryptRecord(String record) {
		try {
			byte[] data = Base64.decode(record, Base64.DEFAULT);

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, cipherKey, new IvParameterSpec(data, 0, IV_LENGTH));

			return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("Not an encrypted text: " + record, e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
