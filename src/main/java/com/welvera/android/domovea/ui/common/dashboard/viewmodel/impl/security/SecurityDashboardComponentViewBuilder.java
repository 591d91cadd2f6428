/*
 * Builds the security alarm dashboard tile. The constructor creates one
 * GlobalAlarmControlViewBuilderHelper for the model's data object and gives it two callbacks, each
 * opening a CodeKeyboardWrapperFragment. prepareComponentView inflates the tile and gathers the
 * status image, status text, open-issue text and a two-button command area into a
 * StatusPartViewHolder. It then wires the alarm off and on commands into those buttons, and the
 * helper fills the status views. The services, resources and fragmentManager it uses are inherited
 * fields of the base builder.
 */
package com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.security;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardSecurityModel;
import com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.abstr.StandardDashboardComponentViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.alarm.GlobalAlarmControlViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.CustomViewButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.tablet.security.CodeKeyboardWrapperFragment;

public class SecurityDashboardComponentViewBuilder extends StandardDashboardComponentViewBuilder {

	/**
	 * Created once in the constructor and used both to supply the commands and to render the
	 * status views.
	 */
	private final GlobalAlarmControlViewBuilderHelper globalAlarmControlViewBuilderHelper;
    private final DashboardSecurityModel model;

	public SecurityDashboardComponentViewBuilder(final DashboardSecurityModel model, ViewBuilderArgs viewBuilderArgs) {
		super(model, viewBuilderArgs);
		this.model = model;
        // Passes inherited fields, so it relies on super having set them first. The first Runnable
        // handles the off click, the second the on click.
        globalAlarmControlViewBuilderHelper = new GlobalAlarmControlViewBuilderHelper(model.dataObject, null,
                itemsService, commandService, statusService, resourceService,
                statusListener, imageWorker, resources, notificationsWorker, connectionService, resourceIdByNameResolver, resourceWorker, new Runnable() {
            // On alarm off clicked
            public void run() {
                // The boolean argument is the only difference between the off (false) and on
                // (true) callbacks; both show the fragment under the same "CodeKeyboardWrapper"
                // tag.
                final CodeKeyboardWrapperFragment fragment = CodeKeyboardWrapperFragment.newInstance(model.dataObject, false, null);
                fragment.show(fragmentManager, "CodeKeyboardWrapper");
            }
        }, new Runnable() {
            // On alarm on clicked
            public void run() {
                final CodeKeyboardWrapperFragment fragment = CodeKeyboardWrapperFragment.newInstance(model.dataObject, true, null);
                fragment.show(fragmentManager, "CodeKeyboardWrapper");
            }
        }, null);
	}

    /**
     * Receives the stub directly and inflates it unconditionally; a ViewStub can be inflated only
     * once, so this must run once per stub.
     */
    @Override
    protected View prepareComponentView(LayoutInflater layoutInflater, ViewStub state) {

        // Handle state view
        state.setLayoutResource(R.layout.common_dashboard_viewmodel_impl_securityviewmodel);
        View component = state.inflate();

        // The holder's constructor creates the three nested helper holders, so their fields can be
        // assigned straight away below.
        StatusPartViewHolder statusPartViewHolder = new StatusPartViewHolder();

        statusPartViewHolder.imageStatusPartViewHolder.status = (ImageView) component.findViewById(R.id.status_image);
        statusPartViewHolder.textStatusPartViewHolder.statusText = (TextView) component.findViewById(R.id.status_text);

        statusPartViewHolder.stateOpenIssueText.openIssue = (TextView) component.findViewById(R.id.security_open_issue_status_text);

        // The 2 matches the two commands added in prepareCommandPart and the two-button layout
        // given here.
        statusPartViewHolder.commandView = CustomViewButtonCommandViewBuilder.inflate((ViewStub) component.findViewById(R.id.command_part), 2, R.layout.common_dashboard_viewmodel_impl_security_2buttonscommand);

        // Stores the holder on the inflated view so it can be read back from the view later.
        component.setTag(statusPartViewHolder);

        prepareCommandPart(statusPartViewHolder.commandView);

        globalAlarmControlViewBuilderHelper.handleTextStatus(statusPartViewHolder.textStatusPartViewHolder);
        globalAlarmControlViewBuilderHelper.handleImageStatus(statusPartViewHolder.imageStatusPartViewHolder);
        // Each helper call fills only the holder it is given; all three read the same data object
        // the helper was built with.
        globalAlarmControlViewBuilderHelper.handleOpenIssueStatusForDashboard(statusPartViewHolder.stateOpenIssueText);
        statusPartViewHolder.commandView.setClickable(true);


        return component;
    }

    /**
     * Adds the off command before the on command, then enables clicks only if
     * RightsUtils.hasCommandRight allows commands on this data object.
     */
    private void prepareCommandPart(View state) {
        CustomViewButtonCommandViewBuilder commandViewBuilder = new CustomViewButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, model.dataObject);

        // Prepare command
        commandViewBuilder.addCommand(globalAlarmControlViewBuilderHelper.getAlarmOffCommand());
        commandViewBuilder.addCommand(globalAlarmControlViewBuilderHelper.getAlarmOnCommand());

        // Handle the click listener on commands
        commandViewBuilder.renderLayoutClickable(state, RightsUtils.hasCommandRight(model.dataObject));
    }

    /**
     * Groups the helper's sub-holders with the command view for one inflated tile.
     */
    protected static class StatusPartViewHolder {
        public GlobalAlarmControlViewBuilderHelper.OpenIssueViewHolder stateOpenIssueText;
        public View stateView;

        public GlobalAlarmControlViewBuilderHelper.ImageStatusPartViewHolder imageStatusPartViewHolder ;
        public GlobalAlarmControlViewBuilderHelper.TextStatusPartViewHolder textStatusPartViewHolder ;

        public View commandView;

        public StatusPartViewHolder() {
            super();
            stateOpenIssueText = new GlobalAlarmControlViewBuilderHelper.OpenIssueViewHolder();

            imageStatusPartViewHolder = new GlobalAlarmControlViewBuilderHelper.ImageStatusPartViewHolder();
            textStatusPartViewHolder = new GlobalAlarmControlViewBuilderHelper.TextStatusPartViewHolder();
        }

    }

}
