/*
 * Keeps a MainActivity, ten text fields, two spinners, a Long and an AlertDialog as final fields
 * set once in the constructor. Each click passes all of them, in constructor order and followed by
 * the clicked view, to one method of that MainActivity.
 */
package in.taldeza.dlineaccounting;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

// Forwards the click, with the captured dialog fields, to MainActivity.
public final class SaveEntryClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText name;
    public final EditText opening;
    public final Spinner group;
    public final Spinner type;
    public final EditText mobile;
    public final EditText address;
    public final EditText gstin;
    public final EditText pan;
    public final EditText email;
    public final EditText notes;
    public final Long id;
    public final AlertDialog dialog;

    /**
     * Arguments are stored one-to-one in field order, and onClick forwards them in that order.
     * Swapping two EditText arguments still compiles but hands each widget to the other parameter.
     */
    public SaveEntryClickListener (MainActivity activity, EditText name, EditText opening, Spinner group, Spinner type, EditText mobile, EditText address, EditText gstin, EditText pan, EditText email, EditText notes, Long id, AlertDialog dialog) {
        this.activity = activity;
        this.name = name;
        this.opening = opening;
        this.group = group;
        this.type = type;
        this.mobile = mobile;
        this.address = address;
        this.gstin = gstin;
        this.pan = pan;
        this.email = email;
        this.notes = notes;
        this.id = id;
        this.dialog = dialog;
    }

    @Override
    public final void onClick (View view) {
        // Nothing is read or checked here. Widgets are passed by reference, so their text is not
        // captured, and a null Long is forwarded as null.
        this.activity.onSaveLedgerClick(this.name, this.opening, this.group, this.type, this.mobile, this.address, this.gstin, this.pan, this.email, this.notes, this.id, this.dialog, view);
    }
}
