/*
 * Base fragment for the app's screens: it hides the activity's no-connection view when its own
 * view is destroyed, hides the soft keyboard and pops the back stack on request. IncomingHandler
 * forwards messages to the overridable handleMessage hook.
 */
package com.belrenia.mundojuridico.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belrenia.mundojuridico.R;

import java.lang.ref.WeakReference;

public class SODAFragment extends Fragment {

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		View noConn = getActivity().findViewById(R.id.no_connection);
		if (noConn != null) {
			noConn.setVisibility(View.GONE);
		}
	}

	protected static class IncomingHandler extends Handler {

		/**
		 * Weakly held, so a pending message cannot keep a finished fragment alive; messages
		 * arriving after collection are dropped.
		 */
		private final WeakReference<SODAFragment> mTarget;

		public IncomingHandler(SODAFragment target) {
			mTarget = new WeakReference<SODAFragment>(target);
		}

		@Override
		public void handleMessage(Message msg) {
			SODAFragment target = mTarget.get();
			if (target != null)
				target.handleMessage(msg);
		}
	}

	public void handleMessage(Message msg) {

	}

	public void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

	}

	public void onBack() {
		getFragmentManager().popBackStack();
	}

}
