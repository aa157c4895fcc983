/*
 * Looks for signs that the device is rooted and returns a short message naming the first sign
 * found, or null when none is seen. The checks run in a fixed order and stop at the first hit.
 * They are known su paths, then the RootTools library under a one-second limit, then installed
 * root-management packages, a busybox command, system folders that should not be writable, and
 * /data, which should be neither readable nor writable. It is marked for worker threads because it
 * does file, package manager and process work that can block.
 */
package com.ei.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.ei.EIApplication;
import com.ei.roottools.RootTools;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class EIRootDetector {
    private static final String[] SU_FILEPATH = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/bin/.ext/.su", "/system/usr/we-need-root/su-backup", "/system/xbin/mu"};
    private static final String[] ROOT_PACKAGE = {"com.noshufou.android.su", "com.thirdparty.superuser", "eu.chainfire.supersu", "com.koushikdutta.superuser", "com.zachspong.temprootremovejb", "com.amphoras.hidemyroot"};
    private static final String[] NOT_WRITABLE_FOLDER = {"/", "system", "/system/bin", "/system/sbin", "/system/xbin", "/vendor/bin", "/sys", "/sbin", "/etc", "/proc", "/dev"};
    private static final String[] NOR_WRITABLE_NOR_READABLE_FOLDER = {"/data"};


    /**
     * @return NULL if device is not rooted <br/> A message explicit an evidence that phone may have been rooted.
     */
    @Nullable
    @WorkerThread
    public static String detectRoot() {
        // An existing file at any of these paths is reported at once, before the slower checks
        // run.
        for (String path : SU_FILEPATH) {
            File file = new File(path);
            if (file.exists()) {
                return "su found here: " + path;
            }
        }

        // When RootTools reports root, the remaining checks are skipped and the final message is
        // returned. A timeout or error counts as not rooted, so the other checks still run.
        if (!checkRootTools()) {
            for (String packageName : ROOT_PACKAGE) {
                // The package lookup uses the application's resources context, so EIApplication
                // must already be set up.
                if (findPackage(EIApplication.getResourcesContext(), packageName)) {
                    return "found package: " + packageName;
                }
            }

            // Only exit code 0 counts. If busybox cannot be started, exec throws and the check
            // gives false.
            if (executeCommand("busybox")) {
                return "busybox found";
            }

            for (String folder : NOT_WRITABLE_FOLDER) {
                File file = new File(folder);
                if (file.exists() && file.canWrite()) {
                    return "folder " + folder + " is writable";
                }
            }

            for (String folder : NOR_WRITABLE_NOR_READABLE_FOLDER) {
                File file = new File(folder);
                // Here even readability is a sign, because /data is expected to be closed to the
                // app.
                if (file.exists() && (file.canRead() || file.canWrite())) {
                    return "folder " + folder + " is readable or writable";
                }
            }

            return null;
        }
        return "RootTools -> isRootAvailable";
    }

    /**
     * Method that test the root external library with a one second - thread safe timeout
     *
     * @return
     */
    private static boolean checkRootTools() {
        // Each call makes its own pool, which is shut down in the finally block.
        final ExecutorService executor = Executors.newCachedThreadPool();
        final Callable<Object> task = new Callable<Object>() {
            @Override
            public Object call() {
                return RootTools.isRootAvailable();
            }
        };
        final Future<Object> future = executor.submit(task);
        try {
            // This waits at most one second and then unboxes the Object result as a boolean.
            return (boolean) future.get(1, TimeUnit.SECONDS);
        } catch (final TimeoutException | InterruptedException | ExecutionException e) {
            return false;
        } finally {
            // cancel(true) interrupts the task if it is still running after the timeout. The pool
            // is shut down so its thread ends.
            future.cancel(true);
            executor.shutdown();
        }
    }

    /**
     * Method that executes a command
     *
     * @param command
     * @return
     */
    private static boolean executeCommand(final String... command) {
        boolean success = false;
        Process process;
        try {
            process = Runtime.getRuntime().exec(command);
        } catch (final IOException e) {
            // If the command cannot be started, for example because it is absent from the path,
            // the result is false.
            return success;
        }
        try {
            // waitFor has no time limit, so this blocks until the command exits.
            success = process.waitFor() == 0;
        } catch (final InterruptedException e) {
            return success;
        } finally {
            // The process is destroyed whether it finished or the wait was interrupted.
            process.destroy();
        }
        return success;
    }

    /**
     * Method that find the package name in the context's package manager
     *
     * @param context
     * @param package_name
     * @return
     */
    private static boolean findPackage(final Context context, final String package_name) {
        try {
            // Flags 0 asks only whether the package exists. NameNotFoundException means it is not
            // installed.
            context.getPackageManager().getApplicationInfo(package_name, 0);
        } catch (final PackageManager.NameNotFoundException pNFE) {
            return false;
        }
        return true;
    }

}
