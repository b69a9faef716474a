/*
 * Sets up one pair of AES/CBC/PKCS5Padding ciphers keyed from the app's own signing certificate,
 * then uses them to encrypt and decrypt streams and Base64 strings. getInstance hands out a single
 * lazily created object. init must run before any other method, because it gets the key through
 * getKey and fills both cipher fields that the stream and string methods read. All calls share
 * those two Cipher objects, so calls using the same one must not overlap.
 */
package com.peltevio.utilities.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Encryption {

	private static Encryption instance = null;

	/**
	 * Both stay null until init assigns them; init catches its exceptions and only prints them, so
	 * a failed init gives no signal to the caller.
	 */
	private Cipher cipherEncryption = null;
	private Cipher cipherDecryption = null;

	private Encryption() {
	}

	public static synchronized Encryption getInstance() {
		if (instance == null) {
			instance = new Encryption();
		}
		return instance;
	}

	public void init(Context context) {
		try {
			PublicKey publicKey = getKey(context);

			// the AES key is the first 16 bytes of the signing certificate's encoded public key
			SecretKeySpec sks = new SecretKeySpec(publicKey.getEncoded(), 0, 16, "AES/CBC/PKCS5Padding");

			// fixed IV shared by every encryption and decryption
			byte[] iv = {0x61, 0x62, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69, 0x6a, 0x6b, 0x6c, 0x6d, 0x6e, 0x6f, 0x70};
			
			// Both ciphers get the same key and IV, so text encrypted by one run of the app
			// decrypts in another only while the signing certificate stays the same.
			IvParameterSpec ivps = new IvParameterSpec(iv);
			cipherEncryption = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipherEncryption.init(Cipher.ENCRYPT_MODE, sks, ivps);

			cipherDecryption = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipherDecryption.init(Cipher.DECRYPT_MODE, sks, ivps);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the public key of the first certificate in the package's signature list, because the
	 * loop returns on its first pass. Returns null if the package is not found, the certificate
	 * can't be parsed or the list is empty.
	 */
	private PublicKey getKey(Context context) {
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = pinfo.signatures;
			for (int i = 0; i < signatures.length; i++) {
				Signature signature = signatures[i];
				CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
				X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
				return cert.getPublicKey();
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (CertificateException exception) {
		}
		return null;
	}

	/**
	 * Bytes written are encrypted with the shared cipher; the final padded block is written only
	 * when the returned stream is closed.
	 */
	public CipherOutputStream getEncyptionOutputStreamStream(OutputStream plainOutputStream) {
		CipherOutputStream encryptedOutputStream = new CipherOutputStream(plainOutputStream, cipherEncryption);

		return encryptedOutputStream;
	}

	/**
	 * Reading yields decrypted bytes; the last block is unpadded only once the wrapped stream
	 * reaches its end.
	 */
	public CipherInputStream getDecriptionInputStreamStream(InputStream plainInputStream) {
		CipherInputStream decryptedInputStream = new CipherInputStream(plainInputStream, cipherDecryption);

		return decryptedInputStream;
	}

	/**
	 * Encrypts the message provided.
	 *
	 * @param plainMessage
	 *            string to encrypt
	 * @return encrypted message
	 */
	public String encryptString(String plainMessage) {
		byte[] encodedMessage = plainMessage.getBytes(Charset.forName("UTF-8"));

		try {
			// doFinal pads to a multiple of 16 bytes and resets the cipher to its init state, so
			// each call starts again from the same IV. Example: "hello" is 5 bytes, padded to 16,
			// which gives 24 Base64 characters; an empty string still gives one full 16-byte
			// block.
			byte[] encryptedMessage = cipherEncryption.doFinal(encodedMessage);
			// Base64.DEFAULT inserts line breaks, including a trailing newline; decryptString
			// decodes with the same flag.
			String encryptedMessageBase64 = Base64.encodeToString(encryptedMessage, Base64.DEFAULT);
			return encryptedMessageBase64;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Unexpected exception during encryption", e);
		}
	}

	/**
	 * Decrypts the message provided.
	 *
	 * @param encryptedMessageBase64
	 *            string to decrypt
	 * @return decrypted message
	 */
	public String decryptString(String encryptedMessageBase64) {
		final byte[] encryptedMessage = Base64.decode(encryptedMessageBase64, Base64.DEFAULT);

		String decryptedMessage = null;
		try {
			// A wrong key or corrupted data usually ends in BadPaddingException, which is
			// swallowed, so the method returns null. A length that is not a multiple of 16 raises
			// another GeneralSecurityException, which is rethrown as IllegalStateException.
			final byte[] encodedMessage = cipherDecryption.doFinal(encryptedMessage);
			decryptedMessage = new String(encodedMessage, Charset.forName("UTF-8"));
		}
		catch (BadPaddingException e) {
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Unexpected exception during decryption", e);
		}
		return decryptedMessage;
	}
}
