/*
 * Queues a parent's nested fragments and forwards manager events to them once the parent's manager
 * is ready. Each attached fragment is held weakly in two lists: the bind list loses fragments as
 * they are handled, so each is bound once, while the restart list keeps every fragment so each
 * restart reaches them all. Nothing is sent before setOnManagerReadyDone, and that flag is never
 * reset.
 */
package com.welvera.android.domovea.ui.common.support.fragment;

import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OnManagerReadyFragmentDispatcher {

	private final List<WeakReference<Fragment>> fragmentListToNotify = new ArrayList<WeakReference<Fragment>>();
	private final List<WeakReference<Fragment>> fragmentListToNotifyOnRestart = new ArrayList<WeakReference<Fragment>>();

	private boolean onManagerReadyDone = false;
	
	public void setOnManagerReadyDone() {
		this.onManagerReadyDone = true;
	}
	
	public OnManagerReadyFragmentDispatcher() {
		
	}
	
	public void onAttachFragment(Fragment nestedFragment) {
		WeakReference<Fragment> fragmentWeakRef = new WeakReference<Fragment>(nestedFragment);
		fragmentListToNotify.add(fragmentWeakRef);
		fragmentListToNotifyOnRestart.add(fragmentWeakRef);
	}

	public void notifyRemainingFragmentsIfNeeded() {
		if (onManagerReadyDone) {
			
			// Fragments not yet added stay queued and are picked up by a later call, such as the
			// one a fragment triggers from onActivityCreated.
			final List<Fragment> fragmentList = getFragmentsToNotify(fragmentListToNotify);//copy of the still attached fragments.
			
			for (Fragment fragment : fragmentList) {
				if (fragment instanceof BindedDomoveaFragment) {
					((BindedDomoveaFragment) fragment).doBindManager();
				}
			}
			
			// Only fragments collected in this pass leave the queue, including added fragments
			// that are not a BindedDomoveaFragment.
			clearFragments(fragmentList);
		}
	}
	
	public void notifyFragmentsForRestart() {
		if (onManagerReadyDone) {
			final List<Fragment> fragmentList = getFragmentsToNotify(fragmentListToNotifyOnRestart);//copy of the still attached fragments.
			
			for (Fragment fragment: fragmentList) {
				if (fragment instanceof BindedDomoveaFragment) {
					((BindedDomoveaFragment)fragment).doOnRestartAndManagerReady();
				}
			}
			
		}
	}
	
	private static List<Fragment> getFragmentsToNotify(List<WeakReference<Fragment>> fragmentWeakRefList) {
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		for (WeakReference<Fragment> ref : fragmentWeakRefList) {
			Fragment f = ref.get();
			// Collected references and detached fragments are skipped but remain in the source
			// list.
			if(f != null && f.isAdded()) {
				fragmentList.add(f);
			}
		}
		return fragmentList;
	}
	
	private void clearFragments(List<Fragment> fragmentList) {
		Iterator<WeakReference<Fragment>> iterator = fragmentListToNotify.iterator();
		while (iterator.hasNext()) {
			Fragment f = iterator.next().get();
			if (f != null && fragmentList.contains(f)) {
				iterator.remove();
			}
		}
	}
	
}
