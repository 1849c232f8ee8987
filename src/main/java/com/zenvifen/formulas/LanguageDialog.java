/*
 * Shows the language names in a plain ListView. A tap closes the dialog and passes the code at the
 * same index in language_codes to the listener. language_names and language_codes must keep the
 * same order and length. setListener must be called before any tap, because mListener is used
 * without a null check. In MainActivityTest, row 1 gives "fr".
 */
package com.zenvifen.formulas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenvifen.mf.R;

/**
 * Lists the languages; a pick is handed to the listener and closes the dialog.
 */
public class LanguageDialog extends BaseDialogFragment {

	public interface LanguageDialogListener {
		void onItemChanged(String languageCode);
	}

	private LanguageDialogListener mListener;

	public void setListener(LanguageDialogListener listener) {
		mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.language_names)));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				// The tapped position indexes the code array, not the shown name, so the two
				// arrays must line up item by item.
				mListener.onItemChanged(getResources().getStringArray(R.array.language_codes)[position]);
			}
		});
		return list;
	}
}
