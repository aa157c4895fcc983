/*
 * Holds the app's single preferences object. It reads the build variant from a string resource,
 * keeps one SharedPreferences editor, and passes every object store, retrieve and remove call to
 * an EIPreferencesStore it creates. Subclasses supply the session length and may supply a
 * broadcast receiver class; the session timer sets an expiry time and schedules an alarm for that
 * receiver. Static flags track pause and foreground state, and moving to the background empties
 * both the store cache and the KeyProvider cache. A subclass constructor must run before
 * getInstance, which throws until an instance exists.
 */
package com.ei.preferences;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.webkit.CookieManager;

import com.ei.EIApplication;
import com.ei.R;
import com.ei.controls.broadcast.EIBroadcastReceiver;
import com.ei.controls.broadcast.EIBroadcastScheduler;
import com.ei.crypto.KeyProvider;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;

public abstract class EIPreferences
{
    public static final int VERSION_TEST = 0;
    public static final int VERSION_RECETTE = 1;
    public static final int VERSION_PRODUCTION = 2;
    public static final int VERSION_SUBSTITUTION = 3;
    public static final int VERSION_DEVELOPPEMENT = 4;
    public static final int VERSION_SPID_TEST = 5;
    public static final int VERSION_SPID_RECETTE = 6;

    public static final String VERSION_TEST_STRING = "test";
    public static final String VERSION_RECETTE_STRING = "recette";
    public static final String VERSION_PRODUCTION_STRING = "production";
    public static final String VERSION_SUBSTITUTION_STRING = "substitution";
    public static final String VERSION_DEVELOPPEMENT_STRING = "developpement";
    public static final String VERSION_SPID_TEST_STRING = "spid_test";
    public static final String VERSION_SPID_RECETTE_STRING = "spid_recette";

    protected static SharedPreferences sharedPreferences = null;
    protected static Editor editor = null;
    protected static EIPreferences instance = null;
    protected static EIPreferencesStore store = null;

    private static boolean onPause = false;
    private static boolean inForeground = false;

    /**
     * Build variant, one of the VERSION_ constants, chosen in the constructor.
     */
    public int version = VERSION_TEST;

    /**
     * Session expiry in epoch milliseconds. -1 means no session was started and -2 means
     * setExpired was called. Any value below the current time makes isAuthenticated false.
     */
    protected long dateAuthenticatedUntil = -1;

    @SuppressLint("CommitPrefEdits")
	protected EIPreferences(SharedPreferences sharedP)
    {
        // These are static fields, so the most recently constructed subclass becomes the instance
        // that getInstance and every static method use.
        sharedPreferences = sharedP;
        // One editor is created here and reused by the store for all writes and migrations.
        editor = sharedPreferences.edit();
        store = new EIPreferencesStore(this);
        instance = this;

        try
        {
            // Any string other than the seven listed ones, or a failure reading the resource,
            // leaves version at VERSION_TEST.
            String versionString = EIApplication.getResourcesContext().getString(R.string.version);

            if (VERSION_TEST_STRING.equals(versionString))
            {
                version = VERSION_TEST;
            } else if (VERSION_RECETTE_STRING.equals(versionString))
            {
                version = VERSION_RECETTE;
            } else if (VERSION_PRODUCTION_STRING.equals(versionString))
            {
                version = VERSION_PRODUCTION;
            } else if (VERSION_SUBSTITUTION_STRING.equals(versionString))
            {
                version = VERSION_SUBSTITUTION;
            } else if (VERSION_DEVELOPPEMENT_STRING.equals(versionString))
            {
                version = VERSION_DEVELOPPEMENT;
            } else if (VERSION_SPID_TEST_STRING.equals(versionString))
            {
                version = VERSION_SPID_TEST;
            } else if (VERSION_SPID_RECETTE_STRING.equals(versionString))
            {
                version = VERSION_SPID_RECETTE;
            } else
            {
                version = VERSION_TEST;
            }
        } catch (Exception e)
        {
            version = VERSION_TEST;
        }

        dateAuthenticatedUntil = -1;
    }

    public void clearSharedPreferences()
    {
        // Storage is wiped synchronously, then the in-memory store cache and key cache are emptied
        // so no decrypted values outlive the wipe.
        editor.clear().commit();
        store.cache.clear();
        KeyProvider.clearCache();
    }

    public static boolean isOnPause() {
        return onPause;
    }

    public static boolean isInForeground() {
        return inForeground;
    }

    /**
     * Resuming (isOnPause false) also marks the app as foreground unless the caller asks to leave
     * that flag alone. Pausing never clears inForeground here; only setInBackground does.
     */
    public static void setOnPause(boolean isOnPause, boolean ignoreForegroundBoolean) {
        onPause = isOnPause;
        if (!ignoreForegroundBoolean && !onPause) {
            inForeground = true;
        }
    }

    public static void setOnPause(boolean isOnPause) {
        setOnPause(isOnPause, false);
    }

    public static void setInBackground(boolean inBackground) {
        if (inBackground) {
            // Decrypted values held in memory are dropped on background, so later reads decrypt
            // from SharedPreferences again.
            KeyProvider.clearCache();
            store.clearCache();
        }
        inForeground = !inBackground;
    }

    public Editor getEditor()
    {
        return editor;
    }

    public SharedPreferences getSharedPreferences()
    {
        return sharedPreferences;
    }

	public static EIPreferences getInstance() throws NullPreferencesException
    {
        // Throws when no subclass constructor has run yet.
        if (instance == null)
        {
        	throw new NullPreferencesException();
        }
        return instance;
    }

    public boolean storeObject(String key, Object object)
    {
        return store.storeObject(key, object);
    }

    public boolean storeUserSpecificObject(String key, String userId, Object object)
    {
        return store.storeUserSpecificObject(key, userId, object);
    }

    /**
     * The value is read as the class of defValue, or as plain JSON when defValue is null. A null
     * result returns defValue. This covers a missing key, an unreadable entry and a stored JSON
     * null alike.
     */
    public <T extends Serializable> T retrieveObject(String key, T defValue)
    {
        T result = store.retrieveObject(key, (TypeToken<T>) TypeToken.get(defValue == null ? Object.class : defValue.getClass()));

        if (result != null)
        {
            return result;
        } else
        {
            return defValue;
        }
    }

    /**
     * Use this overload for generic types such as lists, where the runtime class of a default
     * cannot carry type arguments. A null from the store still maps to defValue.
     */
    public <T extends Serializable> T retrieveObject(String key, TypeToken<T> type, T defValue)
    {
        T result = store.retrieveObject(key, type);

        if (result != null)
        {
            return result;
        } else
        {
            return defValue;
        }
    }

    /**
     * The store appends a hash of userId to key, so each user gets a separate entry under the same
     * key name.
     */
    public <T extends Serializable> T retrieveUserSpecificObject(String key, String userId, T defValue)
    {
        T result = store.retrieveUserSpecificObject(key, userId, (TypeToken<T>) TypeToken.get(defValue == null ? Object.class : defValue.getClass()));

        if (result != null)
        {
            return result;
        } else
        {
            return defValue;
        }
    }

    public <T extends Serializable> T retrieveUserSpecificObject(String key, String userId, TypeToken<T> type, T defValue)
    {
        T result = store.retrieveUserSpecificObject(key, userId, type);

        if (result != null)
        {
            return result;
        } else
        {
            return defValue;
        }
    }

    public boolean removeObject(String key)
    {
        return store.removeObject(key);
    }

    public boolean removeUserSpecificObject(String key, String userId)
    {
        return store.removeUserSpecificObject(key, userId);
    }

    public boolean isSPIDVersion()
    {
        return (version == VERSION_SPID_TEST || version == VERSION_SPID_RECETTE);
    }
    
    public boolean hasCookies()
	{
		return CookieManager.getInstance().hasCookies();
	}

    public void initializeSessionTimer()
    {
        // Expiry is now plus getSessionLength. For example, now = 1,000,000 and a length of
        // 600,000 gives 1,600,000, and the alarm is scheduled for that instant.
        dateAuthenticatedUntil = System.currentTimeMillis() + getSessionLength();
        scheduleDisconnection();
    }

    public void updateSessionTimer()
    {
        // Only a started timer is extended. -1 (cleaned) and -2 (setExpired) stay as they are, but
        // a positive time already in the past is still pushed forward.
        if (dateAuthenticatedUntil > 0)
        {
            dateAuthenticatedUntil = System.currentTimeMillis() + getSessionLength();
            scheduleDisconnection();
        }
    }

    private void scheduleDisconnection()
    {
        // Without a receiver class from the subclass, no alarm is set, and expiry shows only when
        // isAuthenticated is checked.
        Class<?> broadcast = getSessionTimeoutBroadcastReceiver();
        if (broadcast != null)
        {
            EIBroadcastScheduler.scheduleAlarm(new Intent(EIApplication.getResourcesContext(), broadcast), dateAuthenticatedUntil);
        }
    }

    protected void cancelDisconnectionAlarm()
    {
        Class<?> broadcast = getSessionTimeoutBroadcastReceiver();
        if (broadcast != null)
        {
            // The intent is built the same way as the scheduling intent in scheduleDisconnection.
            EIBroadcastScheduler.cancelAlarm(new Intent(EIApplication.getResourcesContext(), broadcast));
        }
    }

    /**
     * Returning null turns off both scheduling and cancelling of the alarm; subclasses override
     * this to return their receiver.
     */
    protected Class<? extends EIBroadcastReceiver> getSessionTimeoutBroadcastReceiver()
    {
        return null;
    }

    public boolean isAuthenticated()
    {
        // This is false for -1 and -2. An expiry equal to the current millisecond still counts as
        // authenticated.
        return dateAuthenticatedUntil >= System.currentTimeMillis();
    }

    public boolean hasExpired()
    {
        // True for -2 or any past expiry time. It is false when no session was started (-1), so a
        // fresh start is not reported as expired.
        return dateAuthenticatedUntil != -1 && !isAuthenticated();
    }

    public void setExpired()
    {
        // -2 is below any current time and differs from -1, so isAuthenticated returns false and
        // hasExpired returns true. updateSessionTimer will not revive this state.
        dateAuthenticatedUntil = -2;
    }

    public void cleanSession()
    {
        // Returns to the no-session state, so hasExpired becomes false, and clears the WebView
        // cookies.
        dateAuthenticatedUntil = -1;
        CookieManager.getInstance().removeAllCookie();
    }

    public void loadInCache(String[] prefs)
    {
        // Preloads the named keys into the store cache so that later reads skip decryption.
        store.loadInCache(prefs);
    }

    // =============================================================================================
    // Abstract section
    // =============================================================================================

    public abstract int getSessionLength();

    public abstract String getProjectKey();
}
