package com.welvera.android.domovea.ui.common.support.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.welvera.android.domovea.ui.common.support.tools.IntentHelper;

/**
 * Domovea base implementation of a Fragment. It is a class to inherit. It
 * holds the ctx and the intentHelper, and tracks the first start and resume.
 * 
 * 
 */
public abstract class DomoveaFragment extends Fragment {

	protected Context ctx;
	protected IntentHelper intentHelper;
	protected Bundle savedInstanceState;

	private boolean firstStart = true;
	private boolean firstResume = true;
	private boolean firstResumeSinceRestart = true;; // similar to first resume since create except that it becomes true again after each stop.

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// ctx is the host activity from attach until onDetach sets it to null.
		ctx = activity;
		intentHelper = new IntentHelper(activity, activity.getTitle());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.ctx = null;
	}

	@Override
	public void onPause() {
		// The flags flip on pause, not on resume, so isFirstResume stays true for the whole first
		// resumed period.
		firstResume = false;
		firstResumeSinceRestart = false;
		super.onPause();
	}

	@Override
	public void onStop() {
		firstStart = false;
		// Reset so that the next resume after a restart counts as the first since restart.
		firstResumeSinceRestart = true;
		super.onStop();
	}
	
	/**
	 * False until the first onStop, then true for the rest of the instance's life.
	 */
	protected boolean isRestarted() {
		return !firstStart;
	}
	
	protected boolean isFirstResume() {
		return firstResume;
	}
	
	protected boolean isFirstResumeSinceRestart() {
		return firstResumeSinceRestart;
	}
}
