/*
 * Clickable button whose visibility follows an archive list status: the click command comes from
 * the parent class, while bindStatusFeedback registers a status handler for the device identified
 * by the data object. Each status received runs through the stored visibility rule, and the
 * default case hides the layout. supportStatusFeedback returns true, which tells callers this
 * class implements the feedback binding.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.SubsetListenerManager;
import com.welvera.android.domovea.services.status.camera.ArchiveListStatus;
import com.welvera.android.domovea.ui.common.devices.tools.AbstractStatusSubsetListener;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;

public class UIClickableArchiveButtonConf extends UIClickableButtonCommandConf {

    /**
     * A null value is accepted here but makes bindStatusFeedback throw IllegalStateException.
     */
    final ButtonVisibleFromStatus<ArchiveListStatus> buttonVisibleFromStatus;
    private final SubsetListenerManager service;
    private final AbstractStatusSubsetListener subsetListener;

    /**
     * @param imageResource
     * @param text
     * @param command            Custom behavior to bind to the button command
     * @param buttonVisibleFromStatus
     * @param service
     * @param subsetListener
     */
    public UIClickableArchiveButtonConf(int imageResource, String text, Runnable command, ButtonVisibleFromStatus<ArchiveListStatus> buttonVisibleFromStatus, SubsetListenerManager service, AbstractStatusSubsetListener subsetListener) {
        super(imageResource, text, command);
        this.buttonVisibleFromStatus = buttonVisibleFromStatus;
        this.service = service;
        this.subsetListener = subsetListener;
    }

    /* (non-Javadoc)
     * @see com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.AbstractUIButtonCommandConf#supportStatusFeedback()
     */
    @Override
    public boolean supportStatusFeedback() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.AbstractUIButtonCommandConf#bindStatusFeedback(android.view.View, android.widget.ImageButton, android.widget.TextView, boolean, com.welvera.android.domovea.bo.DataObject)
     */
    @Override
    public void bindStatusFeedback(View layout, ImageButton buttonIcon, TextView buttonText, boolean layoutClickable, DataObject dataObject) {
        // Fails at bind time rather than inside the handler when the first status arrives, where a
        // null rule would otherwise break.
        if (buttonVisibleFromStatus == null)
            throw new IllegalStateException("No buttonStateFromStatus defined");

        StatusHandlerPattern<ArchiveListStatus, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<ArchiveListStatus, Void, BaseIdentifier>() {

            @Override
            protected void handleHolderRecycling(Void holder) {
                // Do nothing
            }

            @Override
            protected void handleStatus(Void holder, ArchiveListStatus status) {
                // INVISIBLE rather than GONE keeps the hidden layout's space, so neighbouring
                // buttons do not shift when visibility toggles.
                if (buttonVisibleFromStatus.isVisible(status))
                    layout.setVisibility(View.VISIBLE);
                else
                    layout.setVisibility(View.INVISIBLE);
            }

            @Override
            protected void handleDefaultStatus(Void holder) {
                layout.setVisibility(View.INVISIBLE);
            }
        };
        // Registers with the listener manager and subset listener for the identifier parsed from
        // the data object; the icon view and a null holder are passed through, matching the Void
        // holder type.
        statusHandler.bind(service, subsetListener, BaseIdentifier.parse(dataObject), buttonIcon, null);
    }
}
