/*
 * Turns a list of automation steps into one flat adapter list and keeps a horizontal hour timeline
 * in step with the list's scroll position. setStepModelList drives the rebuild. It first resolves,
 * through ItemsService, the data objects that the step actions refer to and their parent groups.
 * It then lays out each step as a header row, followed by category rows and the resolved actions
 * of each category, in sorted order. While the user scrolls, onScroll moves the timeline to the
 * step header at the top. When the timeline reports an hour change, onHourChanged scrolls the list
 * to the matching step. In LIST mode with an EndSpacedListView, getView measures the last step's
 * rows so the list can size its trailing space.
 */
package com.welvera.android.domovea.ui.common.automation.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.connector.common.CategoryEnum;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.services.Manager;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.services.timeprogram.dto.StepActionDto;
import com.welvera.android.domovea.services.timeprogram.dto.StepDto;
import com.welvera.android.domovea.ui.common.automation.dataSource.StepLevelMode;
import com.welvera.android.domovea.ui.common.automation.listener.TimeLineHourListener;
import com.welvera.android.domovea.ui.common.automation.model.StepActionModel;
import com.welvera.android.domovea.ui.common.automation.model.StepCategoryModel;
import com.welvera.android.domovea.ui.common.automation.navigation.AutomationStepAction;
import com.welvera.android.domovea.ui.common.automation.utils.LocalizationUtils;
import com.welvera.android.domovea.ui.common.automation.view.AutomationStepActionViewBuilder;
import com.welvera.android.domovea.ui.common.automation.view.AutomationStepViewBuilder;
import com.welvera.android.domovea.ui.common.automation.view.HorizontalHourListView;
import com.welvera.android.domovea.ui.common.support.adapter.DomoveaAdapter;
import com.welvera.android.domovea.ui.common.support.view.EndSpacedListView;
import com.welvera.android.domovea.utils.text.TextHelper;
import com.welvera.open.client.utils.TimeSpan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for automation steps
 */
public class StepsAdapter extends DomoveaAdapter implements TimeLineHourListener, AbsListView.OnScrollListener {

    private static final String TAG = StepsAdapter.class.getSimpleName();

    /**
     * Data objects keyed by id and type, rebuilt on every setStepModelList; an action whose key is
     * missing here is logged and left out of the rows.
     */
    private final Map<DataObject.Key, DataObject> dataObjectMap = new HashMap<>();
    /**
     * Parent groups per data object; stays null until the first prepareDataObjectMap, which then
     * replaces it with a fresh mutable map.
     */
    private Map<DataObject, List<Group>> dataObjectParentMap;

    /**
     * Steps in the caller's order. The scans in onHourChanged stop at the first step that is not
     * earlier than the target, so their results follow time order only when this list ascends by
     * timeSpan.
     */
    private final List<StepDto> stepModelList = new ArrayList<>();

    /**
     * Index into stepModelList, not a modelList position, of the step treated as selected.
     */
    private int currentStepSelection = 0;

    private int currentScrollState = SCROLL_STATE_IDLE;
    /**
     * Set once a touch scroll reaches onScroll, kept through the fling that follows, and cleared
     * when scrolling goes idle.
     */
    private boolean userAction = false;

    private final ListView listView;
    private final HorizontalHourListView hourView;
    private final ItemsService itemsService;
    private final AutomationStepAction automationStepAction;
    private final TimeProgramService timeProgramService;
    private final StepLevelMode stepLevelMode;
    private final Calendar currentCalendar;

    public StepsAdapter(Manager manager, Context context, ListView listView, HorizontalHourListView hourView
            , AutomationStepAction automationStepAction, StepLevelMode stepLevelMode, Calendar currentCalendar) {
        super(context);
        this.listView = listView;
        this.hourView = hourView;
        this.itemsService = manager.getBusinessService(ItemsService.class);
        this.automationStepAction = automationStepAction;
        this.timeProgramService = manager.getBusinessService(TimeProgramService.class);
        this.stepLevelMode = stepLevelMode;
        this.currentCalendar = currentCalendar;
    }

    /**
     * Flat rows in display order: a StepDto header, then for each category a CategoryEnum row
     * followed by its StepActionModel rows.
     */
    private List<Object> modelList = new ArrayList<>();
    /**
     * modelList positions of the last step's rows that getView has not measured yet; each one is
     * removed as soon as its view is measured.
     */
    private List<Integer> lastElementsPositions = new ArrayList<>();
    /**
     * Row count of the most recently laid out step: 1 for its header plus, per category, 1 for the
     * category row and 1 per action.
     */
    private int lastStepEltNumber;
    private int lastElementsHeight = 0;

    @Override
    public int getCount() {
        return modelList.size();
    }

    @Override
    public Object getItem(int position) {
        return modelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three values 0, 1 and 2 returned by getItemViewType for step, category and
        // action rows.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Object dto = modelList.get(position);
        return dto instanceof StepDto ? 0 : dto instanceof CategoryEnum ? 1 : dto instanceof StepActionModel ? 2 : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Object dto = modelList.get(position);
        if (dto instanceof StepDto) {
            final StepDto step = (StepDto) dto;
            AutomationStepViewBuilder automationStepViewBuilder = new AutomationStepViewBuilder(
                    this.ctx,
                    step,
                    this.automationStepAction,
                    step.getMode()
            );
            // Step rows are rebuilt on every bind; the builder receives convertView so it can
            // reuse the recycled view.
            convertView = automationStepViewBuilder.prepareStepView(this.inflater, convertView, stepLevelMode, currentCalendar);
        } else if (dto instanceof CategoryEnum) {
            final CategoryEnum category = (CategoryEnum) dto;

            CategoryViewHolder holder;
            // A recycled view is reused only when its tag holds a CategoryViewHolder; otherwise a
            // new category view is inflated without a parent.
            if (convertView != null && convertView.getTag() instanceof CategoryViewHolder) {
                holder = (CategoryViewHolder) convertView.getTag();
            } else {
                holder = new CategoryViewHolder();
                convertView = LayoutInflater.from(this.ctx).inflate(R.layout.common_automation_view_automationcategoryview, null);
                holder.iconImageView = (ImageView) convertView.findViewById(R.id.stepCategoryIcon);
                holder.categoryName = (TextView) convertView.findViewById(R.id.stepCategoryName);
                convertView.setTag(holder);
            }
            // Icon and name are reloaded only when the holder was last bound to a different
            // category, so rebinding the same row skips the resource lookups.
            if (category != holder.category) {
                holder.category = category;
                holder.iconImageView.setImageDrawable(this.ctx.getResources().getDrawable(category.getGreyIconResId()));
                holder.categoryName.setText(this.ctx.getResources().getString(category.getNameResourceId()));
            }
        } else if (dto instanceof StepActionModel) {
            final StepActionModel actionModel = (StepActionModel) dto;
            AutomationStepActionViewBuilder automationStepActionViewBuilder = new AutomationStepActionViewBuilder(
                    this.timeProgramService,
                    this.ctx,
                    this.currentCalendar,
                    actionModel
                    , this.stepLevelMode);
            convertView = automationStepActionViewBuilder.prepareStepView(convertView);
        }

        // Get last elements view height
        if (lastElementsPositions.contains(position)) {
            // Boxing the position makes this call List.remove(Object) and not remove(int index),
            // so the position value is removed rather than the element at that index.
            lastElementsPositions.remove(new Integer(position));
            // Measure and add item height
            convertView.measure(0, 0);
            // measure(0, 0) above passes UNSPECIFIED specs, so this adds the row's natural height.
            // Once every tracked position has been measured, the sum replaces the full-list height
            // set in setStepModelList.
            lastElementsHeight += convertView.getMeasuredHeight();

            // If all elements measured, set footer view height
            if (lastElementsPositions.size() == 0) {
                // Update footer size
                ((EndSpacedListView) listView).updateLastCellHeight(lastElementsHeight);
            }
        }

        return convertView;
    }

    /**
     * @param stepModelList List of steps to build body views with
     */
    public void setStepModelList(List<StepDto> stepModelList) {
        // The parameter shadows the field: the field is cleared and then refilled from the
        // argument, and modelList is emptied so prepareModel starts fresh.
        this.stepModelList.clear();
        modelList.clear();
        this.stepModelList.addAll(stepModelList);

        // Data objects must be loaded before prepareModel, because grouping actions by category
        // looks each one up in dataObjectMap.
        prepareDataObjectMap();
        prepareModel();

        notifyDataSetChanged();

        // The trailing space starts as high as the list itself. getView shrinks it to the measured
        // height of the last step's rows once they have all been drawn.
        if (this.getCount() > 0) {
            // Make the last cell as high as the list
            if (this.listView instanceof EndSpacedListView) {
                ((EndSpacedListView) this.listView).updateLastCellHeight(listView.getHeight());
            }
        }

        if (hourView != null) {
            // Position 0 of modelList is always the first step header when there are steps, so (0,
            // 0) moves the timeline to the first step's time and selects it; with no steps the
            // timeline goes to 00:00.
            if (stepModelList.size() > 0) {
                this.adjustTimeLineAndSelection(0, 0);
            } else {
                hourView.scrollToTime(0, 0);
            }
        }
    }

    private void prepareDataObjectMap() {
        dataObjectMap.clear();
        if (dataObjectParentMap != null) {
            this.dataObjectParentMap.clear();
        }

        // Collect the distinct data object keys
        List<DataObject.Key> keys = new ArrayList<>();
        // Keys are de-duplicated before the single batch lookup, so an object used by several
        // actions is fetched once.
        for (StepDto step : stepModelList) {
            for (StepActionDto stepAction : step.stepActionDtoList) {
                DataObject.Key key = new DataObject.Key(stepAction.dataObjectId, stepAction.dataObjectType);
                if (!keys.contains(key)) {
                    keys.add(key);
                }
            }
        }

        // Build Map of dataObjects
        this.dataObjectMap.putAll(this.itemsService.getDataObjectByKeys(keys));
        // Copying into a new HashMap gives a mutable map that the next prepareDataObjectMap can
        // clear.
        this.dataObjectParentMap = new HashMap<>(this.itemsService.getDirectParents(new ArrayList<>(this.dataObjectMap.values()), true));
    }

    private void prepareModel() {

        for (StepDto step : stepModelList) {
            this.modelList.add(step);
            // Reset for each step, so after the loop the count describes only the last step.
            this.lastStepEltNumber = 1;

            List<StepCategoryModel> categoryModels = getStepActionByCategory(step.stepActionDtoList, dataObjectMap);

            // Fill modelList
            for (StepCategoryModel stepCategoryModel : categoryModels) {
                this.modelList.add(stepCategoryModel.category);
                this.modelList.addAll(stepCategoryModel.stepActionDtos);
                this.lastStepEltNumber += stepCategoryModel.stepActionDtos.size() + 1;
            }

            // The step's final row is flagged as its last action. If none of its actions resolved
            // to an ordered category, the final row is the step header itself and nothing is
            // flagged.
            Object lastElt = this.modelList.get(this.modelList.size() - 1);
            if (lastElt instanceof StepActionModel) {
                ((StepActionModel) lastElt).lastAction = true;
            }
        }

        // Updating Last steps elements positions to obtain size
        if (this.stepLevelMode == StepLevelMode.LIST) {
            if (this.listView instanceof EndSpacedListView) {
                this.lastElementsHeight = 0;
                this.lastElementsPositions.clear();
                // Collects the last lastStepEltNumber positions, counting back from the end. For
                // example, with 10 rows and a last step of 4 rows, the positions are 9, 8, 7 and
                // 6.
                while (this.lastElementsPositions.size() < this.lastStepEltNumber)
                    this.lastElementsPositions.add(modelList.size() - 1 - this.lastElementsPositions.size());
            }
        }
    }

    /**
     * Method used by timeline to indicate hour and step selection change
     *
     * @param hour       Current hour
     * @param min        Current min
     * @param increasing True if hour is ascending
     */
    @Override
    public void onHourChanged(int hour, int min, boolean increasing) {
        // Seconds are fixed at 0, so only hour and minute take part in comparisons with step
        // times.
        TimeSpan target = new TimeSpan(hour, min, 0);
        int i;
        // Moving forward, i ends as the index of the last step earlier than the target. With steps
        // at 08:00, 12:00 and 18:00, a target of 13:00 gives i = 1.
        if (increasing) {
            i = -1;
            for (StepDto tmp : stepModelList) {
                if (target.compareTo(tmp.timeSpan) > 0) {
                    i++;
                } else {
                    break;
                }
            }
        } else {
            // Moving backward, i starts at the step count and drops for each trailing step not
            // earlier than the target. A target of 13:00 stops at 12:00 with i = 2, the 18:00
            // step.
            i = stepModelList.size();
            List<StepDto> reverseList = new ArrayList<>(stepModelList);
            Collections.reverse(reverseList);
            for (StepDto tmp : reverseList) {
                if (target.compareTo(tmp.timeSpan) > 0) {
                    break;
                } else {
                    i--;
                }
            }
        }
        if (i >= 0 && i <= stepModelList.size()) {
            // The list scrolls only in the direction the timeline moves, so a forward hour change
            // never pulls the selection back and vice versa.
            if ((increasing && this.currentStepSelection < i) || (!increasing && this.currentStepSelection > i)) {
                // EndSpacedListView aligns the step header with the top edge; a plain ListView
                // only scrolls until the row becomes visible.
                if (this.listView instanceof EndSpacedListView) {
                    ((EndSpacedListView) this.listView).smoothScrollToPositionFromTop(modelList.indexOf(stepModelList.get(i)), 0);
                } else {
                    this.listView.smoothScrollToPosition(modelList.indexOf(stepModelList.get(i)));
                }
                // Recording the new selection stops later hour changes in the same direction from
                // scrolling to this step again.
                this.currentStepSelection = i;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Kept so that onScroll can tell a touch-driven scroll from a fling.
        currentScrollState = scrollState;

        if (currentScrollState == SCROLL_STATE_IDLE) {
            userAction = false;
            Log.v(TAG, "user scroll list end");
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only user-driven movement is followed: a touch scroll, or a fling that came after one. A
        // fling with no touch scroll before it leaves the timeline alone.
        if (currentScrollState == SCROLL_STATE_TOUCH_SCROLL || (currentScrollState == SCROLL_STATE_FLING && userAction)) {

            if (!userAction) {
                Log.v(TAG, "user scroll list start");
            }
            userAction = true;

            View child = view.getChildAt(0);
            // The timeline is adjusted only when a step header is the top visible row; category
            // and action rows at the top change nothing.
            if (child != null && firstVisibleItem < modelList.size() && modelList.get(firstVisibleItem) instanceof StepDto) {

                // Converts the selected step index back to its row position so that it can be
                // compared with firstVisibleItem.
                int currentSelection = modelList.indexOf(stepModelList.get(currentStepSelection));

                if (currentSelection < firstVisibleItem) {
                    this.adjustTimeLineAndSelection(firstVisibleItem, firstVisibleItem);
                } else if (currentSelection > firstVisibleItem) {
                    this.adjustTimeLineAndSelection(firstVisibleItem, firstVisibleItem);
                } else if (firstVisibleItem == 0 && child.getTop() == 0) {
                    // When the top header is already selected, the timeline is only refreshed once
                    // the list rests exactly at its start, with the first row flush at the top.
                    this.adjustTimeLineAndSelection(firstVisibleItem, firstVisibleItem);
                }
            }
        }
    }

    /**
     * Scrolls the timeline to the step at referenceItem and selects the step at selectionItem
     */
    private void adjustTimeLineAndSelection(int referenceItem, int selectionItem) {
        // referenceItem must be the position of a StepDto row, otherwise this cast fails; every
        // caller passes a header position.
        StepDto stepDto = (StepDto) this.modelList.get(referenceItem);
        this.hourView.scrollToTime(stepDto.timeSpan.getHours(), stepDto.timeSpan.getMinutes());
        // Looks up the row's object in stepModelList to turn a row position back into a step
        // index.
        this.currentStepSelection = this.stepModelList.indexOf(modelList.get(selectionItem));
    }

    /**
     * Internal function to extract the step action to be done group by category
     *
     * @param stepActionDtoList List of step to analyze
     * @param dataObjectMap     A map of data object
     * @return The ordered list of step action by category ordered
     */
    private List<StepCategoryModel> getStepActionByCategory(List<StepActionDto> stepActionDtoList, Map<DataObject.Key, DataObject> dataObjectMap) {
        HashMap<CategoryEnum, List<StepActionModel>> categories = new HashMap<>();
        for (StepActionDto stepAction : stepActionDtoList) {
            // An action whose data object was not returned by ItemsService is logged and dropped,
            // so it gets no row.
            DataObject dataObject = dataObjectMap.get(new DataObject.Key(stepAction.dataObjectId, stepAction.dataObjectType));
            if (dataObject != null) {
                // The category comes from the item type of the resolved data object, not from the
                // action itself.
                ItemTypeEnum type = ItemTypeEnum.getById(dataObject.objectType);
                CategoryEnum category = type.category;
                List<StepActionModel> steps = categories.get(category);
                if (steps == null) {
                    steps = new ArrayList<>();
                    categories.put(category, steps);
                }
                StepActionModel stepActionModel = new StepActionModel();
                stepActionModel.stepActionDto = stepAction;
                stepActionModel.dataObject = dataObject;
                // Parent groups are looked up with the DataObject instance as the key; actions
                // without an entry keep their groupsParent unchanged.
                List<Group> groupParents = this.dataObjectParentMap.get(dataObject);
                if (groupParents != null) {
                    Group.orderGroupList(groupParents);
                    stepActionModel.groupsParent = groupParents;
                }
                steps.add(stepActionModel);
            } else {
                Log.e(TAG, "DataObject not found in map - id : " + stepAction.dataObjectId);
            }
        }

        // Removed category without action order
        List<CategoryEnum> categoriesList = new ArrayList<>();
        // Categories with no action order are left out together with all their actions, so those
        // actions get no row.
        for (CategoryEnum cat : categories.keySet()) {
            if (cat.getActionOrder() != null) {
                categoriesList.add(cat);
            }
        }

        // Reorder category on action order
        Collections.sort(categoriesList, new Comparator<CategoryEnum>() {
            @Override
            public int compare(CategoryEnum lhs, CategoryEnum rhs) {
                // Categories are ordered by ascending action order.
                return lhs.getActionOrder().compareTo(rhs.getActionOrder());
            }
        });

        // Build the category models
        List<StepCategoryModel> models = new ArrayList<>();
        for (CategoryEnum category : categoriesList) {
            List<StepActionModel> steps = categories.get(category);
            StepCategoryModel model = new StepCategoryModel();
            model.category = category;
            model.stepActionDtos = steps;
            // Within a category, actions are sorted by normalized object name. Ties are broken by
            // the normalized localized command text built from the action's method and parameter.
            Collections.sort(model.stepActionDtos, new Comparator<StepActionModel>() {
                @Override
                public int compare(StepActionModel stepActionModel, StepActionModel stepActionModel2) {
                    int compareDataObject = TextHelper.normalize(stepActionModel.dataObject.objectName)
                            .compareTo(TextHelper.normalize(stepActionModel2.dataObject.objectName));
                    if (compareDataObject == 0) {
                        final String nameModel1 = TextHelper.normalize(LocalizationUtils.getLocalizedCommand(ctx, stepActionModel.dataObject,
                                stepActionModel.stepActionDto.method, stepActionModel.stepActionDto.param));
                        final String nameModel2 = TextHelper.normalize(LocalizationUtils.getLocalizedCommand(ctx, stepActionModel2.dataObject,
                                stepActionModel2.stepActionDto.method, stepActionModel2.stepActionDto.param));
                        compareDataObject = nameModel1.compareTo(nameModel2);
                    }
                    return compareDataObject;
                }
            });
            models.add(model);
        }
        return models;
    }

    /**
     * Row holder for category views: caches the inflated child views and the last category bound,
     * so getView can skip rebinding the same category.
     */
    public class CategoryViewHolder {
        public CategoryEnum category;
        public ImageView iconImageView;
        public TextView categoryName;
    }

}
