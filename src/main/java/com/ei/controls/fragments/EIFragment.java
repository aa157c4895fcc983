/*
 * Base fragment that builds its screen, optionally places a switchable error-reload view over it,
 * and hands web service calls, dialogs, filters and option menus to two shared helper objects.
 * onCreate restores saved state and then takes a cached or no-data path; onCreateView and
 * onViewCreated repeat the same data check to choose their own hooks. onCreateView either returns
 * the main view alone or wraps it with the error view in a RelativeLayout. Child fragments are
 * added through the child fragment manager and kept in a map keyed by container id, which
 * onBackPressed walks. Permission results arrive through the activity's event bus; a saved flag
 * restores that registration after recreation.
 */
package com.ei.controls.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.ei.EIApplication;
import com.ei.R;
import com.ei.adapters.items.RecyclerItem;
import com.ei.containers.Date;
import com.ei.controls.activities.EIActivity;
import com.ei.controls.common.EICommonImpl;
import com.ei.controls.common.EICommonInterface;
import com.ei.controls.common.EIFragmentAnimator;
import com.ei.controls.fragments.common.EIFragmentCommonImpl;
import com.ei.controls.fragments.common.EIFragmentCommonInterface;
import com.ei.controls.fragments.templates.listener.EIFragmentFilterListener;
import com.ei.controls.permissions.EIPermission;
import com.ei.controls.permissions.EIPermissionResult;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.EIInfoDialog;
import com.ei.dialogs.EIListDialog;
import com.ei.dialogs.EILoadingDialog;
import com.ei.dialogs.EITimePickerDialog;
import com.ei.dialogs.EIValidateDialog;
import com.ei.dialogs.listener.EIListDialogListener;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.menu.item.EISubmenuItem;
import com.ei.preferences.EIPreferences;
import com.ei.preferences.NullPreferencesException;
import com.ei.utils.ObserverService;
import com.ei.utils.ViewUtils;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * List of default handled actions:
 * <ul>
 * 	<li>Saving instance state</li>
 * 	<li>Restoring instance state</li>
 *  <li>Error reload management (creating a main view + error view in a relative layout)</li>
 * </ul>
 * <p/>
 * To implement so that the fragment will be visible:
 * <ul>
 * 	<li>public View onCreateMainView(LayoutInflater inflater, ViewGroup container);</li>
 *  <li>protected int getErrorReloadLayoutId();</li>
 * </ul>
 */
public abstract class EIFragment extends Fragment implements EICommonInterface, EIFragmentCommonInterface, ObserverService.ObserverInterface {

	/**
	 * Sentinel for getErrorReloadLayoutId; when the layout id equals it, onCreateView builds no
	 * error holder.
	 */
	public static final int NO_ERROR_LAYOUT = 0;
	/**
	 * Default of getErrorReloadId; any other value makes onCreateView look the error view up
	 * inside the main view.
	 */
	public static final int NO_ERROR_ID = 0;

	/**
	 * Receives the action bar menu id, filters, option menu creation and selection, and the
	 * activity lookup.
	 */
	protected final EIFragmentCommonImpl commonFragmentImpl = new EIFragmentCommonImpl(this);
	/**
	 * Receives web service calls and callbacks, dialogs, observer notifications, saved-state
	 * handling and onResume.
	 */
	private final EICommonImpl commonImpl = new EICommonImpl(this);

	/**
	 * Set on each onCreateView call; null before the first one.
	 */
	protected View mainView = null;
	/**
	 * Either inflated from the error layout or found inside the main view; stays null when neither
	 * gives a view.
	 */
	protected View errorView = null;
	@SuppressLint("UseSparseArrays")
	private final HashMap<Integer, Fragment> nestedFragments = new HashMap<Integer, Fragment>();
	/**
	 * Kept on the fragment, not the view, so a rebuilt view in onCreateView starts with the error
	 * view shown again.
	 */
	protected boolean isOnErrorReload = false;
	/**
	 * Set by a parent EIFragment when it replaces this fragment with an animator; its own children
	 * read it in onCreateAnimation.
	 */
	private long outAnimationDuration = 0;

	/**
	 * Override with the id of an error view inside the main view; onCreateView then ignores
	 * getErrorReloadLayoutId.
	 */
	protected int getErrorReloadId() {
		return NO_ERROR_ID;
	}

	@Override
	public int getActionBarMenuId() {
		return commonFragmentImpl.getActionBarMenuId();
	}

	/**
	 * State is restored before the data checks so subclasses can base isDataAvailable on it. Both
	 * checks default to true; if either returns false, dataNotAvailable runs and by default
	 * finishes the activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		restoreInstanceState(savedInstanceState);
		setHasOptionsMenu(willContributeToActionBar());
		if (isDataAvailable() && isDataAvailable(savedInstanceState)) {
			onCreateWithCache(savedInstanceState);
		} else {
			dataNotAvailable();
		}
	}

	/**
	 * Uses the same two availability checks as onCreate, but evaluates them again on each call.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (isDataAvailable() && isDataAvailable(savedInstanceState)) {
			onViewCreatedWithCache(view, savedInstanceState);
		} else {
			onViewCreatedWithoutCache(view, savedInstanceState);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Setting the title on every resume restores it on the shared activity when the user
		// returns to this fragment.
		if (getEIActivity() != null && getFragmentTitle() != null) {
			getEIActivity().setTitle(getFragmentTitle());
		}
		commonImpl.onResume();
	}

	// ///////
	// Config-change
	// ///////

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The flag saved here lets onCreateView register again after recreation. Unregistering
		// keeps this instance from receiving results; registerSticky then passes the recreated
		// fragment any sticky EIPermissionResult the bus still holds.
		commonImpl.onSaveInstanceState(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean(SHOULD_REGISTER_TO_DEFAULT_EVENT_BUS, shouldRegisterToDefaultEventBus);
		if (shouldRegisterToDefaultEventBus) {
			getEIActivity().getPermissionEventBus().unregister(this);
		}
	}

	/**
	 * Called from onCreate; a null bundle goes straight to commonImpl.
	 */
	public void restoreInstanceState(Bundle savedInstanceState) {
		commonImpl.onRestoreInstanceState(savedInstanceState);
	}

	// ///////////
	// Error reload
	// //////////

	/**
	 * Override me if necessary !
	 * 
	 * @return a non modified RelativeLayout to inflate the main and the error
	 *         view
	 */
	protected RelativeLayout getNewErrorReloadHolder(ViewGroup container) {
		// The default holder takes the activity as context and wrap_content on both axes.
		RelativeLayout result = new RelativeLayout(getEIActivity());
		result.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only a recreated fragment has a bundle, so a first creation never registers with the
		// permission bus here.
		if (savedInstanceState != null) {
			shouldRegisterToDefaultEventBus = savedInstanceState.getBoolean(SHOULD_REGISTER_TO_DEFAULT_EVENT_BUS);
			if (shouldRegisterToDefaultEventBus) {
				getEIActivity().getPermissionEventBus().registerSticky(this);
			}
		}

		RelativeLayout errorHolder = null;
		// The error layout is used only when no in-layout error id is given.
		if (getErrorReloadLayoutId() != EIFragment.NO_ERROR_LAYOUT && getErrorReloadId() == EIFragment.NO_ERROR_ID) {
			errorHolder = getNewErrorReloadHolder(container);
			// A fixed id lets other code find the holder inside the fragment view.
			errorHolder.setId(R.id.error_reload_VG);
			container = errorHolder;
			errorView = inflater.inflate(getErrorReloadLayoutId(), container, false);
		}

		if (isDataAvailable() && isDataAvailable(savedInstanceState)) {
			mainView = onCreateMainViewWithCache(inflater, container, savedInstanceState);
		} else {
			mainView = onCreateMainViewWithoutCache(inflater, container, savedInstanceState);
		}
		// A non-zero in-layout id takes precedence: the error view is then looked up inside the
		// main view, and no error layout is inflated.
		if (getErrorReloadId() != EIFragment.NO_ERROR_ID) {
			// findViewById returns null when the id is missing, and then no click handler is set.
			errorView = mainView.findViewById(getErrorReloadId());
		}
		if (errorView != null) {
			errorView.setVisibility(isOnErrorReload ? View.VISIBLE : View.GONE);
			// A view with id button_BT inside the error view takes the click; without one, the
			// whole error view is clickable.
			View refreshView = errorView.findViewById(R.id.button_BT);
			if (refreshView == null) {
				refreshView = errorView;
			}
			refreshView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The error view is hidden as soon as the refresh is asked for, without
					// waiting for its result.
					refresh();
					hideErrorReloadView();
				}
			});
		}
		View view;
		// Only the separate-layout case needs the holder; otherwise the main view, which may
		// contain the error view, is returned.
		if (errorHolder != null) {
			errorHolder.addView(mainView);
			RelativeLayout.LayoutParams errorViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// RelativeLayout alignment rules need an id on the anchor, so one is generated when
			// the main view has none.
			int anchorId = mainView.getId();
			if (anchorId == View.NO_ID) {
				anchorId = ViewUtils.generateViewId();
				mainView.setId(anchorId);
			}
			// All four edges are aligned, so the error view covers exactly the main view's bounds.
			errorViewLayoutParams.addRule(RelativeLayout.ALIGN_TOP, anchorId);
			errorViewLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, anchorId);
			errorViewLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, anchorId);
			errorViewLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, anchorId);
			errorHolder.addView(errorView, errorViewLayoutParams);
			// INVISIBLE rather than GONE keeps the main view laid out, so the error view aligned
			// to its edges still has a size.
			mainView.setVisibility(isOnErrorReload ? View.INVISIBLE : View.VISIBLE);
			errorView.setVisibility(isOnErrorReload ? View.VISIBLE : View.GONE);
			view = errorHolder;
		} else {
			view = mainView;
		}
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the ObserverService subscriptions made by the callMainWebService methods.
		ObserverService.unSubscribe(this);
	}

	/**
	 * Return true to consume the home button; onOptionsItemSelected then skips the helper and
	 * super.
	 */
	protected boolean onHomeClicked() {
		return false;
	}

	/**
	 * Runs on the calling thread, unlike showErrorReloadView, so call it from the UI thread.
	 */
	public void hideErrorReloadView() {
		if (mainView != null) {
			mainView.setVisibility(View.VISIBLE);
		}
		if (errorView != null) {
			errorView.setVisibility(View.GONE);
		}
		isOnErrorReload = false;
	}

	/**
	 * Does nothing without an activity. The work is posted to the UI thread, and the flag is set
	 * before any view call. If errorView is null, the catch swallows the failure and only the flag
	 * changes, which onCreateView uses when the view is next built.
	 */
	public void showErrorReloadView() {
		if (getEIActivity() != null) {
			getEIActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						isOnErrorReload = true;
						// When the error view lives inside the main view, hiding the main view
						// would hide the error view too, so the main view is only hidden in the
						// separate-holder case. Without an error view it stays shown.
						if (getErrorReloadId() == EIFragment.NO_ERROR_ID && errorView != null) {
							mainView.setVisibility(View.INVISIBLE);
						}
						errorView.setVisibility(View.VISIBLE);
					} catch (Exception e) {}
				}
			});
		}
	}

	/**
	 * Asks the activity to refresh; hideErrorReloadView is not called here.
	 */
	public void refresh() {
		if (getEIActivity() != null) {
			getEIActivity().refresh();
		}
	}

	// /////////
	// Useful methods
	// /////////

	public ViewGroup getEIActivityView() {
		// Null when there is no activity or it has no view; otherwise the view with id
		// activity_vg, cast to ViewGroup.
		return (getEIActivity() != null && getEIActivity().getView() != null) ? (ViewGroup) getEIActivity().getView().findViewById(R.id.activity_vg) : null;
	}

	public void finishActivityAndFragment(String methodContext) {
		if (getEIActivity() != null) {
			// The activity is finished before the remove transaction, which can fail once the
			// activity is stopped.
			getEIActivity().finish();
			try {
				getEIActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
			} catch (Exception e) {
				// The fragment transaction could not be committed while the
				// application wasn't visible anymore (in onStop)
			}
		}
	}

	// ///////////////
	// Animations
	// //////////////

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// A nextAnim below 1 means no animation resource. When a parent EIFragment is being
		// removed with an out duration above 0, a substitute is taken from getOptimalNoAnim for
		// that duration. Otherwise the activity is told at once and null returns the default
		// behaviour. Either way, onFragmentAnimationComplete is reached: immediately or when the
		// animation ends.
		if (nextAnim < 1) {
			if (getParentFragment() != null && getParentFragment() instanceof EIFragment
					&& getParentFragment().isRemoving() && ((EIFragment) getParentFragment()).getOutAnimationDuration() > 0) {
				nextAnim = EIFragmentAnimator.getOptimalNoAnim(((EIFragment) getParentFragment()).getOutAnimationDuration());
			} else {
				getEIActivity().onFragmentAnimationComplete(this);
				return null;
			}
		}
		// Loaded with getActivity rather than getEIResourcesContext.
		Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Nothing here
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// Nothing even here
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// By the time the animation ends the fragment may be detached, hence the null
				// check.
				EIActivity eiAct = getEIActivity();
				if (eiAct != null) {
					eiAct.onFragmentAnimationComplete(EIFragment.this);
				}
			}
		});

		return animation;
	}

	/**
	 * Returns 0 here; it is not read anywhere in this class.
	 */
	public long getNestedFragmentMinimumRetentionTime() {
		return 0;
	}

	/**
	 * Called by the parent in getAddOrReplaceNestedTransaction with the animator's longest
	 * duration.
	 */
	public void setOutAnimationDuration(long outAnimationDuration) {
		this.outAnimationDuration = outAnimationDuration;
	}

	public long getOutAnimationDuration() {
		return outAnimationDuration;
	}

	// ////////
	// Nested Fragments
	// ////////

	public boolean onBackPressed() {
		// HashMap order is unspecified, so with several nested EIFragments any of them may be
		// asked first. The loop stops at the first that consumes the press and skips other
		// fragment types. With no nested fragments it returns false, so this base never consumes
		// the press itself.
		boolean onBackPressedConsumed = false;
		if (nestedFragments != null && !nestedFragments.isEmpty()) {
			for (Map.Entry<Integer, Fragment> entry : nestedFragments.entrySet()) {
				Fragment nestedFrag = entry.getValue();
				if (nestedFrag instanceof EIFragment) {
					onBackPressedConsumed = ((EIFragment) nestedFrag).onBackPressed();
					if (onBackPressedConsumed) {
						break;
					}
				}
			}
		}
		return onBackPressedConsumed;
	}

	// ////////
	// Template methods
	// ////////

	public boolean isDataAvailable() {
		return true;
	}

	/**
	 * Checked together with isDataAvailable(); the bundle is null on a first creation.
	 */
	public boolean isDataAvailable(Bundle savedInstanceState) {
		return true;
	}

	/**
	 * For advanced implementation purpose only
	 */
	protected void dataNotAvailable() {
		// Finishes the activity and removes this fragment; override for other handling.
		finishActivityAndFragment("onCreate");
	}

	/**
	 * Runs only when both availability checks pass.
	 */
	public void onCreateWithCache(Bundle savedInstanceState) {
		// Nothing here
	};

	/**
	 * With an error layout, container is the error holder, not the original parent.
	 */
	public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return onCreateMainView(inflater, container);
	}

	/**
	 * Default is the same as the cached variant: both call onCreateMainView.
	 */
	public View onCreateMainViewWithoutCache(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return onCreateMainView(inflater, container);
	}

	public void onViewCreatedWithCache(View view, Bundle savedInstanceState) {
		// Nothing here
	}

	public void onViewCreatedWithoutCache(View view, Bundle savedInstanceState) {
		// Nothing here
	}

	/**
	 * Return NO_ERROR_LAYOUT to show the main view without a holder.
	 */
	protected abstract int getErrorReloadLayoutId();

	public abstract View onCreateMainView(LayoutInflater inflater, ViewGroup container);

	/**
	 * Null leaves the activity title unchanged in onResume.
	 */
	public String getFragmentTitle() {
		return null;
	}

	@Override
	public EIActivity getEIActivity() {
		return commonFragmentImpl.getEIActivity();
	}

	// //////
	// WS
	// //////

	@Override
	public void callMainWebService(WebService webService) {
		// Subscribes under the service's class name before the call, so notifications for that
		// name reach this fragment until onDestroy. callWebService does not subscribe.
		ObserverService.subscribe(webService.getClass().getName(), this);
		commonImpl.callMainWebService(webService);
	}

	@Override
	public void callMainWebService(WebService webService, int wsFlags) {
		ObserverService.subscribe(webService.getClass().getName(), this);
		commonImpl.callMainWebService(webService, wsFlags);
	}

	@Override
	public void handleMainWSFlags(WebService webService, int wsFlags) {
		commonImpl.handleMainWSFlags(webService, wsFlags);
	}

	@Override
	public void callWebService(WebService webService) {
		commonImpl.callWebService(webService);
	}

	@Override
	public ArrayList<WebService> getWebServices() {
		return commonImpl.getWebServices();
	}

	@Override
	public WebService getMainWebService() {
		return commonImpl.getMainWebService();
	}

	// /////
	// Filters
	// /////

	@Override
	public void addFilter(String title, int icon, ArrayList<EISubmenuItem> submenuItems, boolean singleChoice, EIFragmentFilterListener listener) {
		commonFragmentImpl.addFilter(title, icon, submenuItems, singleChoice, listener);
	}

	// ///////
	// Nested Fragments
	// ///////

	public HashMap<Integer, Fragment> getNestedFragments() {
		return nestedFragments;
	}

	public <T> T addOrReplaceNestedFragmentIgnoreStack(Class<T> fragment, int id) {
		return addOrReplaceNestedFragment(fragment, id, false);
	}

	@SuppressWarnings("unchecked")
	public <T> T addOrReplaceNestedFragment(Class<T> fragment, int id, boolean addToBackStack) {
		// getEIResourcesContext lets instantiation work with no attached activity. The unchecked
		// cast means T must be the Fragment subclass given.
		Fragment instance = Fragment.instantiate(getEIResourcesContext(), fragment.getName());
		return (T) addOrReplaceNestedFragment(instance, id, addToBackStack);
	}

	@SuppressWarnings("unchecked")
	public <T> T addOrReplaceNestedFragment(Class<T> fragment, int id, Bundle bundle, boolean addToBackStack) {
		Fragment instance = Fragment.instantiate(getEIResourcesContext(), fragment.getName(), bundle);
		return (T) addOrReplaceNestedFragment(instance, id, addToBackStack);
	}

	public <T> T addOrReplaceNestedFragmentIgnoreStack(Class<T> fragment, int id, EIFragmentAnimator animator) {
		return addOrReplaceNestedFragment(fragment, id, false, animator);
	}

	public <T> T addOrReplaceNestedFragmentIgnoreStack(Class<T> fragment, int id, Bundle argumentsBundle, EIFragmentAnimator animator) {
		return addOrReplaceNestedFragment(fragment, id, argumentsBundle, false, animator);
	}

	@SuppressWarnings("unchecked")
	public <T> T addOrReplaceNestedFragment(Class<T> fragment, int id, boolean addToBackStack, EIFragmentAnimator animator) {
		Fragment instance = Fragment.instantiate(getEIResourcesContext(), fragment.getName());
		return (T) addOrReplaceNestedFragment(instance, id, addToBackStack, animator);
	}

	@SuppressWarnings("unchecked")
	public <T> T addOrReplaceNestedFragment(Class<T> fragment, int id, Bundle argumentsBundle, boolean addToBackStack, EIFragmentAnimator animator) {
		Fragment instance = Fragment.instantiate(getEIResourcesContext(), fragment.getName(), argumentsBundle);
		return (T) addOrReplaceNestedFragment(instance, id, addToBackStack, animator);
	}

	/**
	 * The replace overloads end in the five-argument method with isAddMode false; the
	 * addNestedFragment overloads pass true.
	 */
	public Fragment addOrReplaceNestedFragment(Fragment fragment, int id, boolean addToBackStack) {
		return addOrReplaceNestedFragment(fragment, id, addToBackStack, false, null);
	}

	public Fragment addOrReplaceNestedFragment(Fragment fragment, int id, boolean addToBackStack, EIFragmentAnimator animator) {
		return addOrReplaceNestedFragment(fragment, id, addToBackStack, false, animator);
	}

	public <T> T addNestedFragmentIgnoreStack(Class<T> fragment, int id) {
		return addNestedFragment(fragment, id, false);
	}

	public <T> T addNestedFragmentIgnoreStack(Class<T> fragment, int id, Bundle argumentsBundle) {
		return addNestedFragment(fragment, id, argumentsBundle, false);
	}

	@SuppressWarnings("unchecked")
	public <T> T addNestedFragment(Class<T> fragment, int id, boolean addToBackStack) {
		Fragment instance = Fragment.instantiate(getEIResourcesContext(), fragment.getName());
		return (T) addNestedFragment(instance, id, addToBackStack);
	}

	@SuppressWarnings("unchecked")
	public <T> T addNestedFragment(Class<T> fragment, int id, Bundle argumentsBundle, boolean addToBackStack) {
		Fragment instance = Fragment.instantiate(getEIResourcesContext(), fragment.getName(), argumentsBundle);
		return (T) addNestedFragment(instance, id, addToBackStack);
	}

	public Fragment addNestedFragment(Fragment fragment, int id, boolean addToBackStack) {
		return addNestedFragment(fragment, id, addToBackStack, null);
	}

	public Fragment addNestedFragment(Fragment fragment, int id, boolean addToBackStack, EIFragmentAnimator animator) {
		return addOrReplaceNestedFragment(fragment, id, addToBackStack, true, animator);
	}

	/**
	 * If commit throws, a new transaction is built and committed allowing state loss. The fragment
	 * is registered after either commit; if the fallback also throws, the exception propagates and
	 * nothing is registered.
	 */
	public Fragment addOrReplaceNestedFragment(Fragment fragment, int id, boolean addToBackStack, boolean isAddMode, EIFragmentAnimator animator) {
		try {
			getAddOrReplaceNestedTransaction(fragment, addToBackStack, id, isAddMode, animator).commit();
		} catch (Exception e) {
			// Can't commit after onSaveInstanceState was called
			getAddOrReplaceNestedTransaction(fragment, addToBackStack, id, isAddMode, animator).commitAllowingStateLoss();
		}
		registerNestedFragment(id, fragment);
		return fragment;
	}

	private FragmentTransaction getAddOrReplaceNestedTransaction(Fragment fragment, boolean addToBackStack, int id, boolean isAddMode, EIFragmentAnimator animator) {
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// With an animator, the fragment now in the container gets the animator's longest duration
		// as its out time, so its own children can match the exit in onCreateAnimation.
		if (animator != null) {
			animator.applyToTransaction(ft, fragment);
			Fragment curFragment = fm.findFragmentById(id);
			if (curFragment != null && curFragment instanceof EIFragment) {
				((EIFragment) curFragment).setOutAnimationDuration(animator.getMaxAnimationDuration());
			}
		} else {
			// Without an animator, EIFragmentAnimator applies its minimum-duration setup using
			// this fragment.
			EIFragmentAnimator.applyMinDurationNestedTransaction(ft, this);
		}
		if (isAddMode) {
			ft.add(id, fragment);
		} else {
			// Falls back to add when replace fails
			try {
				ft.replace(id, fragment);
			} catch (Exception e) {
				ft.add(id, fragment);
			}
		}
		// The entry has no name; popToLastBackStack pops the newest one.
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		return ft;
	}

	/**
	 * A null fragment is ignored. As with adding, a failed commit falls back to a new transaction
	 * committed allowing state loss, and the map entry is dropped after either path.
	 */
	public void removeNestedFragment(Fragment fragment) {
		if (fragment != null) {
			FragmentManager fm = getChildFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			try {
				ft.remove(fragment).commit();
			} catch (Exception e) {
				// Can't commit after onSaveInstanceState was called; the failed transaction counts
				// as committed, so a fresh one is used
				fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
			}
			unregisterNestedFragment(fragment);
		}
	}

	/**
	 * Ids of 0 or below are not tracked, so those children are not reached by onBackPressed.
	 */
	private void registerNestedFragment(int id, Fragment fragment) {
		if (id > 0 && fragment != null) {
			if (nestedFragments.containsKey(id)) {
				nestedFragments.remove(id);
			}
			nestedFragments.put(id, fragment);
		}
	}

	/**
	 * values().remove removes a single entry holding the fragment, even if it sits under several
	 * ids.
	 */
	private void unregisterNestedFragment(Fragment fragment) {
		if (fragment != null && nestedFragments.containsValue(fragment)) {
			nestedFragments.values().remove(fragment);
		}
	}

	/**
	 * popBackStackImmediate runs the pop at once and returns false when the child back stack is
	 * empty; the map is not updated.
	 */
	public boolean popToLastBackStack() {
		FragmentManager fragmentManager = getChildFragmentManager();
		return fragmentManager.popBackStackImmediate();
	}

	// ////////
	// Nested messages
	// ////////

	@Override
	public void onDownloadStart(WebService webService, int fileSize) {
		// These web service callbacks all pass straight to commonImpl.
		commonImpl.onDownloadStart(webService, fileSize);
	}

	@Override
	public void onDownloadProgress(WebService webService, int progress, int fileSize) {
		commonImpl.onDownloadProgress(webService, progress, fileSize);
	}

	@Override
	public void onDownloadFinished(WebService webService, final File downloadedResource, final String mimeType) {
		commonImpl.onDownloadFinished(webService, downloadedResource, mimeType);
	}

	@Override
	public void onError(final WebServiceException e, final WebService webService) {
		commonImpl.onError(e, webService);
	}

	@Override
	public void onServiceStarted(final WebService webService) {
		commonImpl.onServiceStarted(webService);
	}

	@Override
	public void onServiceFinished(final WebService webService) {
		commonImpl.onServiceFinished(webService);
	}

	// ///////
	// Menus
	// ///////

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		commonFragmentImpl.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Reads as (home and onHomeClicked) or helper handled, then true, else super. Example:
		// home pressed with onHomeClicked false leaves the decision to the helper, then to super.
		return (item.getItemId() == android.R.id.home && onHomeClicked()) || commonFragmentImpl.onOptionsItemSelected(item) ? true : super.onOptionsItemSelected(item);
	}

	@Override
	public boolean willContributeToActionBar() {
		return commonFragmentImpl.willContributeToActionBar();
	}

	// ////////////
	// Dialogs
	// ////////////

	@Override
	public EIDialog showCustomDialog(EIDialog dialog) {
		// The dialog methods all delegate to commonImpl and return what it returns.
		return commonImpl.showCustomDialog(dialog);
	}

	@Override
	public EILoadingDialog showLoadingDialog(int layout, CharSequence loadingMessage) {
		return commonImpl.showLoadingDialog(layout, loadingMessage);
	}

	@Override
	public EILoadingDialog showDefaultLoadingDialog(CharSequence loadingMessage) {
		return commonImpl.showDefaultLoadingDialog(loadingMessage);
	}

	@Override
	public EIInfoDialog showInfoDialog(int layout, CharSequence title, CharSequence message, CharSequence ok) {
		return commonImpl.showInfoDialog(layout, title, message, ok);
	}

	@Override
	public void showInfoDialogAndKillMe(int layout, CharSequence title, CharSequence message, CharSequence ok) {
		commonImpl.showInfoDialogAndKillMe(layout, title, message, ok);
	}

	@Override
	public EIInfoDialog showDefaultInfoDialog(CharSequence message) {
		return commonImpl.showDefaultInfoDialog(message);
	}

	@Override
	public EIInfoDialog showDefaultErrorDialog(CharSequence message) {
		return commonImpl.showDefaultErrorDialog(message);
	}

	@Override
	public EIDatePickerDialog showDefaultDatePickerDialog(Date date, CharSequence validateText, CharSequence cancelText, int layout, EIValidateDialogListener listener) {
		return commonImpl.showDefaultDatePickerDialog(date, validateText, cancelText, layout, listener);
	}

	@Override
	public EIDatePickerDialog showDefaultDatePickerDialog(Date date, String dateFormat, CharSequence validateText, CharSequence cancelText, int layout, EIValidateDialogListener listener,
			EIDatePickerDialog.EIDatePickerFields fields) {
		return commonImpl.showDefaultDatePickerDialog(date, dateFormat, validateText, cancelText, layout, listener, fields);
	}

	public EITimePickerDialog showDefaultTimePickerDialog(int hours, int minutes, CharSequence validateText, CharSequence cancelText, int layout, EIValidateDialogListener listener) {
		return commonImpl.showDefaultTimePickerDialog(hours, minutes, validateText, cancelText, layout, listener);
	}

	@Override
	public void showDefaultInfoDialogAndKillMe(CharSequence message) {
		commonImpl.showDefaultInfoDialogAndKillMe(message);
	}

	@Override
	public void showDefaultInfoDialogAndGoHome(CharSequence message) {
		commonImpl.showDefaultInfoDialogAndGoHome(message);
	}

	@Override
	public EIValidateDialog showValidateDialog(int layout, CharSequence title, CharSequence message, CharSequence validate, CharSequence cancel, EIValidateDialogListener listener) {
		return commonImpl.showValidateDialog(layout, title, message, validate, cancel, listener);
	}

	@Override
	public EIValidateDialog showDefaultValidateDialog(CharSequence message, EIValidateDialogListener listener) {
		return commonImpl.showDefaultValidateDialog(message, listener);
	}

	@Override
	public EIListDialog showListDialog(int layout, CharSequence title, CharSequence message, ArrayList<RecyclerItem> itemsList, EIListDialogListener listener) {
		return commonImpl.showListDialog(layout, title, message, itemsList, listener);
	}

	@Override
	public EIListDialog showDefaultListDialog(CharSequence title, CharSequence message, ArrayList<RecyclerItem> itemsList, EIListDialogListener listener) {
		return commonImpl.showDefaultListDialog(title, message, itemsList, listener);
	}

	@Override
	public void forceHideMainAndLoadingDialogs() {
		commonImpl.forceHideMainAndLoadingDialogs();
	}

	@Override
	public void hideMainAndLoadingDialogs() {
		commonImpl.hideMainAndLoadingDialogs();
	}

	@Override
	public void waitForErrorDialogDismissed() {
		commonImpl.waitForErrorDialogDismissed();
	}

	// ////////////
	// Observer notification
	// ////////////

	@Override
	public void notifyObserver(Object param) {
		// Observer notifications and errors are handled by commonImpl.
		commonImpl.notifyObserver(param);
	}

	@Override
	public void notifyError(Object error) {
		commonImpl.notifyError(error);
	}

	// ////////
	// Preferences
	// ////////

	public <T extends EIPreferences> T getPreferences() throws NullPreferencesException {
		// The exception stands for having no activity to read preferences from.
		if (getEIActivity() == null) { throw new NullPreferencesException(); }
		return getEIActivity().getPreferences();
	}

	// ////////
	// Ressources Facility
	// ////////

	public String getEIString(int resId) {
		// Uses getEIResources, so it also works when no activity is attached.
		return getEIResources().getString(resId);
	}

	public Drawable getEIDrawable(int resId) {
		return getEIResources().getDrawable(resId);
	}

	/**
	 * @return this.getActivity().getResources(), or the application's
	 *         resources when no activity is attached
	 */
	public Resources getEIResources() {
		// Falls back to the application's resources context when the fragment is detached.
		return getActivity() != null ? getActivity().getResources() : EIApplication.getResourcesContext().getResources();
	}

	/**
	 * @return this.getActivity(), or the application's resources context when
	 *         no activity is attached
	 */
	public Context getEIResourcesContext() {
		return getActivity() != null ? getActivity() : EIApplication.getResourcesContext();
	}

	// //////
	// Permissions management
	// /////

	private static final String SHOULD_REGISTER_TO_DEFAULT_EVENT_BUS = "com.ei.controls.fragments.EIFragment.SHOULD_REGISTER_TO_DEFAULT_EVENT_BUS";
	/**
	 * True while this fragment should be registered with the activity's permission bus; saved in
	 * onSaveInstanceState, read back in onCreateView and cleared when a result arrives.
	 */
	private boolean shouldRegisterToDefaultEventBus = false;

	/**
	 * EventBus calls this on the main thread for each EIPermissionResult. The sticky copy is
	 * removed so a later registration does not get it again, and the fragment unregisters, so each
	 * registration yields one result. Results other than the four handled values are dropped.
	 */
	public void onEventMainThread(EIPermissionResult eiPermissionResult) {
		EventBus eventBus = getEIActivity().getPermissionEventBus();
		eventBus.removeStickyEvent(eiPermissionResult);
		shouldRegisterToDefaultEventBus = false;
		eventBus.unregister(this);

		// Other results are silently ignored.
		switch (eiPermissionResult.result) {
			case EIPermissionResult.GRANTED:
				onPermissionSuccess(eiPermissionResult.requestCode);
				break;
			case EIPermissionResult.PARTLY:
				onPermissionPartialSuccess(eiPermissionResult.requestCode, eiPermissionResult.deniedPermissions);
				break;
			case EIPermissionResult.REFUSED:
				onPermissionFailed(eiPermissionResult.requestCode, eiPermissionResult.deniedPermissions);
				break;
			case EIPermissionResult.CANCELLED:
				onPermissionCanceled(eiPermissionResult.requestCode, eiPermissionResult.deniedPermissions);
				break;
		}
	}

	/**
	 * Empty hooks, called on the main thread from onEventMainThread; override the ones needed.
	 */
	@MainThread
	protected void onPermissionSuccess(int requestCode) {

	}

	@MainThread
	protected void onPermissionPartialSuccess(int requestCode, ArrayList<EIPermission> deniedPermissions) {

	}

	@MainThread
	protected void onPermissionFailed(int requestCode, ArrayList<EIPermission> deniedPermissions) {

	}

	@MainThread
	protected void onPermissionCanceled(int requestCode, ArrayList<EIPermission> deniedPermissions) {

	}
}
