/*
 * Base for dashboard cells that show a text status for one group DataObject. It keeps the services
 * and the listener that subclasses share. It binds a StatusHandlerPattern to the object's
 * identifier, and that handler turns each StatusGroup update, or the absence of one, into a string
 * through the subclass's getNameId. The result then shows or hides the holder's text view.
 */
package com.welvera.android.domovea.ui.common.dashboard.helper;

import android.content.res.Resources;
import android.widget.TextView;

import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.other.StatusGroup;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;

public abstract class AbstractDashboardHelper implements DashboardHelper {
    protected final DataObject dataObject;
    protected final CommandService commandService;
    protected final StatusService statusService;
    /**
     * This listener is passed to each bind call, so every handler created here subscribes through
     * it.
     */
    protected final StatusSubsetListenerImpl statusListener;
    protected final InAppBitmapWorker imageWorker;
    protected final Resources resources;
    
    
    
    public AbstractDashboardHelper(DataObject dataObject, CommandService commandService, StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, Resources resources) {
        this.dataObject = dataObject;
        this.commandService = commandService;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
        this.resources = resources;
    }


    /**
     * Creates a new handler on each call and binds it to the identifier parsed from dataObject.
     * Real updates and the no-status case follow the same path, so getNameId decides the text for
     * both.
     */
    @Override
    public void handleDescriptionStatus(final DescriptionStatusViewHolder textViewHolder) {
        StatusHandlerPattern<StatusGroup, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGroup, Void, BaseIdentifier>() {
            // The holder type is Void, so there is no per-view state to clear when the view is
            // recycled.
            @Override
            protected void handleHolderRecycling(Void holder) {
            }
            
            @Override
            protected void handleStatus(Void holder, StatusGroup status) {
                Integer id = getNameId(status);
                if(id != null) {
                    textViewHolder.textStatus.setVisibility(TextView.VISIBLE);
                    textViewHolder.textStatus.setText(id);    
                }else {
                    // INVISIBLE rather than GONE keeps the text's layout space, so the cell does
                    // not shift when the status disappears.
                    textViewHolder.textStatus.setVisibility(TextView.INVISIBLE);
                }
            }
            
            @Override
            protected void handleDefaultStatus(Void holder) {
                // Called with null, so getNameId must handle a null status and may return a
                // fallback label.
                Integer id = getNameId(null);
                if(id != null) {
                    textViewHolder.textStatus.setVisibility(TextView.VISIBLE);
                    textViewHolder.textStatus.setText(id);    
                }else{
                    textViewHolder.textStatus.setVisibility(TextView.INVISIBLE);
                }
            }
        };
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject));
    }
    
    /**
     * Receives the group status, or null when none is available. Returns a string resource id, or
     * null to hide the text.
     */
    protected abstract Integer getNameId(StatusGroup status);
}
