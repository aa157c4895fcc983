/*
 * Checks two behaviours of a pager fragment template whose subclass gives three plain pages. A
 * page asked for before the view pager exists is applied once the pager is created.
 * getInstantiatedFragment returns a page's fragment only while that fragment is still live.
 */
package com.ei.controls.fragments.templates;

import static com.ei.selfcare.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.ei.smm.controls.activities.SMMMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A caller's pager of three pages.
 */
@RunWith(RobolectricTestRunner.class)
public class EIPagerFragmentTemplateTest
{
	@Test
	public void pageAskedBeforeTheViewExistsIsShownOnceItDoes() throws Exception
	{
		SMMMenuActivity activity = Robolectric.buildActivity(SMMMenuActivity.class).setup().get();
		Pager pager = activity.addOrReplaceSingleFragment(Pager.class, false);
		// Called right after the add and before idle(), when the fragment has no view yet, so the
		// request has to be kept and applied later.
		pager.setPage(2, false);
		idle();
		assertEquals(2, pager.getViewPager().getCurrentItem());
	}

	@Test
	public void onlyTheLiveFragmentOfAPageIsGiven() throws Exception
	{
		SMMMenuActivity activity = Robolectric.buildActivity(SMMMenuActivity.class).setup().get();
		Pager pager = activity.addOrReplaceSingleFragment(Pager.class, false);
		idle();
		Fragment first = pager.getInstantiatedFragment(0);
		assertTrue(first.isAdded());

		// a rebuilt page gives its new fragment
		pager.getAdapter().invalidatePage(0);
		// After invalidatePage the adapter builds a new fragment for page 0, which idle() lets it
		// add.
		idle();
		Fragment rebuilt = pager.getInstantiatedFragment(0);
		assertNotSame(first, rebuilt);
		assertTrue(rebuilt.isAdded());

		// a page destroyed out of view gives none
		pager.setPage(2, false);
		// Jumping to page 2 takes page 0 out of the pages kept around the current one, and the
		// test expects its fragment destroyed.
		idle();
		assertNull(pager.getInstantiatedFragment(0));
	}

	public static class Pager extends EIPagerFragmentTemplate
	{
		@Override
		public Fragment getFragment(int index)
		{
			// A new Fragment on every call, so a rebuilt page gives a distinct instance for
			// assertNotSame.
			return new Fragment();
		}

		@Override
		public String getTitle(int index)
		{
			return "Page " + index;
		}

		@Override
		public int getCount()
		{
			return 3;
		}
	}
}
