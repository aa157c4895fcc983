/*
 * A Robolectric test of SMMMenuGridFragment in an SMMMenuActivity, with page calls pointed at a
 * MockWebServer through the root override. It checks the grid's three columns, that each visible
 * cell has an icon and that the titles match menu_entries_titles in order, then taps the second
 * cell and follows the request and the started page.
 */
package com.ei.smm.controls.fragments.menu;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.smm.R;
import com.ei.smm.controls.activities.SMMInvisibleMenuActivity;
import com.ei.smm.controls.activities.SMMMenuActivity;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.controls.SpidActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static com.ei.selfcare.AppTestSupport.idle;
import static com.ei.selfcare.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The grid main menu: the menu_entries_* entries in three columns, a tap opening the entry's page.
 */
@RunWith(RobolectricTestRunner.class)
public class SMMMenuGridFragmentTest
{
	@Rule
	public final MockWebServer server = new MockWebServer();

	@Test
	public void gridShowsTheMenuEntriesAndATapOpensTheEntrysPage() throws Exception
	{
		// Page calls resolve against this override, so the tap's request reaches the mock server
		// instead of a configured host.
		SelfcarePreferences.setOverrideRootUrl(server.url("/").toString());
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Reports a connected Wi-Fi network to any code that asks ConnectivityManager before
		// calling.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, true));
		server.enqueue(new MockResponse().setBody("{\"returnCode\":0,\"view\":{\"title\":\"Usage\",\"layout\":\"holder_detail_default\",\"type\":\"DETAIL\"}}"));
		SMMMenuActivity activity = Robolectric.buildActivity(SMMMenuActivity.class).setup().get();
		SMMMenuGridFragment grid = activity.addOrReplaceSingleFragment(SMMMenuGridFragment.class, false);
		idle();

		RecyclerView recycler = (RecyclerView) grid.getView().findViewById(R.id.recycler_view);
		assertEquals(3, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
		List<String> titles = new ArrayList<>();
		// getChildCount counts only the laid-out cells, so comparing against the whole title array
		// requires every entry to be on screen.
		for (int i = 0; i < recycler.getChildCount(); i++)
		{
			TextView title = (TextView) recycler.getChildAt(i).findViewById(R.id.title);
			titles.add(title.getText().toString());
			assertNotNull(((android.widget.ImageView) recycler.getChildAt(i).findViewById(R.id.icon)).getDrawable());
		}
		// The titles are compared in order, so the grid must keep the order of the resource array.
		assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.menu_entries_titles)), titles);

		// the second entry: spid/conso
		recycler.getChildAt(1).performClick();
		// The regular expression strips any query string, for example "/spid/conso?x=1" becomes
		// "/spid/conso".
		assertEquals("/spid/conso", server.takeRequest().getPath().replaceAll("\\?.*", ""));
		Intent page = waitFor(() -> shadowOf(activity).getNextStartedActivity());
		// The page opens in SMMInvisibleMenuActivity with the parsed view passed as a serializable
		// extra.
		assertEquals(SMMInvisibleMenuActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("Usage", ((SpidView) page.getSerializableExtra(SpidActivity.SPID_VIEW_EXTRA)).getTitle());
	}
}
