/*
 * Keeps a MainActivity, ten text fields, two spinners, a Long and an AlertDialog as final fields
 * set once in the constructor. Each click passes all of them, in constructor order and followed by
 * the clicked view, to one static MainActivity method.
 */
package in.taldeza.dlineaccounting;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

// Forwards the click, with the captured dialog fields, to MainActivity.
public final class SaveEntryClickListener implements View.OnClickListener {
    public final MainActivity f$0;
    public final EditText f$1;
    public final EditText f$2;
    public final Spinner f$3;
    public final Spinner f$4;
    public final EditText f$5;
    public final EditText f$6;
    public final EditText f$7;
    public final EditText f$8;
    public final EditText f$9;
    public final EditText f$10;
    public final Long f$11;
    public final AlertDialog f$12;

    /**
     * Arguments are stored one-to-one in field order, and onClick forwards them in that order.
     * Swapping two EditText arguments still compiles but hands each widget to the other parameter.
     */
    public SaveEntryClickListener (MainActivity mainActivity, EditText editText, EditText editText2, Spinner spinner, Spinner spinner2, EditText editText3, EditText editText4, EditText editText5, EditText editText6, EditText editText7, EditText editText8, Long id, AlertDialog alertDialog) {
        this.f$0 = mainActivity;
        this.f$1 = editText;
        this.f$2 = editText2;
        this.f$3 = spinner;
        this.f$4 = spinner2;
        this.f$5 = editText3;
        this.f$6 = editText4;
        this.f$7 = editText5;
        this.f$8 = editText6;
        this.f$9 = editText7;
        this.f$10 = editText8;
        this.f$11 = id;
        this.f$12 = alertDialog;
    }

    @Override
    public final void onClick (View view) {
        // Nothing is read or checked here. Widgets are passed by reference, so their text is not
        // captured, and a null Long is forwarded as null.
        MainActivity.$r8$lambda$KzqPMwjDd2wusCQmt16B5IFEX3g(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12, view);
    }
}
