/*
 * The Tools screen reuses activity_main and the shared drawer setup. It sets the layout before
 * super.initView, in the same order as MainActivity, and then sets the action_tools title.
 */
package com.zenvifen.formulas.tools;

import com.zenvifen.formulas.BaseFragmentActivity;
import com.zenvifen.mf.R;

/**
 * The Tools screen: a drawer screen of its own with the main menu.
 */
public class ToolActivity extends BaseFragmentActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_main);
		super.initView();
		setTitleActionBar(getString(R.string.action_tools));
	}
}
