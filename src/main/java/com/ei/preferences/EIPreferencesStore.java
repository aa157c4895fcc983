/*
 * Persists JSON-serialized objects in SharedPreferences with both key and value encrypted, and
 * keeps the decrypted JSON in a memory cache keyed by plain key name. Writes use the keystore
 * scheme on Android M and later, falling back to the derivation scheme. Reads check the cache,
 * then try the keystore, derivation and legacy schemes in that order. An entry found under an
 * older scheme is re-encrypted under a newer one, and its old entry is removed. User-specific
 * calls append a SHA-256 hash of the user id to the key and reuse the plain methods.
 */
package com.ei.preferences;

import android.content.SharedPreferences;
import android.util.Base64;

import com.ei.crypto.EIPreferencesCache;
import com.ei.crypto.Encryption;
import com.ei.webservice.json.JSONUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.MessageDigest;

import org.acra.ACRA;
import org.jetbrains.annotations.Nullable;

public class EIPreferencesStore
{
    // ---------------------------------------------------------------------------------------------
    // Class members
    // ---------------------------------------------------------------------------------------------

    protected EIPreferencesCache cache = new EIPreferencesCache();
    /**
     * The owner supplies the SharedPreferences and the shared Editor; it is set once by the
     * constructor.
     */
    private EIPreferences eiPreferences;

    private static final boolean VERBOSE = false;

    /**
     * The lock is static, so lookups and migrations are serialized across all store instances.
     */
    private static final Object synchronizeObject = new Object();

    // ---------------------------------------------------------------------------------------------
    // Constructors
    // ---------------------------------------------------------------------------------------------

    public EIPreferencesStore(final EIPreferences eiPreferences)
    {
        this.eiPreferences = eiPreferences;
    }

    // ---------------------------------------------------------------------------------------------
    // Getters & Setters
    // ---------------------------------------------------------------------------------------------

    private EIPreferences getEiPreferences()
    {
        return eiPreferences;
    }

    public boolean storeObject(String keyName, Object object)
    {
        boolean stored = true;

        try
        {
            String encryptedKey = null;
            String encryptedString = null;

            // This JSON string is what the cache holds and what gets encrypted.
            String objectToStore = JSONUtils.getEIGsonParser().toJson(object);

            // The write is skipped when the cache already holds the same JSON for this key, so
            // storing an unchanged object twice writes once. A key missing from the cache always
            // writes, even if disk already matches.
            if (!cache.containsKey(keyName) || (cache.get(keyName) == null && objectToStore != null) || (cache.get(keyName) != null && !cache.get(keyName).equals(objectToStore)))
            {
                // On M and later the keystore scheme is tried first. A null key from it, or an
                // older SDK, falls back to the derivation scheme for both key and value.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                {
                    encryptedKey = Encryption.encrypt(keyName, Encryption.Method.KEYSTORE_256_ECB);
                    encryptedString = Encryption.encrypt(objectToStore, Encryption.Method.KEYSTORE_256_CBC);
                }
                if (encryptedKey == null)
                {
                    encryptedKey = Encryption.encrypt(keyName, Encryption.Method.DERIVATION_256_ECB);
                    encryptedString = Encryption.encrypt(objectToStore, Encryption.Method.DERIVATION_256_CBC);
                }

                // apply writes asynchronously. The cache is updated right after, so reads in this
                // process see the new value at once.
                getEiPreferences().getEditor().putString(encryptedKey, encryptedString);
                getEiPreferences().getEditor().apply();

                cache.put(keyName, objectToStore);
            }
        } catch (Exception e)
        {
            // A failure in JSON or encryption returns false. The cache is not updated then,
            // because put comes last.
            stored = false;
        }

        return stored;
    }

    public boolean storeUserSpecificObject(String key, String userId, Object object)
    {
        boolean stored = false;

        try
        {
            // The per-user key is key followed by the Base64 SHA-256 of userId. A null userId
            // throws inside getHashedId, and the call yields false.
            stored = storeObject(key + getHashedId(userId), object);
        } catch (Exception e)
        {
        }

        return stored;
    }

    @Nullable
    public <T> T retrieveObject(String keyName, TypeToken<T> type)
    {
        Object result;

        // A cache hit parses the cached JSON. A cached null, recorded for a key with nothing
        // stored, parses to null.
        if (cache.containsKey(keyName))
        {
            result = JSONUtils.getEIGsonParser().fromJson(cache.get(keyName), type.getType());
        } else
        {
            try
            {
                PreferenceEntry entry = retrieveEncryptedValue(keyName);

                // Ciphertext that is present but cannot be decrypted returns null without caching,
                // so the next read tries disk again.
                if (entry.encryptedValue != null && entry.value == null)
                {
                    return null;
                }

                // A computed key with nothing stored caches null, so later reads of the absent key
                // skip all three disk lookups.
                if (entry.encryptedKey != null && entry.encryptedValue == null)
                {
                    cache.put(keyName, null);
                }

                result = JSONUtils.getEIGsonParser().fromJson(entry.value, type.getType());

                cache.put(keyName, entry.value);

            } catch (Exception e)
            {
                // Any exception, including JSON that does not fit the type, gives null and the
                // caller's default applies. The cache put above is skipped in that case.
                result = null;
            }

        }

        return (T) result;
    }

    private PreferenceEntry retrieveEncryptedValue(String keyName)
    {
        // The newest scheme is tried first, so a key that was already migrated is found without
        // touching older schemes.
        synchronized (synchronizeObject)
        {
            PreferenceEntry prefEntry = retrieveEncryptedValueKeystore256(keyName);

            if (prefEntry.encryptedValue == null)
            {
                prefEntry = retrieveEncryptedValueDerivation256(keyName);

                // Migration acts only if this scheme found and decrypted a value; otherwise the
                // next scheme is tried.
                migrateToNewerEncryptionSystem(prefEntry);
            }

            if (prefEntry.encryptedValue == null)
            {
                prefEntry = retrieveEncryptedValueLegacy128ECB(keyName);

                migrateToNewerEncryptionSystem(prefEntry);
            }

            // When no scheme holds the key, the legacy entry with a null encryptedValue is
            // returned.
            return prefEntry;
        }
    }

    private PreferenceEntry retrieveEncryptedValueKeystore256(String keyName)
    {
        String encryptedValue = null;
        String value = null;

        // Lookup recomputes the stored key from the plain name, so this scheme must map a name to
        // the same stored key each time.
        String encryptedKey = Encryption.encrypt(keyName, Encryption.Method.KEYSTORE_256_ECB);
        if (encryptedKey != null)
        {
            encryptedValue = eiPreferences.getSharedPreferences().getString(encryptedKey, null);
        }
        if (encryptedValue != null)
        {
            // A null value next to a non-null encryptedValue marks an entry that could not be
            // decrypted.
            value = Encryption.decrypt(encryptedValue, Encryption.Method.KEYSTORE_256_CBC);
        }

        return new PreferenceEntry(PreferenceEntry.KEYSTORE_256, keyName, value, encryptedKey, encryptedValue);
    }

    private PreferenceEntry retrieveEncryptedValueDerivation256(String keyName)
    {
        String encryptedValue = null;
        String value = null;

        String encryptedKey = Encryption.encrypt(keyName, Encryption.Method.DERIVATION_256_ECB);
        if (encryptedKey != null)
        {
            encryptedValue = eiPreferences.getSharedPreferences().getString(encryptedKey, null);
        }
        if (encryptedValue != null)
        {
            value = Encryption.decrypt(encryptedValue, Encryption.Method.DERIVATION_256_CBC);
        }

        return new PreferenceEntry(PreferenceEntry.DERIVATION_256, keyName, value, encryptedKey, encryptedValue);
    }

    private PreferenceEntry retrieveEncryptedValueLegacy128ECB(String keyName)
    {
        String encryptedValue = null;
        String value = null;

        String encryptedKey = Encryption.encrypt(keyName, Encryption.Method.LEGACY_128_ECB);
        if (encryptedKey != null)
        {
            encryptedValue = eiPreferences.getSharedPreferences().getString(encryptedKey, null);
        }
        if (encryptedValue != null)
        {
            try {
                // Legacy decryption also takes the encrypted key. A failure is reported silently
                // and leaves value null, which callers treat as unreadable.
                value = Encryption.decryptValueLegacy(encryptedValue, encryptedKey);
            } catch (Exception e) {
                ACRA.getErrorReporter().handleSilentException(e);
            }
        }

        return new PreferenceEntry(PreferenceEntry.LEGACY_128, keyName, value, encryptedKey, encryptedValue);
    }

    private void migrateToNewerEncryptionSystem(PreferenceEntry prefEntry)
    {
        // Derivation and legacy entries move to keystore when that method is authorized; otherwise
        // only legacy entries move up to derivation. Keystore entries are never migrated.
        if(prefEntry.algo != PreferenceEntry.KEYSTORE_256 && Encryption.isMethodAuthorized(Encryption.Method.KEYSTORE_256_ECB))
        {
            // Migrate legacy or derivation to keystore
            migrateToNewerEncryptionSystem(prefEntry, Encryption.Method.KEYSTORE_256_ECB, Encryption.Method.KEYSTORE_256_CBC);
        }
        else if(prefEntry.algo == PreferenceEntry.LEGACY_128)
        {
            // Migrate legacy to derivation
            migrateToNewerEncryptionSystem(prefEntry, Encryption.Method.DERIVATION_256_ECB, Encryption.Method.DERIVATION_256_CBC);
        }
    }

    private void migrateToNewerEncryptionSystem(PreferenceEntry prefEntry, final Encryption.Method newMethodKey, final Encryption.Method newMethodValue)
    {
        // Nothing to migrate when no stored value was found, or when it could not be decrypted.
        if(prefEntry.encryptedValue != null && prefEntry.value != null)
        {
            // Both new ciphertexts are decrypted back and compared before any write. A scheme that
            // cannot round-trip leaves the old entry in place and only reports the error.
            String newKey = Encryption.encrypt(prefEntry.key, newMethodKey);
            String newValue = Encryption.encrypt(prefEntry.value, newMethodValue);

            if (!prefEntry.key.equals(Encryption.decrypt(newKey, newMethodKey)))
            {
                final Exception e = new Exception("Error while migrating preference, unable to encrypt/decrypt key: " + prefEntry.key + " from original algo: " + prefEntry.getAlgoName() + " with algo: " + newMethodKey.name());
                ACRA.getErrorReporter().handleSilentException(e);
            }
            else if (!prefEntry.value.equals(Encryption.decrypt(newValue, newMethodValue)))
            {
                final Exception e = new Exception("Error while migrating preference, unable to encrypt/decrypt value associated with key: " + prefEntry.key + " from original algo: " + prefEntry.getAlgoName() + " with algo: " + newMethodValue.name());
                ACRA.getErrorReporter().handleSilentException(e);
            }
            else
            {
                // commit is synchronous, so the old entry is removed only after the new one is
                // confirmed written. A failed commit keeps the old entry.
                final boolean success = eiPreferences.getEditor().putString(newKey, newValue).commit();
                if(success)
                    removeObjectFromEncryptedKey(prefEntry.encryptedKey);
                else
                    ACRA.getErrorReporter().handleSilentException(new Exception("Error while migrating preference, unable to commit modification for key: " + prefEntry.key));
            }
        }
    }

    public <T> T retrieveUserSpecificObject(String key, String userId, TypeToken<T> type)
    {
        T result = null;

        try
        {
            // Uses the same hashed key as storeUserSpecificObject. A failure in hashing returns
            // null.
            result = retrieveObject(key + getHashedId(userId), type);
        } catch (Exception e)
        {
        }

        return result;
    }

    /**
     * The cache entry is dropped first, even if nothing is on disk. Every scheme holding the key is
     * removed, and the call returns true if any scheme held it.
     */
    public boolean removeObject(String keyname)
    {
        boolean removed = false;

        try
        {
            cache.remove(keyname);

            SharedPreferences sp = eiPreferences.getSharedPreferences();
            String encryptedKey;

            // Each scheme is checked on its own, since an entry may sit under any of them when it
            // has not been migrated.
            encryptedKey = Encryption.encrypt(keyname, Encryption.Method.KEYSTORE_256_ECB);
            if (sp.contains(encryptedKey))
            {
                sp.edit().remove(encryptedKey).apply();
                removed = true;
            }

            encryptedKey = Encryption.encrypt(keyname, Encryption.Method.DERIVATION_256_ECB);
            if (sp.contains(encryptedKey))
            {
                sp.edit().remove(encryptedKey).apply();
                removed = true;
            }

            encryptedKey = Encryption.encrypt(keyname, Encryption.Method.LEGACY_128_ECB);
            if (sp.contains(encryptedKey))
            {
                sp.edit().remove(encryptedKey).apply();
                removed = true;
            }
        } catch (Exception e)
        {
        }

        return removed;
    }

    private boolean removeObjectFromEncryptedKey(String encryptedKey)
    {
        boolean removed = false;

        try
        {
            // Uses the shared editor with a synchronous commit, and returns true even if the key
            // was absent.
            getEiPreferences().getEditor().remove(encryptedKey).commit();
            removed = true;
        } catch (Exception e)
        {
        }

        return removed;
    }

    public boolean removeUserSpecificObject(String key, String userId)
    {
        boolean removed = false;

        try
        {
            // Uses the same hashed key as storeUserSpecificObject, so it removes that user's
            // entry.
            removed = removeObject(key + getHashedId(userId));
        } catch (Exception e)
        {
        }

        return removed;
    }

    public void clearCache()
    {
        // Only memory is cleared; the stored entries remain in SharedPreferences.
        cache.clear();
    }

    /**
     *
     * @param userId un identifiant utilisateur quelconque
     * @return un hash SHA-256
     * @throws Exception
     */

    private static String getHashedId(String userId) throws Exception
    {
        MessageDigest md = MessageDigest.getInstance("SHA-256");

        // Bytes come from the platform default charset. The 32-byte digest always encodes to a
        // 44-character string, so a given userId always yields the same suffix.
        return Base64.encodeToString(md.digest(userId.getBytes()), Base64.NO_WRAP);
    }

    public void loadInCache(String[] prefs)
    {
        for (String keyName : prefs)
        {
            // Keys already cached are skipped, so calling this again costs no decryption.
            if (!cache.containsKey(keyName))
            {
                PreferenceEntry entry = retrieveEncryptedValue(keyName);

                // Caches when the key was computed and either nothing is stored (caching null) or
                // the value decrypted. Undecryptable entries are left out, so reads retry them.
                if(entry != null && entry.encryptedKey != null && (entry.encryptedValue == null || entry.value != null))
                    cache.put(keyName, entry.value);
            }
        }
    }

    /**
     * Result of one lookup under one scheme: plain key, decrypted value, computed stored key and
     * raw stored ciphertext.
     */
    private static class PreferenceEntry
    {
        @Retention(RetentionPolicy.SOURCE)
        public @interface Algorithm {}
        /**
         * Scheme tags kept in algo; getAlgoName turns them into names for migration error reports.
         */
        public static final int LEGACY_128 = 1;
        public static final int DERIVATION_256 = 2;
        public static final int KEYSTORE_256 = 3;

        @Algorithm
        public int algo;
        public String key;
        public String value;
        public String encryptedKey;
        public String encryptedValue;

        public PreferenceEntry(@Algorithm int algo, String key, String value, String encryptedKey, String encryptedValue)
        {
            this.algo = algo;
            this.key = key;
            this.value = value;
            this.encryptedKey = encryptedKey;
            this.encryptedValue = encryptedValue;
        }

        public String getAlgoName() {
            switch(algo)
            {
                case PreferenceEntry.LEGACY_128: return "LEGACY_128";
                case PreferenceEntry.DERIVATION_256: return "DERIVATION_256";
                case PreferenceEntry.KEYSTORE_256: return "KEYSTORE_256";
                default: return "Invalid algo";
            }
        }
    }
}
