/*
 * Base for detail-screen fragments that build their content from a SpidView when
 * willDisplayASpidView() is true, and otherwise fall back to the superclass behaviour. The
 * SpidView is read lazily from the fragment arguments by getSpidView and cached. onCreateWithCache
 * processes it and resets its performance timestamp. onCreateMainViewWithCache then lets the
 * superclass inflate the layout chosen by getDetailLayout and fills it section by section,
 * inflating one EIDetailElement per item into R.id.holder_VG. The public static helpers let any
 * EIFragment add SpidItems the same way, and a web-service response opens a new SpidActivity.
 */
package com.ei.spidengine.controls.templates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.templates.EIDetailFragmentTemplate;
import com.ei.detail.EIDetailElement;
import com.ei.spidengine.R;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.section.SpidSection;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommon;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommonInterface;
import com.ei.spidengine.controls.templates.common.SpidInheritanceInterface;
import com.ei.spidengine.controls.templates.common.SpidMainLinkInterface;
import com.ei.spidengine.utils.SpidPerformanceWatcher;
import com.ei.spidengine.utils.SpidTemplateMapping;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.common.SpidWebServiceInterface;

public abstract class SpidDetailFragmentTemplate extends EIDetailFragmentTemplate implements SpidWebServiceListener,
		SpidFragmentCommonInterface, SpidInheritanceInterface, SpidMainLinkInterface
{

	/**
	 * Cached SpidView; stays null until getSpidView finds one in the arguments.
	 */
	private SpidView spidView;

	@Override
	public int getDetailLayout()
	{
		// The layout comes from the SpidView's template, so the holders used by fillDetailView
		// must exist in that template.
		return willDisplayASpidView() ? SpidUtils.retrieveTemplateFromSpidView(getSpidView()) : super.getDetailLayout();
	}

	protected SpidView getSpidView()
	{
		if (!willDisplayASpidView())
		{
			return null;
		}

		// Arguments are read only while the cache is empty; a missing extra leaves it null, so
		// later calls look again.
		if (spidView == null && getArguments() != null && getArguments().getSerializable(SpidActivity.SPID_VIEW_EXTRA) != null)
		{
			spidView = (SpidView) getArguments().getSerializable(SpidActivity.SPID_VIEW_EXTRA);
		}

		return spidView;
	}

	@Override
	public boolean isDataAvailable()
	{
		// A plain fragment always has data; a Spid fragment has data only once its SpidView is
		// found.
		return !willDisplayASpidView() || getSpidView() != null;
	}

	@Override
	public void onCreateWithCache(Bundle savedInstanceState)
	{
		super.onCreateWithCache(savedInstanceState);

		if (willDisplayASpidView())
		{
			// getSpidView must be non-null here, because its uuid is read on the next line without
			// a check.
			SpidFragmentCommon.processSpidView(this, getSpidView());
			SpidPerformanceWatcher.resetTimestamp(getSpidView().getUuid());
		}
	}

	@Override
	public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View spidFragmentView = super.onCreateMainViewWithCache(inflater, container, savedInstanceState);

		if (willDisplayASpidView())
		{
			// Runs after super has inflated the layout, because items are added into holder_VG
			// inside spidFragmentView.
			fillDetailView(spidFragmentView);
			SpidFragmentCommon.addCommonViewParts(this, spidFragmentView, getSpidView());
			SpidPerformanceWatcher.logPerformance("create fragment view for " + getSpidView().getTitle() + " " + getSpidView(), getSpidView().getUuid());
		}
		return spidFragmentView;
	}

	@Override
	protected int getErrorReloadLayoutId()
	{
		// 0 is not a valid resource id, so no error-reload layout is supplied.
		return 0;
	}

	/**
	 * No empty view is used when a Spid View is displayed.
	 */
	@Override
	public View getEmptyView()
	{
		return willDisplayASpidView() ? null : super.getEmptyView();
	}

	private void fillDetailView(View spidFragmentView)
	{
		// A null section list adds nothing; the header of each section is added before its items.
		if (getSpidView().getSections() != null)
		{
			for (SpidSection section : getSpidView().getSections())
			{
				addItem(section.getSectionHeaderItem(), spidFragmentView);

				if (section.getItems() != null)
				{
					for (SpidItem item : section.getItems())
					{
						// Sub-items are added to holder_VG inside the parent item's own inflated
						// view, not the fragment root, so a parent item's layout needs that
						// holder.
						EIDetailElement detailElement = addItem(item, spidFragmentView);
						if (item.getSubItems() != null)
						{
							for (SpidItem subItem : item.getSubItems())
							{
								addEIDetailElement(this, (ViewGroup) detailElement.getInflatedView().findViewById(R.id.holder_VG), subItem);
							}
						}
					}
				}
			}
		}
	}

	private EIDetailElement addItem(SpidItem spidItem, View spidFragmentView)
	{
		// A null item, such as an absent section header, adds nothing and yields null.
		return spidItem == null ? null : addEIDetailElementToDefaultHolder(this, spidFragmentView, spidItem);
	}

	/**
	 * Utility method to add a {@link SpidItem} to a view having a R.id.holder_VG holder
	 */
	public static EIDetailElement addEIDetailElementToDefaultHolder(EIFragment spidFragment, View spidFragmentView, final SpidItem spidItem)
	{
		return addEIDetailElement(spidFragment, (ViewGroup) spidFragmentView.findViewById(R.id.holder_VG), spidItem);
	}

	/**
	 * Utility method to add a {@link SpidItem} to the provided {@link ViewGroup}
	 */
	public static EIDetailElement addEIDetailElement(final EIFragment spidFragment, ViewGroup spidHolderView, final SpidItem spidItem)
	{
		// The element's layout is resolved from the item's layout name, then it is inflated,
		// appended to the holder, and only then filled.
		EIDetailElement element = new EIDetailElement(null, SpidUtils.retrieveTemplateFromSpidView(spidItem.getLayout()), null);
		element.inflateAndFillView(LayoutInflater.from(spidHolderView.getContext()), spidHolderView);
		spidHolderView.addView(element.getInflatedView());

		fillElement(spidFragment, element, spidItem);

		// Only clickable items get a listener; it hands the item, the fragment and the clicked
		// view to SpidUtils.handleItemClick.
		if (spidItem.isClickable())
		{
			element.setClickable(true);
			element.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					SpidUtils.handleItemClick(spidItem, spidFragment, v);
				}
			});
		}

		// The hook runs after filling and click setup, so an override sees a complete element;
		// this class's own hook does nothing.
		if (spidFragment instanceof SpidFragmentCommonInterface)
		{
			((SpidFragmentCommonInterface) spidFragment).onDetailElementAdded(spidItem, element);
		}

		return element;
	}

	protected static void fillElement(EIFragment fragment, EIDetailElement element, SpidItem item)
	{
		// Items without outputs keep their layout as inflated.
		if (item.getOutputs() != null)
		{
			SpidTemplateMapping.fillView(fragment, element.getInflatedView(), item);
		}
	}

	@Override
	public void onDetailElementAdded(SpidItem spidItem, EIDetailElement element)
	{
	}

	@Override
	public boolean drawDividers()
	{
		// Detail screens draw no dividers, including after the last item of a section.
		return false;
	}

	@Override
	public boolean drawDividerForLastItemInSection()
	{
		return false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		if (willDisplayASpidView())
		{
			SpidFragmentCommon.onCreateOptionsMenu(menu, this, getSpidView());
		}
	}

	@Override
	public void onSpidServiceResponse(SpidResponse spidResponse, SpidWebServiceInterface service)
	{
		// The response opens a new SpidActivity, passing along the view that started the service
		// call.
		SpidActivity.startWithSpidResponse(spidResponse, this, service.getCallingView());
	}


}
