/* Stand-in for the DIF framework's encryption of values sent to the browser (the framework itself is not available). */
package pt.bratevex.dif.utils.encryption;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import pt.bratevex.utils.crypto.exeption.CryptoException;

/**
 * Encrypts strings with AES/GCM under a key made when the program starts, so values only decrypt within the same
 * run. The encrypted text is URL safe Base64 of the random IV followed by the cipher text.
 */
public class DIFEncryptator {

	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;

	private static DIFEncryptator encryptator;

	private final SecretKey key;
	private final SecureRandom random = new SecureRandom();

	private DIFEncryptator() {
		try {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(128, random);
			key = generator.generateKey();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized DIFEncryptator getEncryptator() {
		if (encryptator == null)
			encryptator = new DIFEncryptator();
		return encryptator;
	}

	/** The number that was encrypted as text. */
	public static Long decodeToLong(String value) throws CryptoException {
		String text = getEncryptator().decrypt(value);
		try {
			return text == null ? null : Long.valueOf(text.trim());
		} catch (NumberFormatException e) {
			throw new CryptoException("Encrypted value is no number", e);
		}
	}

	public String encrypt(String value) throws CryptoException {
		if (value == null)
			return null;
		try {
			byte[] iv = new byte[IV_LENGTH];
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
			byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
			byte[] result = ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
			return Base64.getUrlEncoder().withoutPadding().encodeToString(result);
		} catch (GeneralSecurityException e) {
			throw new CryptoException("Cannot encrypt value", e);
		}
	}

	public String decrypt(String value) throws CryptoException {
		if (value == null)
			return null;
		try {
			byte[] data = Base64.getUrlDecoder().decode(value.trim());
			if (data.length <= IV_LENGTH)
				throw new CryptoException("Encrypted value too short", null);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
			byte[] decrypted = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
			return new String(decrypted, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException | GeneralSecurityException e) {
			throw new CryptoException("Cannot decrypt value", e);
		}
	}
}
