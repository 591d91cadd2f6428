package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.SliderCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DetailViewGeneratedCommandBuilder {

    /**
     * Set only by inflateDetailView, and null on this builder until that method has run.
     */
    private ViewStub line1;
    private ViewStub line2;
    private ViewStub line3;
    private ViewStub line4;
    private StatusService statusService;
    private ResourceService resourceService;
    private final DataObject dataObject;
    protected final Resources resources;
    private StatusSubsetListenerImpl statusListener;


    public DetailViewGeneratedCommandBuilder(Resources resources, StatusService statusService, ResourceService resourceService, StatusSubsetListenerImpl statusListener, DataObject dataObject) {
        this.dataObject = dataObject;
        this.resources = resources;
        this.statusService = statusService;
        this.resourceService = resourceService;
        this.statusListener = statusListener;
    }

    public View inflateDetailView(ViewStub view) {
        // Preparing the view
        view.setLayoutResource(R.layout.tablet_devices_viewmodel_impl_tools_inlinecommand_detailspart);
        View deviceDetailCommandView = view.inflate();

        // Get the line stubs
        line1 = (ViewStub) deviceDetailCommandView.findViewById(R.id.deviceDetailLine1);
        line2 = (ViewStub) deviceDetailCommandView.findViewById(R.id.deviceDetailLine2);
        line3 = (ViewStub) deviceDetailCommandView.findViewById(R.id.deviceDetailLine3);
        line4 = (ViewStub) deviceDetailCommandView.findViewById(R.id.deviceDetailLine4);

        return deviceDetailCommandView;
    }

    public void loadDetailViewFromConfiguration(View deviceDetailStub, TabletCellsAndDetailsViewsConfig configuration) {
        // Only the button lines are built here, not the state part
        if (configuration != null) {
            // When the view is no longer a stub, the line fields must already have been set by an
            // earlier inflateDetailView call on this same builder.
            if (deviceDetailStub instanceof ViewStub) {
                inflateDetailView((ViewStub) deviceDetailStub);
            }
            // Generate button layout
            Map<Integer, UIButtonCommandConf> buttons = configuration.globalViewsConfig.getButtonsLayout();
            buildLineView(line1, 1, buttons);
            buildLineView(line2, 2, buttons);
        }
    }

    private void buildLineView(ViewStub line, int numberOfLine, Map<Integer, UIButtonCommandConf> buttons) {

        // The keys are copied so that retainAll below doesn't act on the map's keySet view, which
        // would remove entries from the map itself.
        Set<Integer> buttonKeys = new HashSet<Integer>();
        for (Integer in : buttons.keySet()) {
            buttonKeys.add(in);
        }
        Set<Integer> lineKeys = new HashSet<Integer>();
        int maxIndex = (numberOfLine * 3);
        int startIndex = maxIndex - 3 + 1;
        for (int i = startIndex; i < maxIndex + 1; i++) {
            lineKeys.add(i);
        }
        buttonKeys.retainAll(lineKeys);
        if (buttonKeys.size() != 0 && buttonKeys.size() <= 3) {
            buildLineViewCommand(line, buttonKeys, buttons);
        } else {
            line.setVisibility(View.GONE);
        }
    }

    private void buildLineViewCommand(ViewStub line, Set<Integer> buttonKeys, Map<Integer, UIButtonCommandConf> buttons) {
        // The row is inflated with one slot per button found. Commands are added in the set's
        // iteration order.
        View lineView = ButtonCommandViewBuilder.inflate(line, buttonKeys.size());
        ButtonCommandViewBuilder commandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);
        for (int i = 0; i < buttonKeys.size(); i++) {
            commandViewBuilder.addCommand(buttons.get(buttonKeys.toArray()[i]));
        }

        commandViewBuilder.render(lineView, RightsUtils.hasCommandRight(dataObject));
    }

    /**
     * Nothing is added when the configuration has no slider command. Unlike in
     * loadDetailViewFromConfiguration, the configuration must be non-null here.
     */
    public void loadBottomGenericViewFromConfig(ViewStub bottomViewStub, TabletCellsAndDetailsViewsConfig configuration) {
        if (configuration.globalViewsConfig.getSliderCommandConf() != null) {
            View lastLine = SliderCommandViewBuilder.inflate(bottomViewStub, true);
            SliderCommandViewBuilder sliderBuilder = new SliderCommandViewBuilder(statusService, statusListener, dataObject);
            sliderBuilder.setCommand(configuration.globalViewsConfig.getSliderCommandConf());
            sliderBuilder.render(lastLine, RightsUtils.hasCommandRight(dataObject), true);
        }
    }
}
