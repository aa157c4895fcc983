/*
 * Checks that a detail fragment template shows the elements, footer note and image button a
 * subclass registers in onCreate, before any view exists, once its view is built. The test
 * activity hosts Detail, and the looper is idled so the fragment reaches its view. The element
 * holder and the button holder are then inspected for child count, order and view identity.
 */
package com.ei.controls.fragments.templates;

import static com.ei.selfcare.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ei.R;
import com.ei.detail.EIDetailElement;
import com.ei.detail.EIDetailFooterNote;
import com.ei.detail.EIDetailImageButton;
import com.ei.smm.controls.activities.SMMMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A caller's detail screen: what it adds before its view exists shows once the view is created.
 */
@RunWith(RobolectricTestRunner.class)
public class EIDetailFragmentTemplateTest
{
	@Test
	public void partsAddedBeforeTheViewShowWithIt() throws Exception
	{
		SMMMenuActivity activity = Robolectric.buildActivity(SMMMenuActivity.class).setup().get();
		// idle() runs the pending fragment transaction, so onCreate and view creation have both
		// happened before getView() is read.
		Detail detail = activity.addOrReplaceSingleFragment(Detail.class, false);
		idle();

		ViewGroup holder = (ViewGroup) detail.getView().findViewById(R.id.holder_VG);
		// Three children: the two header elements, then the footer note, which goes after the
		// elements in the same holder.
		assertEquals(3, holder.getChildCount());
		// Offre comes first although it was added second, because onCreate inserts it at index 0.
		assertEquals("Offre", ((TextView) holder.getChildAt(0).findViewById(R.id.title)).getText().toString());
		assertEquals("Forfait", ((TextView) holder.getChildAt(1).findViewById(R.id.title)).getText().toString());
		// assertSame checks that the note's own inflated view was attached.
		assertSame(detail.note.getInflatedView(), holder.getChildAt(2));
		// The image button is placed in its own holder, apart from the elements.
		ViewGroup buttons = (ViewGroup) detail.getView().findViewById(R.id.button_holder_VG);
		assertEquals(1, buttons.getChildCount());
		assertSame(detail.button.getInflatedView(), buttons.getChildAt(0));
	}

	/** A detail with a sticky header, filled as it is created. */
	public static class Detail extends EIDetailFragmentTemplate
	{
		/**
		 * Built as fields before onCreate runs, so they exist when it registers them and the test
		 * can compare against their inflated views.
		 */
		final EIDetailFooterNote note = new EIDetailFooterNote(R.layout.item_generic_footernote);
		final EIDetailImageButton button = new EIDetailImageButton(R.layout.item_generic_button_eit);

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			addEIDetailElement(new EIDetailElement("Forfait", null, R.layout.item_detail_header));
			// Forfait was appended first; inserting Offre at position 0 gives the order Offre,
			// Forfait that the test checks.
			addEIDetailElement(new EIDetailElement("Offre", null, R.layout.item_detail_header), 0);
			addEIDetailFooterNote(note);
			addEIDetailImageButton(button);
		}

		@Override
		public boolean hasStickyHeader()
		{
			return true;
		}

		@Override
		protected int getErrorReloadLayoutId()
		{
			return NO_ERROR_LAYOUT;
		}
	}
}
