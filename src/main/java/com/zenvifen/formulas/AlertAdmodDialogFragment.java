/*
 * Inflates admod_dialog and wires its OK button to dismiss; when to show it is up to the caller,
 * which holds it as mAlterAdmod.
 */
package com.zenvifen.formulas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvifen.mf.R;

/**
 * The timed notice about the app's ads; OK closes it.
 */
public class AlertAdmodDialogFragment extends BaseDialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.admod_dialog, container, false);
		// The layout must contain btn_ok, or findViewById returns null and this line throws.
		view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}
}
