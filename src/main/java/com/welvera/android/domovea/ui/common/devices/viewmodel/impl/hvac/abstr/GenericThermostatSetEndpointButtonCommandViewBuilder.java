/*
 * A two-button setpoint command view whose extra status text is filled by a
 * GenericThermostatViewBuilderHelper. The static inflate builds the view from a ViewStub with the
 * two-button text layout and caches the status text in a SetpointPartViewHolder. render lets the
 * base class draw the buttons first, then hands that holder to the helper's handleSetPoint.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.abstr;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.GenericThermostatViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.AbstractButtonCommandViewBuilder;

public class GenericThermostatSetEndpointButtonCommandViewBuilder extends AbstractButtonCommandViewBuilder {

    private final GenericThermostatViewBuilderHelper abstractThermostatViewBuilderHelper;

    public GenericThermostatSetEndpointButtonCommandViewBuilder(GenericThermostatViewBuilderHelper abstractThermostatViewBuilderHelper, Resources resources, StatusService statusService, ResourceService resourceService, StatusSubsetListenerImpl statusListener, DataObject dataObject) {
        super(resources, statusService, resourceService, statusListener, dataObject);
        this.abstractThermostatViewBuilderHelper = abstractThermostatViewBuilderHelper;
    }

    public static View inflate(ViewStub viewStub) {
        SetpointPartViewHolder buttonCommandViewHolder = new SetpointPartViewHolder();

        // The base inflate receives the holder together with the button count of two and the
        // layout. Only statusText is set here.
        View resultView = AbstractButtonCommandViewBuilder.inflate(viewStub, 2, R.layout.common_devices_viewmodel_impl_thermostat_2buttonscommand_text, buttonCommandViewHolder);

        buttonCommandViewHolder.statusText = (TextView) resultView.findViewById(R.id.status_text);

        return resultView;
    }

    @Override
    public void render(View view, boolean hasRights) {
        super.render(view, hasRights);

        // The view's tag must be a SetpointPartViewHolder or this cast fails. Base rendering runs
        // before the helper updates the setpoint text.
        SetpointPartViewHolder holder = (SetpointPartViewHolder) view.getTag();
        abstractThermostatViewBuilderHelper.handleSetPoint(holder);
    }

    public static class SetpointPartViewHolder extends ButtonCommandViewHolder {
        public TextView statusText;
    }
}
