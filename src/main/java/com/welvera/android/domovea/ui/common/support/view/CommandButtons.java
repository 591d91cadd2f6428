package com.welvera.android.domovea.ui.common.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welvera.android.domovea.R;

/**
 * Bar of the buttons under a device list or a dashboard: group commands, favorites and the others
 * menu. A button shows only once its action is set.
 */
public class CommandButtons extends LinearLayout {

	private Button commandButton;
	private Button favoriteButton;
	private Button othersButton;

	public CommandButtons(Context context) {
		super(context);
		initView(context);
	}

	public CommandButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CommandButtons(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(HORIZONTAL);
		commandButton = addButton(context, R.id.command_buttons_command, R.string.commands_key);
		favoriteButton = addButton(context, R.id.command_buttons_favorite, R.string.menu_favorites_label);
		othersButton = addButton(context, R.id.command_buttons_others, R.string.command_buttons_others_label);
	}

	private Button addButton(Context context, int id, int labelId) {
		Button button = new Button(context);
		button.setId(id);
		button.setText(labelId);
		button.setVisibility(GONE);
		addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	/**
	 * Action of the group commands button (lights, shutters, energy of the shown group).
	 */
	public void setCommandAction(Runnable action) {
		setAction(commandButton, action);
	}

	/**
	 * Action of the favorites button.
	 */
	public void setFavoriteAction(Runnable action) {
		setAction(favoriteButton, action);
	}

	/**
	 * Action of the others menu button (categories, quick access to a group, favorites edition).
	 */
	public void setOthersAction(Runnable action) {
		setAction(othersButton, action);
	}

	/**
	 * A null action hides the button.
	 */
	private static void setAction(Button button, final Runnable action) {
		if (action == null) {
			button.setOnClickListener(null);
			button.setVisibility(GONE);
		} else {
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					action.run();
				}
			});
			button.setVisibility(VISIBLE);
		}
	}
}
