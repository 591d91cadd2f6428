package com.welvera.android.domovea.ui.tablet.connection.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.R;

/**
 * A card of the tablet connection screen: a header (title and summary) always shown, and a back
 * view (its list, its form) shown while the card is open. In editing mode the card shows its
 * editing content.
 */
public abstract class ConnectionServerItemView extends LinearLayout {

	/**
	 * Told each time a card enters or leaves editing mode.
	 */
	public interface EditModeChangedListener {
		void onEditingModeChanged(boolean isEditing, ConnectionServerItemView connectionServerItemView);
	}

	private static final int OPEN_ANIMATION_MS = 200;

	private EditModeChangedListener editModeChangedListener;
	private boolean open = false;
	private boolean editing = false;

	protected final View backView;
	protected final TextView summaryText;

	/**
	 * @param layoutId
	 *            the card's content (a merge layout with the header and a back view of id
	 *            item_back_view)
	 */
	protected ConnectionServerItemView(Context context, AttributeSet attrs, int layoutId) {
		super(context, attrs);
		setOrientation(VERTICAL);
		inflate(context, layoutId, this);
		backView = findViewById(R.id.item_back_view);
		summaryText = (TextView) findViewById(R.id.item_summary);
		backView.setVisibility(View.GONE);
	}

	public void setEditModeChangedListener(EditModeChangedListener editModeChangedListener) {
		this.editModeChangedListener = editModeChangedListener;
	}

	public boolean isEditing() {
		return editing;
	}

	/**
	 * Enters or leaves editing mode; the listener is told only of an actual change.
	 */
	public void setEditingMode(boolean isEditing) {
		if (editing == isEditing) {
			return;
		}
		editing = isEditing;
		onEditingModeApplied(isEditing);
		if (editModeChangedListener != null) {
			editModeChangedListener.onEditingModeChanged(isEditing, this);
		}
	}

	public boolean isOpen() {
		return open;
	}

	/**
	 * Shows the back view.
	 */
	public void openItemView() {
		if (open) {
			return;
		}
		open = true;
		backView.setVisibility(View.VISIBLE);
		AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(OPEN_ANIMATION_MS);
		backView.startAnimation(fadeIn);
		onOpenChanged(true);
	}

	public void closeItemView() {
		closeItemView(null);
	}

	/**
	 * Hides the back view, then runs afterClose (may be null), also when the card was closed
	 * already.
	 */
	public void closeItemView(Runnable afterClose) {
		if (open) {
			open = false;
			Animation animation = backView.getAnimation();
			if (animation != null) {
				animation.cancel();
				backView.clearAnimation();
			}
			backView.setVisibility(View.GONE);
			onOpenChanged(false);
		}
		if (afterClose != null) {
			afterClose.run();
		}
	}

	/**
	 * Shows the editing content of the card, or its normal content.
	 */
	protected abstract void onEditingModeApplied(boolean isEditing);

	/**
	 * Called after the card opened or closed.
	 */
	protected void onOpenChanged(boolean isOpen) {
	}
}
