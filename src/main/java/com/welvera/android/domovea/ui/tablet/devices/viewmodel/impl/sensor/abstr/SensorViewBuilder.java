/*
 * Builds the pages of a sensor device's detail view: a header with the state part, a main part
 * with today's chart and a button to the measure page, a measure page with the full chart plus
 * buttons back and to settings, and a settings page. Each chart gets its own DataEngine for the
 * device's measure type. The daily chart and the measure button are shown only when the device has
 * history for that type. The measure, daily and settings views are kept in fields, so the refresh
 * hooks can redraw them later and do nothing until the matching page exists. Subclasses supply the
 * state part and the gauge button image.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.sensor.abstr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.measure.view.SensorDailyMeasureView;
import com.welvera.android.domovea.ui.common.measure.view.SensorMeasureView;
import com.welvera.android.domovea.ui.common.measure.view.SensorSettingsView;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.AbstractDeviceWithMeasureViewBuilder;
import com.welvera.android.domovea.ui.tablet.measures.data.DataEngine;

public abstract class SensorViewBuilder extends AbstractDeviceWithMeasureViewBuilder {
    /**
     * Stays null until prepareChartMeasurePart runs; refreshMeasureView checks for that.
     */
    protected SensorMeasureView measureView;
    protected SensorSettingsView settingsView;
    /**
     * Assigned only by prepareActionsPartInMeasurePart. prepareActionsPartInDetailPart uses a
     * local variable of the same name, so this field only ever refers to the measure page's gauge
     * button.
     */
    protected ImageButton measureButton;
    /**
     * Set by prepareGraphicPartInDetailPart; timeMeasureUpdaterDidLaunch refreshes it only while
     * it is visible.
     */
    private SensorDailyMeasureView dailyMeasureView;

    public SensorViewBuilder(Device dataObject, ViewBuilderArgs viewBuilderArgs) {
        super(dataObject, viewBuilderArgs);
    }

    @Override
    protected View prepareCommandAndStatePartForDetailView(ViewStub commandAndStateView) {
        commandAndStateView.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_sensor_titleandstateview);
        View view = commandAndStateView.inflate();
        ViewStub statePartViewStub = (ViewStub) view.findViewById(R.id.statePartInDetailPart);
        // The header reuses the cell's state part: the stub inside the inflated layout is handed
        // to the subclass, which inflates and fills it.
        prepareStatePartForCellView(statePartViewStub);
        if (dataObject.hasMeasureHistory(getMeasureType())) {
            View todayLabel = view.findViewById(R.id.today_label);
            // The lookup is null-checked, so a layout without a today label is tolerated.
            if(todayLabel!=null) {
                todayLabel.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }


    @Override
    protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub defaultTailor) {
        // The parent call runs first and its returned view is discarded; the stub is then inflated
        // here with the sensor layout.
        super.prepareDetailPartForDetailView(inflater, defaultTailor);
        defaultTailor.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_sensor_mainpartfordetailview);
        View detailView = defaultTailor.inflate();
        // then prepare graphic
        prepareGraphicPartInDetailPart(detailView);
        //then prepare action buttons
        prepareActionsPartInDetailPart((ViewStub) detailView.findViewById(R.id.actionsPartInDetailPart));


        return detailView;
    }


    protected View prepareGraphicPartInDetailPart(View mainView) {
        dailyMeasureView = (SensorDailyMeasureView) mainView.findViewById(R.id.measureView);
        // With no history the chart is set INVISIBLE rather than GONE, so it keeps its space, and
        // it gets no data engine and no refresh.
        if (dataObject.hasMeasureHistory(getMeasureType())) {
            dailyMeasureView.setVisibility(View.VISIBLE);
            dailyMeasureView.setDataEngine(getDataEngine());
            dailyMeasureView.initChartInfos(dataObject, getMeasureType(), asyncTaskCleaner, serverTimeService);
            dailyMeasureView.refresh();
        } else {
            dailyMeasureView.setVisibility(View.INVISIBLE);
        }
        return dailyMeasureView;
    }

    @Override
    protected boolean hasDetailPart() {
        // A detail part is offered only when the sensor has a measure type.
        return getMeasureType()!=null;
    }

    protected DataEngine getDataEngine() {
        // A new engine is built on each call, so the daily chart and the measure chart each hold
        // their own instance over the same measure type and history service.
        return new DataEngine(getMeasureType(),historyService);
    }

    protected View prepareActionsPartInDetailPart(ViewStub actionsPart) {
        actionsPart.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_sensor_mainpart_actionbuttons);
        View actionButtonsView = actionsPart.inflate();
        ImageButton measureButton = ((ImageButton) actionButtonsView.findViewById(R.id.measureButton));
        measureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(R.id.pager_detail_view_2);
            }
        });
        // Hidden but still laid out when there is no history, which matches the daily chart's
        // visibility rule.
        measureButton.setVisibility(dataObject.hasMeasureHistory(getMeasureType()) ? View.VISIBLE : View.INVISIBLE);
        return actionButtonsView;
    }


    @Override
    protected View prepareChartMeasurePart(ViewStub chartMeasureView) {
        chartMeasureView.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_sensor_measurepage_chartpart);
        View view = chartMeasureView.inflate();
        measureView = (SensorMeasureView) view.findViewById(R.id.measureView);
        measureView.setDataEngine(getDataEngine());
        // Unlike the daily chart, this chart is set up and refreshed without checking
        // hasMeasureHistory.
        measureView.initChartInfos(dataObject, getMeasureType(), asyncTaskCleaner, serverTimeService);
        measureView.refresh();
        prepareActionsPartInMeasurePart((ViewStub) view.findViewById(R.id.actionsMeasurePart));
        return view;
    }


    @Override
    protected void refreshMeasureView() {
        if (measureView != null) {
            measureView.refresh();
        }
    }


    /**
     * Called when the timed measure update fires. It redraws the measure chart, then the daily
     * chart, but only if the daily chart was built and is not hidden for lack of history.
     */
    @Override
    protected void timeMeasureUpdaterDidLaunch() {
        // refresh graph
        refreshMeasureView();
        // refresh Daily graph
        if (dailyMeasureView != null && dailyMeasureView.getVisibility() == View.VISIBLE) {
            dailyMeasureView.refresh();
        }
    }

    protected View prepareActionsPartInMeasurePart(ViewStub actionsMeasurePart) {
        actionsMeasurePart.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_sensor_measurepage_actionbuttons);
        View actionButtonsView = actionsMeasurePart.inflate();
        measureButton = ((ImageButton) actionButtonsView.findViewById(R.id.gaugeButton));
        // The image comes from the subclass, so each sensor kind shows its own gauge icon on this
        // button.
        measureButton.setImageResource(getMeasureButtonImageResId());
        measureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(R.id.pager_detail_view_1);
            }
        });
        measureButton.setVisibility(View.VISIBLE);

        ImageButton settingsButton = ((ImageButton) actionButtonsView.findViewById(R.id.settingsButton));
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(R.id.pager_detail_view_3);
            }
        });
        // The settings button stays laid out but invisible unless the settings service allows
        // device configuration.
        settingsButton.setVisibility(settingsService.isDeviceConfigAllowed() ? View.VISIBLE : View.INVISIBLE);


        return actionButtonsView;
    }


    @Override
    protected View prepareSettingsView(ViewStub settingsView) {
        settingsView.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_sensor_settingspage);
        View view = settingsView.inflate();
        TextView textName = (TextView) view.findViewById(R.id.deviceDetailName);
        TextView textDescription = (TextView) view.findViewById(R.id.deviceDetailDescription);

        textName.setText(dataObject.objectName);
        textDescription.setText(getDescription());

        // définis l'icône en cours
        ImageView iconImage = (ImageView) view.findViewById(R.id.deviceDetailIcon);
        loadDataObjectIcon(iconImage);
        // The explicit this is needed because the ViewStub parameter has the same name as this
        // field.
        this.settingsView = (SensorSettingsView) view.findViewById(R.id.settingsView);

        // Closing the settings view goes back to whichever page was shown before it.
        this.settingsView.setCloseRunnable(new Runnable() {
            @Override
            public void run() {
                showPreviousPage();
            }
        });
        // The settings view gets the device, its measure type, the task cleaner and the items
        // service to build its own content.
        this.settingsView.setModel(dataObject, getMeasureType(), asyncTaskCleaner, itemsService);

        return view;
    }

    @Override
    protected void refreshSettingsView() {
        // A no-op until prepareSettingsView has stored the settings view.
        if (settingsView != null) {
            settingsView.refresh();
        }
    }

    protected abstract int getMeasureButtonImageResId();
}
