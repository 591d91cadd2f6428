package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr.command;

import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;

public abstract class TwoButtonsCommandViewBuilder extends CommandViewBuilder {

    public TwoButtonsCommandViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
    }

    @Override
    public int getViewModelType() {
        return 11;
    }

    /**
     * Every subclass inflates exactly two button slots. Its prepareButtonsPart must fill them to
     * match.
     */
    @Override
    protected int getCommandNumber() {
        return 2;
    }

}
