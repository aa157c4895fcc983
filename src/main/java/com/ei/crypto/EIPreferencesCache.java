/*
 * Keeps a HashMap whose keys and values are stored only in encrypted, Base64 form under the Triple
 * DES key from KeyProvider.TripleDES. Keys go through a fixed ECB cipher, so the same plain key
 * always yields the same stored key and lookups still match. Values go through CBC, and the IV the
 * cipher picks on each put is prepended to the ciphertext. containsKey, get, put and remove all
 * lock one object and call init first, so they share the four lazily created ciphers.
 */
package com.ei.crypto;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public class EIPreferencesCache extends HashMap<String,String> {
	/**
	 * The ciphers keep state between init and doFinal and are reused, so calls must not
	 * interleave.
	 */
	private final Object synchronizeObject = new Object();
	/**
	 * The ECB ciphers are keyed once in init, while the CBC ciphers are only created there and are
	 * keyed again on each call, because every value has its own IV.
	 */
	private Cipher ECBEncryptCipher 	= null;
	private Cipher CBCEncryptCipher 	= null;
	private Cipher ECBDecryptCipher 	= null;
	private Cipher CBCDecryptCipher 	= null;
	/**
	 * Builds only the ciphers whose field is still null, so calls after the first do no work here.
	 */
	private void init() {
		if (ECBEncryptCipher==null) {
			try {
				ECBEncryptCipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
				ECBEncryptCipher.init(Cipher.ENCRYPT_MODE, KeyProvider.TripleDES.getKey());
			} catch (NoSuchAlgorithmException e) {} catch (NoSuchPaddingException e) {} catch (InvalidKeyException e) {}
		}

		if (CBCEncryptCipher==null) {
			try {
				CBCEncryptCipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			} catch (NoSuchAlgorithmException e) {} catch (NoSuchPaddingException e) {}
		}

		if (ECBDecryptCipher==null) {
			try {
				ECBDecryptCipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
				ECBDecryptCipher.init(Cipher.DECRYPT_MODE, KeyProvider.TripleDES.getKey());
			} catch (NoSuchAlgorithmException e) {} catch (NoSuchPaddingException e) {} catch (InvalidKeyException e) {}
		}

		if (CBCDecryptCipher==null) {
			try {
				CBCDecryptCipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			} catch (NoSuchAlgorithmException e) {} catch (NoSuchPaddingException e) {}
		}
	}

	public boolean containsKey(Object key) {
		synchronized(synchronizeObject) {
			init();
			try {
				// The key is encrypted and encoded exactly as put does it, so only keys stored
				// through put can match.
				return super.containsKey(Base64.encodeToString(ECBEncryptCipher.doFinal(key.toString().getBytes()), Base64.NO_WRAP));
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}
			return false;
		}
	}
	
	public String get(Object key) {
		synchronized(synchronizeObject) {
			init();
			String value = null;
			try {
				String b64value = super.get(Base64.encodeToString(ECBEncryptCipher.doFinal(key.toString().getBytes()), Base64.NO_WRAP));

				if (b64value!=null) {
					// Stored layout is an 8-byte IV followed by the ciphertext. For example, a
					// 5-byte value pads to one 8-byte block, giving 16 bytes before Base64.
					byte[] cipher = Base64.decode(b64value, Base64.NO_WRAP);
					// The first 8 bytes, one Triple DES block, are the IV that put wrote.
					CBCDecryptCipher.init(Cipher.DECRYPT_MODE, KeyProvider.TripleDES.getKey(), new IvParameterSpec(Arrays.copyOfRange(cipher, 0, 8)));						
					value = new String(CBCDecryptCipher.doFinal(Arrays.copyOfRange(cipher, 8, cipher.length)));
				}
			} catch (BadPaddingException e) {} catch (IllegalBlockSizeException e) {} catch (InvalidKeyException e) {} catch (InvalidAlgorithmParameterException e) {}
			return value;
		}
	}
	
	public String put(String key, String value) {
		synchronized(synchronizeObject) {
			init();
			try {
				key = Base64.encodeToString(ECBEncryptCipher.doFinal(key.getBytes()), Base64.NO_WRAP);
				
				String ret;
				if (value==null) {
					// A null value is stored without encryption, and get then returns null just as
					// for a missing key.
					ret = super.put(key, null);
				} else {
					// Keying without an IV makes the cipher choose a new random IV, which is read
					// back with getIV below.
					CBCEncryptCipher.init(Cipher.ENCRYPT_MODE, KeyProvider.TripleDES.getKey());
					byte[] cipherValue = CBCEncryptCipher.doFinal(value.getBytes());
					byte[] iv = CBCEncryptCipher.getIV();
					
					// For a 10-byte value the ciphertext pads to 16 bytes, so finalCipher holds 8
					// + 16 = 24 bytes.
					byte [] finalCipher = new byte[cipherValue.length+iv.length];
					System.arraycopy(iv, 0, finalCipher, 0 			, iv.length);
					System.arraycopy(cipherValue, 0, finalCipher, iv.length	, cipherValue.length);
	
					// The previous value is returned still in encrypted Base64 form, unlike get
					// and remove, which decrypt it.
					ret = super.put(key, Base64.encodeToString(finalCipher, Base64.NO_WRAP)); 
				}
				return ret;
			} catch (BadPaddingException e) {} catch (IllegalBlockSizeException e) {} catch (InvalidKeyException e) {}
			// Reached when encrypting the key or value throws, before anything is written to the
			// map.
			return null;
		}
	}
	
	public String remove(Object key) {
		synchronized(synchronizeObject) {
			init();
			String value = null;
			try {
				// Removes by the encrypted key, then splits the IV and decrypts the value as get
				// does.
				String b64value = super.remove(Base64.encodeToString(ECBEncryptCipher.doFinal(key.toString().getBytes()), Base64.NO_WRAP));
	
				if (b64value!=null) {
					byte[] cipher = Base64.decode(b64value, Base64.NO_WRAP);
					CBCDecryptCipher.init(Cipher.DECRYPT_MODE, KeyProvider.TripleDES.getKey(), new IvParameterSpec(Arrays.copyOfRange(cipher, 0, 8)));						
					value = new String(CBCDecryptCipher.doFinal(Arrays.copyOfRange(cipher, 8, cipher.length)));
				}
			} catch (BadPaddingException e) {} catch (IllegalBlockSizeException e) {} catch (InvalidKeyException e) {} catch (InvalidAlgorithmParameterException e) {}
			return value;
		}
	}
}
