/*
 * Builds tablet views for a generic device whose capabilities come from its READ_WRITE_MODE
 * metadata. A state part is shown only for READ or READ_WRITE, and a detail part is offered only
 * for READ_WRITE, VARIABLE or WRITE. prepareDetailView records the close callback before
 * delegating to the superclass, and prepareDetailPartForDetailView then hands that callback to the
 * GenericDeviceViewBuilderHelper. The detail state text is kept in sync with StatusGenericDevice
 * through a bound StatusHandlerPattern.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.other;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.ReadWriteModeEnum;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.other.StatusGenericDevice;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.other.GenericDeviceViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;

/**
 * Device view builder for generic devices.
 */
public class GenericDeviceViewBuilder extends BasicDataObjectViewBuilder<DataObject> {
    /** Runnable to close the detail dialog. */
    private Runnable closeDetail;
    /** GenericDeviceViewBuilderHelper. */
    private final GenericDeviceViewBuilderHelper genericDeviceViewBuilderHelper;
    
    /**
     * Constructor
     * @param dataObject data object
     * @param args view builder arguments
     */
    public GenericDeviceViewBuilder(DataObject dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        genericDeviceViewBuilderHelper = new GenericDeviceViewBuilderHelper(dataObject, this.commandService, this.statusService, this.statusListener);
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.GENERIC_DEVICE_VIEWMODEL_TYPE;
    }

    @Override
    protected View prepareStatePartForCellView(View v) {
        if (hasStatePart()) {
            return genericDeviceViewBuilderHelper.prepareStatePartForCellView(v);
        }
        // Devices that cannot be read, for example WRITE or VARIABLE, get no cell state part.
        return null;
    }

    @Override
    protected boolean hasSpecificDetailPart() {
        // a detail part is shown when the device can be written
        final String metaRW = ((Device) dataObject).metadata.get(MetadataEnum.READ_WRITE_MODE.id);
        // The raw metadata string is mapped to ReadWriteModeEnum. Any mode other than the three
        // writable cases below, such as READ, yields false.
        final ReadWriteModeEnum rw = ReadWriteModeEnum.getByName(metaRW);
        final boolean state;
        
        switch (rw) {
        case READ_WRITE:
        case VARIABLE:
        case WRITE:
            state = true;
            break;
        default:
            state = false;
            break;
        }
        return state;
    }

    /**
     * This method is not an override; both the cell and the detail state parts use it. VARIABLE
     * counts as writable for the detail part but not as readable here.
     */
    protected boolean hasStatePart() {
        // a state part is shown when the device can be read
        final String metaRW = ((Device) dataObject).metadata.get(MetadataEnum.READ_WRITE_MODE.id);
        final ReadWriteModeEnum rw = ReadWriteModeEnum.getByName(metaRW);
        final boolean state;
        
        switch (rw) {
        case READ:
        case READ_WRITE:
            state = true;
            break;
        default:
            state = false;
            break;
        }
        return state;
    }

    @Override
    public View prepareDetailView(LayoutInflater inflater, ViewStub detailPart, Runnable closeDetail) {
        // The callback is stored before super.prepareDetailView runs, so it is already set when
        // the helper builds the detail part.
        this.closeDetail = closeDetail;
        return super.prepareDetailView(inflater, detailPart, closeDetail);
    }
    
    @Override
    protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub v) {
        return genericDeviceViewBuilderHelper.prepareDetailPartForDetailView(v, closeDetail);
    }

    @Override
    protected View prepareCommandAndStatePartForDetailView(ViewStub v) {
        if (hasStatePart()) {
            v.setLayoutResource(R.layout.tablet_devices_viewmodel_impl_generic_device_detailcommandstatepart_viewmodel);
            final View container = v.inflate();
            final TextView statusUnit = (TextView) container.findViewById(R.id.status_unit);
            // The unit label is filled once from the UNIT metadata entry and is not updated with
            // status.
            statusUnit.setText(((Device) dataObject).metadata.get(Integer.valueOf(MetadataEnum.UNIT.id)));
            
            final TextView statusText = (TextView) container.findViewById(R.id.status_text);
            // The handler shows "---" when the holder is recycled, when only a default status is
            // known, and when the status state is null or empty. Otherwise it shows the state
            // string as is.
            final StatusHandlerPattern<StatusGenericDevice, Void, BaseIdentifier> statusHandler =
            new StatusHandlerPattern<StatusGenericDevice, Void, BaseIdentifier>() {
                @Override
                protected void handleHolderRecycling(Void viewHolder) {
                    statusText.setText("---");
                }
                @Override
                protected void handleStatus(Void viewHolder, StatusGenericDevice status) {
                    if (status.state == null || status.state.isEmpty()) {
                        statusText.setText("---");
                    } else {
                        statusText.setText(status.state);
                    }
                }
                @Override
                protected void handleDefaultStatus(Void viewHolder) {
                    statusText.setText("---");
                }
            };
            // Binding with the device identifier registers the handler so that later status
            // updates rewrite statusText.
            statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject));
            return container;
        }
        // Without a readable mode, there is no detail command/state view.
        return null;
    }

}
