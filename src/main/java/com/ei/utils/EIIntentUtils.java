package com.ei.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

public class EIIntentUtils {

    /**
     * Launch SMS intend to send the sms
     *
     * @param activity
     * @param sms
     * @return true if intent launch success
     */
    public static boolean fireSMSIntent(Activity activity, String sms) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        // "sms:" names no recipient, and the body travels in the "sms_body" extra.
        sendIntent.setData(Uri.parse("sms:"));
        sendIntent.putExtra("sms_body", sms);
        return fireIntent(activity, sendIntent);
    }

    /**
     * Launch email intent to send the email
     *
     * @param activity A context.
     * @param dest
     * @param subject
     * @param body
     * @return True if mail client found.
     */
    public static boolean fireEmailIntent(Activity activity, String dest,
                                          String subject, String body) {

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("plain/text");
        // Each null argument is left out of the intent rather than added as an empty extra.
        if (dest != null) {
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{dest});
        }
        if (subject != null) {
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (body != null) {
            sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        }

        return fireIntent(activity, sendIntent);
    }

    /**
     * Launch a web browser on a given url.
     *
     * @param context A context.
     * @param url     The url to open.
     * @return True if a browser was opened.
     */
    public static boolean fireWebIntent(Context context, String url) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse(url));
        return fireIntent(context, sendIntent);
    }

    /**
     * Launch a phone dialer with a phone number
     *
     * @param context     A context.
     * @param phoneNumber A phone number to fill the dialer with.
     * @return True if a dialer was open.
     */
    public static boolean fireDialerIntent(Context context, String phoneNumber) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        // ACTION_VIEW with a "tel:" URI opens the dialer with the number filled in. It does not
        // place the call.
        sendIntent.setData(Uri.parse("tel:" + phoneNumber));
        return fireIntent(context, sendIntent);
    }

    /**
     * This builds the same intent as fireDialerIntent but does not check that anything can handle
     * it or start it.
     */
    public static Intent getDialerIntent(Activity activity, String phoneNumber) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse("tel:" + phoneNumber));
        return sendIntent;
    }

    /**
     * Launch a google maps application with a given geolocation.
     *
     * @param context   A context.
     * @param latitude  A geolocation latitude.
     * @param longitude A geolocation longitude.
     * @param label     A symbolic label or the geographical position.
     * @return
     */
    public static boolean fireGMapsIntent(Context context, double latitude,
                                          double longitude, String label) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        // For example, 48.85 and 2.35 with label "Home" give "geo:48.85,2.35?q=48.85,2.35(Home)".
        // The label is not encoded.
        String latLon = latitude + "," + longitude;
        sendIntent.setData(Uri.parse("geo:" + latLon + "?q=" + latLon + "("
                + label + ")"));
        return fireIntent(context, sendIntent);
    }

    /**
     * Launch a GMaps intent with an address.
     *
     * @param context A context.
     * @param address An address.
     * @return
     */
    public static boolean fireGMapsIntent(Context context, String address) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        // Only spaces are replaced, so "1 Main St" becomes "geo:0,0?q=1+Main+St". Other characters
        // are passed through unencoded.
        sendIntent.setData(Uri.parse("geo:0,0?q="
                + address.replaceAll(" ", "+")));
        return fireIntent(context, sendIntent);
    }

    /**
     * Launch the store with an application.
     *
     * @param context A context.
     * @param appId   A package name.
     * @return True if an application identified by this package name was found
     * in the store.
     */
    public static boolean firePlayStoreIntent(Context context, String appId) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse("market://details?id=" + appId));
        return fireIntent(context, sendIntent);
    }

    /**
     * Launch an application identified by its package name if it is installed.
     *
     * @param activity A context.
     * @param appId    A package name.
     * @return True if the application was launched.
     */
    public static boolean fireAppIntent(Activity activity, String appId) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launch activity. fireIntent then ends in its catch and returns false.
        Intent sendIntent = activity.getPackageManager()
                .getLaunchIntentForPackage(appId);
        return fireIntent(activity, sendIntent);
    }

    /**
     * Launch an application identified by its package name if it is installed.
     * Otherwise open the store with the same package name.
     *
     * @param activity A context.
     * @param appId    A package name.
     * @return True if an action was do.
     */
    public static boolean fireAppIntentOrLinkToStore(Activity activity,
                                                     String appId) {
        // The store is opened only when the application itself could not be launched.
        if (fireAppIntent(activity, appId)) {
            return true;
        } else {
            return firePlayStoreIntent(activity, appId);
        }
    }

    /**
     * Fire an intent with a context.
     *
     * @param context    A context.
     * @param sendIntent An intent to fire.
     * @return True if an activity was started.
     */
    public static boolean fireIntent(Context context, Intent sendIntent) {
        try {
            // The intent is started only when at least one activity can handle it. This avoids
            // ActivityNotFoundException, and any other exception also yields false.
            if (context.getPackageManager().queryIntentActivities(sendIntent, 0)
                    .size() != 0) {
                if (!(context instanceof Activity)) {
                    // Starting an activity from a context that is not an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(sendIntent);
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Fire an intent and wait the intent's answer
     *
     * @param context
     * @param sendIntent
     * @param requestCode
     * @return
     */
    public static boolean fireIntentForResult(Activity context,
                                              Intent sendIntent, int requestCode) {
        try {
            if (context.getPackageManager().queryIntentActivities(sendIntent, 0)
                    .size() != 0) {
                context.startActivityForResult(sendIntent, requestCode);
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Fire an intent and wait the intent's answer Second version
     *
     * @param context
     * @param sendIntent
     * @param requestCode
     * @return
     */
    public static boolean fireIntentForResult(Fragment fragment,
                                              Context context, Intent sendIntent, int requestCode) {
        try {
            // The context is used only for the resolution check. The result is delivered to the
            // fragment's onActivityResult.
            if (context.getPackageManager().queryIntentActivities(sendIntent, 0)
                    .size() != 0) {
                fragment.startActivityForResult(sendIntent, requestCode);
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }


    /**
     * Fire a intent to share a content (text or url ... ) choosing which
     * application to use (Facebook, Twitter, mail ...)
     *
     * @param activity   a context (should be an activity)
     * @param title      the title displayed on popup listing the application
     * @param subject    the subject of email, title of tweet
     * @param contentUrl the content to share (text or url ...)
     */
    public static boolean fireShareIntent(Activity activity, String title,
                                          String subject, String contentUrl) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // This flag clears the shared activity from the task when the task is reset, so returning
        // to the app does not reopen it.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        sendIntent.putExtra(Intent.EXTRA_TEXT, contentUrl);
        sendIntent.setType("text/plain");
        return fireIntentChooser(activity, title, sendIntent);
    }

    /**
     * Fire a chooser intent with title passed in parameters
     *
     * @param activity
     * @param title
     * @param sendIntent
     * @return
     */
    private static boolean fireIntentChooser(Activity activity, String title,
                                             Intent sendIntent) {
        try {
            // Resolution is checked on the raw share intent, not the chooser, so no chooser is
            // shown when no app can share.
            if (activity.getPackageManager().queryIntentActivities(sendIntent, 0)
                    .size() != 0) {
                activity.startActivity(Intent.createChooser(sendIntent, title));
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Test if the intent can be solved
     *
     * @param context
     * @param sendIntent
     * @return
     */
    public static boolean isIntentResolved(Context context, Intent sendIntent) {
        try {
            // No activity is started. This only reports whether at least one activity matches, and
            // any exception counts as not resolved.
            if (context.getPackageManager().queryIntentActivities(sendIntent, 0)
                    .size() != 0) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

}
