package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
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
import com.welvera.android.domovea.ui.common.devices.tools.ResourceSubsetListenerImpl;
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

import java.util.List;

/**
 * Generic implementation of a {@link ModelViewBuilder} adding common features :
 * <ul>
 * <li>Manage preparation of common peaces of the cell view : arrow, swipe btn, top and bottom dividers</li>
 * </ul>
 * 
 *
 * @param <T> The real data object to be rendered
 */
public abstract class StandardModelViewBuilder<T> implements ModelViewBuilder {

	/**
	 * Pattern Holder for common parts, dataobject view holder can extends this object
	 */
	public static class DataObjectViewHolder {
		public View cellPartView;
		public ImageView arrowTransparentView;
		public Button swipeButton;
		public View topDivider;
		public View bottomDivider;
	}

	/** Log tag */
	static final String TAG = StandardModelViewBuilder.class.getSimpleName();

	/**
	 * Kept per builder so prepareCellView can restore the swipe button when a recycled row is
	 * rebound.
	 */
	private boolean cellSwiped = false;

	/** Data object to render */
	protected final T dataObject;

	/** Action to manage transitions to detail screen */
	protected final Runnable runToDetail;

	/**
	 * Set only by prepareDetailView; until then closeDetail just logs a warning.
	 */
	private Runnable closeDetailRunnable;

	/** Optional swipe action executed on swiping (cellView render this button) */
	protected final SwipeAction runSwipeAction;

	protected final CommandService commandService;
	protected final ItemsService itemsService;
	protected final StatusService statusService;
	protected final ResourceService resourceService;
	protected final SettingsService settingsService;
	protected final StatusSubsetListenerImpl statusListener;
	protected final ResourceSubsetListenerImpl resourceListener;
	protected final Resources resources;
	protected final InAppBitmapWorker imageWorker;
	protected final DomoveaResourceWorker resourceWorker;
	protected final CameraWorker cameraWorker;
	protected final ResourceIdByNameResolver resourceIdByNameResolver;
	protected final FragmentManager fragmentManager;
	protected final SecurityNotificationsWorker notificationsWorker;
	protected final IntentHelper intentHelper;
	protected final ConnectionService connectionService;
	protected final List<Group> directParents;
	protected final boolean isTablet;
	protected final HistoryService historyService;
	protected final HistorySubsetListener historyListener;
	protected final ServerTimeService serverTimeService;
	protected final AsyncTaskCleaner asyncTaskCleaner;
	protected final Context context;

	public StandardModelViewBuilder(T dataObject, ViewBuilderArgs args) {
		this.dataObject = dataObject;
		this.runToDetail = args.runToDetail;
		this.runSwipeAction = args.runSwipeAction;
		this.commandService = args.commandService;
		this.itemsService = args.itemsService;
		this.statusService = args.statusService;
		this.resourceService = args.resourceService;
		this.settingsService = args.settingsService;
		this.statusListener = args.statusListener;
		this.resourceListener = args.resourceListener;
		this.resources = args.resources;
		this.imageWorker = args.imageWorker;
		this.resourceWorker = args.resourceWorker;
		this.cameraWorker = args.cameraWorker;
		this.resourceIdByNameResolver = args.resourceIdByNameResolver;
		this.fragmentManager = args.fragmentManager;
		this.notificationsWorker = args.notificationsWorker;
		this.intentHelper = args.intentHelper;
		this.connectionService = args.connectionService;
		this.directParents = args.directParents;
		// Taken from the R.bool.isTablet resource, not from args; subclasses use it to choose
		// between a popup and a separate activity.
		this.isTablet = args.resources.getBoolean(R.bool.isTablet);
		this.historyService = args.historyService;
		this.historyListener = args.historyListener;
		this.serverTimeService = args.serverTimeService;
		this.asyncTaskCleaner = args.asyncTaskCleaner;
		this.context = args.context;
	}

	/**
	 * Utility method to run to detail screen (if ViewModel provided with one)
	 */
	private void runToDetail() {
		// A missing transition only logs a warning and does not throw.
		if (this.runToDetail != null) {
			this.runToDetail.run();
		} else {
			Log.w(TAG, "No runToDetail defined");
		}
	}

	/*
	 * Whether the model defines a detail view
	 */
	@Deprecated
	protected boolean hasDetailPart() {
		return true;
	}

	/*
	 * Allows sub-classes to hide the detail arrow of the cell view
	 */
	protected boolean hideDetailArrow() {
		return false;
	}

	/**
	 * Close the detail view by calling the default provided runnable.<br>
	 * <em>(use with caution, this must be used only when we can <b>guaranteeg</b> the Runnable is running on UI thread)</em>
	 */
	protected void closeDetail() {
		if (this.closeDetailRunnable != null) {
			this.closeDetailRunnable.run();
		} else {
			Log.w(TAG, "No closeDetail defined");
		}
	}

	/** @return unique identifier of the view builder */
	@Override
	public abstract int getViewModelType();


	@Override
	public void setSelected() {
		// Do nothing
	}

	@Override
	public boolean handleVisibleToggleSelection(View cellView, ListView globalListView) {
		// SHOW DETAIL ON SINGLE CLICK
		if (this.hasDetailPart()) {
			// A single click opens the detail, and the method returns false in every case.
			runToDetail();
		}

		return false;
	}

	@Override
	public void handleVisibleUnselection(View stateWrapperPanel, ListView globalListView) {
		// Do nothing
	}

	@Override
	public void handleInvisibleUnselection() {
		// Do nothing
	}

	@Override
	public void setCellSwiped() {
		this.cellSwiped = true;
	}

	@Override
	public void setSwipeButtonVisibility(final View cellView, boolean swiped, final boolean animateBtn) {
		// Stored before the null check so the state survives when no row is bound; the next
		// prepareCellView applies it.
		this.cellSwiped = swiped;
		if (cellView != null) {

			// The tag must be the DataObjectViewHolder that prepareCellView stored, otherwise the
			// cast throws.
			final DataObjectViewHolder holder = (DataObjectViewHolder) cellView.getTag();

			if (swiped) {
				if (animateBtn) {
					final Animation swipeButtonAnim = AnimationUtils.loadAnimation(holder.swipeButton.getContext(), R.anim.slide_in_right);
					holder.swipeButton.startAnimation(swipeButtonAnim);
				}

				holder.swipeButton.setVisibility(View.VISIBLE);
			} else {
				if (animateBtn) {
					final Animation swipeButtonAnim = AnimationUtils.loadAnimation(holder.swipeButton.getContext(), R.anim.slide_out_right);
					// GONE is set only when the slide-out ends, so the button stays on screen
					// while it animates. Showing sets VISIBLE straight after starting the
					// animation instead.
					swipeButtonAnim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							holder.swipeButton.setVisibility(View.GONE);
						}
					});

					holder.swipeButton.startAnimation(swipeButtonAnim);

				} else {
					holder.swipeButton.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public View prepareCellView(LayoutInflater inflater, View convertView, boolean isFirst, boolean isLast) {

		DataObjectViewHolder holder = null;

		// Rows are recycled: a new view stores its holder in the tag and a reused one reads it
		// back. Every state below is set on both branches so nothing from the previous row carries
		// over.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tablet_devices_viewmodel_impl_standardcell, null);
			holder = new DataObjectViewHolder();
			holder.cellPartView = convertView.findViewById(R.id.cell_part);
			holder.arrowTransparentView = (ImageView) convertView.findViewById(R.id.arrow_image);
			holder.topDivider = convertView.findViewById(R.id.top_divider);
			holder.bottomDivider = convertView.findViewById(R.id.bottom_divider);
			holder.swipeButton = (Button) convertView.findViewById(R.id.button_swipe);
			convertView.setTag(holder);
		} else {
			holder = (DataObjectViewHolder) convertView.getTag();
		}

		// The subclass may return a different view than the one passed, which is null on first
		// use, so the holder keeps the returned one.
		holder.cellPartView = prepareCellPartForCellView(holder.cellPartView);

		if (this.runSwipeAction == null) {
			holder.swipeButton.setText("");
		} else {
			holder.swipeButton.setText(this.runSwipeAction.buttonLabelId);
			holder.swipeButton.setOnClickListener(new BackgroundOnClickListener(this.runSwipeAction.action));
		}

		// Never animated while binding, so a row scrolling back into view does not replay the
		// slide.
		setSwipeButtonVisibility(convertView, this.cellSwiped, false);

		// A list with a single row shows both dividers.
		if (isFirst) {
			holder.topDivider.setVisibility(View.VISIBLE);
		} else {
			holder.topDivider.setVisibility(View.GONE);
		}
		if (isLast) {
			holder.bottomDivider.setVisibility(View.VISIBLE);
		} else {
			holder.bottomDivider.setVisibility(View.GONE);
		}

		// hasDetailPart returns true here, so unless a subclass overrides it, only hideDetailArrow
		// decides.
		if (this.hasDetailPart() && !this.hideDetailArrow()) {
			holder.arrowTransparentView.setVisibility(View.VISIBLE);
		} else {
			holder.arrowTransparentView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Method to implement by ModelViews in order to prepare the common views of a cell.
	 * <p>
	 * Note : The convertView parameter can be null for the first usages
	 * </p>
	 * 
	 * @param convertView cell part view, either existing to be re-used, either null to create
	 * @return the inflated layout
	 */
	protected abstract View prepareCellPartForCellView(View convertView);


	/**
	 * Stores closeDetail for later closeDetail() calls. An override that does not store it leaves
	 * closeDetail() only logging.
	 */
	@Override
	public View prepareDetailView(LayoutInflater inflater, ViewStub stub, Runnable closeDetail) {
		// Save detail runnable
		closeDetailRunnable = closeDetail;

		// Do nothing by default
		return null;
	}

}
