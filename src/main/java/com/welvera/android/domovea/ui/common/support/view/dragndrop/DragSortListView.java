package com.welvera.android.domovea.ui.common.support.view.dragndrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.welvera.android.domovea.R;

/**
 * A list whose rows can be reordered by drag and drop. A row can be dragged when its view holds a
 * view of id {@code drag_handle}: the drag starts at once when the touch begins on that handle, or
 * after a long press anywhere on the row. While dragging, an image of the row follows the finger,
 * a line shows where it would land and the list scrolls near its edges; on release the drop
 * listener gets the row's old and new positions. Positions are adapter positions, header views
 * not counted.
 */
public class DragSortListView extends ListView {

	/**
	 * Told when a drag starts (from == to) and each time the landing position changes.
	 */
	public interface DragListener {
		void drag(int from, int to);
	}

	/**
	 * Told when a dragged row is released at another position.
	 */
	public interface DropListener {
		void drop(int from, int to);
	}

	/**
	 * Asked at the start of each touch: true eats the whole touch (no drag, no tap).
	 */
	public interface TouchInterceptor {
		boolean cancelTouch();
	}

	private static final int DRAG_IMAGE_ALPHA = 200;
	private static final int DRAGGED_ROW_ALPHA = 80;
	private static final int INDICATOR_HEIGHT_DP = 3;
	private static final int INDICATOR_COLOR = 0xFF1565C0;
	private static final int AUTO_SCROLL_PERIOD_MS = 30;
	private static final int AUTO_SCROLL_STEP_DP = 8;
	/** Share of the height, at the top and at the bottom, where a drag scrolls the list. */
	private static final float AUTO_SCROLL_ZONE = 1f / 6f;

	private DragListener dragListener;
	private DropListener dropListener;
	private TouchInterceptor touchInterceptor;

	private final int touchSlop;
	private final int indicatorHeight;
	private final int autoScrollStep;
	private final Paint dragImagePaint = new Paint();
	private final Paint indicatorPaint = new Paint();

	/** True from a cancelled touch start until the end of that touch. */
	private boolean touchCancelled = false;
	private float downX;
	private float downY;
	/** List position (headers counted) waiting for its long press, -1 when none. */
	private int pendingDragPosition = -1;

	private boolean dragging = false;
	private int dragFrom;
	private int dragTo;
	private int dragY;
	private int dragOffsetY;
	private int dragLeft;
	private Bitmap dragImage;

	private final Runnable startDragOnLongPress = new Runnable() {
		@Override
		public void run() {
			int position = pendingDragPosition;
			pendingDragPosition = -1;
			if (position >= 0 && !dragging && startDrag(position, (int) downY)) {
				// The list (or the row's button) must not take this touch as a tap.
				long now = SystemClock.uptimeMillis();
				MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, downX, downY, 0);
				DragSortListView.super.onTouchEvent(cancel);
				cancel.recycle();
			}
		}
	};

	private final Runnable autoScroll = new Runnable() {
		@Override
		public void run() {
			if (!dragging) {
				return;
			}
			int zone = (int) (getHeight() * AUTO_SCROLL_ZONE);
			int step = 0;
			if (dragY < zone) {
				step = -autoScrollStep;
			} else if (dragY > getHeight() - zone) {
				step = autoScrollStep;
			}
			if (step != 0) {
				smoothScrollBy(step, 0);
				updateDragTarget();
			}
			postDelayed(this, AUTO_SCROLL_PERIOD_MS);
		}
	};

	public DragSortListView(Context context) {
		this(context, null);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		indicatorHeight = Math.max(1, (int) (INDICATOR_HEIGHT_DP * density));
		autoScrollStep = Math.max(1, (int) (AUTO_SCROLL_STEP_DP * density));
		dragImagePaint.setAlpha(DRAG_IMAGE_ALPHA);
		indicatorPaint.setColor(INDICATOR_COLOR);
	}

	public void setDragListener(DragListener dragListener) {
		this.dragListener = dragListener;
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	public void setTouchInterceptor(TouchInterceptor touchInterceptor) {
		this.touchInterceptor = touchInterceptor;
	}

	/**
	 * True while a row is being dragged.
	 */
	public boolean isDragging() {
		return dragging;
	}

	/*
	 * Touch
	 */

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (dragging || touchCancelled) {
			if (dragging) {
				// The event taken from a child here never reaches onTouchEvent on its own.
				onTouchEvent(ev);
			}
			return true;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			cancelPendingDrag();
			if (touchInterceptor != null && touchInterceptor.cancelTouch()) {
				touchCancelled = true;
				return true;
			}
			downX = ev.getX();
			downY = ev.getY();
			int position = pointToPosition((int) downX, (int) downY);
			if (isDraggable(position)) {
				if (isOnDragHandle(position, (int) downX, (int) downY)) {
					return startDrag(position, (int) downY);
				}
				pendingDragPosition = position;
				postDelayed(startDragOnLongPress, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			cancelPendingDragIfMoved(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			cancelPendingDrag();
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (touchCancelled) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				touchCancelled = false;
			}
			return true;
		}
		if (dragging) {
			switch (action) {
			case MotionEvent.ACTION_MOVE:
				dragY = (int) ev.getY();
				updateDragTarget();
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				dragY = (int) ev.getY();
				updateDragTarget();
				int from = dragFrom;
				int to = dragTo;
				stopDrag();
				if (dropListener != null && from != to) {
					dropListener.drop(from, to);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				break;
			default:
				break;
			}
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			cancelPendingDragIfMoved(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			cancelPendingDrag();
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void cancelPendingDragIfMoved(MotionEvent ev) {
		if (pendingDragPosition >= 0
				&& (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)) {
			cancelPendingDrag();
		}
	}

	private void cancelPendingDrag() {
		pendingDragPosition = -1;
		removeCallbacks(startDragOnLongPress);
	}

	/*
	 * Drag
	 */

	private int getDataCount() {
		return getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}

	/**
	 * A data row (not a header or footer) whose view holds a drag handle.
	 */
	private boolean isDraggable(int position) {
		if (position == INVALID_POSITION || position < getHeaderViewsCount() || position >= getHeaderViewsCount() + getDataCount()) {
			return false;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		return row != null && row.findViewById(R.id.drag_handle) != null;
	}

	private boolean isOnDragHandle(int position, int x, int y) {
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = row != null ? row.findViewById(R.id.drag_handle) : null;
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return false;
		}
		Rect rect = new Rect();
		handle.getDrawingRect(rect);
		offsetDescendantRectToMyCoords(handle, rect);
		return rect.contains(x, y);
	}

	private boolean startDrag(int position, int y) {
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row == null || row.getWidth() <= 0 || row.getHeight() <= 0) {
			return false;
		}
		row.setPressed(false);
		dragImage = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(dragImage));
		dragFrom = position - getHeaderViewsCount();
		dragTo = dragFrom;
		dragOffsetY = y - row.getTop();
		dragLeft = row.getLeft();
		dragY = y;
		dragging = true;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (dragListener != null) {
			dragListener.drag(dragFrom, dragTo);
		}
		post(autoScroll);
		invalidate();
		return true;
	}

	/**
	 * The landing position is the data row under the finger, the first or last one beyond them.
	 */
	private void updateDragTarget() {
		int dataCount = getDataCount();
		if (dataCount <= 0) {
			return;
		}
		int position = pointToPosition(getWidth() / 2, dragY);
		int target;
		if (position != INVALID_POSITION) {
			target = position - getHeaderViewsCount();
		} else if (getChildCount() > 0 && dragY < getChildAt(0).getTop()) {
			target = getFirstVisiblePosition() - getHeaderViewsCount();
		} else {
			target = getLastVisiblePosition() - getHeaderViewsCount();
		}
		target = Math.max(0, Math.min(dataCount - 1, target));
		if (target != dragTo) {
			dragTo = target;
			if (dragListener != null) {
				dragListener.drag(dragFrom, dragTo);
			}
		}
	}

	private void stopDrag() {
		dragging = false;
		removeCallbacks(autoScroll);
		if (dragImage != null) {
			dragImage.recycle();
			dragImage = null;
		}
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(false);
		}
		invalidate();
	}

	/*
	 * Drawing
	 */

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (dragging && getPositionForView(child) == dragFrom + getHeaderViewsCount()) {
			// The dragged row stays faint at its old place.
			int save = canvas.saveLayerAlpha(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), DRAGGED_ROW_ALPHA);
			boolean result = super.drawChild(canvas, child, drawingTime);
			canvas.restoreToCount(save);
			return result;
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!dragging || dragImage == null) {
			return;
		}
		View target = getChildAt(dragTo + getHeaderViewsCount() - getFirstVisiblePosition());
		if (target != null && dragTo != dragFrom) {
			// Moving up lands above the target row, moving down below it.
			int lineY = dragTo < dragFrom ? target.getTop() : target.getBottom() - indicatorHeight;
			canvas.drawRect(target.getLeft(), lineY, target.getRight(), lineY + indicatorHeight, indicatorPaint);
		}
		int top = Math.max(0, Math.min(getHeight() - dragImage.getHeight(), dragY - dragOffsetY));
		canvas.drawBitmap(dragImage, dragLeft, top, dragImagePaint);
	}

	@Override
	protected void onDetachedFromWindow() {
		cancelPendingDrag();
		if (dragging) {
			stopDrag();
		}
		super.onDetachedFromWindow();
	}
}
