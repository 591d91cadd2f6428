/*
 * Builds the phone cell of a sequence, which always has an expandable part; that part is filled by
 * a SequenceViewBuilderHelper made once in the constructor with the command, status and resource
 * services and the fragment manager.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.sequence;

import android.view.View;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sequence.SequenceViewBuilderHelper;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;

/**
 * Phone builder for sequences: the name cell, and an expandable part with the stop and start
 * commands and the auto/manual toggle (SequenceViewBuilderHelper).
 */
public class SequenceViewBuilder extends BasicDataObjectViewBuilder<DataObject> {

	private final SequenceViewBuilderHelper sequenceViewBuilderHelper;

	public SequenceViewBuilder(DataObject dataObject, ViewBuilderArgs viewBuilderArgs) {
		super(dataObject, viewBuilderArgs);
		sequenceViewBuilderHelper = new SequenceViewBuilderHelper(dataObject, commandService, resources, statusService, resourceService,
				statusListener, fragmentManager);
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.SEQUENCE_VIEWMODEL_TYPE;
	}

	@Override
	protected boolean hasExpandablePart() {
		// Always true, so every sequence cell offers the command part.
		return true;
	}

	@Override
	protected View prepareExpandablePartForCellView(View expandablePartView) {
		// The phone builder passes the tablet's inline command layout to the helper, which returns
		// the view used as the expandable part.
		return sequenceViewBuilderHelper.prepareCommandPart(expandablePartView,
				R.layout.tablet_devices_viewmodel_impl_sequence_inline_command_viewmodel);
	}
}
