/*
 * The main drawer screen. initView builds the two drawer groups from string arrays before calling
 * the shared super.initView, then starts the banner, the rate prompt and the timers. A drawer
 * click arrives in onChildClick as a (group, child) pair; it is highlighted and turned into one
 * running position for the base onItemClick. updateData then fills the frame, and this class
 * handles only the Fun position, which it shows by loading the saved favorites page in a WebView.
 */
package com.zenvifen.mathformulas;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.zenvifen.formulas.BaseFragmentActivity;
import com.zenvifen.formulas.ExpandableListAdapter;
import com.zenvifen.formulas.util.Constant;
import com.zenvifen.mf.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseFragmentActivity {

	/** Drawer rows of each group of R.array.menu_groups, numbered in this order. */
	private static final int[] GROUP_ROWS = { R.array.menu_formulas, R.array.menu_notes };

	/** Position of the Fun page, the last row. */
	private static final int POSITION_FUN = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The size bits of screenLayout are ordered values, so >= LARGE also counts xlarge screens
		// as tablets.
		Constant.IsTablet = (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 1 : 0;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_main);
		// Headers pair with GROUP_ROWS by index, so menu_groups must list the same number of
		// groups in the same order. A header with no rows would make the adapter throw.
		_listDataHeader = Arrays.asList(getResources().getStringArray(R.array.menu_groups));
		_listDataChild = new HashMap<String, List<String>>();
		for (int i = 0; i < GROUP_ROWS.length; i++)
			_listDataChild.put(_listDataHeader.get(i),
					Arrays.asList(getResources().getStringArray(GROUP_ROWS[i])));
		expandAdapter = new ExpandableListAdapter(this, _listDataHeader, _listDataChild);
		super.initView();
		initAdView();
		initRateApp1();
		timeRateApp();
		timeAdmod();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		expandAdapter.setSelected(groupPosition, childPosition);
		int position = childPosition;
		// Adds the row counts of all earlier groups. For the Fun row, group 1 child 0, that is 0
		// plus the first group's 12 rows = 12, which is POSITION_FUN.
		for (int i = 0; i < groupPosition; i++)
			position += expandAdapter.getChildrenCount(i);
		onItemClick(parent, v, position, id);
		// Returning true marks the click as handled, so the list does nothing more with it.
		return true;
	}

	@Override
	protected void updateData(int position) {
		if (position == POSITION_FUN) {
			// The title is the drawer row's own text, group 1 child 0, so it follows the chosen
			// language.
			setTitleActionBar((String) expandAdapter.getChild(1, 0));
			WebView page = new WebView(this);
			// The URL is built from the current Constant.FavoriteFile, so a test that redirects
			// that field loads the page from its temporary folder.
			page.loadUrl("file://" + Constant.FavoriteFile);
			FrameLayout frame = (FrameLayout) findViewById(R.id.frame);
			// Whatever the frame held is removed first, so only the WebView shows.
			frame.removeAllViews();
			frame.addView(page);
		}
	}
}
