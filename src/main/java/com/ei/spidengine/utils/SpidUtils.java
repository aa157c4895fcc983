/*
 * Entry points for following items and links. A clicked item enables inputs waiting on it, then
 * opens its preloaded content or follows its link. Following a link sends its analytics first,
 * then either dispatches a native function or builds and starts a web service. callSpidWebService
 * picks a multipart or plain service depending on whether any parameter has a content type, then
 * either feeds it a file from Downloads for FILE links or hands it to the controller. Layout names
 * are resolved against the application's resources context.
 */
package com.ei.spidengine.utils;

import android.view.View;

import com.ei.controls.common.EICommonInterface;
import com.ei.controls.fragments.EIFragment;
import com.ei.form.item.EIGenericFormItem;
import com.ei.spidengine.R;
import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.tabs.SpidTabs;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.common.SpidWebServiceInterface;
import com.ei.utils.ResourcesUtils;
import com.ei.webservice.RequestParameter;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceCallPolicy;

import java.util.List;

public class SpidUtils {

    /**
     * Retrieve resource template learning from spidView contents.
     *
     * @param spidView
     * @return retrieved template
     */
    public static Integer retrieveTemplateFromSpidView(SpidView spidView) {
        return retrieveTemplateFromSpidView(spidView.getLayout());
    }

    /**
     * Retrieve resource template learning from spidTabs contents.
     *
     * @param spidTabs
     * @return retrieved template
     */
    public static Integer retrieveTemplateFromSpidTabs(SpidTabs spidTabs) {
        return retrieveTemplateFromSpidView(spidTabs.getLayout());
    }

    /**
     * Retrieve resource template learning from viewName.
     *
     * @param viewName
     * @return retrieved template
     */
    public static Integer retrieveTemplateFromSpidView(String viewName) {
        // A null name yields null rather than a lookup.
        return viewName != null ? ResourcesUtils.getLayout(SpidApplication.getResourcesContext(), viewName) : null;
    }

    public static SpidWebServiceInterface callSpidWebService(EICommonInterface controller, SpidLink spidLink, List<RequestParameter> requestParameters,
                                                             SpidWebServiceListener spidWebServiceListener, View loadingLayout) {
        // Defaults to treating the call as the main service of the screen.
        return callSpidWebService(controller, spidLink, requestParameters, spidWebServiceListener, loadingLayout, true);
    }

    public static SpidWebServiceInterface callSpidWebService(EICommonInterface controller, SpidLink spidLink, List<RequestParameter> requestParameters,
                                                             SpidWebServiceListener spidWebServiceListener, View loadingLayout, boolean mainService) {
        SpidWebServiceInterface spidWebService;
        // A parameter carrying a content type is treated as a file part, which needs a multipart
        // service.
        if (hasFileParameter(requestParameters)) {
            spidWebService = SpidApplication.getSpidApplication().getMultipartSpidWebservice(spidLink, requestParameters, spidWebServiceListener);
        } else {
            spidWebService = SpidApplication.getSpidApplication().getSpidWebservice(spidLink, requestParameters, spidWebServiceListener);
        }

        SpidPerformanceWatcher.resetTimestamp(spidWebService.getUuid());

        spidWebService.setCallingView(loadingLayout);

        // For FILE links the URL is a file name under Downloads, parsed locally by SpidMocker with
        // no network call.
        if (spidLink.getType() != null && spidLink.getType().equals(SpidLink.SpidLinkType.FILE)) {
            SpidMocker.mockServiceCall((WebService) spidWebService, spidLink.getUrl());
        } else {
            // Dynamic-loading and secondary services use a plain call; only a main non-dynamic
            // call passes the loading, error-handling and ignore-reload policy flags.
            if (spidWebService.isDynamicLoading() || !mainService) {
                controller.callWebService((WebService) spidWebService);
            } else {
                controller.callMainWebService((WebService) spidWebService,
                        WebServiceCallPolicy.HANDLE_LOADING | WebServiceCallPolicy.HANDLE_ERRORS | WebServiceCallPolicy.IGNORE_RELOAD_VIEW);
            }
        }

        return spidWebService;
    }

    /**
     * Returns true at the first parameter with a content type; a null or empty list gives false.
     */
    private static boolean hasFileParameter(List<RequestParameter> requestParameters) {
        if (requestParameters != null) {
            for (RequestParameter requestParameter : requestParameters) {
                if (requestParameter.contentType != null) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The item is marked clicked before anything else. Each form item waiting on this click must
     * contain a spid_technical_input view, or the lookup returns null and enabling it throws.
     */
    public static void handleItemClick(SpidItem listItem, EIFragment controller, View loadingLayout) {
        listItem.setHasBeenClicked(true);

        if (listItem.getItemsRequiringClick() != null) {
            for (EIGenericFormItem formItem : listItem.getItemsRequiringClick()) {
                formItem.getLayout().findViewById(R.id.spid_technical_input).setEnabled(true);
            }
        }

        // Preloaded next content takes precedence over the item's link.
        if (listItem.getNextContent() != null) {
            SpidActivity.startWithSpidResponse(listItem.getNextContent(), controller, loadingLayout);
        } else {
            SpidUtils.handleLinkClick(listItem.getLink(), null, controller, loadingLayout);
        }
    }

    /**
     * A null link does nothing. Analytics are sent before either branch runs.
     */
    public static void handleLinkClick(SpidLink link, List<RequestParameter> requestParameters, EICommonInterface controller, View loadingLayout) {
        if (link != null) {
            if (link.getAnalytics() != null && !link.getAnalytics().isEmpty()) {
                SpidApplication.getSpidApplication().onAnalyticsReceived(controller.getEIActivity(), link.getAnalytics(), true);
            }

            if (link.getType() == SpidLink.SpidLinkType.NATIVE) {
                SpidLink.SpidNativeFunction nativeFunction = SpidApplication.getSpidApplication().getNativeFunctionSupport(link);

                // An unsupported native function is reported as requested; a supported one is
                // handed over together with its resolved function.
                if (nativeFunction == null) {
                    SpidApplication.getSpidApplication().nativeFunctionRequested(controller, link, loadingLayout);

                } else {
                    SpidApplication.getSpidApplication().nativeFunctionHandled(controller, link, loadingLayout, nativeFunction);
                }
            } else {
                // The controller is cast to SpidWebServiceListener, so a controller that does not
                // implement it makes this throw ClassCastException.
                callSpidWebService(controller, link, requestParameters, (SpidWebServiceListener) controller, loadingLayout);
            }
        }
    }
}
