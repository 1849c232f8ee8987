/*
 * A three-button rating prompt in which every button does its action in onClick and then closes
 * the dialog. Rate opens the market page through a market: URI. Later stores the date REMIND_DAYS
 * days from now under remind_date. Any other button sets the no_thanks flag. MainActivityTest
 * shows the prompt returning once remind_date is today.
 */
package com.zenvifen.formulas;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvifen.formulas.util.Utils;
import com.zenvifen.mf.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Asks for a rating: Rate opens the market, Later reminds in REMIND_DAYS days, No thanks stops
 * the first-run dialog.
 */
public class RateAppDialogFragment extends BaseDialogFragment implements View.OnClickListener {

	private static final int REMIND_DAYS = 3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rate_app_dialog, container, false);
		view.findViewById(R.id.btn_rate).setOnClickListener(this);
		view.findViewById(R.id.btn_later).setOnClickListener(this);
		view.findViewById(R.id.btn_no_thanks).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_rate:
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.zenvifen.mf")));
			break;
		case R.id.btn_later:
			// REMIND_DAYS * 24 * 60 * 60 is computed as an int, and only the final 1000L makes the
			// product a long, so 3 days gives 259,200,000 ms without overflow.
			Date remind = new Date(System.currentTimeMillis() + REMIND_DAYS * 24 * 60 * 60 * 1000L);
			// Only the day is stored, in DATE_FORMAT, so the time of day is dropped: Later tapped
			// late in the evening still falls due from the start of the third day ahead.
			Utils.setSharedPreferencesString(getActivity(), "remind_date",
					new SimpleDateFormat(Utils.DATE_FORMAT, Locale.US).format(remind));
			break;
		// Reached only by btn_no_thanks, the one remaining button given this listener in
		// onCreateView.
		default:
			Utils.setSharedPreferencesBoolean(getActivity(), "no_thanks", true);
			break;
		}
		// Runs after every branch, so the dialog closes even after the market is started.
		dismiss();
	}
}
