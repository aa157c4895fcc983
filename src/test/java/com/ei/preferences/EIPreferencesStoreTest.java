/*
 * Exercises the encrypted preference store through SelfcarePreferences and the shared
 * EIPreferences singleton. Each test writes a value, drops the decrypted caches with
 * backgroundAndBack, and reads again, so the result must come from the stored file and not from
 * memory. Legacy entries are written straight through the editor: the key is encrypted with
 * LEGACY_128_ECB, and the value with a key derived from that encrypted key. The tests check that
 * such an entry is migrated, skipped when it can't be decrypted, and never brings back a value
 * that was removed.
 */
package com.ei.preferences;

import com.ei.crypto.Encryption;
import com.ei.crypto.KeyProvider;
import com.ei.selfcare.configuration.SelfcarePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app's preferences, as SelfcarePreferences keeps them through EIPreferences and EIPreferencesStore.
 */
@RunWith(RobolectricTestRunner.class)
public class EIPreferencesStoreTest
{
	/**
	 * The legacy key is the legacy encryption of this exact name, so it must equal the name
	 * getLastIMSI reads, or migration finds nothing.
	 */
	private static final String LAST_IMSI = "com.ei.spidster.configuration.SelfcarePrefsUtils.LAST_IMSI";

	@Test
	public void valueIsStoredEncryptedReadBackAndMigratedFromLegacyForm() throws Exception
	{
		EIPreferences prefs = EIPreferences.getInstance();
		SelfcarePreferences.setLogin("alice.martin");
		// Checking for "LOGIN" as well as the value shows that key names are stored encrypted too,
		// not only the values.
		assertUnreadable(prefs, "alice.martin", "LOGIN");
		backgroundAndBack();
		assertEquals("alice.martin", SelfcarePreferences.getLogin());

		// an entry written in the legacy form, whose value key depends on the encrypted key
		prefs.removeObject(LAST_IMSI);
		String legacyKey = Encryption.encrypt(LAST_IMSI, Encryption.Method.LEGACY_128_ECB);
		// The quotes are part of the stored form; the read returns the text without them.
		String legacyValue = Encryption.encrypt(KeyProvider.Legacy128.getKey(legacyKey), "\"208150123456789\"");
		// commit reports whether the write reached storage, so the reload that follows sees a file
		// that already holds the entry.
		assertTrue(prefs.getEditor().putString(legacyKey, legacyValue).commit());
		backgroundAndBack();
		assertEquals("208150123456789", SelfcarePreferences.getLastIMSI());
		assertFalse("legacy entry left after migration", prefs.getSharedPreferences().contains(legacyKey));
		// After migration, neither the value nor the key name may appear in plain text in the raw
		// map.
		assertUnreadable(prefs, "208150123456789", "LAST_IMSI");
		backgroundAndBack();
		// A second reload proves the migrated copy decrypts by itself, now that the legacy entry
		// is gone.
		assertEquals("208150123456789", SelfcarePreferences.getLastIMSI());
	}

	@Test
	public void valueIsReadBackAsTheTypeOfItsDefault() throws Exception
	{
		EIPreferences prefs = EIPreferences.getInstance();
		prefs.storeObject("count", 3);
		// The default's type decides the returned type: an int default gives an int, and a 0L
		// default below gives a long.
		int count = prefs.retrieveObject("count", 0);
		assertEquals(3, count);
		prefs.storeUserSpecificObject("count", "alice", 4L);
		long userCount = prefs.retrieveUserSpecificObject("count", "alice", 0L);
		assertEquals(4L, userCount);
	}

	@Test
	public void undecryptableLegacyEntryIsSkippedByPreloadAndRead() throws Exception
	{
		EIPreferences prefs = EIPreferences.getInstance();
		String legacyKey = Encryption.encrypt(LAST_IMSI, Encryption.Method.LEGACY_128_ECB);
		// This value can't be decrypted, so both the preload and the later read must handle the
		// failure.
		assertTrue(prefs.getEditor().putString(legacyKey, "AAAA").commit());
		backgroundAndBack();
		prefs.loadInCache(new String[] { LAST_IMSI });
		// The failed entry reads as the empty default instead of throwing.
		assertEquals("", SelfcarePreferences.getLastIMSI());
	}

	@Test
	public void removedValueDoesNotComeBackFromItsLegacyCopy() throws Exception
	{
		EIPreferences prefs = EIPreferences.getInstance();
		String legacyKey = Encryption.encrypt(LAST_IMSI, Encryption.Method.LEGACY_128_ECB);
		String legacyValue = Encryption.encrypt(KeyProvider.Legacy128.getKey(legacyKey), "\"208150123456789\"");
		assertTrue(prefs.getEditor().putString(legacyKey, legacyValue).commit());
		SelfcarePreferences.setLastIMSI("208150000000001");
		// The remove must also keep the legacy copy from being migrated back after the reload.
		prefs.removeObject(LAST_IMSI);
		backgroundAndBack();
		assertEquals("", SelfcarePreferences.getLastIMSI());
	}

	private static void assertUnreadable(EIPreferences prefs, String... plain)
	{
		// getAll().toString() renders every raw key and value, so one substring check covers both.
		String file = prefs.getSharedPreferences().getAll().toString();
		for (String text : plain)
		{
			assertFalse(text + " in " + file, file.contains(text));
		}
	}

	/** Going to the background drops the decrypted caches, so the next read decrypts the file. */
	private static void backgroundAndBack()
	{
		EIPreferences.setInBackground(true);
		EIPreferences.setInBackground(false);
	}
}
