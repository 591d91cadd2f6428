/*
 * Shows the shared code keyboard inside a tablet modal popup. newInstance keeps the device, the
 * start-command flag and the group position on the instance. prepareContent then hands the same
 * three values to a child CodeKeyboardFragment, which reports back through closeRequested. The
 * popup is dismissed either when the keyboard asks for it or as soon as the fragment pauses.
 */
package com.welvera.android.domovea.ui.tablet.security;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.ui.common.security.CodeKeyboardFragment;
import com.welvera.android.domovea.ui.common.support.fragment.DomoveaTabletActionBarModalPopupFragment;

/**
 * Fragment to wrap the {@link com.welvera.android.domovea.ui.common.security.CodeKeyboardFragment}.
 */
public class CodeKeyboardWrapperFragment extends DomoveaTabletActionBarModalPopupFragment implements CodeKeyboardHandler {

    private Integer groupPosition;
    private DataObject dataObject;
    private boolean startCommand;

    public static CodeKeyboardWrapperFragment newInstance(final DataObject dataObject,
                                                          final boolean startCommand,
                                                          final Integer groupPosition) {
        final CodeKeyboardWrapperFragment fragment = new CodeKeyboardWrapperFragment();
        fragment.dataObject = dataObject;
        fragment.startCommand = startCommand;
        fragment.groupPosition = groupPosition;
        return fragment;
    }

    @Override
    protected void onManagerReady() {

    }

    @Override
    public View prepareContent(LayoutInflater inflater, ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.tablet_security_code_keyboardactivity);
        View view = viewStub.inflate();

        CodeKeyboardFragment keyboardFragment = CodeKeyboardFragment.newInstance(dataObject,
                startCommand,
                groupPosition);

        // Registering this wrapper as the handler is what lets the child keyboard close the whole
        // popup through closeRequested.
        keyboardFragment.setCodeKeyboardHandler(this);

        // The keyboard goes into the keyboard container of the layout inflated just above, so the
        // inflate must come first; the tag lets the child fragment manager find it again.
        getChildFragmentManager().beginTransaction().add(R.id.keyboard, keyboardFragment, "CodeKeyboardFragment").addToBackStack(null).show(keyboardFragment).commit();

        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing closes the popup, so it does not stay open once the screen is left.
        dismiss();
    }

    @Override
    public void closeRequested() {
        dismiss();
    }
}
