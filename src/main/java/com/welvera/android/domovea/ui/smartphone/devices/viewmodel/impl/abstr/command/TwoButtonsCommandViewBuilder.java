/*
 * Fixes the command view to two buttons and reports the two-button view model type, leaving
 * prepareButtonsPart to concrete subclasses.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr.command;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;

public abstract class TwoButtonsCommandViewBuilder extends CommandViewBuilder {

    public TwoButtonsCommandViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.TWO_BUTTONS_COMMAND_VIEWMODEL_TYPE;
    }

    @Override
    protected int getCommandNumber() {
        // The count CommandViewBuilder passes to ButtonCommandViewBuilder.inflate when the buttons
        // area is first created.
        return 2;
    }

}
