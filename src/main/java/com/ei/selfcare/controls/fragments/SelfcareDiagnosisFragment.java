/*
 * Runs a device diagnosis over SMS. The button first checks the SEND_SMS permission and requests
 * it when it is missing. startDiagnosis then shows a loading dialog, subscribes to the SMS event
 * bus, sends a data SMS carrying the device id, and arms a 20-second timeout. The run ends in one
 * of three ways: a reply body of "DIAG=OK" or "DIAG=KO" delivered through onEventMainThread, a
 * send or delivery failure broadcast, or the timeout. Each outcome goes through diagnosisFinished,
 * which cancels the timer and hides the dialogs. diagnosisStarted is saved in the instance state
 * so that onResume can re-subscribe after the fragment is recreated, and onPause unsubscribes.
 */
package com.ei.selfcare.controls.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ei.controls.fragments.templates.EIDetailFragmentTemplate;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.listener.EIDialogListener;
import com.ei.selfcare.R;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.controls.receiver.SelfcareSMSReceiver;
import com.ei.utils.ThreadUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SelfcareDiagnosisFragment extends EIDetailFragmentTemplate
{
    // requestCode
    private static final int MY_PERMISSIONS_REQUEST_SMS = 42;

    private static final String DIAG_OK = "DIAG=OK";
    private static final String DIAG_KO = "DIAG=KO";

    private static final long TIMEOUT = 20000; // 20sec
    /**
     * Static, so the timer and task are shared by every instance of this fragment rather than
     * owned by one.
     */
    private static Timer timeoutTimer;
    private static TimerTask timeoutTimerTask;

    /**
     * True from startDiagnosis until diagnosisFinished. It drives bus re-registration in onResume
     * and timer cancellation in onDestroy.
     */
    private boolean diagnosisStarted;
    private static final String DIAGNOSIS_STARTED = "com.ei.selfcare.controls.fragments.SelfcareDiagnosisFragment.DIAGNOSIS_STARTED";

    private BroadcastReceiver smsBroadcastReceiver = null;
    private BroadcastReceiver smsSentReceiver = null;

    @Override
    public int getDetailLayout() {
        return R.layout.selfcare_diagnosis_explaination;
    }

    @Override
    protected int getErrorReloadLayoutId() {
        return 0;
    }

    @Override
    public void onViewCreatedWithCache(View view, Bundle savedInstanceState)
    {
        super.onViewCreatedWithCache(view, savedInstanceState);

        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (! SelfcarePermissionRequestFragment.isPermissionGranted(Manifest.permission.SEND_SMS)) {
                    // When the permission is missing, the diagnosis starts later from
                    // onRequestPermissionsResult, and only if the user grants it.
                    requestPermissions(new String[]{Manifest.permission.SEND_SMS}, MY_PERMISSIONS_REQUEST_SMS);
                } else {
                    startDiagnosis();
                }
            }
        });
    }

    private void startDiagnosis() {
        showDefaultLoadingDialog(getEIString(R.string.common_loading_message));

        diagnosisStarted = true;

        // Stale sticky SMS events are removed before registering, because registerSticky would
        // otherwise deliver an old reply to this new run straight away.
        SelfcareSMSReceiver.SMSEventBus.INSTANCE.bus.removeAllStickyEvents();
        if (!SelfcareSMSReceiver.SMSEventBus.INSTANCE.bus.isRegistered(this)) {
            SelfcareSMSReceiver.SMSEventBus.INSTANCE.bus.registerSticky(this);
        }

        TelephonyManager tm = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();

        // Sends the text "IMEI=" followed by the telephony device id to the number in the string
        // resource.
        sendSMS(getEIString(R.string.selfcare_diagnosis_sms_number), "IMEI=" + imei);

        timeoutTimer = new Timer();
        timeoutTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The Timer's thread hands timeoutReach to the main thread, since it hides and
                // shows dialogs.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timeoutReach();
                    }
                });
            }
        };
        // The task runs once, 20000 ms after the SMS is sent, unless diagnosisFinished cancels it
        // first.
        timeoutTimer.schedule(timeoutTimerTask, TIMEOUT);
    }

    private void sendSMS(String phoneNumber, String message) {
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

        // Both PendingIntents use request code 0 but different actions, SMS_SENT and
        // SMS_DELIVERED, so they are separate broadcasts.
        PendingIntent sentPI = PendingIntent.getBroadcast(getEIResourcesContext(), 0,
                new Intent(SENT), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(getEIResourcesContext(), 0,
                new Intent(DELIVERED), 0);

        //---when the SMS has been sent---
        if (smsSentReceiver != null) {
            // Any receiver left over from an earlier run is unregistered before being replaced, so
            // a repeated run does not keep two registrations.
            getEIActivity().unregisterReceiver(smsSentReceiver);
        }
        smsSentReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                // RESULT_OK does nothing and waits for the reply SMS. The four listed error codes
                // end the run with failureReceived(false), which does not mark the diagnosis as
                // run. Any other code is ignored.
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        failureReceived(false);
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        failureReceived(false);
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        failureReceived(false);
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        failureReceived(false);
                        break;
                }
            }
        };
        getEIActivity().registerReceiver(smsSentReceiver, new IntentFilter(SENT));

        //---when the SMS has been delivered---
        if (smsBroadcastReceiver != null) {
            getEIActivity().unregisterReceiver(smsBroadcastReceiver);
        }
        smsBroadcastReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        break;
                    // A cancelled delivery counts as a failure without a diagnosis status.
                    case Activity.RESULT_CANCELED:
                        failureReceived(false);
                        break;
                }
            }
        };
        getEIActivity().registerReceiver(smsBroadcastReceiver, new IntentFilter(DELIVERED));

        SmsManager sms = SmsManager.getDefault();
        // The port is parsed from a string resource with Short.valueOf, which throws
        // NumberFormatException for text that is not numeric or is outside the short range.
        sms.sendDataMessage(phoneNumber, null, Short.valueOf(getEIString(R.string.selfcare_diagnosis_sms_port)), message.getBytes(), sentPI, deliveredPI);
    }

    @Override
    public void onDestroy() {
        // The activity may already be gone. The fields are cleared so the receivers are never
        // unregistered twice.
        if ((getEIActivity() != null) && (smsBroadcastReceiver != null)) {
            getEIActivity().unregisterReceiver(smsBroadcastReceiver);
            smsBroadcastReceiver = null;
        }
        if ((getEIActivity() != null) && (smsSentReceiver != null)) {
            getEIActivity().unregisterReceiver(smsSentReceiver);
            smsSentReceiver = null;
        }
        // The timer is static, so only a run still pending in this fragment cancels it.
        if (diagnosisStarted && (timeoutTimer != null)) {
            timeoutTimer.cancel();
        }

        super.onDestroy();
    }

    /* Called by the event bus on the main thread when an SMS is received. */
    public void onEventMainThread(SmsMessage smsMessage) {

        // The event is removed so that a later registerSticky, for example in onResume, does not
        // deliver it again.
        SelfcareSMSReceiver.SMSEventBus.INSTANCE.bus.removeStickyEvent(smsMessage);

        // The whole body must match exactly. Any other text is ignored, and the run keeps waiting
        // for a matching reply or the timeout.
        if (DIAG_OK.equals(smsMessage.getDisplayMessageBody())) {
            successReceived();
        } else if (DIAG_KO.equals(smsMessage.getDisplayMessageBody())) {
            failureReceived(true);
        }
    }

    private void diagnosisFinished(boolean diagStatusReceived, boolean diagSuccess) {
        // Cancelling both the task and the timer stops the timeout from firing after a result has
        // arrived, and purge drops the cancelled task from the queue.
        if (timeoutTimerTask != null) {
            timeoutTimerTask.cancel();
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
        }
        // Only a reply SMS, whether OK or KO, records that the diagnosis has run. Send failures
        // and the timeout leave the record unchanged.
        if (diagStatusReceived) {
            SelfcarePreferences.setDiagnosisAlreadyRun(true);
        }
        diagnosisStarted = false;
        Bundle args = new Bundle();
        args.putBoolean("parametrage_recu", diagSuccess);
        forceHideMainAndLoadingDialogs();
    }

    private void successReceived() {
        diagnosisFinished(true, true);

        // Replaces everything in the activity's fragment_holder with the success layout, whose
        // button finishes the activity.
        FrameLayout parent = (FrameLayout) (getEIActivity().getView().findViewById(R.id.fragment_holder));
        parent.removeAllViews();

        LayoutInflater
                .from(getContext())
                .inflate(R.layout.selfcare_diagnosis_succes, parent, true)
                .findViewById(R.id.button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getEIActivity().finish();
            }
        });
    }

    private void failureReceived(boolean diagStatusReceived) {
        diagnosisFinished(diagStatusReceived, false);

        // Dismissing this error dialog finishes the activity.
        showDefaultErrorDialog(getEIString(R.string.seflcare_diagnosis_failure)).setDialogListener(new EIDialogListener() {
            @Override
            public void dialogWasDismissed(EIDialog dialog)
            {
                getEIActivity().finish();
            }
        });
    }

    private void timeoutReach() {

        // The timer can fire after the fragment has lost its activity, so in that case nothing is
        // done. Unlike a failure, the timeout dialog has no listener and does not finish the
        // activity.
        if (getEIActivity() != null) {
            diagnosisFinished(false, false);

            showDefaultErrorDialog(getEIString(R.string.seflcare_diagnosis_timeout));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(DIAGNOSIS_STARTED, diagnosisStarted);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            diagnosisStarted = savedInstanceState.getBoolean(DIAGNOSIS_STARTED);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-subscribes only while a run is pending. registerSticky also delivers any sticky
        // SmsMessage that was posted while this fragment was paused.
        if (diagnosisStarted) {
            if (! SelfcareSMSReceiver.SMSEventBus.INSTANCE.bus.isRegistered(this)) {
                SelfcareSMSReceiver.SMSEventBus.INSTANCE.bus.registerSticky(this);
            }
        }
    }

    @Override
    public void onPause() {
        // The fragment unsubscribes while paused, so replies are not handled until onResume
        // registers again.
        if (SelfcareSMSReceiver.SMSEventBus.INSTANCE.bus.isRegistered(this)) {
            SelfcareSMSReceiver.SMSEventBus.INSTANCE.bus.unregister(this);
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_SMS) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // startDiagnosis is posted to the UI thread because it shows dialogs and schedules
                // the timeout.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startDiagnosis();
                    }
                });
            }
        } else {
            // Request codes other than the SMS one go to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
