/*
 * A click handler that sends the user to the photo editor's store page and then dismisses the
 * dialog it was built with.
 */
package com.melrafen.photocollage;

import android.app.Dialog;
import android.view.View;

import com.brilano.common.utils.StoreHelper;

class DownloadDialogListener implements View.OnClickListener
{
    final MainActivity activity;
    final Dialog dialog;

    DownloadDialogListener(MainActivity activity, Dialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v)
    {
        // Opens the photo editor's store page and closes the dialog.
        StoreHelper.openPhotoEditorApp(activity);
        // The dialog is dismissed only after the store intent has been started without throwing.
        dialog.dismiss();
    }
}
