package com.ei.spidengine.controls;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.ei.EIApplication;
import com.ei.annotations.Save;
import com.ei.controls.activities.EIActivity;
import com.ei.controls.common.EICommonInterface;
import com.ei.controls.fragments.EIFragment;
import com.ei.spidengine.R;
import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.SpidNavigationType;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.bo.common.SpidNavigableContent;
import com.ei.spidengine.bo.tabs.SpidTabs;
import com.ei.spidengine.utils.SpidPerformanceWatcher;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.spidengine.utils.debug.SpidDebugHelper;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.common.SpidWebServiceInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This activity displays a spid view or spid tabs using the fragment template classes given by the {@link SpidApplication}.<p>
 * 
 * In your application, you need to extend {@link SpidActivity} to use this functionality.
 *
 */
public abstract class SpidActivity extends EIActivity implements SpidWebServiceListener{
	/**
	 * Intent extra keys. A started intent carries either the view or the tabs extra, and onInit
	 * reads the view first.
	 */
	public static String SPID_VIEW_EXTRA = "SpidViewExtra";
	public static String SPID_TABS_EXTRA = "SpidTabsExtra";
	public static String SPID_FROM_LINK_EXTRA = "SpidFromLinkExtra";
	public static String SPID_DISPLAY_HOME_AS_UP = "SPID_DISPLAY_HOME_AS_UP";
	
	/**
	 * Kept private so only startWithSpidResponse sets the fade flag, which onCreate reads back.
	 */
	private static final String USE_FADE_TRANSITION_ANIMATION = "com.ei.spidengine.controls.SpidActivity.USE_FADE_TRANSITION_ANIMATION";
	
	@Save
	private SpidNavigableContent spidContent;
	
	public SpidNavigableContent getSpidContent() {
		return spidContent;
	}

	public void setSpidContent(SpidNavigableContent spidContent) {
		this.spidContent = spidContent;
	}
	
	/**
	 * Called each time a spid response which contains view or tabs to display is received.
	 * The activity to be displayed to be used is the one returned by {@link SpidApplication#getSpidActivityClass}
	 * And then, the Activity API start activity will be called with the corresponding intent and if not moving to another activity, this content will be displayed using fragments.
	 * @param spidResponse The task spid response containing view or tabs to display.
	 * @param from The activity used to start the new view.
	 * @param clickedView The clicked view in the list, or null if nothing.
	 */
	public static boolean startWithSpidResponse(SpidResponse spidResponse, SpidActivity from, View clickedView) {
		return startWithSpidResponse(spidResponse, from, clickedView, false);
	}
	
	/**
	 * Called each time a spid response which contains view or tabs to display is received.
	 * The activity to be displayed to be used is the one returned by {@link SpidApplication#getSpidActivityClass}
	 * And then, the Activity API start activity will be called with the corresponding intent and if not moving to another activity, this content will be displayed using fragments.
	 * @param spidResponse The task spid response containing view or tabs to display.
	 * @param from The activity used to start the new view.
	 * @param clickedView The clicked view in the list, or null if nothing.
	 * @param useTransitionFade Set to true to display the new activity with a fade transition.
	 */
	public static boolean startWithSpidResponse(SpidResponse spidResponse, SpidActivity from, View clickedView, boolean useTransitionFade) {
		// Restarts the timer for this response uuid; onNewActivityStarted logs the time elapsed
		// from here.
		SpidPerformanceWatcher.resetTimestamp(spidResponse.getUuid());
		
		Bundle returnedBundle = new Bundle();
		// getSpidActivityClass may fill returnedBundle with start options, which are then passed
		// to startActivities.
		Intent intent = getSpidIntent(spidResponse, clickedView, returnedBundle);
		
		intent.putExtra(USE_FADE_TRANSITION_ANIMATION, useTransitionFade);
		
		// May finish "from" (REPLACE) before anything is started, or put extra intents below this
		// one (ROOT).
		ArrayList<Intent> intents = updateStack(spidResponse, from, intent);
		
		ActivityCompat.startActivities(from, intents.toArray(new Intent[intents.size()]), returnedBundle);
		from.onNewActivityStarted(spidResponse, intent);
		
		return true;
	}

	/**
	 * Called each time a spid response which contains view or tabs to display is received.
	 * The activity to be displayed to be used is the one returned by {@link SpidApplication#getSpidActivityClass}
	 * And then, the Activity API start activity will be called with the corresponding intent and if not moving to another activity, this content will be displayed using fragments.
	 * @param spidResponse The task spid response containing view or tabs to display.
	 * @param from The activity used to start the new view.
	 * @param clickedView The clicked view in the list, or null if nothing.
	 */
	public static boolean startWithSpidResponse(SpidResponse spidResponse, EIFragment from, View clickedView) {
		return startWithSpidResponse(spidResponse, from, clickedView, false);
	}
	
	/**
	 * Called each time a spid response which contains view or tabs to display is received.
	 * The activity to be displayed to be used is the one returned by {@link SpidApplication#getSpidActivityClass}
	 * And then, the Activity API start activity will be called with the corresponding intent and if not moving to another activity, this content will be displayed using fragments.
	 * @param spidResponse The task spid response containing view or tabs to display.
	 * @param from The fragment used to start the new view.
	 * @param clickedView The clicked view in the list, or null if nothing.
	 * @param useTransitionFade Set to true to display the new activity with a fade transition.
	 * @return true if the activity has been started, false if the fragment is not attached to an activity.
	 */
	public static boolean startWithSpidResponse(SpidResponse spidResponse, EIFragment from, View clickedView, boolean useTransitionFade) {
		SpidPerformanceWatcher.resetTimestamp(spidResponse.getUuid());
		
		// Stays false when the fragment is null or not attached to an activity.
		boolean ok = false;
		
		Bundle returnedBundle = new Bundle();
		Intent intent = getSpidIntent(spidResponse, clickedView, returnedBundle);
		
		intent.putExtra(USE_FADE_TRANSITION_ANIMATION, useTransitionFade);
		
		// Runs before the attachment check. The navigation type default and a REPLACE finish can
		// therefore happen even when no activity is started.
		ArrayList<Intent> intents = updateStack(spidResponse, from != null ? from.getEIActivity() : null, intent);
		
		if(from != null && from.getActivity() != null) {
			ActivityCompat.startActivities(from.getActivity(), intents.toArray(new Intent[intents.size()]), returnedBundle);
			// Assumes the fragment's host is a SpidActivity; any other host throws after the
			// activities were already started.
			SpidActivity activity = (SpidActivity) from.getActivity();
			activity.onNewActivityStarted(spidResponse, intent);
			ok = true;
		}
		
		return ok;
	}
	
	private static boolean analyseViewAndAllowDisplay(SpidResponse spidResponse, EICommonInterface displayer) {
		boolean ok = false;
		
		if(spidResponse.getView() == null)
			ok = true;
		else {
			StringBuilder builder = new StringBuilder();
			ok = SpidDebugHelper.analyseSpidView(spidResponse.getView(), builder);
			
			String result = builder.toString();
			if(result != null && result.length() > 0)
				displayer.showDefaultInfoDialog(result);
		}
		
		return ok;
	}

	private static Intent getSpidIntent(SpidResponse spidResponse, View clickedView, Bundle options) {
		// Filled by getSpidActivityClass. Entries are copied after the standard extras, so a
		// matching key overrides them.
		HashMap<String, Serializable> extras = new HashMap<String, Serializable>();
		
		Intent intent;
		// A view takes precedence; only without one is the tabs content used.
		if(spidResponse.getView() != null) {
			intent = new Intent(EIApplication.getResourcesContext(), SpidApplication.getSpidApplication().getSpidActivityClass(spidResponse.getView(), extras, clickedView, options, EIApplication.getApplication().getCurrentActivity()));
			intent.putExtra(SpidActivity.SPID_VIEW_EXTRA, spidResponse.getView());
		}
		else {
			intent = new Intent(EIApplication.getResourcesContext(), SpidApplication.getSpidApplication().getSpidActivityClass(spidResponse.getTabs(), extras, clickedView, options, EIApplication.getApplication().getCurrentActivity()));
			intent.putExtra(SpidActivity.SPID_TABS_EXTRA, spidResponse.getTabs());
		}
		
		// Kept so reloadSpidWebservice can call the same link again.
		intent.putExtra(SpidActivity.SPID_FROM_LINK_EXTRA, spidResponse.getFromLink());
		
		for (String key : extras.keySet()) {
			intent.putExtra(key, extras.get(key));
		}
		
		return intent;
	}

	private static ArrayList<Intent> updateStack(SpidResponse spidResponse, EIActivity from, Intent intent) {
		ArrayList<Intent> intents = new ArrayList<Intent>();
		SpidNavigableContent spidContent = spidResponse.getContent();
		// A missing navigation type defaults to ADD and is written back onto the response content.
		if(spidContent.getNavigationType() == null)
			spidContent.setNavigationType(SpidNavigationType.ADD);
		
		//updating stacks
		switch (spidContent.getNavigationType()) {
		case REPLACE:
			if(from != null)
				from.finish();
			break;

		case ROOT:
			// NEW_TASK with CLEAR_TASK discards the current task, so the new content starts a
			// fresh stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// The application may return intents to place beneath the root content. When it does,
			// home-as-up is forced on because there is something to go up to. Otherwise a value
			// already put by getSpidActivityClass is kept, defaulting to false.
			List<Intent> l = SpidApplication.getSpidApplication().onRootIntentCreated(intent, spidContent);
			if(l != null && !l.isEmpty()) {
				intents.addAll(l);
				intent.putExtra(SPID_DISPLAY_HOME_AS_UP, true);
			} else if(!intent.hasExtra(SPID_DISPLAY_HOME_AS_UP))
				intent.putExtra(SPID_DISPLAY_HOME_AS_UP, false);
			break;

		default:
			break;
		}
		
		// Always added last, so the new content ends on top of any prepended intents.
		intents.add(intent);
		
		return intents;
	}
	
	@Override
	public void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		
		SpidNavigableContent spidContent = null;
		if(getIntent().getSerializableExtra(SPID_VIEW_EXTRA) != null) {
			SpidView spidView = (SpidView) getIntent().getSerializableExtra(SpidActivity.SPID_VIEW_EXTRA);
			spidContent = spidView;
		} else if(getIntent().getSerializableExtra(SPID_TABS_EXTRA) != null) {
			SpidTabs spidTabs = (SpidTabs) getIntent().getSerializableExtra(SpidActivity.SPID_TABS_EXTRA);
			spidContent = spidTabs;
		}
		
		// Only overwrites when the intent carried content, so content set by other means is kept.
		if(spidContent != null)
			setSpidContent(spidContent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(getSpidContent() instanceof SpidView) {
			SpidView spidView = (SpidView) getSpidContent();
			configureWithSpidView(savedInstanceState, spidView);
		}

		else if(getSpidContent() instanceof SpidTabs) {
			SpidTabs spidTabs = (SpidTabs) getSpidContent();
			configureWithTabs(savedInstanceState, spidTabs);
		}
		
		if(getSpidContent() != null)
			configureActivity(getSpidContent(), getIntent().getBooleanExtra(SPID_DISPLAY_HOME_AS_UP, true));
			
		//fade transition when requested by the starter
		if(getIntent().getBooleanExtra(USE_FADE_TRANSITION_ANIMATION, false)) {
			// Called in onCreate so it replaces the transition used to enter this activity.
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(getSpidContent() instanceof SpidView) {
			final SpidView spidView = (SpidView) getSpidContent();
			
			//publish the analytics of the displayed view
			if(spidView.getAnalytics() != null && !spidView.getAnalytics().isEmpty())
				SpidApplication.getSpidApplication().onAnalyticsReceived(this, spidView.getAnalytics(), false);
		}
	}
	
	/**
	 * Apply actions on the activity dependant on a particular spid navigation content (home button, title).<p>
	 * If overridden, you have to call super to get the different operations done by the Spid Engine.
	 * @param spidContent The spid object passed from a previous spid activity or given in the creation of SpidActivity using {@link #setSpidContent(SpidNavigableContent)}.
	 * @param displayHomeAsUp Set to true if you wanna get the home button displayed on the left of the action bar.
	 */
	protected void configureActivity(SpidNavigableContent spidContent, boolean displayHomeAsUp) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(displayHomeAsUp);
		setTitle(spidContent.getTitle());
	}
	
	private void configureWithSpidView(Bundle savedInstanceState, SpidView spidView) {
		//replace or insert the top fragment only when the activity is first created
		if(savedInstanceState == null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable(SpidActivity.SPID_VIEW_EXTRA, spidView);

			// View types without a case add no fragment.
			switch (spidView.getType()) {
			case DETAIL:
				addOrReplaceSingleFragment(SpidApplication.getSpidApplication().getSpidDetailFragmentTemplateClass(spidView, bundle), bundle, false);
				break;

			case FORM:
				addOrReplaceSingleFragment(SpidApplication.getSpidApplication().getSpidFormFragmentTemplateClass(spidView, bundle), bundle, false);
				break;

			case LIST:
				addOrReplaceSingleFragment(SpidApplication.getSpidApplication().getSpidListFragmentTemplateClass(spidView, bundle), bundle, false);
				break;

			case WEB_VIEW:
				addOrReplaceSingleFragment(SpidApplication.getSpidApplication().getSpidWebViewFragmentTemplateClass(spidView, bundle), bundle, false);
				break;

			default:
				break;
			}
		}
		
	}
	
	private void configureWithTabs(Bundle savedInstanceState, SpidTabs spidTabs) {
		//replace or insert the tabs only when the activity is first created
		if(savedInstanceState == null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable(SpidActivity.SPID_TABS_EXTRA, spidTabs);
			
			Class fragmentClass = SpidApplication.getSpidApplication().getSpidTabFragmentTemplateClass(spidTabs, bundle);
			// A null template class leaves the activity without a tabs fragment.
			if(fragmentClass != null)
				addOrReplaceSingleFragment(fragmentClass, bundle, false);
		}
	}
	
	/**
	 * Called each time any activity is started and display by this activity using {@link #startWithSpidResponse(SpidResponse, SpidActivity, View)} or {@link #startWithSpidResponse(SpidResponse, EIFragment, View)}.<p>
	 * This method it is directly called after Activity API startActivity.<p>
	 * This allows to perform one last action before quitting the current activity or apply any action displaying a new content.
	 * @param targetSpidResponse The targeted spid response that is trying to be displayed.
	 * @param startedIntent The created intent for this start.
	 */
	public void onNewActivityStarted(SpidResponse targetSpidResponse, Intent startedIntent) {
		// Uses the same uuid passed to resetTimestamp, so it logs the time since the start began.
		SpidPerformanceWatcher.logPerformance("start activity for view " + targetSpidResponse.getContent().getTitle(), targetSpidResponse.getUuid());
	}
	
	@Override
	protected boolean onHomeClicked() {
		//pop the back stack when not on the root content
		if(getSpidContent() != null && !getSpidContent().isRoot())
			popToLastBackStack();
		return super.onHomeClicked();
	}
	
	/**
	 * Remembers the last reload call so its response can be recognised in onSpidServiceResponse.
	 */
	private SpidWebServiceInterface reloadWebservice;
	public void reloadSpidWebservice() {
		reloadWebservice = SpidUtils.callSpidWebService(this, (SpidLink) getIntent().getSerializableExtra(SpidActivity.SPID_FROM_LINK_EXTRA), null, this, getView());
	}
	
	@Override
	public void onSpidServiceResponse(SpidResponse response, SpidWebServiceInterface service) {
		// Identity comparison: only the response of the latest reload is shown with the fade
		// transition and takes the place of this stale copy. Other responses open normally.
		boolean reload = service == reloadWebservice;
		startWithSpidResponse(response, this, service.getCallingView(), reload);
		if(reload)
			finish();
	}

}
