/*
 * Gates an original intent behind a list of EIPermission objects, carried in the arguments built
 * by newBundle and read back in onCreate. When EIPermissionUtils.hasExplicitPermission reports
 * false on a first creation, onViewCreated goes straight to permissionsValidated; otherwise
 * fillView builds a screen from which the subclass calls permissionsValidated or
 * permissionsCanceled. permissionsValidated merges the chosen and mandatory permissions and asks
 * the system for them. onRequestPermissionsResult then rechecks the whole list and ends through
 * returnSuccess, returnPartialSuccess or returnFailure, which finish the host activity and, except
 * on failure, start the original intent.
 */
package com.ei.controls.fragments.templates;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.controls.activities.EIActivity;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.permissions.EIPermission;
import com.ei.controls.permissions.EIPermissionUtils;
import com.ei.preferences.NullPreferencesException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;

import org.jetbrains.annotations.NotNull;

/**
 * The base of every {@link EIFragment} that needs some permissions
 */
public abstract class EIPermissionFragment extends EIFragment {

    /**
     * Request code shared by requestPermissions and onRequestPermissionsResult; results carrying
     * any other code fall through the switch untouched.
     */
    private static final int EI_PERMISSIONS_REQUEST = 10;

    /**
     * These three fields are filled only in onCreate, from the arguments written by newBundle.
     */
    protected ArrayList<EIPermission> neededPermissionList;
    protected Intent originalIntent;
    private Bundle originalOptions;

    /**
     * Use this to create this fragment and pass this to the fragment manager as the fragment's arguments
     * @param originalIntent the Intent that originated this fragment. Can be null
     * @param originalOptions the options fo the launched activity. Can be null
     * @param eiPermissions the list of permission that are required.
     * @return the {@link Bundle} to be passed to this fragment.
     */
    public static Bundle newBundle(@Nullable Intent originalIntent, @Nullable Bundle originalOptions, @NotNull ArrayList<EIPermission> eiPermissions) {
        // The keys must match the ones onCreate reads; changing one side alone leaves the fields
        // null.
        Bundle b = new Bundle();
        b.putParcelable(EIPermission.ORIGINAL_INTENT, originalIntent);
        b.putBundle(EIPermission.ORIGINAL_OPTIONS, originalOptions);
        b.putSerializable(EIPermission.NEEDED_PERMISSION, eiPermissions);
        return b;
    }

    /**
     * @return true if this fragment is used as a launcher for an {@link com.ei.controls.activities.EIActivity} or not.
     **/
    protected boolean launchedFromActivity(){
        // False when there are no arguments or when newBundle was given a null intent.
        return getArguments() != null && getArguments().getParcelable(EIPermission.ORIGINAL_INTENT) != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Missing arguments fail fast here rather than as null fields later in onViewCreated.
        if(args != null)
        {
            neededPermissionList = (ArrayList<EIPermission>) args.getSerializable(EIPermission.NEEDED_PERMISSION);
            originalIntent = args.getParcelable(EIPermission.ORIGINAL_INTENT);
            originalOptions = args.getBundle(EIPermission.ORIGINAL_OPTIONS);
        }
        else{
            throw new IllegalArgumentException("Don't forget to pass the Bundle created with the method 'newBundle' to this fragment.");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!EIPermissionUtils.hasExplicitPermission(neededPermissionList)) {
            // A saved state means the fragment is being recreated, so the request is not sent a
            // second time.
            if (savedInstanceState == null) {
                permissionsValidated();
            }
        } else {
            fillView(view, neededPermissionList);
        }
    }

    protected abstract void fillView(View view, Collection<EIPermission> permissions);

    @Override
    protected int getErrorReloadLayoutId() {
        return NO_ERROR_LAYOUT;
    }

    /**
     * @return the layout you need for this fragment
     **/
    @LayoutRes
    protected abstract int getLayoutId();

    @Override
    public View onCreateMainView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * Validate all explicit permissions.
     */
    public void permissionsValidated() {
        permissionsValidated(neededPermissionList);
    }

    /**
     * Validate a selected set of explicit permissions.
     */
    public void permissionsValidated(@Nullable Collection<EIPermission> validatedPermissions) {
        try {
            // When the preferences store is missing the activity is disconnected, but the method
            // still goes on to request permissions.
            EIPermissionUtils.setPermissionViewed(getPreferences(), neededPermissionList);
        } catch (NullPreferencesException e) {
            getEIActivity().disconnect();
        }

        // A set, so a permission that is both passed in and mandatory is added once (by its
        // equals).
        HashSet<EIPermission> checkedPermission = new HashSet<>();

        if (validatedPermissions != null)
            checkedPermission.addAll(validatedPermissions);

        // Mandatory permissions are always requested
        for (EIPermission perm : neededPermissionList) {
            if (perm.getPermissionRequiredType() == EIPermission.MANDATORY) {
                checkedPermission.add(perm);
            }
        }

        // Empty only when no permissions were passed in and none are mandatory; the whole list is
        // then reported as not granted without showing any system dialog.
        if (checkedPermission.isEmpty()) {
            returnPartialSuccess(neededPermissionList);
        } else {
            // Each EIPermission can hold several Android permission strings, so they are flattened
            // into one array for a single request.
            LinkedList<String> permissionsToAsk = new LinkedList<>();
            for (EIPermission perm : checkedPermission) {
                permissionsToAsk.addAll(perm.getPermissions());
            }

            requestPermissions(permissionsToAsk.toArray(new String[permissionsToAsk.size()]), EI_PERMISSIONS_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case EI_PERMISSIONS_REQUEST:
                // The outcome is taken from a fresh check of the full needed list, not from the
                // permissions and grantResults arrays, so permissions granted earlier also count.
                ArrayList<EIPermission> remainingPermissions = EIPermissionUtils.checkPermissions(getEIActivity(), neededPermissionList);

                if (remainingPermissions == null || remainingPermissions.isEmpty()) {
                    returnSuccess();
                }
                else{
                    // A single mandatory permission still missing is enough for failure; if only
                    // optional ones remain, they are passed on as the denied list.
                    for (EIPermission permission : remainingPermissions) {
                        if (permission.getPermissionRequiredType() == EIPermission.MANDATORY) {
                            returnFailure(remainingPermissions);
                            return;
                        }
                    }

                    returnPartialSuccess(remainingPermissions);
                }
        }
    }

    /**
     * With a host activity the result is set, the original intent is started with its options, and
     * the activity finishes; without one, the fragment only starts the intent.
     */
    protected void returnSuccess() {
        EIActivity activity = getEIActivity();
        if(activity != null) {
            activity.setResult(Activity.RESULT_OK, new Intent());
            if (originalIntent != null) {
                ActivityCompat.startActivity(activity, originalIntent, originalOptions);
            }
            activity.finish();
        }else{
            if(originalIntent != null)
                startActivity(originalIntent);
        }
    }

    protected void returnPartialSuccess(ArrayList<EIPermission> deniedPermissions) {
        EIActivity activity = getEIActivity();
        if(activity != null) {
            activity.setResult(Activity.RESULT_OK, new Intent());
            if (originalIntent != null) {
                ActivityCompat.startActivity(activity, originalIntent, originalOptions);
            }
            activity.finish();
        }else{
            if(originalIntent != null)
                startActivity(originalIntent);
        }
    }

    protected void returnFailure(ArrayList<EIPermission> deniedPermissions) {
        // Unlike the success paths, the original intent is never started here.
        EIActivity activity = getEIActivity();
        if(activity != null) {
            activity.setResult(Activity.RESULT_OK, new Intent());
            activity.finish();
        }
    }

    /**
     * The user chose to not give some permissions.
     */
    public void permissionsCanceled() {
        EIActivity activity = getEIActivity();
        if(activity != null) {

            // Without mandatory permissions, permissionsValidated(null) builds an empty set, so it
            // ends in returnPartialSuccess with the full list and no system dialog appears.
            if(EIPermissionUtils.hasMandatoryPermission(neededPermissionList)) {
                activity.setResult(Activity.RESULT_CANCELED, new Intent());
                activity.finish();
            } else {
                // Just ignoring. User has chosen to not grant non-mandatory permission.
                permissionsValidated(null);
            }
        }
    }
}
