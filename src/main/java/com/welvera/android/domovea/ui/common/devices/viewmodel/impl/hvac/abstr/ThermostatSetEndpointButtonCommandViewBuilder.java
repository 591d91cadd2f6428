/*
 * A two-button setpoint command view that shows the thermostat's current setpoint as text. inflate
 * builds it from a ViewStub and caches the status text in a private SetpointPartViewHolder. render
 * lets the base class draw the buttons, then binds a new status handler that writes the setpoint,
 * with the helper's unit, into that text.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.abstr;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.hvac.AbstractStatusThermostat;
import com.welvera.android.domovea.ui.common.devices.tools.MeasureUtils;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.AbstractButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;

public class ThermostatSetEndpointButtonCommandViewBuilder extends AbstractButtonCommandViewBuilder {

    private final AbstractThermostatViewBuilderHelper abstractThermostatViewBuilderHelper;

    public ThermostatSetEndpointButtonCommandViewBuilder(AbstractThermostatViewBuilderHelper abstractThermostatViewBuilderHelper, Resources resources, StatusService statusService, ResourceService resourceService, StatusSubsetListenerImpl statusListener, DataObject dataObject) {
        super(resources, statusService, resourceService, statusListener, dataObject);
        this.abstractThermostatViewBuilderHelper = abstractThermostatViewBuilderHelper;
    }

    public static View inflate(ViewStub viewStub) {
        SetpointPartViewHolder buttonCommandViewHolder = new SetpointPartViewHolder();

        // Two is the button count passed to the base inflate along with the holder, and statusText
        // is looked up afterwards.
        View resultView = AbstractButtonCommandViewBuilder.inflate(viewStub, 2, R.layout.common_devices_viewmodel_impl_thermostat_2buttonscommand_text, buttonCommandViewHolder);

        buttonCommandViewHolder.statusText = (TextView) resultView.findViewById(R.id.status_text);

        return resultView;
    }

    @Override
    public void render(View view, boolean hasRights) {
        super.render(view, hasRights);

        // The cast requires the view to carry a SetpointPartViewHolder tag.
        SetpointPartViewHolder holder = (SetpointPartViewHolder) view.getTag();

        StatusHandlerPattern<AbstractStatusThermostat, SetpointPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<AbstractStatusThermostat, SetpointPartViewHolder, BaseIdentifier>() {

            @Override
            protected void handleHolderRecycling(SetpointPartViewHolder holder) {

            }

            @Override
            protected void handleStatus(SetpointPartViewHolder holder, AbstractStatusThermostat status) {
                // A null setpoint shows the helper's undefined-measure text for the unit instead
                // of a number.
                if (null == status.statusSetpoint) {
                    holder.statusText.setText(MeasureUtils.getUndefinedMeasure(abstractThermostatViewBuilderHelper.getUnit()));
                } else {
                    // The value is shown with one decimal in the default locale, followed by the
                    // unit. For example, 21.46 with the unit °C gives 21.5°C.
                    holder.statusText.setText(String.format("%.1f%s", status.statusSetpoint, abstractThermostatViewBuilderHelper.getUnit()));
                }
            }

            @Override
            protected void handleDefaultStatus(SetpointPartViewHolder holder) {
                // Before any status arrives, the text shows the same undefined measure as for a
                // null setpoint.
                holder.statusText.setText(MeasureUtils.getUndefinedMeasure(abstractThermostatViewBuilderHelper.getUnit()));
            }
        };

        // A fresh handler is bound on every render call, using the identifier parsed from the data
        // object and the status text view.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), holder.statusText, holder);
    }

    private static class SetpointPartViewHolder extends ButtonCommandViewHolder {
        public TextView statusText;
    }
}
