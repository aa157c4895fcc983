/*
 * Serves pages of a ViewPager from an EIPagerProvider, which supplies the page count, titles and
 * new fragments, while the base class saves and restores page state. Every fragment made by
 * getItem is recorded with its position until its page is destroyed. Positions queued in deletePos
 * make getItemPosition answer POSITION_NONE once for that page, so the pager destroys and
 * recreates it. invalidatePage queues one position and notifyDataSetChanged queues every position.
 */
package com.ei.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class EIPagerAdapter extends FragmentStatePagerAdapter {
	private EIPagerProvider pagerProvider;
	/**
	 * Maps each fragment returned by getItem to its position, so getItemPosition and
	 * getInstantiatedFragment can map back. An entry is removed when its page is destroyed.
	 */
	private final HashMap<Fragment, Integer> fragments = new HashMap<Fragment, Integer>();
	/**
	 * Positions whose current page must be recreated; each POSITION_NONE answer consumes one
	 * entry.
	 */
	private final ArrayList<Integer> deletePos = new ArrayList<Integer>();

	public interface EIPagerProvider {
		Fragment getFragment(int index);

		String getTitle(int index);

		int getCount();
	}

	/**
	 * Leaves the provider null, so a subclass must call setPagerProvider before the pager asks for
	 * the count, an item or a title.
	 */
	protected EIPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public EIPagerAdapter(FragmentManager fm, EIPagerProvider pagerProvider) {
		super(fm);
		setPagerProvider(pagerProvider);
	}

	protected void setPagerProvider(EIPagerProvider pagerProvider) {
		this.pagerProvider = pagerProvider;
	}

	@Override
	public int getCount() {
		return pagerProvider.getCount();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = pagerProvider.getFragment(position);
		fragments.put(fragment, position);
		return fragment;
	}

	/**
	 * Linear scan of the live pages; returns null when no page at that position is currently
	 * instantiated.
	 */
	public Fragment getInstantiatedFragment(int position) {
		for (Fragment fragment : fragments.keySet()) {
			if (fragments.get(fragment).equals(position)) {
				return fragment;
			}
		}
		return null;
	}

	@Override
	public int getItemPosition(Object object) {
		// Unknown objects give a null pos, which matches no queued entry and so stays unchanged.
		Integer pos = fragments.get(object);
		if (deletePos.contains(pos)) {
			deletePos.remove(pos);
			return PagerAdapter.POSITION_NONE;
		}
		return PagerAdapter.POSITION_UNCHANGED;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		fragments.remove(object);
		super.destroyItem(container, position, object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pagerProvider.getTitle(position);
	}

	public void invalidatePage(int pos) {
		deletePos.add(pos);
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		for (int i = 0; i < getCount(); i++) {
			deletePos.add(i);
		}
		super.notifyDataSetChanged();
	}

	@Override
	public Parcelable saveState() {
		return super.saveState();
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		// Any exception thrown while restoring is caught and dropped, so it never reaches the
		// caller.
		try {
			super.restoreState(state, loader);
		} catch (Exception e) {
		}
	}
}
