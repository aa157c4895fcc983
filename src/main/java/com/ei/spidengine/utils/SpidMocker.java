/*
 * Feeds a web service a local response instead of a network one. The file named by assetName is
 * read from the public Downloads directory and handed to the service's parser as UTF-8 input.
 * Observers registered under the service's class name are then notified.
 */
package com.ei.spidengine.utils;

import android.os.Environment;

import com.ei.spidengine.webservice.SpidWebservice;
import com.ei.utils.ObserverService;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.ServiceException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xml.sax.InputSource;

public class SpidMocker {
    public static void mockServiceCall(WebService webservice, String assetName) {
        // Only SpidWebservice has mockStart; any other service fails the cast and the exception is
        // swallowed.
        try {
            ((SpidWebservice) webservice).mockStart();
        } catch (Exception notImportant) {
        }

        try {
            File baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File mockFile = new File(baseDir.toString() + "/" + assetName);
            String basePath = baseDir.getCanonicalPath();
            // Canonical paths resolve ".." and links, so a name such as "../x" that lands outside
            // Downloads is rejected as an IOException.
            if (!mockFile.getCanonicalPath().startsWith(basePath + File.separator)) {
                throw new IOException("Mocked file is outside of " + basePath);
            }

            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(mockFile));

            try {
                InputSource is = new InputSource(bis);
                is.setEncoding("UTF-8");
                webservice.parseResponse(is);
            } finally {
                bis.close();
            }

            ObserverService.notify(webservice.getClass().getName());
        } catch (IOException e) {
            // I/O failures, including the path check, go to the service's listener with code 2000
            // instead of being thrown.
            webservice.getWsListener().onError(new ServiceException(2000, "Fail to retrieve mocked file.\n" + e.getLocalizedMessage(), e), webservice);
        }
    }
}
