/*
 * Keeps a MainActivity, an AlertDialog, eight text fields, two spinners and a Long as final
 * fields. Whenever the dialog is shown, it passes them, in constructor order and followed by the
 * DialogInterface, to one method of that MainActivity.
 */
package in.taldeza.dlineaccounting;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

// Forwards the dialog's show event, with the captured fields, to MainActivity.
public final class EntryDialogOnShowListener implements DialogInterface.OnShowListener {
    public final MainActivity activity;
    public final AlertDialog dialog;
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

    /**
     * The spinners sit between the second and third EditText arguments, and that position must
     * stay aligned with the forwarding call below. The Long may be null and is stored unchanged.
     */
    public EntryDialogOnShowListener (MainActivity activity, AlertDialog dialog, EditText name, EditText opening, Spinner group, Spinner type, EditText mobile, EditText address, EditText gstin, EditText pan, EditText email, EditText notes, Long id) {
        this.activity = activity;
        this.dialog = dialog;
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
    }

    @Override
    public final void onShow (DialogInterface dialogInterface) {
        // This runs again on every show of the dialog, with the same widget references each time.
        this.activity.onLedgerDialogShow(this.dialog, this.name, this.opening, this.group, this.type, this.mobile, this.address, this.gstin, this.pan, this.email, this.notes, this.id, dialogInterface);
    }
}
