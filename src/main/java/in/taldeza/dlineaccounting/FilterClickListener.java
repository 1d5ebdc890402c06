/*
 * Keeps a MainActivity, four text fields, three spinners and an ArrayList as final fields. On
 * every click it hands them, in constructor order plus the clicked view, to one method of that
 * MainActivity.
 */
package in.taldeza.dlineaccounting;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

// Forwards the click, with the captured inputs, to MainActivity.
public final class FilterClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText amount;
    public final Spinner debit;
    public final Spinner credit;
    public final Spinner type;
    public final ArrayList types;
    public final EditText date;
    public final EditText narration;
    public final EditText reference;

    /**
     * The ArrayList is stored by reference, not copied, so changes made to that list after
     * construction are seen by later clicks.
     */
    public FilterClickListener (MainActivity activity, EditText amount, Spinner debit, Spinner credit, Spinner type, ArrayList types, EditText date, EditText narration, EditText reference) {
        this.activity = activity;
        this.amount = amount;
        this.debit = debit;
        this.credit = credit;
        this.type = type;
        this.types = types;
        this.date = date;
        this.narration = narration;
        this.reference = reference;
    }

    @Override
    public final void onClick (View view) {
        // The same field values are forwarded on every click; only the widgets' current state can
        // differ.
        this.activity.onSaveVoucherClick(this.amount, this.debit, this.credit, this.type, this.types, this.date, this.narration, this.reference, view);
    }
}
