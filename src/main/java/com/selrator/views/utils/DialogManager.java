/*
 * Builds AlertDialogs in the Holo light theme, shows them at once and returns a DialogInfo that
 * wraps each one. showDialog(DialogInfo) rebuilds an OK_CANCEL dialog from a saved description and
 * its listeners, then moves the saved id and data onto the new info.
 */
package com.selrator.views.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.selrator.R;

public class DialogManager {

	private Context context;
	
	public DialogManager(Context context) {
		this.context = context;
	}
	
	public DialogInfo showDialog(String title, String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener, DialogInterface.OnCancelListener dismissListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, okListener);
		builder.setNegativeButton(R.string.cancel, cancelListener);
		
		// The cancel listener is attached only when one is given.
		if (dismissListener != null)
			builder.setOnCancelListener(dismissListener);
		
		AlertDialog dialog = builder.create();
		// A touch outside the dialog does not cancel it; the back key still can, unless cancelling
		// is disabled.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return new DialogInfo(title, message, DialogInfo.DialogType.OK_CANCEL, dialog);
	}
	
	public DialogInfo showErrorDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();				
		// Typed CUSTOM with an empty title, so requiresListeners is false for error dialogs.
		return new DialogInfo("", message, DialogInfo.DialogType.CUSTOM, dialog);
	}
	
	public DialogInfo showDialog(DialogInfo oldDialogInfo) {
		DialogInfo dialogInfo = null;
		// Only OK_CANCEL descriptions are rebuilt here, using the listeners stored on the old
		// info.
		if (oldDialogInfo.type == DialogInfo.DialogType.OK_CANCEL) {
			dialogInfo = showDialog(oldDialogInfo.title, oldDialogInfo.message, oldDialogInfo.positiveListener, oldDialogInfo.negativeListener, oldDialogInfo.cancelListener);
		}
		
		// Carries the old id and data onto the new info; title, message and type come from the
		// rebuild.
		dialogInfo.update(oldDialogInfo);
		return dialogInfo;
	}
}
