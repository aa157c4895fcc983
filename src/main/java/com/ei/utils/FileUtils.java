/*
 * Static helpers for guessing a MIME type from a path, opening a file in another app through this
 * app's FileProvider, resolving a Uri to a filesystem path, and turning byte counts into labels or
 * scaled numbers. The byte-count helpers share one scheme: a base of 1000 or 1024, and an exponent
 * taken from the logarithm that indexes the prefix letters K, M, G, T, P, E.
 */
package com.ei.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.ei.EIApplication;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class FileUtils {
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        // The result is null when the path has no extension or the extension maps to no known
        // type.
        return type;
    }

    public static boolean openFile(@NonNull File file) {
        return openFile(file, getMimeType(file.getPath()));
    }

    public static boolean openFile(@NonNull File file, @NonNull String type) {
        boolean startActivityFired = false;

        // getUriForFile needs a FileProvider declared with the package name as its authority.
        Uri path = FileProvider.getUriForFile(EIApplication.getResourcesContext(),
                EIApplication.getApplication().getPackageName(), file);

        Intent intent = new Intent(Intent.ACTION_VIEW, path);
        intent.setDataAndType(path, type);
        // This flag lets the receiving app read the content Uri without a storage permission of
        // its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        final PackageManager packageManager = EIApplication.getResourcesContext().getPackageManager();
        final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

        // The activity is started only when some activity can handle the intent, which avoids
        // ActivityNotFoundException. A false result tells the caller that nothing could open the
        // file.
        if (list.size() != 0) {
            EIApplication.getApplication().getCurrentActivity().startActivity(intent);
            startActivityFired = true;
        }

        return startActivityFired;
    }

    /**
     * Filesystem path of a file Uri, or of a content Uri whose provider gives a "_data" column
     * (MediaStore, and its image documents on API 19+). Null when none is known.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        // An image document of the media provider, id "image:<row id>", maps to its MediaStore row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // A document id such as "image:42" splits into "image" and "42", and the number
            // becomes the MediaStore row id.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(split[1]));
        }

        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } catch (Exception e) {
                // The provider has no such column, as with FileProvider Uris.
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return path;
    }

    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " o";
        // For 1536 bytes with si false, exp is 1 and the prefix is "Ki", which gives "1.5 Kio".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US,"%.1f %so", bytes / Math.pow(unit, exp), pre);
    }

    public static String unitFromByteCount(long bytes, boolean si, int capValue){
        int unit = si ? 1000 : 1024;
        // The count stays in bytes until it reaches capValue whole units. With si true and
        // capValue 10, 9999 bytes gives "o" and 10000 gives "ko".
        if(bytes < unit * capValue) return "o";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        // This steps down one prefix when the leading figure would fall below capValue. For
        // 5000000 bytes with si true and capValue 10, exp 2 would give 5, so exp becomes 1 and the
        // unit is "ko".
        if( (bytes / Math.pow(unit, exp) < capValue)){
            exp --;
        }
        return (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "o" : "io");
    }

    public static int valueFromByteCount(long bytes, boolean si, int capValue){
        int unit = si ? 1000 : 1024;
        // These steps match unitFromByteCount, so the same arguments yield a number in the same
        // unit. For example, 5000000 bytes with si true and capValue 10 returns 5000, matching
        // "ko".
        if(bytes < unit * capValue) return (int) bytes;
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        if( (bytes / Math.pow(unit, exp) < capValue)){
            exp --;
        }
        return (int) (bytes / Math.pow(unit, exp));
    }

    public static int valueFromByteCount(long bytes, long maxBytes, boolean si, int capValue){
        int unit = si ? 1000 : 1024;
        // The unit is chosen from maxBytes, so several values can be shown in one unit. With bytes
        // 300000, maxBytes 5000000, si true and capValue 10, exp is 1 and the result is 300.
        if(maxBytes < unit * capValue) return (int) bytes;
        int exp = (int) (Math.log(maxBytes) / Math.log(unit));
        if( (maxBytes / Math.pow(unit, exp) < capValue)){
            exp --;
        }
        return (int) (bytes / Math.pow(unit, exp));
    }



}
