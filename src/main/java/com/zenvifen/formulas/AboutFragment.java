/*
 * Builds the About page in code as one padded TextView showing about_text, with no layout file;
 * MainActivityTest opens it from the menu into the frame.
 */
package com.zenvifen.formulas;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvifen.mf.R;

public class AboutFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(getActivity());
		// setPadding takes raw pixels, not dp, so the margin shrinks on denser screens.
		text.setPadding(32, 32, 32, 32);
		text.setText(R.string.about_text);
		return text;
	}
}
