package com.welvera.android.domovea.ui.smartphone.devices.viewmodel.impl.abstr;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.connection.ConnectionService;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.time.ServerTimeService;
import com.welvera.android.domovea.ui.common.devices.tools.HistorySubsetListener;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ModelViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.SecurityNotificationsWorker;
import com.welvera.android.domovea.ui.common.favorites.SwipeAction;
import com.welvera.android.domovea.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.ui.common.support.tools.image.CameraWorker;
import com.welvera.android.domovea.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.ui.common.support.tools.task.AsyncTaskCleaner;
import com.welvera.android.domovea.ui.common.support.view.animation.MarginExpandAnimation;

import java.util.List;

/**
 * An abstract basic implementation for {@link ModelViewBuilder} interface. It manages creation and detection of
 * the view configuration, and handles dependencies injection for utility classes.
 * 
 * 
 */
public abstract class StandardModelViewBuilder<T> implements ModelViewBuilder {

	/**
	 * Holder for the views built for a cell
	 */
	public static class DataObjectViewHolder {
		public View alwaysVisiblePartView;
		public View expandablePartView;
		public ImageView arrowTransparentView;
		public View topDivider;
		public View bottomDivider;
		public Button swipeButton;
	}
	
	/**
	 * Duration (in ms) of the collapse/expand animation for a cell
	 */
	public static final int CELL_EXPAND_DURATION_MS = 300;

	/**
	 * Duration (in ms) of the collapse/expand animation for a cell's arrow image
	 */
	public static final int ARROW_FADE_DURATION_MS = 200;	

	static final String TAG = StandardModelViewBuilder.class.getSimpleName();

	/**
	 * Keep track of selection
	 */
	private boolean selected = false;
	
	/**
	 * Whether the cell has been swiped or not
	 */
	private boolean cellSwiped = false;	
	
	/**
	 * The data object managed by this view-model
	 */
	protected final T dataObject;

	/**
	 * Task to run when the "to detail" button is clicked
	 */
	protected final Runnable runToDetail;

	/**
	 * Swipe action to run when the "Swipe" button is clicked
	 */
	protected final SwipeAction runSwipeAction;

	/**
	 * The command service
	 */
	protected final CommandService commandService;

	/**
	 * The items service
	 */
	protected final ItemsService itemsService;

	/**
	 * The status service
	 */
	protected final StatusService statusService;

	/**
	 * The resource service
	 */
	protected final ResourceService resourceService;

	/**
	 * The status listener to subscribe to when selected
	 */
	protected final StatusSubsetListenerImpl statusListener;

	/**
	 * The resources container
	 */
	protected final Resources resources;

	/**
	 * The image worker to load icons
	 */
	protected final InAppBitmapWorker imageWorker;

	/**
	 * The resource worker to load icons
	 */
	protected final DomoveaResourceWorker resourceWorker;

	/**
	 * The camera worker to load camera images
	 */
	protected final CameraWorker cameraWorker;

	/**
	 * Resolves a resource name to a resource id (Android-friendly)
	 */
	protected final ResourceIdByNameResolver resourceIdByNameResolver;

	/**
	 * The fragment manager
	 */
	protected final FragmentManager fragmentManager;

	/**
	 * The worker to handle user security notifications
	 */
	protected final SecurityNotificationsWorker notificationsWorker;

	/**
	 * The intent helper to call other applications
	 */
	protected final IntentHelper intentHelper;

	/**
	 * The connection manager to get connection mode and status
	 */
	protected final ConnectionService connectionService;

	/**
	 * The group item directly parents
	 */
	protected final List<Group> directParents;

	/**
	 * The history service
	 */
	protected final HistoryService historyService;

	/**
	 * The server time service
	 */
	protected final ServerTimeService serverTimeService;

	/**
	 * The history listener to subscribe to when selected
	 */
	protected final HistorySubsetListener historyListener;

	/**
	 * The application context
	 */
	protected final Context context;

	/**
	 * Tool to clean AsyncTasks
	 */
	protected final AsyncTaskCleaner asyncTaskCleaner;

	/**
	 * The settings service
	 */
	protected final SettingsService settingsService;

	/**
	 * Constructor
	 * 
	 * @param interactiveObject
	 *        the object managed by this view model
	 * @param builderArgs
	 *        the arguments for this builder
	 */
	public StandardModelViewBuilder(T interactiveObject, ViewBuilderArgs builderArgs) {
		// References are copied as given. runToDetail and runSwipeAction may be null and are
		// checked where they are used.
		this.dataObject = interactiveObject;
		this.runToDetail = builderArgs.runToDetail;
		this.runSwipeAction = builderArgs.runSwipeAction;
		this.commandService = builderArgs.commandService;
		this.itemsService = builderArgs.itemsService;
		this.statusService = builderArgs.statusService;
		this.resourceService = builderArgs.resourceService;
		this.statusListener = builderArgs.statusListener;
		this.resources = builderArgs.resources;
		this.imageWorker = builderArgs.imageWorker;
		this.resourceWorker = builderArgs.resourceWorker;
		this.cameraWorker = builderArgs.cameraWorker;
		this.resourceIdByNameResolver = builderArgs.resourceIdByNameResolver;
		this.fragmentManager = builderArgs.fragmentManager;
		this.notificationsWorker = builderArgs.notificationsWorker;
		this.intentHelper = builderArgs.intentHelper;
		this.connectionService = builderArgs.connectionService;
		this.directParents = builderArgs.directParents;
		this.historyService = builderArgs.historyService;
		this.serverTimeService = builderArgs.serverTimeService;
		this.historyListener = builderArgs.historyListener;
		this.asyncTaskCleaner = builderArgs.asyncTaskCleaner;
		this.context = builderArgs.context;
		this.settingsService = builderArgs.settingsService;
	}

	@Override
	public View prepareCellView(LayoutInflater inflater, View viewToReuse, boolean isFirstItem, boolean isLastItem) {

		DataObjectViewHolder viewHolder;

		if (viewToReuse == null) {
			// The row is inflated without a parent, so the layout_ attributes on its root are not
			// applied here.
			viewToReuse = inflater.inflate(R.layout.smartphone_devices_viewmodel_impl_standardexpandablecell, null);
			// initialize the holder
			viewHolder = new DataObjectViewHolder();
			viewHolder.alwaysVisiblePartView = viewToReuse.findViewById(R.id.always_visible_part);
			viewHolder.expandablePartView = viewToReuse.findViewById(R.id.expandable_part);
			viewHolder.arrowTransparentView = (ImageView) viewToReuse.findViewById(R.id.arrow_image);
			viewHolder.topDivider = viewToReuse.findViewById(R.id.top_divider);
			viewHolder.bottomDivider = viewToReuse.findViewById(R.id.bottom_divider);
			viewHolder.swipeButton = (Button) viewToReuse.findViewById(R.id.button_swipe);
			// add the holder
			viewToReuse.setTag(viewHolder);
		} else {
			// A reused view must come from this method, since the holder is only set in the branch
			// above.
			viewHolder = (DataObjectViewHolder) viewToReuse.getTag();
		}

		// let children add their components
		viewHolder.alwaysVisiblePartView = prepareCellPartForCellView(viewHolder.alwaysVisiblePartView);

		// prepare swipe button visibility
		if (this.runSwipeAction == null) {
			// Without a swipe action, the button only gets an empty label.
			viewHolder.swipeButton.setText("");
		} else {
			viewHolder.swipeButton.setText(this.runSwipeAction.buttonLabelId);
			viewHolder.swipeButton.setOnClickListener(new BackgroundOnClickListener(this.runSwipeAction.action));
		}

		// initializes the expandable part and apply current selection state
		if (hasExpandablePart()) {
			// Passing the selection for both flags means the expandable part is only prepared, and
			// its stub inflated, for a selected cell. An unselected new cell keeps the stub until
			// it is first expanded.
			handleExpandablePartViewLazyLoading(viewToReuse, viewHolder, this.selected, this.selected);
		}
		else {
			viewHolder.arrowTransparentView.setVisibility(View.GONE);
		}

		// change the background color for selection
		setBackgroundForSelectedState(viewToReuse);
		
		// set swipe button visibility
		setSwipeButtonVisibility(viewToReuse, this.cellSwiped, false);

		// Only the first row shows a top divider and only the last row a bottom one. Both are
		// reset on every reuse.
		if (isFirstItem) {
			viewHolder.topDivider.setVisibility(View.VISIBLE);
		} else {
			viewHolder.topDivider.setVisibility(View.GONE);
		}

		if (isLastItem) {
			viewHolder.bottomDivider.setVisibility(View.VISIBLE);
		} else {
			viewHolder.bottomDivider.setVisibility(View.GONE);
		}

		return viewToReuse;
	}

	/**
	 * When init is true, this prepares the expandable part and sizes the arrow. It then sets the
	 * margin and the arrow for toBeSelected without animating.
	 */
	private void handleExpandablePartViewLazyLoading(final View cellView, final DataObjectViewHolder viewHolder,
			boolean init, boolean toBeSelected) {
		if (init) {
			// let children add their components
			View expandablePartView = prepareExpandablePartForCellView(viewHolder.expandablePartView);
			viewHolder.expandablePartView = expandablePartView;
			// Plain pixel sizes are passed as measure specs. For any real size their mode bits are
			// zero (UNSPECIFIED), so the parts report their natural height.
			viewHolder.alwaysVisiblePartView.measure(cellView.getWidth(), cellView.getHeight());
			viewHolder.expandablePartView.measure(cellView.getWidth(), cellView.getHeight());
			int less = viewHolder.alwaysVisiblePartView.getMeasuredHeight() + viewHolder.expandablePartView.getMeasuredHeight();
			// The arrow overlay is stretched to the combined height of both parts so it covers the
			// whole expanded cell.
			viewHolder.arrowTransparentView.getLayoutParams().height = less;
			viewHolder.arrowTransparentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					runToDetail();
				}
			});
		}
		// A part still held as a ViewStub was never inflated, so there is nothing to show or size.
		if (!(viewHolder.expandablePartView instanceof ViewStub)) {
			// part already loaded => visible = true
			viewHolder.expandablePartView.setVisibility(View.VISIBLE);

			// update the margin according to the selection
			if (toBeSelected) {
				// put to visible
				ViewGroup.MarginLayoutParams topParams = (ViewGroup.MarginLayoutParams) viewHolder.expandablePartView.getLayoutParams();
				// A margin of zero shows the part at its full height.
				topParams.bottomMargin = 0;
			} else {
				// put to invisible
				// we modify the margin (not visibility) for the animation to occur
				ViewGroup.MarginLayoutParams topParams = (ViewGroup.MarginLayoutParams) viewHolder.expandablePartView.getLayoutParams();
				viewHolder.expandablePartView.measure(cellView.getWidth(), cellView.getHeight());
				// A negative bottom margin equal to the part's height keeps it VISIBLE but pulls
				// the following content over it. For example, a 120 px part gets -120.
				// MarginExpandAnimation animates this margin, which a visibility change could not
				// do.
				topParams.bottomMargin = -viewHolder.expandablePartView.getMeasuredHeight();
			}
			viewHolder.expandablePartView.requestLayout();
		}

		// The arrow appears only for a selected cell that has a detail task.
		if (toBeSelected) {
			if (this.runToDetail != null) {
				viewHolder.arrowTransparentView.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.arrowTransparentView.setVisibility(View.GONE);
		}

	}

	/**
	 * Animates for the expandable bloc visible/invisible animation
	 * 
	 * @param cellView
	 * @param listView
	 */
	private void changeExpandablePartVisibility(final View cellView, ListView listView) {
		// The tag must be the DataObjectViewHolder set by prepareCellView. The always-visible
		// part's own view carries a different holder.
		final DataObjectViewHolder viewHolder = (DataObjectViewHolder) cellView.getTag();

		// The caller has already flipped the flag, so this.selected is the new state: true means
		// expand, false means collapse.
		if (this.selected) {
			boolean newSelectedState = !this.selected;
			// Passing the opposite state first puts the part in its collapsed position, with a
			// negative margin and the arrow gone, so the expand animation below starts from
			// hidden. Because init is true, prepareExpandablePartForCellView runs again on every
			// expansion.
			handleExpandablePartViewLazyLoading(cellView, viewHolder, true, newSelectedState);

			// for the arrow to appear
			final Animation arrowAppearAnimation = new AlphaAnimation(0.0f, 1.0f);
			arrowAppearAnimation.setInterpolator(new AccelerateInterpolator());
			arrowAppearAnimation.setDuration(ARROW_FADE_DURATION_MS);

			// animates the bloc appearing
			MarginExpandAnimation animation = new MarginExpandAnimation(viewHolder.expandablePartView, CELL_EXPAND_DURATION_MS, true, listView);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// nothing
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					// nothing
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The arrow fades in only after the part has finished expanding.
					if (StandardModelViewBuilder.this.runToDetail != null) {
						viewHolder.arrowTransparentView.setVisibility(View.VISIBLE);
						viewHolder.arrowTransparentView.startAnimation(arrowAppearAnimation);
					}
				}
			});
			// animates
			viewHolder.expandablePartView.requestLayout();
			// This schedules a layout with the collapsed margin set above before the expansion
			// starts.
			viewHolder.expandablePartView.startAnimation(animation);

		} else {
			// arrow : animate and hide
			if (this.runToDetail != null) {
				// The arrow is faded and hidden only when a detail task could have shown it.
				Animation arrowDisappearAnimation = new AlphaAnimation(1.0f, 0.0f);
				arrowDisappearAnimation.setInterpolator(new AccelerateInterpolator());
				arrowDisappearAnimation.setDuration(ARROW_FADE_DURATION_MS);
				viewHolder.arrowTransparentView.startAnimation(arrowDisappearAnimation);
				viewHolder.arrowTransparentView.setVisibility(View.GONE);
			}

			// animates the bloc disappearing
			MarginExpandAnimation animation = new MarginExpandAnimation(viewHolder.expandablePartView, CELL_EXPAND_DURATION_MS, false, listView);
			viewHolder.expandablePartView.startAnimation(animation);
		}

	}

	@Override
	public View prepareDetailView(LayoutInflater inflater, ViewStub detailView, Runnable closeDetailViewTask) {
		// A ViewStub inflates only once, so the detail view is built from scratch on every call.
		detailView.setLayoutResource(R.layout.smartphone_devices_viewmodel_impl_standarddetailview);
		View detailViewView = detailView.inflate();

		// prepare cell part
		ViewStub cellPartStub = (ViewStub) detailViewView.findViewById(R.id.cell_part);
		View cellPart = prepareCellPartForDetailView(cellPartStub);
		// fall back to cell view, prepare always visible part if not found
		if (cellPart == null) {
			// When the subclass returns null, this falls back to the cell version. Its result is
			// not kept because the inflated part replaces the stub inside the detail layout.
			prepareCellPartForCellView(cellPartStub);
		}
		// prepare expandable part
		ViewStub expandablePartStub = (ViewStub) detailViewView.findViewById(R.id.expandable_part);
		View expandablePart = prepareExpandablePartForDetailView(expandablePartStub);
		// fall back to cell view, prepare expandable part if not found
		if (expandablePart == null) {
			// This is the same fallback for the expandable part. If the cell version also returns
			// null, the stub stays uninflated.
			prepareExpandablePartForCellView(expandablePartStub);
		}
		// prepare detail part
		prepareDetailPartForDetailView(inflater, (ViewStub) detailViewView.findViewById(R.id.detail_part));
		return detailViewView;
	}

	/**
	 * Prepares the upper part of the detail view
	 * 
	 * @param cellView
	 *        view stub containing the always visible part of the cell
	 * @return the view (detailViewView) containing what has been added to the view stub, if a view stub is
	 *         returned. If no view stub or the view stub is returned, just return null
	 */
	protected View prepareCellPartForDetailView(ViewStub cellView) {
		// by default, do nothing
		return null;
	}

	/**
	 * Prepares the expandable part of the detail view
	 * 
	 * @param expandableView
	 *        view stub containing the expandable part of the cell
	 * @return the view (detailViewView) containing what has been added the view stub. If no view stub or the
	 *         view stub is returned, just return null
	 */
	protected View prepareExpandablePartForDetailView(ViewStub expandableView) {
		// by default, do nothing
		return null;
	}

	private void runToDetail() {
		// Both showDetailPart and a task are required. The warning is also logged when
		// showDetailPart returns false.
		if (this.showDetailPart() && this.runToDetail != null) {
			this.runToDetail.run();
		}
		else {
			Log.w(TAG, "No runToDetail defined");
		}
	}

	/**
	 * Can be override to say that even the view model has a runToDetail, we do not display anything
	 */
	protected boolean showDetailPart() {
		return true;
	}

	// **********
	// SELECTION
	// **********

	@Override
	public void setSelected() {
		// Only the flag is set. The background and expandable part follow on the next
		// prepareCellView.
		this.selected = true;
	}

	@Override
	public void setCellSwiped(){
		// Only the flag is set. The next prepareCellView shows the button without animation.
		this.cellSwiped = true;
	}
	
	@Override
	public boolean handleVisibleToggleSelection(View cellView, ListView listView) {
		// if no expandable part, we just launch the runToDetail
		if (!hasExpandablePart()) {
			// Without an expandable part, the cell never toggles back to unselected here, so this
			// branch always returns true.
			this.selected = true;// always selected if hasn't any expandabled part
			// background
			this.setBackgroundForSelectedState(cellView);
			this.runToDetail();
		} else {
			// we switch the selection
			this.selected = !this.selected;
			// background
			this.setBackgroundForSelectedState(cellView);
			// expand/retract all
			changeExpandablePartVisibility(cellView, listView);
		}
		// Returns the new selection state.
		return this.selected;
	}

	@Override
	public void handleVisibleUnselection(View cellView, ListView listView) {
		// With the flag cleared, changeExpandablePartVisibility takes its collapse branch.
		this.selected = false;
		this.setBackgroundForSelectedState(cellView);
		if (hasExpandablePart()) {
			changeExpandablePartVisibility(cellView, listView);
		}
	}

	@Override
	public void handleInvisibleUnselection() {
		// Only the flag changes. The cell's background and expandable part follow on its next
		// prepareCellView.
		this.selected = false;
	}

	/**
	 * Changes the background of a selected device.
	 * 
	 * @param deviceCell
	 *        the cell view
	 */
	private void setBackgroundForSelectedState(View deviceCell) {
		if (this.selected) {
			deviceCell.setBackgroundResource(R.color.greyBackground);
		} else {
			deviceCell.setBackgroundResource(R.color.darkBackground);
		}
	}

	@Override
	public void setSwipeButtonVisibility(View cellView, final boolean setVisible, boolean isAnimated){
		// The flag is stored even without a view, so prepareCellView can restore the button later
		// without animation.
		this.cellSwiped = setVisible;
		
		if(cellView != null){
			final DataObjectViewHolder viewHolder = (DataObjectViewHolder) cellView.getTag();
			
			if(setVisible){
				if(isAnimated){
					Animation swipeButtonAnim = AnimationUtils.loadAnimation(viewHolder.swipeButton.getContext(),
							R.anim.slide_in_right);
					viewHolder.swipeButton.startAnimation(swipeButtonAnim);
				}
				viewHolder.swipeButton.setVisibility(View.VISIBLE);
			}
			else{
				if(isAnimated){
					Animation swipeButtonAnim = AnimationUtils.loadAnimation(viewHolder.swipeButton.getContext(),
							R.anim.slide_out_right);
					swipeButtonAnim.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							// Nothing
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							// Nothing
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							// The button is hidden only after the slide-out ends, so the animation
							// stays visible while it plays.
							viewHolder.swipeButton.setVisibility(View.GONE);
						}
					});
					viewHolder.swipeButton.startAnimation(swipeButtonAnim);
				}
				else{
					// Without animation, the button is hidden at once.
					viewHolder.swipeButton.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Children class has an expendable part which is not always visible<br />
	 * If true, then clicking on the viewmodel switch from visible to invisible
	 */
	protected abstract boolean hasExpandablePart();

	/**
	 * Modifies the top part present in the cell which is always visible.<br />
	 * This part is included in the viewToReuse root view if it received and returns a view stub, else it is
	 * the returned view
	 * 
	 * @param cellView
	 *        the view containing the part to modify. Is either a view stub or an view to reuse
	 * @return the view holding the part: the inflated view if a view stub was sent, else the view to reuse
	 */
	protected abstract View prepareCellPartForCellView(View cellView);

	/**
	 * Modifies the middle expandable part present in the cell which is not "always" visible.<br />
	 * This part is included in the viewToReuse root view if it received and returns a view stub
	 * 
	 * @param expandableView
	 *        the view containing the part to modify. Is either a view stub or an view to reuse
	 * @return the view holding the part: the inflated view if a view stub was sent, else the view to reuse
	 */
	protected abstract View prepareExpandablePartForCellView(View expandableView);

	/**
	 * Adds the bottom detail part of the detail view
	 * 
	 * @param detailView
	 *        view stub or to reuse view containing the placeholder for the bottom detail part of the cell
	 * @return the view detailViewView containing what has been added the view stub. If no view stub is
	 *         received and so no view is returned, just return null
	 */
	protected abstract View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub detailView);

	/**
	 * Gets the type of the viewmodel
	 */
	@Override
	public abstract int getViewModelType();

}
