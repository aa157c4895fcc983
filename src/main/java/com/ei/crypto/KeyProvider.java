/*
 * Supplies the encryption keys, all tied to the device's Android id and to the project key read
 * from EIPreferences. Derivation256 runs PBKDF2 with HMAC-SHA1 over a password built from a fixed
 * string, those device values and a stored random UUID, salts it with a stored random 32-byte
 * salt, and caches the 256-bit result. TripleDES turns that result into a DESede key. Legacy128
 * instead keeps a random AES key as text in shared preferences, encrypted under a key string built
 * from the same device values. clearCache drops the cached key and password so they are rebuilt on
 * the next call.
 */
package com.ei.crypto;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.ei.EIApplication;
import com.ei.preferences.EIPreferences;
import com.ei.preferences.NullPreferencesException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.PBEKeySpec;

public class KeyProvider {
	/**
	 * Fixed part of both the legacy encoding key and the PBKDF2 password.
	 */
	private static final String LISA_KEY = "=?Yp4+`ag;{FG=J";

	/**
	 * Preference name for the legacy user key, which is encrypted before it is used as a name.
	 */
	private static final String USER_KEY_KEY = "je`S_WP;zXm//7b";

    @Deprecated
	public static class Legacy128 
	{
		@Deprecated 
		public static String getKey() throws Exception
		{
			// The device-bound encoding key followed by the stored or newly made user key.
			return getUserKeyEncodingKey()+getUserKey();
		}

		@Deprecated
		public static String getKey(String additionalKey)  throws Exception
		{
			return getKey()+additionalKey;
		}
		/**
		 * Gets the user key, or creates it if it doesn't exist
		 */
		private static String getUserKey() throws Exception
		{
			String userKey = EIPreferences.getInstance().getSharedPreferences().getString(Encryption.encrypt(getUserKeyEncodingKey(), USER_KEY_KEY), null);
			// No stored entry yet, so a new key is generated, stored and returned.
			if (userKey==null)
			{
				userKey = generateUserKey();
			}
			else
			{
				userKey = Encryption.decrypt(getUserKeyEncodingKey(), userKey);
			}

			return userKey;
		}

		/**
		 * The key used to encode the user key so it is not stored unencrypted in shared preferences.
		 * Built from the static LISA KEY, the OS id and the project key.
		 */
		private static String getUserKeyEncodingKey() throws Exception {
			// The Android id binds the encoding key to this device.
			String deviceID = PhoneFingerprinting.getOsId(EIApplication.getResourcesContext());

			String deviceKey = LISA_KEY+deviceID+EIPreferences.getInstance().getProjectKey();
			return deviceKey;
		}

		/**
		 * Generates a random user key and stores it encrypted in the preferences.
		 */
@SuppressLint("SecureRandom")
		private static String generateUserKey() throws Exception
		{
			KeyGenerator kGen = KeyGenerator.getInstance("AES");

			SecureRandom sr = new SecureRandom();
			kGen.init(128, sr);
			SecretKey sKey = kGen.generateKey();

			// The key is kept as Arrays.toString text, such as "[12, -4, ...]" listing the 16 byte
			// values, and that text itself is the user key.
			String userKey = Arrays.toString(sKey.getEncoded());
			String encryptedUserKey = Encryption.encrypt(getUserKeyEncodingKey(), userKey); 

			EIPreferences.getInstance().getEditor().putString(
					Encryption.encrypt(getUserKeyEncodingKey(),USER_KEY_KEY), 
					encryptedUserKey
					);

			// commit writes the edit synchronously before the new key is returned.
			EIPreferences.getInstance().getEditor().commit();


			return userKey;
		}

	}

	/**
	 * TripleDES key built from the Derivation256 key.
	 */
	public static class TripleDES
	{
		public static SecretKey getKey() 
		{
			SecretKey key  = null;
			try {
				// DESedeKeySpec uses the first 24 of the 32 derived bytes. If the derived key is
				// null, the NullPointerException is caught here and null is returned.
				key = SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(Derivation256.getKey()));
			} catch (InvalidKeySpecException |NoSuchAlgorithmException|InvalidKeyException|NullPointerException e) 
			{
				e.printStackTrace();
			}

			return key;
		}
	}


	/**
	 * 256 bit key derived with PBKDF2 from a device password and a stored salt.
	 */
	protected static class Derivation256
	{
		/**
		 * Cached derived key, shared by every caller until clearCache resets it.
		 */
		private static byte[] key = null;

		private static final int KEY_LENGTH = 256;
		/**
		 * 1024 rounds producing KEY_LENGTH bits, which is 32 bytes.
		 */
		private static final int ITERATIONS = 1024;

		private static final String SALT_KEY = "<-{+`:-;?]~@]~({";
		private static String PASSWORD = null;

		private static final String UUID_KEY = "%wv+?x#t@3+ye&f";

		@Nullable
		public static byte[] getKey() {

			if (key==null)
			{
				byte[] salt = getSalt();

				try {
					SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
					// A null password or salt raises NullPointerException, which is caught and
					// leaves key null, so the next call tries again.
					KeySpec keySpec = new PBEKeySpec(getPassword().toCharArray(),salt,ITERATIONS,KEY_LENGTH);
					SecretKey secret = secretKeyFactory.generateSecret(keySpec);
					key = secret.getEncoded();
				}  catch (NoSuchAlgorithmException|InvalidKeySpecException|NullPointerException e) 
				{
					e.printStackTrace();
				}

			}
			return key;
		}
		@Nullable
		private static String getPassword()
		{
			if (PASSWORD==null)
			{
				try 
				{
					// Same device values as the legacy encoding key, with the stored UUID appended
					// below.
					String crossDatabaseKey = LISA_KEY + 
							PhoneFingerprinting.getOsId(EIApplication.getResourcesContext()) + 
							EIPreferences.getInstance().getProjectKey();
					String uuid = getUUID();
					PASSWORD = crossDatabaseKey + uuid;
				} catch (NullPreferencesException e) {}
				
			}

			return PASSWORD;
		}

		private static byte[] getSalt()
		{
			byte[] saltBytes = null;
			try 
			{
				SharedPreferences sp = EIPreferences.getInstance().getSharedPreferences();
				String salt = sp.getString(SALT_KEY, null);

				// On first use, 32 random salt bytes are made and persisted so later derivations
				// give the same key.
				if (salt==null)
				{
					saltBytes = new byte[32];
					SecureRandom rnd = new SecureRandom();
					rnd.nextBytes(saltBytes);

					salt = Base64.encodeToString(saltBytes, Base64.NO_WRAP);
					// apply writes in the background, but the preferences object already holds the
					// value in memory for later reads.
					sp.edit().putString(SALT_KEY, salt).apply();
				}
				else
				{
					saltBytes = Base64.decode(salt, Base64.NO_WRAP);
				}
			} catch (NullPreferencesException e)
			{
			}
			// Null when the preferences are unavailable.
			return saltBytes;
		}
		@Nullable
		private static String getUUID()
		{
			String uuid = null;

			try 
			{
				SharedPreferences sp = EIPreferences.getInstance().getSharedPreferences();
				uuid = sp.getString(UUID_KEY, null);

				if (uuid==null)
				{
					uuid = UUID.randomUUID().toString();
					// Persisted so the password, and therefore the derived key, stays the same
					// across runs.
					sp.edit().putString(UUID_KEY, uuid).apply();
				}
			} catch (NullPreferencesException e) 
			{
			}
			return uuid;
		}
	}

	/**
	 * Clears the cached derived key and password.
	 */
	public static void clearCache()
	{
		// The next getKey call derives the key again from the stored salt and UUID and the current
		// device values.
		Derivation256.key  = null;
		Derivation256.PASSWORD = null;
	}
}
