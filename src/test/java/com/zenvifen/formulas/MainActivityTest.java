/*
 * Robolectric tests for the main drawer screen and what it opens: the action bar, banner, drawer,
 * menu actions, language switch, rate prompt and its remind date, timers, ad notice, Fun page
 * reset and the add menu. setUp clears the static state of BaseFragmentActivity and points
 * Constant.FavoriteFile at a temporary folder, because statics and preferences carry over between
 * the activities built within one test. start builds MainActivity and then runs the main looper,
 * so posted work such as showing dialogs is done before any assertion.
 */
package com.zenvifen.formulas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.ads.AdView;
import com.zenvifen.formulas.tools.ToolActivity;
import com.zenvifen.formulas.util.Constant;
import com.zenvifen.formulas.util.Utils;
import com.zenvifen.mathformulas.MainActivity;
import com.zenvifen.mf.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() {
		// A new process: the saved language is read again and the first page shows.
		BaseFragmentActivity.isInitLanguage = false;
		// mPosition is the drawer position being shown, and 0 is the first page.
		BaseFragmentActivity.mPosition = 0;
		Constant.FavoriteFile = folder.getRoot() + "/Fun/index.html";
	}

	private static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Dialog fragments are added through a fragment transaction, which only runs when the
		// looper is idled.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static boolean rateShown(MainActivity activity) {
		// isAdded is true while the rate dialog is showing, and false once it has been dismissed
		// or was never shown.
		return activity.mRateAppDialog.isAdded();
	}

	private static String page() throws Exception {
		return new String(Files.readAllBytes(new File(Constant.FavoriteFile).toPath()), "UTF-8");
	}

	@Test
	public void startShowsActionBarDrawerBannerAndRateDialog() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.zenvifen.mf");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.getActionBar().isShowing());
		ViewGroup main = (ViewGroup) activity.findViewById(R.id.layout_main);
		// The banner is the second child of layout_main.
		assertTrue(main.getChildAt(1) instanceof AdView);
		// Two groups, one for each entry of GROUP_ROWS.
		assertEquals(2, activity.expandAdapter.getGroupCount());
		// On a first start with nothing stored, the rate dialog shows.
		assertTrue(rateShown(activity));

		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		// Steps the drawer animation 50 times by 16 ms, about 800 ms, so the opening drawer can
		// settle.
		for (int i = 0; i < 50; i++) {
			drawer.computeScroll();
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		}
		assertTrue(drawer.isDrawerOpen(activity.expandListView));
	}

	@Test
	public void pickingFunShowsTheFavoritesPageAndGroupClickResetsTheSelection() throws Exception {
		Utils.addFavorite("<div><h2>Mine</h2></div>\n");
		MainActivity activity = start();
		ExpandableListView list = activity.expandListView;
		// With only group 1 expanded, list positions 0 and 1 are the two headers and 2 is group
		// 1's first child, the Fun row.
		list.expandGroup(1);
		list.performItemClick(null, 2, 0);

		// 12 is POSITION_FUN: the first group's 12 rows plus child 0.
		assertEquals(12, BaseFragmentActivity.mPosition);
		assertEquals("Fun", activity.getActionBar().getTitle());
		WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.frame)).getChildAt(0);
		assertEquals("file://" + Constant.FavoriteFile, shadowOf(web).getLastLoadedUrl());
		assertEquals(Color.LTGRAY, background(activity));

		// Position 0 is the group 0 header, and clicking a group clears the row highlight.
		list.performItemClick(null, 0, 0);
		assertEquals(Color.TRANSPARENT, background(activity));
	}

	private static int background(MainActivity activity) {
		// Builds a fresh view for row (1, 0) to read the colour the adapter gives it now.
		return ((ColorDrawable) activity.expandAdapter.getChildView(1, 0, false, null,
				activity.expandListView).getBackground()).getColor();
	}

	@Test
	public void menuHomeToolsAndAbout() {
		MainActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.action_home);
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// Home restarts MainActivity with CLEAR_TOP, dropping any screens above it, and sets
		// adshow_flag.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(Constant.adshow_flag);

		shadowOf(activity).clickMenuItem(R.id.action_tools);
		Intent tools = shadowOf(activity).getNextStartedActivity();
		// Builds a real ToolActivity from the started Intent to check its title.
		ToolActivity toolActivity = Robolectric.buildActivity(ToolActivity.class, tools).setup().get();
		assertEquals("Tools", toolActivity.getActionBar().getTitle());

		shadowOf(activity).clickMenuItem(R.id.action_about);
		// About arrives through a fragment transaction, so the looper must run before the fragment
		// is in the frame.
		ShadowLooper.idleMainLooper();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof AboutFragment);
		assertEquals("About", activity.getActionBar().getTitle());
	}

	@Test
	public void languagePickIsAppliedSavedAndReappliedOnTheNextStart() {
		MainActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.action_language);
		ShadowLooper.idleMainLooper();
		((ListView) activity.mLanguageDialog.getView()).performItemClick(null, 1, 0);

		// Row 1 of the language list is fr, and the code is saved under language_code.
		assertEquals("fr", Utils.getSharedPreferencesString(activity, "language_code", ""));
		// The pick restarts MainActivity so that the new locale takes effect.
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		// Accueil is the French home label, so the restarted activity uses the saved language.
		assertEquals("Accueil", restarted.getString(R.string.action_home));

		// setLocal with false leaves the saved fr in place, and the next start reads it back once
		// isInitLanguage is cleared.
		activity.setLocal("en", false);
		BaseFragmentActivity.isInitLanguage = false;
		assertEquals("Accueil", start().getString(R.string.action_home));
	}

	@Test
	public void rateDialogShowsOnceThenOnAReachedRemindDate() {
		MainActivity activity = start();
		// Later closes the dialog, and a new start before the stored date shows nothing.
		activity.mRateAppDialog.getView().findViewById(R.id.btn_later).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(rateShown(activity));
		assertFalse(rateShown(start()));

		SimpleDateFormat format = new SimpleDateFormat(Utils.DATE_FORMAT, Locale.US);
		// A remind date of today counts as reached, so the next start shows the dialog again.
		Utils.setSharedPreferencesString(activity, "remind_date", format.format(new Date()));
		activity = start();
		assertTrue(rateShown(activity));
		activity.mRateAppDialog.getView().findViewById(R.id.btn_rate).performClick();
		assertEquals("market://details?id=com.zenvifen.mf",
				shadowOf(activity).getNextStartedActivity().getDataString());

		activity = start();
		activity.mRateAppDialog.getView().findViewById(R.id.btn_no_thanks).performClick();
		// No thanks stores the no_thanks flag.
		assertTrue(Utils.getSharedPreferencesBoolean(activity, "no_thanks", false));

		// The menu's rate action still opens the market link after No thanks.
		shadowOf(activity).clickMenuItem(R.id.action_rate_app);
		assertEquals("market://details?id=com.zenvifen.mf",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	private static Set<Thread> timers() {
		Set<Thread> timers = new HashSet<>();
		// java.util.Timer names its threads Timer- followed by a number, so this collects the
		// timer threads alive at this moment.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().startsWith("Timer-"))
				timers.add(thread);
		return timers;
	}

	@Test
	public void rateAndAdTimersEndWithTheScreen() throws Exception {
		Set<Thread> before = timers();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Set<Thread> timers = timers();
		// Keeps only the timers this activity started: one for the rate prompt and one for the ad
		// notice.
		timers.removeAll(before);
		assertEquals(2, timers.size());
		// Destroying the activity must stop both timers, so each thread ends within five seconds.
		controller.destroy();
		for (Thread timer : timers) {
			timer.join(5000);
			assertFalse(timer.isAlive());
		}
	}

	@Test
	public void adNoticeClosesOnOk() {
		MainActivity activity = start();
		// Shown by hand instead of waiting for its timer.
		activity.mAlterAdmod.show(activity.getSupportFragmentManager(), "");
		ShadowLooper.idleMainLooper();
		// OK dismisses the notice, and after the looper runs the fragment is removed.
		activity.mAlterAdmod.getView().findViewById(R.id.btn_ok).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(activity.mAlterAdmod.isAdded());
	}

	@Test
	public void reloadFunKeepsThePageOnCancelAndResetsItOnOk() throws Exception {
		Utils.addFavorite("<div><h2>Mine</h2></div>\n");
		MainActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.action_reload_fun);
		// Cancel leaves the page as it was.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(page().contains("Mine"));

		shadowOf(activity).clickMenuItem(R.id.action_reload_fun);
		// OK rewrites the page to its starting content, whose heading is Fun in h1, and the saved
		// entries are dropped.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(page().contains("Mine"));
		assertTrue(page().contains("<h1>Fun</h1>"));
	}

	@Test
	public void addOffersANewNoteAndAPhoto() {
		MainActivity activity = start();
		// Item 0 of the add dialog starts CameraFragmentActivity for a new note, type 3, and item
		// 1 for a photo, type 1.
		for (int item = 0; item < 2; item++) {
			shadowOf(activity).clickMenuItem(R.id.action_add);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
			Intent add = shadowOf(activity).getNextStartedActivity();
			assertEquals(CameraFragmentActivity.class.getName(), add.getComponent().getClassName());
			assertEquals(item == 0 ? 3 : 1, add.getIntExtra("type_get_photo", -1));
		}
	}
}
