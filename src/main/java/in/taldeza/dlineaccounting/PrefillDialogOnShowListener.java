/*
 * Keeps a MainActivity, an AlertDialog, ten text fields, a Long and two booleans as final fields.
 * Whenever the dialog is shown, it passes all of them, in constructor order and followed by the
 * DialogInterface, to one method of that MainActivity.
 */
package in.taldeza.dlineaccounting;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

// Forwards the dialog's show event, with the captured fields, to MainActivity.
public final class PrefillDialogOnShowListener implements DialogInterface.OnShowListener {
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final EditText name;
    public final EditText unit;
    public final EditText opening;
    public final EditText purchaseRate;
    public final EditText salesRate;
    public final EditText gst;
    public final EditText reorder;
    public final EditText sku;
    public final EditText description;
    public final EditText hsn;
    public final Long productId;
    public final boolean returnToInvoice;
    public final boolean salesInvoice;

    /**
     * The AlertDialog is stored as well as being the dialog that fires onShow, so the receiving
     * method gets it twice: once as the typed AlertDialog and once as DialogInterface.
     */
    public PrefillDialogOnShowListener (MainActivity activity, AlertDialog dialog, EditText name, EditText unit, EditText opening, EditText purchaseRate, EditText salesRate, EditText gst, EditText reorder, EditText sku, EditText description, EditText hsn, Long productId, boolean returnToInvoice, boolean salesInvoice) {
        this.activity = activity;
        this.dialog = dialog;
        this.name = name;
        this.unit = unit;
        this.opening = opening;
        this.purchaseRate = purchaseRate;
        this.salesRate = salesRate;
        this.gst = gst;
        this.reorder = reorder;
        this.sku = sku;
        this.description = description;
        this.hsn = hsn;
        this.productId = productId;
        this.returnToInvoice = returnToInvoice;
        this.salesInvoice = salesInvoice;
    }

    @Override
    public final void onShow (DialogInterface dialogInterface) {
        // onShow runs on every show of the dialog, not just the first, so the same captured values
        // are forwarded again each time. A null Long passes through as null.
        this.activity.onProductDialogShow(this.dialog, this.name, this.unit, this.opening, this.purchaseRate, this.salesRate, this.gst, this.reorder, this.sku, this.description, this.hsn, this.productId, this.returnToInvoice, this.salesInvoice, dialogInterface);
    }
}
