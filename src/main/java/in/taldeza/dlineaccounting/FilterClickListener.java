/*
 * Keeps a MainActivity, four text fields, three spinners and an ArrayList as final fields. On
 * every click it hands them, in constructor order plus the clicked view, to one static
 * MainActivity method.
 */
package in.taldeza.dlineaccounting;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

// Forwards the click, with the captured inputs, to MainActivity.
public final class FilterClickListener implements View.OnClickListener {
    public final MainActivity f$0;
    public final EditText f$1;
    public final Spinner f$2;
    public final Spinner f$3;
    public final Spinner f$4;
    public final ArrayList f$5;
    public final EditText f$6;
    public final EditText f$7;
    public final EditText f$8;

    /**
     * The ArrayList is stored by reference, not copied, so changes made to that list after
     * construction are seen by later clicks.
     */
    public FilterClickListener (MainActivity mainActivity, EditText editText, Spinner spinner, Spinner spinner2, Spinner spinner3, ArrayList arrayList, EditText editText2, EditText editText3, EditText editText4) {
        this.f$0 = mainActivity;
        this.f$1 = editText;
        this.f$2 = spinner;
        this.f$3 = spinner2;
        this.f$4 = spinner3;
        this.f$5 = arrayList;
        this.f$6 = editText2;
        this.f$7 = editText3;
        this.f$8 = editText4;
    }

    @Override
    public final void onClick (View view) {
        // The same field values are forwarded on every click; only the widgets' current state can
        // differ.
        MainActivity.$r8$lambda$ApgYFtG9_9hPfqtfuNKocemHArE(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, view);
    }
}
