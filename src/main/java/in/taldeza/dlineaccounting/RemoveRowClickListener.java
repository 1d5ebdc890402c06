/*
 * Keeps a MainActivity, a list, an int index, a layout and a text view, and on every click
 * forwards them with the clicked view to one method of that MainActivity.
 */
package in.taldeza.dlineaccounting;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

// Forwards the click, with the captured row data, to MainActivity.
public final class RemoveRowClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final ArrayList items;
    public final int itemIndex;
    public final LinearLayout rows;
    public final TextView totals;

    /**
     * The index is a value fixed at construction. If the list later shrinks or shifts, this
     * listener still passes the old index.
     */
    public RemoveRowClickListener (MainActivity activity, ArrayList items, int itemIndex, LinearLayout rows, TextView totals) {
        this.activity = activity;
        this.items = items;
        this.itemIndex = itemIndex;
        this.rows = rows;
        this.totals = totals;
    }

    @Override
    public final void onClick (View view) {
        this.activity.onRemoveInvoiceItemClick(this.items, this.itemIndex, this.rows, this.totals, view);
    }
}
