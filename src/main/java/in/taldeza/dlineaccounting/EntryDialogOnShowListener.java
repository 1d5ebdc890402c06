/*
 * Keeps a MainActivity, an AlertDialog, eight text fields, two spinners and a Long as final
 * fields. Whenever the dialog is shown, it passes them, in constructor order and followed by the
 * DialogInterface, to one static MainActivity method.
 */
package in.taldeza.dlineaccounting;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

// Forwards the dialog's show event, with the captured fields, to MainActivity.
public final class EntryDialogOnShowListener implements DialogInterface.OnShowListener {
    public final MainActivity f$0;
    public final AlertDialog f$1;
    public final EditText f$2;
    public final EditText f$3;
    public final Spinner f$4;
    public final Spinner f$5;
    public final EditText f$6;
    public final EditText f$7;
    public final EditText f$8;
    public final EditText f$9;
    public final EditText f$10;
    public final EditText f$11;
    public final Long f$12;

    /**
     * The spinners sit between the second and third EditText arguments, and that position must
     * stay aligned with the forwarding call below. The Long may be null and is stored unchanged.
     */
    public EntryDialogOnShowListener (MainActivity mainActivity, AlertDialog alertDialog, EditText editText, EditText editText2, Spinner spinner, Spinner spinner2, EditText editText3, EditText editText4, EditText editText5, EditText editText6, EditText editText7, EditText editText8, Long id) {
        this.f$0 = mainActivity;
        this.f$1 = alertDialog;
        this.f$2 = editText;
        this.f$3 = editText2;
        this.f$4 = spinner;
        this.f$5 = spinner2;
        this.f$6 = editText3;
        this.f$7 = editText4;
        this.f$8 = editText5;
        this.f$9 = editText6;
        this.f$10 = editText7;
        this.f$11 = editText8;
        this.f$12 = id;
    }

    @Override
    public final void onShow (DialogInterface dialogInterface) {
        // This runs again on every show of the dialog, with the same widget references each time.
        MainActivity.$r8$lambda$eDIrBDBmph_wWFKDUpreKaafY_A(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12, dialogInterface);
    }
}
