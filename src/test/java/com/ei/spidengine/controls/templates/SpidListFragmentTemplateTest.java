/*
 * Parses a canned LIST page into a SpidResponse and starts SMMInvisibleMenuActivity with its view
 * as the intent extra. It then walks up from each section header's title text to its list row, to
 * check which layout each header was inflated with.
 */
package com.ei.spidengine.controls.templates;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ei.selfcare.R;
import com.ei.smm.controls.activities.SMMInvisibleMenuActivity;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.webservice.json.JSONUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ei.selfcare.AppTestSupport.findText;
import static com.ei.selfcare.AppTestSupport.idle;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * A LIST page shown by the app: each row, section headers included, in the layout its item names.
 */
@RunWith(RobolectricTestRunner.class)
public class SpidListFragmentTemplateTest
{
	/**
	 * Written with single quotes for readability; each use swaps them for double quotes before
	 * parsing. Both sections have empty item lists, so the only rows are the two headers, and each
	 * header names a different layout.
	 */
	private static final String PAGE = "{'returnCode':0,'view':{'title':'Lines','layout':'holder_list_default','type':'LIST','sections':["
			+ "{'sectionHeaderItem':{'layout':'item_generic_simple','outputs':[{'type':'LABEL','position':'title','value':'Mobile'}]},'items':[]},"
			+ "{'sectionHeaderItem':{'layout':'item_detail_header','outputs':[{'type':'LABEL','position':'title','value':'Fixed'}]},'items':[]}]}}";

	@Test
	public void sectionHeadersWithDifferentLayoutsEachShowTheirOwn() throws Exception
	{
		// The quote swap turns the literal into valid JSON; a single quote inside a value would be
		// swapped too, so the values here contain none.
		SpidResponse response = JSONUtils.getEIGsonParser().fromJson(PAGE.replace('\'', '"'), SpidResponse.class);
		SMMInvisibleMenuActivity activity = Robolectric.buildActivity(SMMInvisibleMenuActivity.class,
				new Intent().putExtra(SpidActivity.SPID_VIEW_EXTRA, response.getView())).setup().get();
		// Called after setup so that work queued on the main looper while the activity was created
		// has run before rows are searched.
		idle();
		// only item_generic_simple has an icon
		assertNotNull(row(activity, "Mobile").findViewById(R.id.icon));
		// The absence of the icon proves the second header used its own layout and not the first
		// header's.
		assertNull(row(activity, "Fixed").findViewById(R.id.icon));
	}

	/** The row of the list showing this text. */
	private static View row(SMMInvisibleMenuActivity activity, String text)
	{
		View row = findText(activity, text);
		// Climbs parents until the one above is the RecyclerView, so the result is the row itself
		// and not the TextView inside it, and findViewById on it searches only that row. Text
		// outside any RecyclerView makes the climb reach a null parent and throw
		// NullPointerException.
		while (!(row.getParent() instanceof RecyclerView))
		{
			row = (View) row.getParent();
		}
		return row;
	}
}
