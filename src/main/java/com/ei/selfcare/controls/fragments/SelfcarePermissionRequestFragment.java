/*
 * Shows a screen asking for READ_PHONE_STATE. The accept button starts the system permission
 * request, and the exit button finishes the activity. When the permission is granted,
 * SelfcareIdentActivity is started with FLAG_ACTIVITY_CLEAR_TOP and this activity finishes; a
 * refusal leaves the screen in place. isPermissionGranted lets other code check any permission
 * without an instance.
 */
package com.ei.selfcare.controls.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.EIApplication;
import com.ei.selfcare.R;
import com.ei.selfcare.controls.activities.SelfcareIdentActivity;
import com.ei.smm.controls.fragments.template.SMMFormTemplate;

public class SelfcarePermissionRequestFragment extends SMMFormTemplate {

    /**
     * Request code matched in onRequestPermissionsResult; results with any other code go to the
     * superclass.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 42;

    @Override
    public boolean willDisplayASpidView() {
        return false;
    }

    @Override
    public int getFormLayout() {
        return R.layout.selfcare_permission_request_layout;
    }

    @Override
    public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateMainViewWithCache(inflater, container, savedInstanceState);

        View acceptButton = v.findViewById(R.id.button_accept);
        if (acceptButton != null) {
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                }
            });
        }

        View exitButton = v.findViewById(R.id.button_exit);
        if (exitButton != null) {
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        }

        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            // The arrays are empty when the request is cancelled. Only the first result is read,
            // because a single permission is requested. After a denial, both buttons stay usable.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
                if (getActivity() != null) {
                    Intent i = new Intent(getActivity(), SelfcareIdentActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    getActivity().finish();
                }

            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true unconditionally instead of deferring to the template.
        return true;
    }

    public static boolean isPermissionGranted(String permission) {
        // Uses the application's resources context, so the check works without a fragment or
        // activity.
        return ContextCompat.checkSelfPermission(EIApplication.getResourcesContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
