package in.taldeza.dlineaccounting;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

// Forwards the click, with the captured dialog fields, to MainActivity.
public final class ConfirmClickListener implements View.OnClickListener {
    /**
     * Keeps a MainActivity, ten text fields, a Long, an AlertDialog and two booleans as final
     * fields. On every click it forwards them, in constructor order and followed by the clicked
     * view, to one method of that MainActivity.
     */
    public final MainActivity activity;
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
    public final AlertDialog dialog;
    public final boolean returnToInvoice;
    public final boolean salesInvoice;

    /**
     * The two booleans are stored as plain values at construction, so they cannot change for the
     * life of this listener. Swapping returnToInvoice and salesInvoice compiles silently but reverses them
     * in the forwarded call.
     */
    public ConfirmClickListener (MainActivity activity, EditText name, EditText unit, EditText opening, EditText purchaseRate, EditText salesRate, EditText gst, EditText reorder, EditText sku, EditText description, EditText hsn, Long productId, AlertDialog dialog, boolean returnToInvoice, boolean salesInvoice) {
        this.activity = activity;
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
        this.dialog = dialog;
        this.returnToInvoice = returnToInvoice;
        this.salesInvoice = salesInvoice;
    }

    @Override
    public final void onClick (View view) {
        // A null Long is forwarded as null. The ten EditText references are passed as widgets, so
        // their text is read only by the receiving method.
        this.activity.onSaveProductClick(this.name, this.unit, this.opening, this.purchaseRate, this.salesRate, this.gst, this.reorder, this.sku, this.description, this.hsn, this.productId, this.dialog, this.returnToInvoice, this.salesInvoice, view);
    }
}
