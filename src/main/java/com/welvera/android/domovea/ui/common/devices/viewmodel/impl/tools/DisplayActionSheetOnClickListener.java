package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.welvera.android.domovea.R;

/**
 * Each click opens an action sheet (a dialog) holding the inner view, with an apply and a cancel
 * button. Apply runs the command.
 */
public class DisplayActionSheetOnClickListener implements View.OnClickListener {

	private final AbstractPopoverInnerView viewToDisplay;
	private final Runnable commandToApply;

	public DisplayActionSheetOnClickListener(AbstractPopoverInnerView viewToDisplay, Runnable commandToApply) {
		this.viewToDisplay = viewToDisplay;
		this.commandToApply = commandToApply;
	}

	@Override
	public void onClick(View v) {
		// The inner view is kept between clicks: it must leave the previous dialog first.
		viewToDisplay.detachFromParent();
		viewToDisplay.popoverView = null;
		new AlertDialog.Builder(v.getContext())
				.setView(viewToDisplay)
				.setPositiveButton(R.string.action_sheet_apply, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (commandToApply != null) {
							commandToApply.run();
						}
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.action_sheet_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						viewToDisplay.detachFromParent();
					}
				})
				.show();
	}
}
