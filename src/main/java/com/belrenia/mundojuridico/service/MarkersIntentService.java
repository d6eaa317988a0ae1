/*
 * Records in the default shared preferences when categories were last updated, on the
 * IntentService worker thread. The incoming intent is never read. The stored time changes only
 * when at least one day has passed since the saved value.
 */
package com.belrenia.mundojuridico.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belrenia.mundojuridico.util.Constants;

import java.util.Calendar;

public class MarkersIntentService extends IntentService {
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms. This still fits in an int before it widens to long.
	 */
	private static final long ONE_DAY_MILLISECONDS = 24 * 60 * 60 * 1000;

	public MarkersIntentService() {
		super("MarkersIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// With no saved key, the fixed default is compared instead.
		long lastUpdate = pref.getLong(Constants.PREF_LAST_CATEGORY_UPDATE, 1388552400000L); // 01012014
		long today = Calendar.getInstance().getTimeInMillis();
		if (today - lastUpdate >= ONE_DAY_MILLISECONDS) {
			// commit() writes synchronously before the handler returns.
			pref.edit().putLong(Constants.PREF_LAST_CATEGORY_UPDATE, today).commit();
		}
	}

}
