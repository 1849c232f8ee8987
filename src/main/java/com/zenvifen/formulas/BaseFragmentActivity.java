/*
 * Shared activity base that applies the saved UI language, sets up the action bar, the expandable
 * navigation drawer and the options menu, and routes menu actions to other screens and dialogs.
 * onCreate loads the stored language once per process and then builds the action bar and the
 * drawer. onResume restarts the activity whenever the resources' locale no longer matches
 * Constant.LanguageCode. The static mPosition holds the selected drawer entry and is shared by
 * every instance, so it survives restarts; -2 marks the About screen. Rate and ad dialogs are
 * shown from Timer threads through runOnUiThread, and onDestroy cancels those timers and frees the
 * banner.
 */
package com.zenvifen.formulas;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.zenvifen.formulas.tools.ToolActivity;
import com.zenvifen.formulas.util.Constant;
import com.zenvifen.formulas.util.OptionExpandList;
import com.zenvifen.formulas.util.Utils;
import com.zenvifen.mathformulas.MainActivity;
import com.zenvifen.mf.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import umeng.util;

public class BaseFragmentActivity extends FragmentActivity implements
		AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnGroupCollapseListener,
		ExpandableListView.OnGroupExpandListener,
		LanguageDialog.LanguageDialogListener {

	/**
	 * Language picker; initView registers this activity as its listener, so a choice arrives in
	 * onItemChanged.
	 */
	protected LanguageDialog mLanguageDialog;

	/**
	 * Set to this in onCreate; setLocal restarts an activity of this object's runtime class, so
	 * the concrete subclass is reopened, not the base.
	 */
	protected FragmentActivity mCurrentActivity;

	/**
	 * Action add, delete, up, down when view favorite.
	 */
	protected MenuItem actionAdd, actionDelete, actionUp, actionDown,
			actionDone, actionLanguage, actionEdit;

	/**
	 * Store current selected position, initial value is 0, when activity is
	 * created, it always display first fragment
	 */
	protected static int mPosition = 0;

	/**
	 * Rate app dialog
	 */
	protected RateAppDialogFragment mRateAppDialog;

	/**
	 * Ad prompt dialog, created in initView and shown by the timer that timeAdmod starts.
	 */
	protected AlertAdmodDialogFragment mAlterAdmod;

	/**
	 * Timers of the rate and ad dialogs, cancelled when the screen is destroyed
	 */
	protected Timer mRateTimer, mAdmodTimer;
	/**
	 * ads view
	 */
	protected AdView mAdView;

	/**
	 * drawer layout
	 */
	protected DrawerLayout mDrawerLayout;

	/**
	 * listview navigation
	 */
	protected ExpandableListView expandListView;

	/**
	 * adapter expandable listview navigation
	 */
	protected ExpandableListAdapter expandAdapter;

	protected int[] _listIconChild;
	protected List<String> _listDataHeader;
	protected HashMap<String, List<String>> _listDataChild;

	/**
	 * options list expand
	 */
	protected OptionExpandList _option;
	/**
	 * ActionBar drawer toggle
	 */
	protected ActionBarDrawerToggle mDrawerToggle;

	protected int[] _listIconHeader;

	protected int _groupLayout;
	protected int _itemLayout;

	/**
	 * Static, so the stored language is read from preferences only once per process; later
	 * instances rely on Constant.LanguageCode and the check in onResume.
	 */
	protected static boolean isInitLanguage = false;

	/**
	 * action bar
	 */
	protected ActionBar mActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set first, because setLocal, reached from onResume and the language dialog, needs it to
		// build the restart intent.
		mCurrentActivity = this;
		// The locale is applied before super.onCreate and initView, so resources loaded afterwards
		// use the chosen language.
		if (!isInitLanguage)
			initLanguage();
		initActionBar();
		super.onCreate(savedInstanceState);
		util.pause(this);
		initView();

	}

	@SuppressLint("DefaultLocale")
	@Override
	protected void onResume() {
		// Only language codes are compared, without regard to case: a locale language of "en"
		// against a LanguageCode of "EN" does nothing, while "en" against "fr" switches the locale
		// and restarts the activity.
		String local = getResources().getConfiguration().locale.getLanguage();
		local = local.toLowerCase();
		if (!local.equals(Constant.LanguageCode.toLowerCase())) {
			setLocal(Constant.LanguageCode, true);
		}
		// This runs on every resume, so the drawer opens each time the screen comes back to the
		// front, not only on first launch.
		if (mDrawerLayout != null) {
			mDrawerLayout.openDrawer(expandListView);
		}
		super.onResume();
	}

	protected void initView() {
		expandListView = (ExpandableListView) findViewById(R.id.left_menu_drawer_expand);
		initListView();

		// -2 is left by replaceToAboutFragment, so a recreated activity shows the About screen
		// again; that call sets the value back to -2 after the reset.
		if (mPosition == -2) {
			mPosition = 0;
			replaceToAboutFragment();
		}

		else if (mPosition == -1) {
			mPosition = 0;
		}

		mLanguageDialog = new LanguageDialog();
		mLanguageDialog.setListener(this);

		mRateAppDialog = new RateAppDialogFragment();

		mAlterAdmod = new AlertAdmodDialogFragment();

	}

	protected void initActionBar() {
		mActionBar = getActionBar();
		mActionBar.setNavigationMode(8);
		if (Constant.IsTablet == 0) {
			mActionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	protected void initListView() {

		// drawer_layout may be absent from the layout; there is then no drawer, and every drawer
		// call in this class is skipped by its null check.
		View view = findViewById(R.id.drawer_layout);
		if (view != null)
			mDrawerLayout = (DrawerLayout) view;
		// The adapter is attached only if it was assigned before initView runs; otherwise the list
		// is left without one here.
		if (expandAdapter != null)
			expandListView.setAdapter(expandAdapter);
		expandListView.setOnGroupExpandListener(this);
		expandListView.setOnGroupClickListener(this);
		expandListView.setOnChildClickListener(this);

		// The toggle ties the home icon to the drawer; onPostCreate syncs its indicator and
		// onOptionsItemSelected passes every item to it.
		if (mDrawerLayout != null) {
			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
					R.drawable.ic_drawer, R.string.drawer_open,
					R.string.drawer_open);

			mDrawerLayout.setDrawerListener(mDrawerToggle);
		}
	}

	protected void initLanguage() {
		String languageCode = Utils.getSharedPreferencesString(this,
				"language_code", "");
		// The flag is set before the locale is applied, so no later onCreate in this process
		// repeats the read; no restart is needed because no views exist yet.
		isInitLanguage = true;
		setLocal(languageCode, false);
	}

	protected void initRateApp1() {
		/**
		 * Check status and display dialog rate app.
		 */
		boolean showDialog = false;

		// The first-run prompt is skipped once no_thanks is stored; first_run is cleared only when
		// the prompt is actually shown.
		boolean isFirst = Utils.getSharedPreferencesBoolean(this, "first_run",
				true);
		boolean nothaks = Utils.getSharedPreferencesBoolean(this, "no_thanks",
				false);

		if (isFirst && !nothaks && mRateAppDialog != null) {
			showDialog = true;
			Utils.setSharedPreferencesBoolean(this, "first_run", false);
		}

		/**
		 * If not first run or not check no want, check remind status
		 */

		String remindDate = Utils.getSharedPreferencesString(this,
				"remind_date", "");
		/**
		 * If dialog not showed, check remind status
		 */
		if (!showDialog) {
			// A saved remind date triggers the dialog when Utils.compareWithCurrentDate returns
			// zero or more for it.
			if (!"".equals(remindDate)) {
				int difDate = Utils.compareWithCurrentDate(remindDate);
				if (difDate >= 0)
					showDialog = true;
			}
		}
		if (showDialog) {
			mRateAppDialog.show(getSupportFragmentManager(), "");
		}
	}

	/**
	 * Empty hook for reacting to a new position; onItemClick and the favorite reload call it with
	 * mPosition.
	 */
	protected void updateData(int position) {

	}

	protected void setTitleActionBar(String title) {

		// On tablets the app name is prefixed: a title "Algebra" is shown as "<app name> -
		// Algebra".
		if (Constant.IsTablet == 1) {
			String appname = getString(R.string.app_name);
			title = appname + " - " + title;
		}

		mActionBar.setTitle(title);

	}

	/**
	 * This changes the process-wide Resources configuration and Constant.LanguageCode. With
	 * isRefesh the activity of mCurrentActivity's class is restarted with CLEAR_TOP, so its
	 * strings reload.
	 */
	protected void setLocal(String lang, boolean isRefesh) {
		// Set before any restart, so onResume of the new instance finds the locale and
		// LanguageCode equal and does not restart again.
		Constant.LanguageCode = lang;
		Locale myLocale = new Locale(lang);
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = myLocale;

		res.updateConfiguration(conf, dm);
		if (isRefesh) {
			Intent refresh = new Intent(this, mCurrentActivity.getClass());
			refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(refresh);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Stored in the static field, so other instances and a restarted activity see the same
		// selection.
		mPosition = position;

		if (mDrawerLayout != null)
			mDrawerLayout.closeDrawer(expandListView);

		updateData(mPosition);
	}

	@Override
	public void onItemChanged(String languageCode) {
		// Restarts the activity in the new language; the code is then saved so initLanguage
		// applies it in the next process.
		setLocal(languageCode, true);
		Constant.LanguageCode = languageCode;
		/**
		 * Save language code to shared Preferences
		 */
		Utils.setSharedPreferencesString(this, "language_code", languageCode);

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (mDrawerToggle != null)
			mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items are handled here without returning early; every item then goes on to the drawer
		// toggle and to the superclass below.
		switch (item.getItemId()) {

		case android.R.id.home:
			// The home button resets the selection to the first entry; opening or closing the
			// drawer is left to the toggle after the switch.
			mPosition = 0;
			break;

		case R.id.action_language:
		case R.id.action_language_menu:

			mLanguageDialog.show(getSupportFragmentManager(), "");
			break;
		case R.id.action_about:
			replaceToAboutFragment();
			break;
		case R.id.action_add:
			new AlertDialog.Builder(this).setItems(
					new String[] { getString(R.string.new_note), getString(R.string.take_photo) },
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A new note is mode 3 of CameraFragmentActivity, a photo mode 1.
							Intent add = new Intent(BaseFragmentActivity.this, CameraFragmentActivity.class);
							// which is the index of the chosen entry in the items array above.
							add.putExtra("type_get_photo", which == 0 ? 3 : 1);
							startActivity(add);
						}
					}).show();
			break;
		case R.id.action_home:
			// Sets Constant.adshow_flag and resets the selection before returning to MainActivity;
			// CLEAR_TOP closes the activities above an existing MainActivity in the task instead
			// of stacking a new copy.
			Constant.adshow_flag = true;
			mPosition = 0;
			Intent itent = new Intent(this, MainActivity.class);
			itent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(itent);
			break;
		case R.id.action_tools:
			Intent itent1 = new Intent(this, ToolActivity.class);
			// NEW_TASK with CLEAR_TASK makes ToolActivity the root of a fresh task and finishes
			// the activities of the current one.
			itent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(itent1);
			break;
		case R.id.action_rate_app:
			String packageName = "com.zenvifen.mf";
			// Opens the store listing for the app's own package through a market: URI.
			Uri uri = Uri.parse("market://details?id=" + packageName);
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(goToMarket);

			break;
		case R.id.action_reload_fun:
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle(R.string.alert);
			dialog.setMessage(getString(R.string.action_reload_fun_content));
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
					getString(R.string.btn_cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.setButton(AlertDialog.BUTTON_POSITIVE,
					getString(R.string.btn_ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Deletes the file at Constant.FavoriteFile and copies the bundled
							// Fun/index.html to that path; the screen is refreshed through
							// updateData only when the stored position is 12. Any failure is only
							// logged, and the dialog closes.
							boolean toUpdate = false;
							try {
								File file = new File(Constant.FavoriteFile);
								if (file.exists())
									file.delete();
								Utils.copyAsset(BaseFragmentActivity.this
										.getAssets(), "Fun/index.html",
										file.getPath());
								Log.e("mapp", "Copy Fun folder complete");
								if (mPosition == 12)
									toUpdate = true;
								if (toUpdate) {
									updateData(mPosition);
								}
							} catch (Exception e) {
								Log.e("mapp",
										"BaseFragmentActivity/dialog.setButton "
												+ e);
							}
						}
					});
			dialog.show();
			break;
		default:
			break;
		}
		// Lets the drawer toggle consume the home button; when it does, the superclass never sees
		// the item.
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item))
			return true;

		return super.onOptionsItemSelected(item);
	}

	private void replaceToAboutFragment() {
		// Recorded before the fragment swap so that initView of a recreated activity restores the
		// About screen.
		mPosition = -2;
		setTitleActionBar(getResources().getString(R.string.action_about));
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		AboutFragment about = new AboutFragment();
		// Replaces whatever fragment occupies R.id.frame; the transaction is not added to the back
		// stack, so Back does not return to the previous fragment.
		fragmentTransaction.replace(R.id.frame, about);
		fragmentTransaction.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		initOptionMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	protected void initOptionMenu(Menu menu) {

		// Caches the items so subclasses can show or hide them; findItem returns null for any id
		// that R.menu.main lacks.
		actionAdd = menu.findItem(R.id.action_add);
		actionEdit = menu.findItem(R.id.action_edit);
		actionDelete = menu.findItem(R.id.action_delete);

		actionLanguage = menu.findItem(R.id.action_language);
		actionDone = menu.findItem(R.id.action_doneFavorite);
		actionUp = menu.findItem(R.id.action_upFavorite);
		actionDown = menu.findItem(R.id.action_downFavorite);
	}

	/**
	 * The rate dialog is first tried after 5 minutes (300000 ms), then every minute (60000 ms).
	 * The timer stops after a show call returns without throwing, or when the screen is destroyed.
	 */
	protected void timeRateApp() {
		// The timer is stored so onDestroy can cancel it; a TimerTask runs on a background thread,
		// which is why the dialog is shown through runOnUiThread.
		final Timer autoUpdate = mRateTimer = new Timer();
		autoUpdate.schedule(new TimerTask() {
			@Override
			public void run() {
				BaseFragmentActivity.this.runOnUiThread(new Runnable() {
					public void run() {

						try {
							// If show throws, the error is logged and the next tick, a minute
							// later, tries again.
							mRateAppDialog.show(getSupportFragmentManager(), "");
							autoUpdate.cancel();
							autoUpdate.purge();
						} catch (Exception e) {
							Log.e("mapp", "BaseFragmentActivity/timeRateApp "
									+ e);
						}
					}
				});
			}
		}, 5 * 60 * 1000, 1 * 60 * 1000);
	}

	protected void timeAdmod() {
		// Same scheme as timeRateApp for the ad dialog: the first attempt comes after 10 minutes
		// (600000 ms), then one attempt every minute until a show call succeeds or onDestroy
		// cancels the timer.
		final Timer autoUpdate = mAdmodTimer = new Timer();
		autoUpdate.schedule(new TimerTask() {
			@Override
			public void run() {
				BaseFragmentActivity.this.runOnUiThread(new Runnable() {
					public void run() {

						try {
							mAlterAdmod.show(getSupportFragmentManager(), "");
							autoUpdate.cancel();
							autoUpdate.purge();
						} catch (Exception e) {
							Log.e("mapp", "BaseFragmentActivity/timeAdMod" + e);
						}
					}
				});
			}
		}, 10 * 60 * 1000, 1 * 60 * 1000);
	}

	protected void initAdView() {

		mAdView = new AdView(this, AdSize.BANNER,
				"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		LinearLayout ll = (LinearLayout) findViewById(R.id.layout_main);
		LinearLayout.LayoutParams layoutAd = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// The banner is inserted at index 1, right after the first child of layout_main, so that
		// layout must already hold at least one child; the ad is requested as soon as the view is
		// attached.
		ll.addView(mAdView, 1, layoutAd);
		mAdView.loadAd(new AdRequest());
	}

	@Override
	public void onDestroy() {
		/* Free the adView */
		if (mAdView != null) {
			mAdView.destroy();
		}
		// Cancelling drops pending ticks, so no dialog is shown on a destroyed activity.
		if (mRateTimer != null)
			mRateTimer.cancel();
		if (mAdmodTimer != null)
			mAdmodTimer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Clears the adapter's selection; returning false lets the list expand or collapse the
		// group as usual.
		expandAdapter.resetSelected();
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		if (mDrawerLayout != null)
			mDrawerLayout.closeDrawer(expandListView);
		// Returning false leaves the click unconsumed, so the list's default handling still runs.
		return false;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		if (mDrawerLayout != null)
			mDrawerLayout.closeDrawer(expandListView);

	}

	@Override
	public void onGroupCollapse(int groupPosition) {

	}

}
