/*
 * Shows a popup with a title, a message and a titled detail text, plus one OK button. newInstance
 * packs the four strings into the fragment arguments. onCreateView unpacks them into fields before
 * handing over to the superclass. createContentView inflates the detail layout into the given stub
 * and fills its three text views, while getTitle supplies the stored title.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.energy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.energy.abstr.AbstractEnergyPopupFragment;

public class DetailedEnergyDialogFragment extends AbstractEnergyPopupFragment {

    private MultiEnergySynthesis.EnergyTypeEnum energyType;

    private static final String TITLEKEY = "titleKey";
    private static final String MESSAGEKEY = "messageKey";
    private static final String DETAILTITLEKEY = "detailTitleKey";
    private static final String DETAILMESSAGEKEY = "detailMessageKey";
    private String title;
    private String message;
    private String detailTitle;
    private String detailMessage;
    private TextView messageView;
    private TextView detailTitleView;
    private TextView detailMessageView;

    public static DetailedEnergyDialogFragment newInstance(final String title, final String message, final String detailTitle,
                                                           final String detailMessage) {
        final DetailedEnergyDialogFragment fr = new DetailedEnergyDialogFragment();

        // The strings go into the arguments Bundle rather than straight into fields, so Android
        // can restore them when it recreates the fragment; any of them may be null.
        Bundle args = new Bundle();
        args.putString(TITLEKEY, title);
        args.putString(MESSAGEKEY, message);
        args.putString(DETAILTITLEKEY, detailTitle);
        args.putString(DETAILMESSAGEKEY, detailMessage);
        fr.setArguments(args);

        return fr;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // With no arguments the four fields stay null, and the text views later set from them show
        // empty text.
        if (args != null) {
            title = args.getString(TITLEKEY);
            message = args.getString(MESSAGEKEY);
            detailTitle = args.getString(DETAILTITLEKEY);
            detailMessage = args.getString(DETAILMESSAGEKEY);
        }

        // Delegates only after the fields are filled, so any call the superclass makes from here
        // to getTitle or createContentView sees the stored strings.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onManagerReady() {

    }

    @Override
    protected void createContentView(final LayoutInflater inflater, final ViewStub viewStub) {
        // The layout must be chosen before inflate, which replaces the stub with the inflated view
        // and returns it for the lookups below.
        viewStub.setLayoutResource(R.layout.common_devices_devicedetailfragment_detailed_energy_popup_dialog);
        final View v = viewStub.inflate();

        messageView = (TextView) v.findViewById(R.id.message);
        messageView.setText(getMessage());
        detailTitleView = (TextView) v.findViewById(R.id.detail_title);
        detailTitleView.setText(detailTitle);
        detailMessageView = (TextView) v.findViewById(R.id.detail_message);
        detailMessageView.setText(detailMessage);
    }

    @Override
    protected String getTitle() {
        return title;
    }

    protected String getMessage() {
        return message;
    }

    @Override
    protected void buildPopupButtons() {
        // The single OK button only closes the dialog.
        addButton(getResources().getString(R.string.ok_key), new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });
    }

}
