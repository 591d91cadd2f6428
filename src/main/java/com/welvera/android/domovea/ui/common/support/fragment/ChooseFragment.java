package com.welvera.android.domovea.ui.common.support.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.support.activity.DomoveaActionBarActivity;

/**
 * A list shown over the screen to pick one item. Subclasses fill listView once the manager is
 * ready and call closeFragment when the choice is made. Unless told otherwise the action bar is
 * disabled while the list is shown.
 */
public abstract class ChooseFragment extends BindedDomoveaFragment {

	protected ListView listView;
	private boolean disableActionBar = true;

	public void setDisableActionBar(boolean disableActionBar) {
		this.disableActionBar = disableActionBar;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_support_choosefragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.choose_listview);
		View cancelButton = view.findViewById(R.id.cancel_button);
		if (cancelButton != null) {
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeFragment();
				}
			});
		}
		if (disableActionBar && getActivity() instanceof DomoveaActionBarActivity) {
			((DomoveaActionBarActivity) getActivity()).disableActionBar();
		}
	}

	/**
	 * Removes the list and gives the action bar back.
	 */
	protected void closeFragment() {
		if (getFragmentManager() != null) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.remove(this);
			transaction.commit();
		}
		if (disableActionBar && getActivity() instanceof DomoveaActionBarActivity) {
			((DomoveaActionBarActivity) getActivity()).enableActionBar();
		}
	}
}
