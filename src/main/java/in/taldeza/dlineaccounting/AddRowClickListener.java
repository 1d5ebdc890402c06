/*
 * Keeps a MainActivity, a spinner, two lists, five text fields, a boolean, a layout and a text
 * view as final fields. Each click forwards them, in constructor order and followed by the clicked
 * view, to one method of that MainActivity.
 */
package in.taldeza.dlineaccounting;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

// Forwards the click, with the captured row inputs, to MainActivity.
public final class AddRowClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Spinner productSpinner;
    public final ArrayList products;
    public final EditText unit;
    public final EditText quantity;
    public final EditText rate;
    public final EditText discount;
    public final EditText gst;
    public final boolean sales;
    public final ArrayList invoiceItems;
    public final LinearLayout itemRows;
    public final TextView totals;

    /**
     * Both lists are kept by reference, so additions made through them on one click are visible on
     * the next. The boolean is fixed when the listener is built.
     */
    public AddRowClickListener (MainActivity activity, Spinner productSpinner, ArrayList products, EditText unit, EditText quantity, EditText rate, EditText discount, EditText gst, boolean sales, ArrayList invoiceItems, LinearLayout itemRows, TextView totals) {
        this.activity = activity;
        this.productSpinner = productSpinner;
        this.products = products;
        this.unit = unit;
        this.quantity = quantity;
        this.rate = rate;
        this.discount = discount;
        this.gst = gst;
        this.sales = sales;
        this.invoiceItems = invoiceItems;
        this.itemRows = itemRows;
        this.totals = totals;
    }

    @Override
    public final void onClick (View view) {
        // Field order here must match the receiving method's parameter order exactly.
        this.activity.onAddInvoiceItemClick(this.productSpinner, this.products, this.unit, this.quantity, this.rate, this.discount, this.gst, this.sales, this.invoiceItems, this.itemRows, this.totals, view);
    }
}
