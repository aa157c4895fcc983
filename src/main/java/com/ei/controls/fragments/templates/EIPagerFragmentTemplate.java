package com.ei.controls.fragments.templates;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.R;
import com.ei.adapters.EIPagerAdapter;
import com.ei.controls.fragments.EIFragment;

import org.jetbrains.annotations.Nullable;

/**
 * {@link EIPagerFragmentTemplate} facilitates the handling with the {@link ViewPager}
 * and the multiple {@link Fragment}
 * 
 */
public abstract class EIPagerFragmentTemplate extends EIFragment implements
		EIPagerAdapter.EIPagerProvider {

	/**
	 * Use this {@link ViewPager} to populate the pages
	 */
	private ViewPager		pager;
	private Handler			handler;
	/**
	 * -1 means no page is pending. setPage stores a page here while the pager or its adapter is
	 * missing, and it is applied once the adapter is set.
	 */
	private int				startPage	= -1;

	@Override
	protected int getErrorReloadLayoutId() {
		return R.layout.lisa_error_reload_layout;
	}

	protected int getLayoutId() {
		return R.layout.lisa_pager_layout;
	}

	@Override
	public View onCreateMainView(LayoutInflater inflater, ViewGroup container) {
		final View v = inflater.inflate(getLayoutId(), container, false);
		pager = (ViewPager) v.findViewById(R.id.viewpager);
		// The adapter is set in a posted runnable, so it runs after this method returns. Until
		// then getAdapter() and getInstantiatedFragment() return null. The handler is created in
		// onCreate, which must run first.
		handler.post(new Runnable() {
			@Override
			public void run() {
				pager.setAdapter(getPagerAdapter());
				onPagerAdapterSet();
				// A page requested before the adapter was set is applied once, then cleared so it
				// is not reapplied on a later view creation.
				if (startPage != -1) {
					setPage(startPage, false);
					startPage = -1;
				}
			}
		});
		Drawable drawable = getViewPagerDrawableSeparator();
		if (drawable != null) {
			pager.setPageMarginDrawable(drawable);
			pager.setPageMargin(drawable.getIntrinsicWidth());
		}
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Handler() binds to the looper of the calling thread, so posted work runs on the thread
		// that ran onCreate.
		handler = new Handler();
	}

	/**
	 * Override if you need to provide a drawable for the separation between
	 * pages
	 */
	public Drawable getViewPagerDrawableSeparator() {
		return null;
	}

	/**
	 * Gets the view pager.
	 * 
	 * @return the view pager
	 */
	public ViewPager getViewPager() {
		return pager;
	}

	/**
	 * Gets the instantiated fragment.
	 * 
	 * @param position
	 *            the position
	 * @return the instantiated fragment
	 * @see EIPagerAdapter#getInstantiatedFragment(int)
	 */
	@Nullable
	protected Fragment getInstantiatedFragment(int position) {
		EIPagerAdapter adapter = getAdapter();
		return adapter != null ? adapter.getInstantiatedFragment(position) : null;
	}

	/**
	 * Gets the pager adapter.
	 * 
	 * @return the pager adapter
	 */
	protected FragmentStatePagerAdapter getPagerAdapter() {
		return new EIPagerAdapter(getChildFragmentManager(), this);
	}

	/**
	 * Returns null when there is no pager, no adapter yet, or the adapter is not an
	 * EIPagerAdapter.
	 */
	protected EIPagerAdapter getAdapter() {
		return getViewPager() != null && getViewPager().getAdapter() != null
				&& getViewPager().getAdapter() instanceof EIPagerAdapter ? ((EIPagerAdapter) getViewPager()
				.getAdapter()) : null;
	}

	protected void onPagerAdapterSet() {

	}

	/**
	 * While the pager or its adapter is missing, the page is remembered. Otherwise a page at or
	 * beyond getCount() is ignored: with a count of 3, page 3 does nothing.
	 */
	public void setPage(int page, boolean scroll) {
		if (pager == null || pager.getAdapter() == null) {
			startPage = page;
		}
		else {
			if (getCount() > page) {
				pager.setCurrentItem(page, scroll);
			}
		}
	}
}
