/*
 * Keeps a MainActivity, an AlertDialog, ten text fields, a Long and two booleans as final fields.
 * Whenever the dialog is shown, it passes all of them, in constructor order and followed by the
 * DialogInterface, to one static MainActivity method.
 */
package in.taldeza.dlineaccounting;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

// Forwards the dialog's show event, with the captured fields, to MainActivity.
public final class PrefillDialogOnShowListener implements DialogInterface.OnShowListener {
    public final MainActivity f$0;
    public final AlertDialog f$1;
    public final EditText f$2;
    public final EditText f$3;
    public final EditText f$4;
    public final EditText f$5;
    public final EditText f$6;
    public final EditText f$7;
    public final EditText f$8;
    public final EditText f$9;
    public final EditText f$10;
    public final EditText f$11;
    public final Long f$12;
    public final boolean f$13;
    public final boolean f$14;

    /**
     * The AlertDialog is stored as well as being the dialog that fires onShow, so the receiving
     * method gets it twice: once as the typed AlertDialog and once as DialogInterface.
     */
    public PrefillDialogOnShowListener (MainActivity mainActivity, AlertDialog alertDialog, EditText editText, EditText editText2, EditText editText3, EditText editText4, EditText editText5, EditText editText6, EditText editText7, EditText editText8, EditText editText9, EditText editText10, Long id, boolean firstFlag, boolean secondFlag) {
        this.f$0 = mainActivity;
        this.f$1 = alertDialog;
        this.f$2 = editText;
        this.f$3 = editText2;
        this.f$4 = editText3;
        this.f$5 = editText4;
        this.f$6 = editText5;
        this.f$7 = editText6;
        this.f$8 = editText7;
        this.f$9 = editText8;
        this.f$10 = editText9;
        this.f$11 = editText10;
        this.f$12 = id;
        this.f$13 = firstFlag;
        this.f$14 = secondFlag;
    }

    @Override
    public final void onShow (DialogInterface dialogInterface) {
        // onShow runs on every show of the dialog, not just the first, so the same captured values
        // are forwarded again each time. A null Long passes through as null.
        MainActivity.$r8$lambda$8OXwF3Q1hbH4iMKOeRP40SjVCQs(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12, this.f$13, this.f$14, dialogInterface);
    }
}
