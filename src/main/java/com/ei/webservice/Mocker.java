/*
 * Simulates a web service call without the network. The service is marked started, then after
 * mockedCallDuration an asset file under "mock/" is parsed as its response on a Timer thread, and
 * the outcome goes to serviceFinished. mockMainServiceCall first registers the service as the main
 * web service of a screen by writing private fields through reflection.
 */
package com.ei.webservice;

import com.ei.EIApplication;
import com.ei.controls.activities.EIActivity;
import com.ei.controls.common.EICommonImpl;
import com.ei.controls.common.EICommonInterface;
import com.ei.controls.fragments.EIFragment;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.xml.sax.InputSource;

public class Mocker
{
    private static final long mockedCallDuration = 1000;

    /**
     * Every exception, including a missing field, is swallowed, and in that case the mock call is
     * never started.
     */
    public static void mockMainServiceCall(EICommonInterface activityOrFragment, int mainCallFlags, final WebService service, final String mockFileName)
    {
        try
        {
            activityOrFragment.handleMainWSFlags(service, mainCallFlags);

            // Any object that is not an EIFragment is read as an EIActivity.
            Class<?> clazz = activityOrFragment instanceof EIFragment ? EIFragment.class : EIActivity.class;
            Field field = clazz.getDeclaredField("commonImpl");
            field.setAccessible(true);
            EICommonImpl impl = (EICommonImpl) field.get(activityOrFragment);

            field = EICommonImpl.class.getDeclaredField("mainWebService");
            field.setAccessible(true);
            field.set(impl, service);

            mockServiceCall(service, mockFileName);
        }
        catch (Exception e)
        {
        }
    }

    public static void mockServiceCall(final WebService service, final String mockFileName)
    {
        try
        {
            service.mockStart();
        	 service.serviceStarted();
        }
        catch (Exception e)
        {
        }
        // Each call creates its own Timer, so the delayed parse runs on that timer's background
        // thread, not on the caller's thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // This task is the timer's only one, so its thread ends once the task has run.
                timer.cancel();
                BufferedInputStream bis = null;
                try
                {
                	// The asset path is "mock/" plus the given name, so "list.xml" reads
                	// assets/mock/list.xml; an open failure leaves bis null.
                	bis = new BufferedInputStream(EIApplication.getResourcesContext().getAssets().open("mock/" + mockFileName));
                }
                catch (IOException e)
                {
                }
				InputSource is = new InputSource(bis);
            	is.setEncoding("UTF-8");
                boolean error = !service.parseResponse(is);
                service.serviceFinished(error);
            }
        }, mockedCallDuration);
    }
}
