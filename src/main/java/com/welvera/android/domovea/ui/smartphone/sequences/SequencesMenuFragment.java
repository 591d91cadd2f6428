/*
 * Popup menu laid over the sequences list with three buttons: cancel, navigate to a group, and
 * modify favourites. Each button first closes the popup, which removes this fragment and
 * re-enables the host's action bar, and then, for navigate and favourites, opens the matching
 * activity.
 */
package com.welvera.android.domovea.ui.smartphone.sequences;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.support.activity.DomoveaActionBarActivity;
import com.welvera.android.domovea.ui.common.support.fragment.BindedDomoveaFragment;
import com.welvera.android.domovea.ui.smartphone.favorites.ModifyFavoritesActivity;
import com.welvera.android.domovea.ui.smartphone.others.NavigateToGroupActivity;

public class SequencesMenuFragment extends BindedDomoveaFragment {

    @SuppressWarnings("unused")
    private static final String TAG = SequencesMenuFragment.class.getSimpleName();

    public static SequencesMenuFragment newInstance() {
        SequencesMenuFragment fragment = new SequencesMenuFragment();

        new Bundle();

        return fragment;
    }

    @Override
    protected void onManagerReady() {
        // Not used
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_sequence_sequencemenufragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are looked up here and not in onCreateView because getView only returns the
        // inflated layout once onCreateView has finished.
        Button cancelButton = (Button) getView().findViewById(R.id.cancel_button);
        Button navigateButton = (Button) getView().findViewById(R.id.navigate_button);
        Button favoritesButton = (Button) getView().findViewById(R.id.favorites_button);
        favoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed before navigating, so the action bar is enabled again when
                // the user returns to the sequences screen.
                closePopup();
                intentHelper.goToActivity(ModifyFavoritesActivity.class);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closePopup();
            }
        });
        navigateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopup();
                intentHelper.goToActivity(NavigateToGroupActivity.class);
            }
        });
    }

    /**
     * Undoes what opening the menu did: it removes this fragment from the host's frame and
     * re-enables the action bar. The cast requires the host to be a DomoveaActionBarActivity,
     * which is true of SequencesActivity.
     */
    private void closePopup() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.commit();
        ((DomoveaActionBarActivity) getActivity()).enableActionBar();
    }
}
