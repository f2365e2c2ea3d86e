/*
 * Shows an error dialog after a failed API load, offering reload and cancel. show picks the
 * network or generic error text unless a message is given, then hands three listeners to the
 * activity's DialogManager. Nothing is shown while the activity is null or inactive. Reload
 * dismisses the dialog and calls the listener. Cancel, whether by button or by dismissal,
 * dismisses the dialog and, when closeOnCancel is set, also finishes the activity. When sticky,
 * the returned DialogInfo is passed to the activity.
 */
package com.selrator.views;

import android.content.DialogInterface;

import com.selrator.R;
import com.selrator.activities.BaseActivity;
import com.selrator.api.ApiException;
import com.selrator.views.utils.DialogInfo;
import com.selrator.views.utils.DialogManager;

public class LoadFailedDialog {

    public interface LoadFailedDialogListener {

        void onReloadClicked();

    }

    private BaseActivity baseActivity;
    private LoadFailedDialogListener listener;
    /**
     * Both default to false. closeOnCancel is fixed by the constructor, while sticky can be
     * changed before each show.
     */
    private boolean sticky = false;
    private boolean closeOnCancel = false;

    public LoadFailedDialog(BaseActivity baseActivity, boolean closeOnCancel, LoadFailedDialogListener listener) {
        this.baseActivity = baseActivity;
        this.listener = listener;
        this.closeOnCancel = closeOnCancel;
    }

    public LoadFailedDialog(BaseActivity baseActivity, LoadFailedDialogListener listener) {
        this(baseActivity, false, listener);
    }

    /**
     * Stickiness means the shown dialog's DialogInfo is handed to the BaseActivity via setDialogInfo().
     */
    public void setStickiness(boolean sticky) {
        this.sticky = sticky;
    }

    public void show(ApiException e) {
        show(e, null);
    }

    public void show(ApiException e, String message) {
        // An inactive activity gets no dialog, so none of the listeners is ever called.
        if (baseActivity == null || !baseActivity.isActive()) {
            return;
        }

        // Dismisses first, then calls onReloadClicked on the listener given at construction.
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onReloadClicked();
            }

        };

        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (closeOnCancel) {
                    baseActivity.finish();
                }
                dialog.dismiss();
            }

        };

        // Runs when the dialog is cancelled rather than answered by a button, and does the same as
        // the negative button.
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (closeOnCancel) {
                    baseActivity.finish();
                }
                dialog.dismiss();
            }

        };

        String title = baseActivity.getString(R.string.error);
        // e is read even when a message is given, so it must not be null. For example, message
        // "Timeout" is shown as given, while a null message with a network error shows the network
        // error text.
        int stringResourceId = e.isNetworkError() ? R.string.error_load_message_network_error : R.string.error_load_message;
        String dialogMessage = message == null ? baseActivity.getString(stringResourceId) : message;

        DialogManager dialogManager = baseActivity.getDialogManager();
        DialogInfo dialogInfo = dialogManager.showDialog(title, dialogMessage, positiveListener, negativeListener, cancelListener);
        // Only sticky dialogs record their DialogInfo on the activity.
        if (sticky) {
            baseActivity.setDialogInfo(dialogInfo);
        }
    }

}
