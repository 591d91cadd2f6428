/*
 * Builds the smartphone cell and detail view for a generic device whose parts depend on the
 * READ_WRITE_MODE metadata entry. The state part is shown only for READ or READ_WRITE, and the
 * detail part only for WRITE, READ_WRITE or VARIABLE, so a READ_WRITE device gets both, a READ
 * device only the state and a WRITE device only the detail. Both parts are built by a helper made
 * in the constructor, and the close-detail callback is captured in prepareDetailView so the detail
 * part can pass it to that helper.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.other;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.ReadWriteModeEnum;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.other.GenericDeviceViewBuilderHelper;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;

public class GenericDeviceViewBuilder extends DeviceViewBuilder {

    private final GenericDeviceViewBuilderHelper genericDeviceViewBuilderHelper;

    /**
     * Set by prepareDetailView and read by prepareDetailPartForDetailView; null until a detail
     * view has been prepared.
     */
    private Runnable closeDetail;

    public GenericDeviceViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);

        genericDeviceViewBuilderHelper = new GenericDeviceViewBuilderHelper(dataObject, commandService, statusService, statusListener);

    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.GENERIC_DEVICE_VIEWMODEL_TYPE;
    }

    @Override
    protected View prepareStatePartForCellView(View statePart) {

        // Returns null for modes without a readable state, such as WRITE or VARIABLE.
        if (!hasStatePart()) {
            return null;
        }

        statePart = genericDeviceViewBuilderHelper.prepareStatePartForCellView(statePart);

        return statePart;
    }

    @Override
    public View prepareDetailView(LayoutInflater inflater, ViewStub detailViewStub, Runnable closeDetail) {
        // Stored before calling super so the field already holds this detail view's callback
        // whenever prepareDetailPartForDetailView reads it.
        this.closeDetail = closeDetail;

        return super.prepareDetailView(inflater, detailViewStub, closeDetail);
    }

    /**
     * Reads the mode name from metadata on each call; WRITE, READ_WRITE and VARIABLE allow a
     * detail part, and every other mode does not.
     */
    protected boolean hasDetailPart() {

        String readWriteModeId = dataObject.metadata.get(MetadataEnum.READ_WRITE_MODE.id);
        ReadWriteModeEnum readWriteMode = ReadWriteModeEnum.getByName(readWriteModeId);

        boolean readWritePartField;
        switch (readWriteMode) {
            case WRITE:
            case READ_WRITE:
            case VARIABLE:
                readWritePartField = true;
                break;

            default:
                readWritePartField = false;
        }

        return readWritePartField;
    }

    /**
     * Same lookup as hasDetailPart, but only READ_WRITE and READ enable the state part.
     */
    protected boolean hasStatePart() {

        String readWriteModeId = dataObject.metadata.get(MetadataEnum.READ_WRITE_MODE.id);
        ReadWriteModeEnum readWriteMode = ReadWriteModeEnum.getByName(readWriteModeId);

        boolean statePartEnable;
        switch (readWriteMode) {
            case READ_WRITE:
            case READ:
                statePartEnable = true;
                break;

            default:
                statePartEnable = false;
        }

        return statePartEnable;
    }

    @Override
    protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub detailPartViewStub) {

        if (!hasDetailPart()) {
            return null;
        }

        // Passes the stored closeDetail so the helper's detail part can close the detail view.
        return genericDeviceViewBuilderHelper.prepareDetailPartForDetailView(detailPartViewStub, closeDetail);
    }
}
