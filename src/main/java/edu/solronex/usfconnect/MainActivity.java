/*
 * Hosts the app's main screen. On creation it checks that a user is loaded, loads view definitions
 * from an assets XML into AppFactory, and builds a toolbar and navigation drawer whose expandable
 * menu drives navigation, then opens menu group 1. Every screen change goes through
 * changeMainFragment, which looks up a ViewCreator by view name and either swaps a fragment into
 * content_main, starts a sub-activity, or logs out. The activity publishes itself and its fragment
 * manager through AppFactory statics. When no messaging token is held, it fetches one and sends it
 * to the backend. On resume it handles notification extras by navigating and posting a mark-read
 * request.
 */
package edu.solronex.usfconnect;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import edu.solronex.usfconnect.json.http.JsonResult;
import edu.solronex.usfconnect.json.http.JsonResultHandler;
import edu.solronex.usfconnect.json.http.PostAsyncTask;
import edu.solronex.usfconnect.json.http.PostRequest;
import edu.solronex.usfconnect.menu.SideMenu;
import edu.solronex.usfconnect.menu.SideMenuListAdapter;
import edu.solronex.usfconnect.util.BackableFragment;
import edu.solronex.usfconnect.util.Utils;
import edu.solronex.usfconnect.xml.AppFactory;
import edu.solronex.usfconnect.xml.ViewCreator;
import edu.solronex.usfconnect.xml.ViewManagerCreator;

import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends AppCompatActivity {

	static final String TAG = "GCM";

	/**
	 * Static reference assigned before the user-loaded check, so it points at the newest instance
	 * even when that instance returns early from onCreate.
	 */
	public static Activity activity;

	/**
	 * Last fragment built by changeMainFragment; it is not cleared when an activity or logout view
	 * is chosen, so getCurrentFragment may return an older fragment.
	 */
	private Fragment currentFragment;

	/**
	 * View names: previousView keeps the view that was current before a sub-activity launch so
	 * onActivityResult can restore currentView.
	 */
	private String currentView;
	private String previousView;

	/**
	 * Request code for startActivityForResult; onActivityResult acts only on this code.
	 */
	private static final int SUB_ACTIVITY_RESULT = 1;

	/**
	 * Channel ID registered by createNotificationChannel.
	 */
	private static final String CHANNEL_ID = "NOTIFICATION";

	private DrawerLayout mDrawerLayout;
	private ExpandableListView mDrawerListView;

	private int mCurrentSelectedPosition = 0;

	private ActionBarDrawerToggle mDrawerToggle;

	String regid;
	String type;
	String SENDER_ID = "YOUR_SENDER_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;

		// Everything below, including setContentView and drawer setup, runs only when AppFactory
		// reports a loaded user.
		if (!AppFactory.checkUserLoaded(this)) {
			return;
		}

		// Phones are locked to portrait; tablets keep free rotation.
		if (!Utils.isTablet(this)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		try {
			// viewManager must be set before selectItem(1) below, because changeMainFragment and
			// fixSelectedItem both read it; an IOException is rethrown unchecked, so an unreadable
			// file stops startup instead of running with no views.
			InputStream inputStream = getAssets().open("www/pages.xml");
			ViewManagerCreator viewManagerCreator = new ViewManagerCreator();
			viewManagerCreator.load(inputStream);
			inputStream.close();

			AppFactory.viewManager = viewManagerCreator;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		// Reads the theme's action bar height in pixels, or -1 if the attribute is absent; the
		// value is only printed.
		TypedArray styledAttributes = obtainStyledAttributes(new int[] {
				android.R.attr.actionBarSize
		});
		int actionBarSize = styledAttributes.getDimensionPixelSize(0, -1);
		styledAttributes.recycle();

		System.out.println(actionBarSize);

		System.out.println("teste");


		setContentView(R.layout.activity_main);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The toggle ties the drawer to the toolbar's menu icon; syncState aligns the icon with
		// the drawer's current open or closed state.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		mDrawerToggle.syncState();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

		mDrawerListView = (ExpandableListView) navigationView.findViewById(R.id.navigation_menu);

		// The adapter uses the action bar's themed context, so menu rows follow the toolbar theme.
		SideMenuListAdapter menuAdapter = new SideMenuListAdapter(getSupportActionBar().getThemedContext());


		// Leaf groups navigate, while groups with submenus only expand or collapse. Returning true
		// stops the list's own expand and collapse, which would otherwise repeat the toggle done
		// here.
		mDrawerListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				SideMenu selectedItem = (SideMenu) parent.getExpandableListAdapter().getGroup(groupPosition);


				if (!selectedItem.hasSubmenus()) {
					selectItem(groupPosition, selectedItem);
				} else {
					if (selectedItem.isExpanded()) {
						mDrawerListView.collapseGroup(groupPosition);
					} else {
						mDrawerListView.expandGroup(groupPosition);
					}
				}

				// Runs after every click to re-mark the highlighted row once expansion or
				// navigation has changed.
				fixSelectedItem();

				return true;
			}
		});

		mDrawerListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				SideMenu parentMenu = (SideMenu) parent.getExpandableListAdapter().getGroup(groupPosition);
				// The child position indexes the parent's submenu list directly; selectItem then
				// receives the parent's group position.
				SideMenu selectedItem = parentMenu.getSubmenus().get(childPosition);

				selectItem(groupPosition, selectedItem);

				fixSelectedItem();

				return true;
			}
		});

		// The adapter is attached after the listeners and before selectItem(1), which reads groups
		// through getExpandableListAdapter.
		mDrawerListView.setAdapter(menuAdapter);


		this.mCurrentSelectedPosition = 1;
		selectItem(1);

		// Other classes reach this activity and its fragment manager through these statics, which
		// are set only after the first view is shown.
		AppFactory.mainActivity = this;

		AppFactory.fragmentManager = this.getSupportFragmentManager();

		// Check if this is from profile activity calling it
		if (getIntent().hasExtra("fromChangeProfile") &&
				getIntent().getBooleanExtra("fromChangeProfile", true)) {
			// Resends the token after a profile change; sendRegistrationIdToBackend posts only if
			// the token differs from the new profile's.
			this.sendRegistrationIdToBackend();
		}

		// mobileToken is static, so once a token is held, later instances in the same process skip
		// both the fetch and the channel creation.
		if (AppFactory.mobileToken == null) {
			// Check device for Play Services APK.
			if (checkPlayServices()) {
				registerInBackground();
				createNotificationChannel();
			} else {
				Log.i(TAG, "No valid Google Play Services APK found.");
			}
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A "view" type opens data as a view name, and a "post" type opens "stream" with data as
		// params; any other type navigates nowhere but still marks the notification read.
		if (getIntent().hasExtra("type") && getIntent().hasExtra("data") && getIntent().hasExtra("idNotificacao")) {

			AppFactory.notification = true;

			// The extras are dropped once handled (idNotificacao below), so a later onResume does
			// not repeat this navigation or the mark-read request.
			if ("view".equals(getIntent().getStringExtra("type"))){
				this.changeMainFragment(getIntent().getStringExtra("data"));
			} else if ("post".equals(getIntent().getStringExtra("type"))) {
				this.changeMainFragment("stream", getIntent().getStringExtra("data"));
			}

			PostRequest request = new PostRequest("https://portal.example/apps/portal2/json/notification/marcarComoLida");
			// The ID is read before removeExtra; removing it is what makes the three-extra check
			// fail on the next onResume.
			request.addParam("idNotificacao", getIntent().getStringExtra("idNotificacao"));
			getIntent().removeExtra("idNotificacao");
			// The response is ignored; the handler is empty.
			new PostAsyncTask(new JsonResultHandler() {
				@Override
				public void onJsonResult(JsonResult jsonResult) {
				}
			}, this).execute(request);
		}
	}

	private void handleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			type = extras.getString("type");
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// setIntent comes first so the next onResume reads the new intent's extras instead of the
		// launch intent's.
		setIntent(intent);
		handleIntent(intent);
	}

	public void changeMainFragment(String view) {
		this.changeMainFragment(view, null);
	}

	public void changeMainFragment(String view, Object params) {
		FragmentManager fragmentManager = getSupportFragmentManager();

		// An unknown view name yields null, and nothing changes: no navigation, and currentView
		// keeps its value.
		ViewCreator viewCreator = AppFactory.viewManager.getViewCreator(view);

		if (viewCreator != null) {
			if (viewCreator.getViewType() == ViewCreator.ViewType.FRAGMENT) {
				// If createFragment returns null, the transaction is skipped, but currentView is
				// still updated below.
				currentFragment = (Fragment) viewCreator.createFragment(params);

				if (currentFragment != null) {
					currentFragment.setArguments(viewCreator.getParameters());

					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

					fragmentTransaction.replace(R.id.content_main, currentFragment);

					// Every fragment switch, including the first one from selectItem(1), goes on
					// the back stack, so the root screen has a count of 1; onBackPressed relies on
					// this.
					fragmentTransaction.addToBackStack(null);

					fragmentTransaction.commit();
				}
			} else if (viewCreator.getViewType() == ViewCreator.ViewType.ACTIVITY) {
				Intent intent = new Intent(this, viewCreator.getClassActivity());
				Bundle bundle = viewCreator.getParameters();

				if (bundle != null) {
					intent.putExtras(bundle);
				}

				// For example, with currentView "stream", opening an activity view "profile" sets
				// previousView to "stream" and currentView to "profile"; onActivityResult then
				// sets currentView back to "stream".
				previousView = currentView;

				startActivityForResult(intent, SUB_ACTIVITY_RESULT);
			} else if (viewCreator.getViewType() == ViewCreator.ViewType.LOGOUT) {
				// Logout returns before currentView is updated.
				AppFactory.logout(this);
				return;
			}

			this.currentView = view;

			setSelectedView();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code, including a cancel, restores the previous view.
		if (requestCode == SUB_ACTIVITY_RESULT) {
			if (this.previousView != null) {
				this.currentView = this.previousView;
				setSelectedView();
				this.previousView = null;
			}
		}
	}

	private void setSelectedView() {
		// Does nothing; menu highlighting is done in fixSelectedItem()
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			FragmentManager fragmentManager = getSupportFragmentManager();

			// At one entry or fewer, only the initial screen remains, so the user is asked to
			// confirm finishing instead of popping to empty content.
			if (fragmentManager != null && fragmentManager.getBackStackEntryCount() <= 1) {
				Utils.showAlertConfirm("Tem certeza que deseja sair do FAE Connect?", this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						fecharApp();
					}
				});
			} else {
				Fragment shownFragment = fragmentManager.findFragmentById(R.id.content_main);
				// A BackableFragment that returns true consumes the press; otherwise super pops
				// the back stack.
				if (shownFragment != null && shownFragment instanceof BackableFragment && ((BackableFragment)shownFragment).onFragmentBackPressed()) {
					return;
				}
				super.onBackPressed();
			}
		}
	}

	public void fecharApp() {
		this.finish();
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);
		// Any non-success status returns false, so onCreate skips the token fetch and channel
		// creation. The dialog is shown only when the user can resolve the error.
		if (result != ConnectionResult.SUCCESS) {
			if (googleAPI.isUserResolvableError(result)) {
				googleAPI.getErrorDialog(this, result,
						9000).show();
			}
			return false;
		}
		return true;
	}

	/**
	 * Fetches the Firebase messaging token asynchronously, stores it in
	 * AppFactory and sends it to the backend.
	 */
	private void registerInBackground() {
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(@NonNull Task<String> task) {
						// On failure only a warning is logged; mobileToken stays null, so the next
						// new instance tries again.
						if (!task.isSuccessful()) {
							Log.w(TAG, "Fetching FCM registration token failed", task.getException());
							return;
						}

						// Get new FCM registration token
						regid = task.getResult();

						// Stored before sending because sendRegistrationIdToBackend reads the
						// static, not regid.
						AppFactory.mobileToken = regid;

						sendRegistrationIdToBackend();
					}
				});
	}

	private void sendRegistrationIdToBackend() {
		// If the profile token is null and the new token is "abc", the request goes out without
		// oldToken. If the profile holds "old", it goes out with oldToken "old". A matching token
		// sends nothing.
		if (AppFactory.mobileToken != null && !AppFactory.mobileToken.equals(AppFactory.currentPerfil.getMobileToken())) {
			PostRequest request = new PostRequest("https://portal.example/apps/portal2/json/login/gravarToken");
			request.addParam("token", AppFactory.mobileToken);
			request.addParam("plataforma", "firebase");

			if (AppFactory.currentPerfil.getMobileToken() != null) {
				request.addParam("oldToken", AppFactory.currentPerfil.getMobileToken());
			}

			new PostAsyncTask(new JsonResultHandler() {
				@Override
				public void onJsonResult(JsonResult jsonResult) {
				}
			}, this).execute(request);
		}
	}

	/**
	 * Closes the drawer, then navigates; selectedView is recorded even when the list is unset and
	 * no navigation happens.
	 */
	private void selectItem(int position, SideMenu selectedItem) {
		mCurrentSelectedPosition = position;

		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(Gravity.START);
		}
		if (mDrawerListView != null) {
			changeMainFragment(selectedItem.getView(), selectedItem.getParams());
		}

		selectedView = selectedItem.getView();
	}

	private String selectedView;

	/**
	 * Highlights rows only when selectedView names a top-level or submenu view in viewManager's
	 * list; otherwise the existing checks are left untouched.
	 */
	public void fixSelectedItem() {
		if (selectedView != null) {
			boolean found = false;
			for (SideMenu menu: AppFactory.viewManager.getMenuList()) {
				if (selectedView.equals(menu.getView())) {
					found = true;
					break;
				} else {
					if (menu.hasSubmenus()) {
						for (SideMenu subMenu: menu.getSubmenus()) {
							if (selectedView.equals(subMenu.getView())) {
								found = true;
								break;
							}
						}
					}

					// The inner loop's break only leaves the submenu loop, so this break also ends
					// the outer search.
					if (found) {
						break;
					}
				}
			}

			if (found) {
				// Each adapter row is checked exactly when its view name equals selectedView,
				// which unchecks every other row.
				for (int i=0; i<this.mDrawerListView.getAdapter().getCount(); i++) {
					SideMenu selectedItem = (SideMenu) this.mDrawerListView.getAdapter().getItem(i);

					boolean isSelected = selectedView != null && selectedView.equals(selectedItem.getView());
					this.mDrawerListView.setItemChecked(i, isSelected);
				}
			}
		}
	}

	/**
	 * Group-only overload used for the initial screen; it does nothing if the list is unset.
	 */
	private void selectItem(int position) {
		if (mDrawerListView != null) {
			SideMenu selectedItem = (SideMenu) mDrawerListView.getExpandableListAdapter().getGroup(position);

			selectItem(position, selectedItem);
		}
	}

	private void createNotificationChannel() {
		// Channels exist only from API 26 (O); older versions skip this block entirely.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = "Notificações";
			String description = "Notificações";
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel notificationChannel = NotificationChannelHelper.createChannel(CHANNEL_ID, name, importance);

			notificationChannel.setDescription(description);
			notificationChannel.enableVibration(true);

			// Register the notification channel with the system. You can't change the importance
			// or other notification behaviors after this.
			NotificationManager notificationManager = NotificationChannelHelper.getService(this, NotificationManager.class);
			notificationManager.createNotificationChannel(notificationChannel);
		}
	}

	/**
	 * The null check matters because onCreate can return before mDrawerLayout is assigned.
	 */
	public void closeDrawer() {
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(Gravity.START);
		}
	}

	public Fragment getCurrentFragment() {
		return currentFragment;
	}

}
