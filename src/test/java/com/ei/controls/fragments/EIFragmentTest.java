package com.ei.controls.fragments;

import static com.ei.selfcare.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ei.R;
import com.ei.menu.item.EISubmenuItem;
import com.ei.smm.controls.activities.SMMMenuActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * EIFragment in the app's activity: calls that come late (after the fragment left, after the screen's state was
 * saved) and its error reload view.
 */
@RunWith(RobolectricTestRunner.class)
public class EIFragmentTest
{
	@Test
	public void callsEndingAfterTheFragmentLeftOrTheScreenWasSavedDoNotCrash() throws Exception
	{
		ActivityController<SMMMenuActivity> controller = Robolectric.buildActivity(SMMMenuActivity.class).setup();
		SMMMenuActivity activity = controller.get();

		// a task ending after its fragment was replaced sets the fragment's filter
		Plain gone = activity.addOrReplaceSingleFragment(Plain.class, false);
		idle();
		Plain host = activity.addOrReplaceSingleFragment(Plain.class, false);
		idle();
		assertNull(gone.getActivity());
		gone.addFilter("Lignes", 0, new ArrayList<EISubmenuItem>(), false, null);

		// a task ending after the screen went to the background removes a nested fragment
		Plain child = host.addNestedFragment(Plain.class, R.id.holder_VG, false);
		idle();
		assertTrue(child.isAdded());
		controller.pause().stop().saveInstanceState(new Bundle());
		host.removeNestedFragment(child);
		idle();
		assertFalse(child.isAdded());
	}

	@Test
	public void errorReloadViewShowsWhereTheFragmentHasOne() throws Exception
	{
		SMMMenuActivity activity = Robolectric.buildActivity(SMMMenuActivity.class).setup().get();

		// no error view: the content stays on screen
		Plain plain = activity.addOrReplaceSingleFragment(Plain.class, false);
		idle();
		plain.showErrorReloadView();
		assertEquals(View.VISIBLE, plain.mainView.getVisibility());

		// an error layout and an error view in the content: the one in the content shows
		InLayoutError inLayout = activity.addOrReplaceSingleFragment(InLayoutError.class, false);
		idle();
		inLayout.showErrorReloadView();
		assertEquals(View.VISIBLE, inLayout.mainView.getVisibility());
		assertEquals(View.VISIBLE, inLayout.mainView.findViewById(R.id.button_BT).getVisibility());
	}

	/** A content with a holder for nested fragments, and no error view. */
	public static class Plain extends EIFragment
	{
		@Override
		protected int getErrorReloadLayoutId()
		{
			return NO_ERROR_LAYOUT;
		}

		@Override
		public View onCreateMainView(LayoutInflater inflater, ViewGroup container)
		{
			FrameLayout view = new FrameLayout(getActivity());
			view.setId(R.id.holder_VG);
			return view;
		}
	}

	/** Gives the default error layout, and an error view of its own in its content. */
	public static class InLayoutError extends EIFragment
	{
		@Override
		protected int getErrorReloadLayoutId()
		{
			return R.layout.lisa_error_reload_layout;
		}

		@Override
		protected int getErrorReloadId()
		{
			return R.id.button_BT;
		}

		@Override
		public View onCreateMainView(LayoutInflater inflater, ViewGroup container)
		{
			FrameLayout view = new FrameLayout(getActivity());
			Button retry = new Button(getActivity());
			retry.setId(R.id.button_BT);
			view.addView(retry);
			return view;
		}
	}
}
