/*
 * Stores the app's user settings (login, password, remember and stay-connected flags, IMSI, user
 * profile, root URL override, device id, notification toggles, terms acceptance) in a private
 * "SELFCARE" preferences file through the inherited store and retrieve helpers. createInstance
 * must run first with a Context to build the single shared instance. Every static accessor then
 * goes through getInstance. If that fails, getters return their fallback and setters do nothing.
 * loadOldCompatPreferences moves credentials from a legacy file into these keys, so it only has an
 * effect after createInstance.
 */
package com.ei.selfcare.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ei.crypto.Encryption;
import com.ei.preferences.EIPreferences;
import com.ei.preferences.NullPreferencesException;
import com.ei.selfcare.bo.InfosUtilisateur.User;
import com.google.gson.reflect.TypeToken;

public class SelfcarePreferences extends EIPreferences {

    /**
     * Name of the legacy preferences file read and then emptied by loadOldCompatPreferences.
     */
    private static final String COMPAT_OLD_PREFERENCES_NAME = "SuiviConso";
    public static final String PREF_FILE_NAME = "SELFCARE";
    /**
     * Single shared instance, set once by createInstance and returned by getInstance; stays null
     * until createInstance runs.
     */
    private static SelfcarePreferences spidsterPreferences = null;
    /**
     * Seed passed to Encryption.decrypt for values in the legacy file only; the current keys are
     * not decrypted with it.
     */
    private static final String COMPAT_ENCRYPTION_SEED = "ENCRYPTION_SEED_PLACEHOLDER";

    /**
     * The keys keep a "spidster ... SelfcarePrefsUtils" prefix, so changing any string would
     * orphan values already saved under it.
     */
    private static final String LOGIN = "com.ei.spidster.configuration.SelfcarePrefsUtils.LOGIN";
    private static final String PASSWD = "com.ei.spidster.configuration.SelfcarePrefsUtils.PASSWD";
    private static final String REMEMBER_PASSWD = "com.ei.spidster.configuration.SelfcarePrefsUtils.REMEMBER_PASSWD";
    private static final String STAY_CONNECTED = "com.ei.spidster.configuration.SelfcarePrefsUtils.STAY_CONNECTED";
    private static final String LAST_IMSI = "com.ei.spidster.configuration.SelfcarePrefsUtils.LAST_IMSI";
    private static final String BACKGROUND_DCNX = "com.ei.spidster.configuration.SelfcarePrefsUtils.BACKGROUND_DCNX";
    private static final String DIAGNOSIS_ALREADY_RUN = "com.ei.spidster.configuration.SelfcarePrefsUtils.DIAGNOSIS_ALREADY_RUN";
    private static final String USER_INFO = "com.ei.spidster.configuration.SelfcarePrefsUtils.USER_INFO";
    private static final String OVERRIDE_ROOT_URL = "com.ei.spidster.configuration.SelfcarePrefsUtils.OVERRIDE_ROOT_URL";
    private static final String DEVICE_ID = "com.ei.spidster.configuration.SelfcarePrefsUtils.DEVICE_ID";
    private static final String NOTIFICATION_TYPE_1_ENABLED = "com.ei.spidster.configuration.SelfcarePrefsUtils.NOTIFICATION_TYPE_1_ENABLED";
    /**
     * The *_NAME constants are public labels paired with the three notification toggles; this
     * class does not read them itself.
     */
    public static final String NOTIFICATION_TYPE_1_NAME = "alertoffre";
    private static final String NOTIFICATION_TYPE_2_ENABLED = "com.ei.spidster.configuration.SelfcarePrefsUtils.NOTIFICATION_TYPE_2_ENABLED";
    public static final String NOTIFICATION_TYPE_2_NAME = "alertservices";
    private static final String NOTIFICATION_TYPE_3_ENABLED = "com.ei.spidster.configuration.SelfcarePrefsUtils.NOTIFICATION_TYPE_3_ENABLED";
    public static final String NOTIFICATION_TYPE_3_NAME = "alertoperateur";
    public static final String HAS_VALIDATED_TERMS_AND_CONDITIONS = "com.ei.spidster.configuration.SelfcarePrefsUtils.HAS_VALIDATED_TERMS_AND_CONDITIONS";

    protected SelfcarePreferences(SharedPreferences sharedP) {
        super(sharedP);
    }

    /**
     * Only the first call opens the file and builds the instance; later calls ignore ctxt and
     * return that same object. It also assigns the inherited static sharedPreferences field.
     */
    public static SelfcarePreferences createInstance(Context ctxt) {
        if (spidsterPreferences == null) {
            sharedPreferences = ctxt.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
            spidsterPreferences = new SelfcarePreferences(sharedPreferences);
        }
        return spidsterPreferences;
    }

    /**
     * Throws instead of building lazily, since no Context is available here; the static accessors
     * below catch this and fall back.
     */
    public static SelfcarePreferences getInstance() throws NullPreferencesException{
        if (spidsterPreferences == null) {
            throw new NullPreferencesException();
        } return spidsterPreferences;
    }

    @Override
    public String getProjectKey() {
        return new String(new byte[]{80, 76, 65, 67, 69, 72, 79, 76, 68, 69, 82});
    }

    @Override
    public int getSessionLength() {
        // Evaluates to 600000.
        return 10*60*1000;
    }

    @NonNull
    public static String getLastIMSI() {
        String value = "";
        try {
            value = getInstance().retrieveObject(LAST_IMSI, "");
        } catch (NullPreferencesException e) {}
        return value;
    }
    public static void setLastIMSI(final String imsi) {
        try {
            // A null IMSI is saved as "", so getLastIMSI never yields null for a value written
            // here.
            final String value = imsi == null ? "" : imsi;
            getInstance().storeObject(LAST_IMSI, value);
        } catch (NullPreferencesException e) {}
    }

    public static String getLogin() {
        String value = "";
        try {
            value = getInstance().retrieveObject(LOGIN, "");
        } catch (NullPreferencesException e) {}
        return value;
    }
    /**
     * Unlike setLastIMSI, the argument is passed through unchanged, null included.
     */
    public static void setLogin(final String login) {
        try {
            getInstance().storeObject(LOGIN, login);
        } catch (NullPreferencesException e) {}
    }

    public static String getPasswd() {
        String value = "";
        try {
            value = getInstance().retrieveObject(PASSWD, "");
        } catch (NullPreferencesException e) {}
        return value;
    }
    public static void setPasswd(final String passwd) {
        try {
            getInstance().storeObject(PASSWD, passwd);
        } catch (NullPreferencesException e) {}
    }

    /**
     * Reads false when the key is absent or createInstance has not run.
     */
    public static boolean isRememberPasswd() {
        boolean result = false;
        try {
            result = SelfcarePreferences.getInstance().retrieveObject(REMEMBER_PASSWD, false);
        } catch (NullPreferencesException e) {}
        return result;
    }
    /**
     * Takes a boxed Boolean, so loadOldCompatPreferences can pass its primitive flag straight in.
     */
    public static void setRememberPasswd(final Boolean rememberPasswd) {
        try {
            SelfcarePreferences.getInstance().storeObject(REMEMBER_PASSWD, rememberPasswd);
        } catch (NullPreferencesException e) {}
    }
    public static boolean isStayConnected() {
        boolean result = false;
        try {
            result = SelfcarePreferences.getInstance().retrieveObject(STAY_CONNECTED, false);
        } catch (NullPreferencesException e) {}
        return result;
    }

    public static void setStayConnected(final Boolean stayConnected) {
        try {
            SelfcarePreferences.getInstance().storeObject(STAY_CONNECTED, stayConnected);
        } catch (NullPreferencesException e) {}
    }

    public static void setBackgroundDcnx(final Boolean backgroundDcnx) {
        try {
            SelfcarePreferences.getInstance().storeObject(BACKGROUND_DCNX, backgroundDcnx);
        } catch (NullPreferencesException e) {}
    }

    public static boolean isBackgroundDcnx() {
        boolean result = false;
        try {
            result = SelfcarePreferences.getInstance().retrieveObject(BACKGROUND_DCNX, false);
        } catch (NullPreferencesException e) {}
        return result;
    }

    public static boolean isDiagnosisAlreadyRun() {
        boolean result = false;
        try {
            result = getInstance().retrieveObject(DIAGNOSIS_ALREADY_RUN, false);
        } catch (NullPreferencesException e) {}
        return result;
    }

    /**
     * The parameter name differs from the key, but the value is saved under DIAGNOSIS_ALREADY_RUN.
     */
    public static void setDiagnosisAlreadyRun(final Boolean otaAlreadySent) {
        try {
            getInstance().storeObject(DIAGNOSIS_ALREADY_RUN, otaAlreadySent);
        } catch (NullPreferencesException e) {}
    }

    public static User getUserInfo() {
        User user = null;
        try {
            // The anonymous TypeToken subclass keeps User as the target type for the stored
            // object, with null as the fallback.
            user = getInstance().retrieveObject(USER_INFO, new TypeToken<User>() {
            }, null);
        } catch (NullPreferencesException e) {}
        return user;
    }

    public static void setUserInfo(final User userInfo) {
        try {
            getInstance().storeObject(USER_INFO, userInfo);
        } catch (NullPreferencesException e) {}
    }

    public static String getOverrideRootUrl() {
        String value = null;
        try {
            // The cast picks the String-typed retrieveObject overload; null is the fallback, so
            // callers must handle a missing override.
            value = getInstance().retrieveObject(OVERRIDE_ROOT_URL, (String) null);
        } catch (NullPreferencesException e) {}
        return value;
    }

    public static void setOverrideRootUrl(final String rootUrl) {
        try {
            getInstance().storeObject(OVERRIDE_ROOT_URL, rootUrl);
        } catch (NullPreferencesException e) {}
    }

    public static String getDeviceId() {
        // Null, not "", signals that no id has been stored yet.
        String value = null;
        try {
            value = getInstance().retrieveObject(DEVICE_ID, (String) null);
        } catch (NullPreferencesException e) {}
        return value;
    }

    public static void setDeviceId(final String deviceId) {
        try {
            getInstance().storeObject(DEVICE_ID, deviceId);
        } catch (NullPreferencesException e) {}
    }

    public static boolean isNotificationType1Enabled() {
        // Notifications default to enabled, both for an unset key and before createInstance has
        // run.
        boolean result = true;
        try {
            result = getInstance().retrieveObject(NOTIFICATION_TYPE_1_ENABLED, true);
        } catch (NullPreferencesException e) {}
        return result;
    }

    /**
     * Each of the three categories is stored under its own key, so toggling one leaves the others
     * unchanged.
     */
    public static void setNotificationType1Enabled(final boolean category1Enabled) {
        try {
            getInstance().storeObject(NOTIFICATION_TYPE_1_ENABLED, category1Enabled);
        } catch (NullPreferencesException e) {}
    }

    public static boolean isNotificationType2Enabled() {
        boolean result = true;
        try {
            result = getInstance().retrieveObject(NOTIFICATION_TYPE_2_ENABLED, true);
        } catch (NullPreferencesException e) {}
        return result;
    }

    public static void setNotificationType2Enabled(final boolean category2Enabled) {
        try {
            getInstance().storeObject(NOTIFICATION_TYPE_2_ENABLED, category2Enabled);
        } catch (NullPreferencesException e) {}
    }

    public static boolean isNotificationType3Enabled() {
        boolean result = true;
        try {
            result = getInstance().retrieveObject(NOTIFICATION_TYPE_3_ENABLED, true);
        } catch (NullPreferencesException e) {}
        return result;
    }

    public static void setNotificationType3Enabled(final boolean category3Enabled) {
        try {
            getInstance().storeObject(NOTIFICATION_TYPE_3_ENABLED, category3Enabled);
        } catch (NullPreferencesException e) {}
    }


    /**
     * False until validateTermsAndConditions has stored true; no method here sets it back to
     * false.
     */
    public static boolean hasValidatedTermsAndConditions() {
        boolean result = false;
        try {
            result = getInstance().retrieveObject(HAS_VALIDATED_TERMS_AND_CONDITIONS, false);
        } catch (NullPreferencesException e) {}
        return result;
    }

    public static void validateTermsAndConditions() {
        try {
            getInstance().storeObject(HAS_VALIDATED_TERMS_AND_CONDITIONS, true);
        } catch (NullPreferencesException e) {}
    }

    // Migrates stored credentials from the legacy preferences file, then clears that file.
    public static void loadOldCompatPreferences(final Context context) {
        // MODE_PRIVATE opens the legacy file, which Android creates if missing. In that case every
        // read below yields its default and nothing is copied.
        SharedPreferences prefs = context.getSharedPreferences(COMPAT_OLD_PREFERENCES_NAME, Context.MODE_PRIVATE);

        String cipherText = prefs.getString("ENCRYPTED_USER_NAME", null);
        // Each value is decrypted in its own try block, so a failed username decrypt still lets
        // the password and the flag be migrated.
        if (!TextUtils.isEmpty(cipherText)) {
            try {
                String username = Encryption.decrypt(COMPAT_ENCRYPTION_SEED, cipherText);
                // An empty decrypted result is not stored, so an existing login is not overwritten
                // with "".
                if (!TextUtils.isEmpty(username)) setLogin(username);
            } catch (Exception ignored) {
            }
        }
        cipherText = prefs.getString("ENCRYPTED_PASSWORD", null);
        if (!TextUtils.isEmpty(cipherText)) {
            try {
                String password = Encryption.decrypt(COMPAT_ENCRYPTION_SEED, cipherText);
                if (!TextUtils.isEmpty(password)) setPasswd(password);
            } catch (Exception ignored) {
            }
        }
        try {
            // A missing flag reads as false, so migration always writes REMEMBER_PASSWD,
            // overwriting any current value.
            final boolean savePassword = prefs.getBoolean("SAVE_PASSWORD", false);
            setRememberPasswd(savePassword);
        } catch (Exception ignored) {
        }
        // Clearing runs even if every decrypt failed or createInstance was not called, so
        // unmigrated legacy values are lost. The cleared file also makes later calls copy nothing.
        prefs.edit().clear().apply();
    }

}
