/*
 * Builds a FORM page whose items carry conditions on list pickers, opens it in
 * SMMInvisibleMenuActivity and drives the pickers' Spinners to check which rows are shown. It then
 * submits the form to a MockWebServer and checks the POST body. Before the activity starts, the
 * server root is redirected through SelfcarePreferences and the shadow ConnectivityManager is
 * given an active network. Rows are found through the form fragment's map of views to SpidItems,
 * matched by uuid.
 */
package com.ei.spidengine.form;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Spinner;

import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.smm.controls.activities.SMMInvisibleMenuActivity;
import com.ei.smm.controls.fragments.spid.SMMFormFragment;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.webservice.json.JSONUtils;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static com.ei.selfcare.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Items of a FORM page shown by the app only while the list picker they depend on holds one of their
 * values, and only while the item holding that picker is shown itself. Hidden items' inputs are not sent;
 * an empty picture input is sent as an empty value.
 */
@RunWith(RobolectricTestRunner.class)
public class SpidFormConditionTest
{
	/**
	 * Four items: offer has no condition, zone is shown when offer is Premium or Gold, roaming is
	 * shown when zone is World, and a SCAN input has no value. The SUBMIT action posts to
	 * spid/form_result relative to the overridden root.
	 */
	private static final String PAGE = "{'returnCode':0,'view':{'title':'Offer','layout':'holder_form_default','type':'FORM',"
			+ "'actions':[{'type':'SUBMIT','title':'Send','link':{'url':'spid/form_result','type':'RELATIVE','method':'POST'}}],"
			+ "'sections':[{'items':["
			+ picker("offer", "Basic", "Premium", null)
			+ "," + picker("zone", "EU", "World", "{'inputName':'offer','values':['Premium','Gold']}")
			+ ",{'uuid':'roaming','layout':'item_form_input','condition':{'inputName':'zone','values':['World']},"
			+ "'inputs':[{'name':'roaming','type':'CHECKBOX','layout':'input_checkbox','position':'input','value':'true'}]},"
			+ "{'layout':'item_form_input','inputs':[{'name':'scan','type':'SCAN','layout':'input_scan','position':'input'}]}]}]}}";

	/**
	 * Builds one picker item whose uuid and input name are both the given name, with the first
	 * value preselected; a null condition leaves the condition key out entirely.
	 */
	private static String picker(String name, String first, String second, String condition)
	{
		return "{'uuid':'" + name + "','layout':'item_form_input'" + (condition == null ? "" : ",'condition':" + condition)
				+ ",'inputs':[{'name':'" + name + "','type':'LISTPICKER','layout':'input_listpicker','position':'input',"
				+ "'inputItemLayout':'item_listpicker_simple','inputItems':[{'value':'" + first + "','selected':true},{'value':'" + second + "'}]}]}";
	}

	@Test
	public void pickerShowsAndHidesTheItemsItGovernsAndOnlyShownInputsAreSent() throws Exception
	{
		MockWebServer server = new MockWebServer();
		server.start();
		SelfcarePreferences.setOverrideRootUrl(server.url("/").toString());
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Gives the shadow ConnectivityManager a connected Wi-Fi network as the active one, so
		// code that checks connectivity before the submit finds a network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, true));
		SpidResponse response = JSONUtils.getEIGsonParser().fromJson(PAGE.replace('\'', '"'), SpidResponse.class);
		SMMInvisibleMenuActivity activity = Robolectric.buildActivity(SMMInvisibleMenuActivity.class,
				new Intent().putExtra(SpidActivity.SPID_VIEW_EXTRA, response.getView())).setup().get();
		idle();
		// Keeps the last SMMFormFragment among the activity's fragments; if there is none, form
		// stays null and the row lookups below throw NullPointerException.
		SMMFormFragment form = null;
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
		{
			form = fragment instanceof SMMFormFragment ? (SMMFormFragment) fragment : form;
		}
		View offer = row(form, "offer"), zone = row(form, "zone"), roaming = row(form, "roaming");
		// At start offer holds Basic, which zone does not list, so zone is hidden, and roaming,
		// which depends on zone, is hidden too.
		assertEquals("VISIBLE GONE GONE", shown(offer, zone, roaming));

		// Position 1 selects Premium, one of zone's values, so zone appears; roaming still waits
		// for zone to hold World.
		pick(offer, 1);
		assertEquals("VISIBLE VISIBLE GONE", shown(offer, zone, roaming));
		pick(zone, 1);
		assertEquals("VISIBLE VISIBLE VISIBLE", shown(offer, zone, roaming));
		// Back to Basic hides zone, and roaming goes with it even though zone still holds World: a
		// condition also needs the item holding its picker to be shown.
		pick(offer, 0);
		assertEquals("VISIBLE GONE GONE", shown(offer, zone, roaming));

		// The reply to the submit; only the request it answers is examined.
		server.enqueue(new MockResponse().setBody("{\"returnCode\":0,\"view\":{\"title\":\"Done\",\"type\":\"DETAIL\"}}"));
		form.validateForm();
		// Splits the urlencoded body into key=value pairs and sorts them so the check does not
		// depend on parameter order. offer=Basic is sent, zone and roaming are absent because
		// their rows are hidden, scan is sent empty, and _media and dynamic_loading are added on
		// the submit path.
		String[] sent = server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8().split("&");
		Arrays.sort(sent);
		assertEquals("[_media=AN, dynamic_loading=false, offer=Basic, scan=]", Arrays.toString(sent));
		server.shutdown();
	}

	/**
	 * Linear search of the fragment's view-to-item map for the item with this uuid; an unknown
	 * uuid fails the test with an AssertionError carrying it.
	 */
	private static View row(SMMFormFragment form, String uuid)
	{
		for (Map.Entry<View, SpidItem> entry : form.getFormViewsItemsMap().entrySet())
		{
			if (uuid.equals(entry.getValue().getUuid()))
			{
				return entry.getKey();
			}
		}
		throw new AssertionError(uuid);
	}

	/**
	 * Selects by position in the picker's inputItems, then idles so the effects of the selection
	 * are in place before the next visibility check.
	 */
	private static void pick(View row, int position)
	{
		((Spinner) row.findViewById(com.ei.spidengine.R.id.spid_technical_input)).setSelection(position);
		idle();
	}

	private static String shown(View... rows)
	{
		StringBuilder states = new StringBuilder();
		for (View row : rows)
		{
			// Only VISIBLE is reported as such; INVISIBLE would also read as GONE here.
			states.append(states.length() == 0 ? "" : " ").append(row.getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE");
		}
		return states.toString();
	}
}
