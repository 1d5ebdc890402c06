/*
 * Keeps a MainActivity, four views, two strings, a list, an AlertDialog and a primitive long as
 * final fields. Whenever the dialog is shown, it forwards them, in constructor order and followed
 * by the DialogInterface, to one method of that MainActivity.
 */
package in.taldeza.dlineaccounting;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

// Forwards the dialog's show event, with the captured views, to MainActivity.
public final class PickerDialogOnShowListener implements DialogInterface.OnShowListener {
    public final MainActivity activity;
    public final View viewAttachment;
    public final String attachmentPath;
    public final View sharePdf;
    public final String reportTitle;
    public final ArrayList invoicePdfLines;
    public final View downloadPdf;
    public final View delete;
    public final AlertDialog dialog;
    public final long voucherId;

    /**
     * The two strings are fixed values taken at construction, while the list is a shared
     * reference. The long is primitive, so, unlike the Long in the other listeners, it can never
     * be null.
     */
    public PickerDialogOnShowListener (MainActivity activity, View viewAttachment, String attachmentPath, View sharePdf, String reportTitle, ArrayList invoicePdfLines, View downloadPdf, View delete, AlertDialog dialog, long voucherId) {
        this.activity = activity;
        this.viewAttachment = viewAttachment;
        this.attachmentPath = attachmentPath;
        this.sharePdf = sharePdf;
        this.reportTitle = reportTitle;
        this.invoicePdfLines = invoicePdfLines;
        this.downloadPdf = downloadPdf;
        this.delete = delete;
        this.dialog = dialog;
        this.voucherId = voucherId;
    }

    @Override
    public final void onShow (DialogInterface dialogInterface) {
        this.activity.onVoucherDetailsShow(this.viewAttachment, this.attachmentPath, this.sharePdf, this.reportTitle, this.invoicePdfLines, this.downloadPdf, this.delete, this.dialog, this.voucherId, dialogInterface);
    }
}
