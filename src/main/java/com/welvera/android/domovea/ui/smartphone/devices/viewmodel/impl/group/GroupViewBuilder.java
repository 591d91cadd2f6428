/*
 * Builds the list cell for a group. The description comes straight from the group object. The
 * state part is drawn by a GroupViewBuilderHelper that is created once per builder. The cell has
 * no expandable part. The base class supplies the services, listener, image worker and resources
 * that the helper receives.
 */
package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.group;

import android.view.View;

import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.group.GroupViewBuilderHelper;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;

/**
 * ViewModel for Groups.
 */
public class GroupViewBuilder extends BasicDataObjectViewBuilder<Group> {

    @SuppressWarnings("unused")
    private static final String TAG = GroupViewBuilder.class.getSimpleName();
    private final GroupViewBuilderHelper groupViewBuilderHelper;

    public GroupViewBuilder(Group dataObject, ViewBuilderArgs viewBuilderArgs) {
        super(dataObject, viewBuilderArgs);
        // Built after super(...) returns, so the inherited service, listener, image worker and
        // resource fields passed here are the ones the base class holds for this instance.
        groupViewBuilderHelper = new GroupViewBuilderHelper(dataObject,
                commandService, statusService, statusListener, imageWorker,
                resources);
    }

    @Override
    protected String getDescription() {
        return dataObject.objectDescription;
    }

    @Override
    protected boolean hasExpandablePart() {
        return false;
    }

    @Override
    protected View prepareExpandablePartForCellView(View view) {
        // Returns no view, which matches hasExpandablePart reporting false.
        return null;
    }

    @Override
    protected View prepareStatePartForCellView(View view) {
        return groupViewBuilderHelper.prepareStatePartForCellView(view);

    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.GROUP_VIEWMODEL_TYPE;
    }
}
