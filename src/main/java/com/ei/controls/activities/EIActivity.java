package com.ei.controls.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.ei.EIApplication;
import com.ei.R;
import com.ei.adapters.items.RecyclerItem;
import com.ei.adapters.items.TabItem;
import com.ei.adapters.tabs.EITabsActivityAdapter;
import com.ei.containers.Date;
import com.ei.controls.common.EICommonImpl;
import com.ei.controls.common.EICommonInterface;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.permissions.EIPermission;
import com.ei.controls.permissions.EIPermissionResult;
import com.ei.controls.permissions.EIPermissionUtils;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.EIInfoDialog;
import com.ei.dialogs.EIListDialog;
import com.ei.dialogs.EILoadingDialog;
import com.ei.dialogs.EIProgressDialog;
import com.ei.dialogs.EITimePickerDialog;
import com.ei.dialogs.EIValidateDialog;
import com.ei.dialogs.listener.EIListDialogListener;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.preferences.EIPreferences;
import com.ei.preferences.NullPreferencesException;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * Base activity of the framework.
 * <ul>
 * <li>inflates {@link #getLayoutId()}: optional ids toolbar (v7 Toolbar, becomes the action bar), drawer_layout (DrawerLayout),
 * sliding_menu_holder (gets {@link #getSlidingFragment()}), fragment_holder (single main fragment) and viewpager (tabs);</li>
 * <li>title, action bar menu, home button, back stack and tabs;</li>
 * <li>default dialogs, UI blocking, runtime permissions, session and disconnection;</li>
 * <li>{@link EICommonInterface} by delegation to an {@link EICommonImpl} (field read by name by the Mocker).</li>
 * </ul>
 */
public abstract class EIActivity extends AppCompatActivity implements EICommonInterface
{
	/**
	 * Android resource ids are never 0, so 0 means "no menu".
	 */
	public static final int NO_MENU = 0;

	/**
	 * Boolean extra put by {@link #disconnect()} on the main menu intent.
	 */
	public static final String EXTRA_STARTED_AFTER_DISCONNECT = "com.ei.controls.activities.EIActivity.EXTRA_STARTED_AFTER_DISCONNECT";

	private static final String SAVED_TAB_TITLES = "com.ei.controls.activities.EIActivity.SAVED_TAB_TITLES";
	private static final String SAVED_TAB_CLASSES = "com.ei.controls.activities.EIActivity.SAVED_TAB_CLASSES";
	private static final String SAVED_TAB_ARGUMENTS = "com.ei.controls.activities.EIActivity.SAVED_TAB_ARGUMENTS";

	private final EICommonImpl commonImpl = new EICommonImpl(this);

	/**
	 * The view with id viewpager in the layout, holding the tabs added with {@link #addTab}.
	 */
	protected ViewPager viewPager;
	private EITabsActivityAdapter tabsAdapter;
	private Toolbar toolbar;
	private DrawerLayout drawerLayout;
	private boolean resumedEI = false;

	/**
	 * Permission checks waiting for the permission screen or the system dialog, by request code.
	 */
	private final SparseArray<Pair<ArrayList<EIPermission>, EventBus>> pendingPermissionChecks = new SparseArray<>();

	// ////////
	// Life cycle
	// ////////

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The @Save fields come back before onInit, and onInit runs before the layout is chosen,
		// so getLayoutId() and getSlidingFragment() can depend on the state set there.
		commonImpl.onRestoreInstanceState(savedInstanceState);
		onInit(savedInstanceState);

		setContentView(getLayoutId());
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null)
		{
			setSupportActionBar(toolbar);
		}
		if (getActivityTitle() != null)
		{
			setTitle(getActivityTitle());
		}
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		if (savedInstanceState == null)
		{
			// On recreation the fragment manager restores the sliding fragment itself.
			Class<? extends EIFragment> slidingFragment = getSlidingFragment();
			if (slidingFragment != null && findViewById(R.id.sliding_menu_holder) != null)
			{
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.sliding_menu_holder, Fragment.instantiate(this, slidingFragment.getName())).commit();
			}
		}
		else
		{
			restoreTabs(savedInstanceState);
		}
		configureHomeMenuAppearance();
	}

	/**
	 * Called by {@link #onCreate(Bundle)} after the saved state is restored and before the layout is
	 * inflated: read the intent and initialise the state here.
	 */
	public void onInit(Bundle savedInstanceState)
	{
		// Nothing by default
	}

	@Override
	public void onResume()
	{
		super.onResume();
		resumedEI = true;
		EIApplication.getApplication().registerCurrentActivity(this);
		EIPreferences.setOnPause(false);
		// Shows or hides the dialogs deferred while paused
		commonImpl.onResume();
	}

	@Override
	public void onPause()
	{
		resumedEI = false;
		EIPreferences.setOnPause(true);
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Still paused when stopped: no other activity of the application took the foreground.
		if (EIPreferences.isOnPause())
		{
			EIPreferences.setInBackground(true);
		}
	}

	@Override
	public void onDestroy()
	{
		// The current activity stays registered while in background; a newer one is never removed.
		EIApplication.getApplication().unregisterCurrentActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		commonImpl.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);

		if (tabsAdapter != null)
		{
			ArrayList<String> titles = new ArrayList<>();
			ArrayList<String> classes = new ArrayList<>();
			ArrayList<Bundle> arguments = new ArrayList<>();
			for (TabItem tab : tabsAdapter.getTabs())
			{
				titles.add(tab.getTabTitle());
				classes.add(tab.getClassName());
				arguments.add(tab.getFragmentArguments());
			}
			outState.putStringArrayList(SAVED_TAB_TITLES, titles);
			outState.putStringArrayList(SAVED_TAB_CLASSES, classes);
			outState.putParcelableArrayList(SAVED_TAB_ARGUMENTS, arguments);
		}
	}

	/**
	 * Adds again, through {@link #addTab}, the tabs saved by onSaveInstanceState.
	 */
	private void restoreTabs(Bundle savedInstanceState)
	{
		ArrayList<String> titles = savedInstanceState.getStringArrayList(SAVED_TAB_TITLES);
		ArrayList<String> classes = savedInstanceState.getStringArrayList(SAVED_TAB_CLASSES);
		ArrayList<Bundle> arguments = savedInstanceState.getParcelableArrayList(SAVED_TAB_ARGUMENTS);
		if (titles == null)
		{
			return;
		}
		for (int i = 0; i < titles.size(); i++)
		{
			try
			{
				addTab(titles.get(i), Class.forName(classes.get(i)), arguments.get(i));
			}
			catch (ClassNotFoundException e)
			{
				// The class was saved from a running instance, so it exists
			}
		}
	}

	public boolean isResumedEI()
	{
		return resumedEI;
	}

	// ////////
	// Layout
	// ////////

	/**
	 * @return the layout of this activity (see the class comment for the ids it may hold)
	 */
	public abstract int getLayoutId();

	/**
	 * @return the title set on creation, or null to keep the manifest label
	 */
	public String getActivityTitle()
	{
		return null;
	}

	/**
	 * @return the fragment put in the drawer (view sliding_menu_holder), or null for no drawer menu
	 */
	public Class<? extends EIFragment> getSlidingFragment()
	{
		return null;
	}

	/**
	 * @return the root of the content of this activity (android.R.id.content)
	 */
	public View getView()
	{
		return findViewById(android.R.id.content);
	}

	public Toolbar getToolbar()
	{
		return toolbar;
	}

	public DrawerLayout getDrawerLayout()
	{
		return drawerLayout;
	}

	/**
	 * Called at the end of onCreate: by default the home button shows the up arrow.
	 */
	protected void configureHomeMenuAppearance()
	{
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	// ////////
	// Menus
	// ////////

	/**
	 * @return the menu resource inflated in the action bar, or {@link #NO_MENU}
	 */
	public int getActionBarMenuId()
	{
		return NO_MENU;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if (getActionBarMenuId() != NO_MENU)
		{
			getMenuInflater().inflate(getActionBarMenuId(), menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return (item.getItemId() == android.R.id.home && onHomeClicked()) || super.onOptionsItemSelected(item);
	}

	/**
	 * @return true if the click on the home button was consumed
	 */
	protected boolean onHomeClicked()
	{
		return false;
	}

	/**
	 * Back closes the open drawer first, then goes to the displayed {@link EIFragment#onBackPressed()}.
	 */
	@Override
	public void onBackPressed()
	{
		if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START))
		{
			drawerLayout.closeDrawer(GravityCompat.START);
			return;
		}
		Fragment current = getCurrentDisplayedFragment();
		if (current instanceof EIFragment && ((EIFragment) current).onBackPressed())
		{
			return;
		}
		super.onBackPressed();
	}

	// ////////
	// Fragments
	// ////////

	public <T> T addOrReplaceSingleFragment(Class<T> fragmentClass, boolean addToBackStack)
	{
		return addOrReplaceSingleFragment(fragmentClass, null, addToBackStack);
	}

	/**
	 * Puts a new instance of fragmentClass, with args as arguments, in the view fragment_holder.
	 */
	@SuppressWarnings("unchecked")
	public <T> T addOrReplaceSingleFragment(Class<T> fragmentClass, Bundle args, boolean addToBackStack)
	{
		Fragment fragment = Fragment.instantiate(this, fragmentClass.getName(), args);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_holder, fragment);
		if (addToBackStack)
		{
			ft.addToBackStack(null);
		}
		ft.commit();
		return (T) fragment;
	}

	/**
	 * @return the fragment in the view fragment_holder, or null
	 */
	public Fragment getCurrentDisplayedFragment()
	{
		return getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
	}

	/**
	 * Pops the last back stack entry, or finishes the activity when the back stack is empty. It can be
	 * called from any thread (the pop is asynchronous).
	 * 
	 * @return true if an entry was popped, false if the activity is finishing
	 */
	public boolean popToLastBackStack()
	{
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0)
		{
			fm.popBackStack();
			return true;
		}
		finish();
		return false;
	}

	/**
	 * Called when a fragment of this activity ends its enter or exit animation (or has none).
	 */
	public void onFragmentAnimationComplete(EIFragment fragment)
	{
		// Nothing by default
	}

	/**
	 * Reload asked by a fragment (error reload view): the displayed fragment is replaced by a new
	 * instance of its class with the same arguments.
	 */
	public void refresh()
	{
		Fragment current = getCurrentDisplayedFragment();
		if (current != null)
		{
			addOrReplaceSingleFragment(current.getClass(), current.getArguments(), false);
		}
	}

	// ////////
	// Tabs
	// ////////

	/**
	 * Adds a tab showing a new instance of fragmentClass in {@link #viewPager}.
	 */
	public TabItem addTab(String tabTitle, Class<?> fragmentClass, Bundle fragmentArguments)
	{
		if (tabsAdapter == null)
		{
			tabsAdapter = new EITabsActivityAdapter(this);
			viewPager.setAdapter(tabsAdapter);
		}
		TabItem tab = new TabItem(tabTitle, fragmentClass.getName(), fragmentArguments);
		tabsAdapter.addTab(tab);
		return tab;
	}

	// ////////
	// UI blocking (EIApplication.blockUI / freeUI)
	// ////////

	/**
	 * The window ignores touches until {@link #freeUI()}.
	 */
	public void blockUI()
	{
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	public void freeUI()
	{
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	// ////////
	// Session
	// ////////

	public abstract <T extends EIPreferences> T getPreferences() throws NullPreferencesException;

	/**
	 * @return the intent of the application home
	 */
	public abstract Intent getHomeIntent();

	/**
	 * @return the intent started by {@link #disconnect()} (the main menu or login screen), or null
	 */
	public abstract Intent getMainMenuIntent();

	/**
	 * @return true if {@link #disconnect()} must end the user session
	 */
	public boolean disconnectUser()
	{
		return true;
	}

	/**
	 * Ends the user session when {@link #disconnectUser()} allows it (session and cookies cleared,
	 * application session initialised again), then starts {@link #getMainMenuIntent()} flagged
	 * with {@link #EXTRA_STARTED_AFTER_DISCONNECT}.
	 */
	public void disconnect()
	{
		if (disconnectUser())
		{
			try
			{
				getPreferences().cleanSession();
			}
			catch (NullPreferencesException e)
			{
				// No preferences, no session to end
			}
			EIApplication.getApplication().initSession();
		}
		Intent intent = getMainMenuIntent();
		if (intent != null)
		{
			intent.putExtra(EXTRA_STARTED_AFTER_DISCONNECT, true);
			startActivity(intent);
		}
	}

	/**
	 * @return true if this activity was started by {@link #disconnect()}
	 */
	public boolean isStartedAfterDisconnect()
	{
		return getIntent().getBooleanExtra(EXTRA_STARTED_AFTER_DISCONNECT, false);
	}

	/**
	 * @return the message shown by the default error dialog for a web service error
	 */
	public abstract String getErrorMessageForException(Throwable exception);

	// ////////
	// Default dialogs
	// ////////

	public abstract EILoadingDialog getDefaultLoadingDialog();

	public abstract EIInfoDialog getDefaultInfoDialog();

	public abstract EIInfoDialog getDefaultErrorDialog();

	public abstract EIValidateDialog getDefaultValidateDialog();

	public abstract EIDatePickerDialog getDefaultDatePickerDialog(Date oldDate);

	public abstract EITimePickerDialog getDefaultTimePickerDialog(Date oldTime);

	public abstract EIListDialog getDefaultListDialog();

	public abstract EIProgressDialog getDefaultProgressDialog();

	// ////////
	// Permissions
	// ////////

	/**
	 * Read by reflection by {@link EIPermissionUtils#checkPermissionsFromIntent}: a subclass hides it to
	 * declare the permissions it needs before being started.
	 * 
	 * @return the permissions needed by the activity, null for none
	 */
	public static ArrayList<EIPermission> getPermissions()
	{
		return null;
	}

	/**
	 * The bus on which the {@link EIPermissionResult} of fragments are posted (sticky).
	 */
	public EventBus getPermissionEventBus()
	{
		return EventBus.getDefault();
	}

	/**
	 * Builds the intent of the permission screen started instead of an activity whose
	 * getPermissions() are missing, or returns null to start the activity anyway.
	 * 
	 * @return the permission intent and its start options
	 */
	public abstract Pair<Intent, Bundle> newPermissionIntent(Context context, Intent intent, Bundle options, ArrayList<EIPermission> permissionList);

	/**
	 * Builds the intent of the permission screen asking permissionList for
	 * {@link #actionCheckPermission}, or returns null to ask them with the system dialog.
	 */
	protected abstract Intent newPermissionIntent(Context context, ArrayList<EIPermission> permissionList);

	/**
	 * Starts the permission screen instead when the target activity needs permissions that are missing.
	 */
	@Override
	public void startActivity(Intent intent, Bundle options)
	{
		ArrayList<EIPermission> missing = EIPermissionUtils.checkPermissionsFromIntent(this, intent);
		if (missing != null && !missing.isEmpty())
		{
			Pair<Intent, Bundle> permissionIntent = newPermissionIntent(this, intent, options, missing);
			if (permissionIntent != null)
			{
				super.startActivity(permissionIntent.first, permissionIntent.second);
				return;
			}
		}
		super.startActivity(intent, options);
	}

	/**
	 * Checks the permissions and asks the missing ones (permission screen, or system dialog); the
	 * outcome is posted on bus as a sticky {@link EIPermissionResult} with requestCode.
	 */
	public void actionCheckPermission(int requestCode, ArrayList<EIPermission> permissions, EventBus bus)
	{
		ArrayList<EIPermission> missing = EIPermissionUtils.checkPermissions(this, permissions);
		if (missing == null || missing.isEmpty())
		{
			bus.postSticky(new EIPermissionResult(requestCode, EIPermissionResult.GRANTED, new ArrayList<EIPermission>()));
			return;
		}

		pendingPermissionChecks.put(requestCode, new Pair<>(permissions, bus));
		Intent intent = newPermissionIntent(this, missing);
		if (intent != null)
		{
			startActivityForResult(intent, requestCode);
		}
		else
		{
			try
			{
				EIPermissionUtils.setPermissionViewed(getPreferences(), missing);
			}
			catch (NullPreferencesException e)
			{
				// The asked permissions are not remembered
			}
			ArrayList<String> names = new ArrayList<>();
			for (EIPermission permission : missing)
			{
				names.addAll(permission.getPermissions());
			}
			ActivityCompat.requestPermissions(this, names.toArray(new String[names.size()]), requestCode);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (pendingPermissionChecks.get(requestCode) != null)
		{
			postPermissionResult(requestCode, resultCode == RESULT_CANCELED);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (pendingPermissionChecks.get(requestCode) != null)
		{
			postPermissionResult(requestCode, false);
		}
	}

	/**
	 * Checks again the permissions of a pending check: all granted, only optional ones denied
	 * (partly), a mandatory one denied (refused), or cancelled.
	 */
	private void postPermissionResult(int requestCode, boolean cancelled)
	{
		Pair<ArrayList<EIPermission>, EventBus> check = pendingPermissionChecks.get(requestCode);
		pendingPermissionChecks.remove(requestCode);

		// Not filtered by the already-asked set: the optional permissions just refused count as denied
		ArrayList<EIPermission> denied = EIPermissionUtils.checkPermissions(this, check.first, false);
		if (denied == null)
		{
			denied = new ArrayList<>();
		}
		int result;
		if (cancelled)
		{
			result = EIPermissionResult.CANCELLED;
		}
		else if (denied.isEmpty())
		{
			result = EIPermissionResult.GRANTED;
		}
		else if (EIPermissionUtils.hasMandatoryPermission(denied))
		{
			result = EIPermissionResult.REFUSED;
		}
		else
		{
			result = EIPermissionResult.PARTLY;
		}
		check.second.postSticky(new EIPermissionResult(requestCode, result, denied));
	}

	// ////////
	// EICommonInterface, delegated to commonImpl
	// ////////

	@Override
	public EIActivity getEIActivity()
	{
		return this;
	}

	@Override
	public void callMainWebService(WebService webService)
	{
		commonImpl.callMainWebService(webService);
	}

	@Override
	public void callMainWebService(WebService webService, int flags)
	{
		commonImpl.callMainWebService(webService, flags);
	}

	@Override
	public void handleMainWSFlags(WebService webService, int flags)
	{
		commonImpl.handleMainWSFlags(webService, flags);
	}

	@Override
	public void callWebService(WebService webService)
	{
		commonImpl.callWebService(webService);
	}

	@Override
	public ArrayList<WebService> getWebServices()
	{
		return commonImpl.getWebServices();
	}

	@Override
	public WebService getMainWebService()
	{
		return commonImpl.getMainWebService();
	}

	@Override
	public void onDownloadStart(WebService webService, int fileSize)
	{
		commonImpl.onDownloadStart(webService, fileSize);
	}

	@Override
	public void onDownloadProgress(WebService webService, int progress, int fileSize)
	{
		commonImpl.onDownloadProgress(webService, progress, fileSize);
	}

	@Override
	public void onDownloadFinished(WebService webService, File downloadedResource, String mimeType)
	{
		commonImpl.onDownloadFinished(webService, downloadedResource, mimeType);
	}

	@Override
	public void onError(WebServiceException e, WebService webService)
	{
		commonImpl.onError(e, webService);
	}

	@Override
	public void onServiceStarted(WebService webService)
	{
		commonImpl.onServiceStarted(webService);
	}

	@Override
	public void onServiceFinished(WebService webService)
	{
		commonImpl.onServiceFinished(webService);
	}

	@Override
	public EIDialog showCustomDialog(EIDialog dialog)
	{
		return commonImpl.showCustomDialog(dialog);
	}

	@Override
	public EILoadingDialog showLoadingDialog(int layoutId, CharSequence loadingMessage)
	{
		return commonImpl.showLoadingDialog(layoutId, loadingMessage);
	}

	@Override
	public EILoadingDialog showDefaultLoadingDialog(CharSequence loadingMessage)
	{
		return commonImpl.showDefaultLoadingDialog(loadingMessage);
	}

	@Override
	public EIInfoDialog showInfoDialog(int layoutId, CharSequence title, CharSequence message, CharSequence okMessage)
	{
		return commonImpl.showInfoDialog(layoutId, title, message, okMessage);
	}

	@Override
	public EIInfoDialog showDefaultInfoDialog(CharSequence message)
	{
		return commonImpl.showDefaultInfoDialog(message);
	}

	@Override
	public EIInfoDialog showDefaultErrorDialog(CharSequence message)
	{
		return commonImpl.showDefaultErrorDialog(message);
	}

	@Override
	public EIDatePickerDialog showDefaultDatePickerDialog(Date date, CharSequence validateText, CharSequence cancelText, int layoutId,
			EIValidateDialogListener listener)
	{
		return commonImpl.showDefaultDatePickerDialog(date, validateText, cancelText, layoutId, listener);
	}

	@Override
	public EIDatePickerDialog showDefaultDatePickerDialog(Date date, String dateFormat, CharSequence validateText, CharSequence cancelText,
			int layoutId, EIValidateDialogListener listener, EIDatePickerDialog.EIDatePickerFields fields)
	{
		return commonImpl.showDefaultDatePickerDialog(date, dateFormat, validateText, cancelText, layoutId, listener, fields);
	}

	@Override
	public void showInfoDialogAndKillMe(int layoutId, CharSequence title, CharSequence message, CharSequence okMessage)
	{
		commonImpl.showInfoDialogAndKillMe(layoutId, title, message, okMessage);
	}

	@Override
	public void showDefaultInfoDialogAndKillMe(CharSequence message)
	{
		commonImpl.showDefaultInfoDialogAndKillMe(message);
	}

	@Override
	public void showDefaultInfoDialogAndGoHome(CharSequence message)
	{
		commonImpl.showDefaultInfoDialogAndGoHome(message);
	}

	@Override
	public EIValidateDialog showValidateDialog(int layoutId, CharSequence title, CharSequence message, CharSequence okMessage,
			CharSequence cancelMessage, EIValidateDialogListener listener)
	{
		return commonImpl.showValidateDialog(layoutId, title, message, okMessage, cancelMessage, listener);
	}

	@Override
	public EIValidateDialog showDefaultValidateDialog(CharSequence message, EIValidateDialogListener listener)
	{
		return commonImpl.showDefaultValidateDialog(message, listener);
	}

	@Override
	public EIListDialog showListDialog(int layoutId, CharSequence title, CharSequence message, ArrayList<RecyclerItem> listItems,
			EIListDialogListener listener)
	{
		return commonImpl.showListDialog(layoutId, title, message, listItems, listener);
	}

	@Override
	public EIListDialog showDefaultListDialog(CharSequence title, CharSequence message, ArrayList<RecyclerItem> items, EIListDialogListener listener)
	{
		return commonImpl.showDefaultListDialog(title, message, items, listener);
	}

	@Override
	public void hideMainAndLoadingDialogs()
	{
		commonImpl.hideMainAndLoadingDialogs();
	}

	@Override
	public void forceHideMainAndLoadingDialogs()
	{
		commonImpl.forceHideMainAndLoadingDialogs();
	}

	@Override
	public void waitForErrorDialogDismissed()
	{
		commonImpl.waitForErrorDialogDismissed();
	}
}
