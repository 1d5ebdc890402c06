/*
 * Keeps a MainActivity, a spinner, two lists, five text fields, a boolean, a layout and a text
 * view as final fields. Each click forwards them, in constructor order and followed by the clicked
 * view, to one static MainActivity method.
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
    public final MainActivity f$0;
    public final Spinner f$1;
    public final ArrayList f$2;
    public final EditText f$3;
    public final EditText f$4;
    public final EditText f$5;
    public final EditText f$6;
    public final EditText f$7;
    public final boolean f$8;
    public final ArrayList f$9;
    public final LinearLayout f$10;
    public final TextView f$11;

    /**
     * Both lists are kept by reference, so additions made through them on one click are visible on
     * the next. The boolean is fixed when the listener is built.
     */
    public AddRowClickListener (MainActivity mainActivity, Spinner spinner, ArrayList arrayList, EditText editText, EditText editText2, EditText editText3, EditText editText4, EditText editText5, boolean flag, ArrayList arrayList2, LinearLayout linearLayout, TextView textView) {
        this.f$0 = mainActivity;
        this.f$1 = spinner;
        this.f$2 = arrayList;
        this.f$3 = editText;
        this.f$4 = editText2;
        this.f$5 = editText3;
        this.f$6 = editText4;
        this.f$7 = editText5;
        this.f$8 = flag;
        this.f$9 = arrayList2;
        this.f$10 = linearLayout;
        this.f$11 = textView;
    }

    @Override
    public final void onClick (View view) {
        // Field order here must match the receiving method's parameter order exactly.
        MainActivity.$r8$lambda$ZeKcGJyxCmsvhAfe3ffxfVZZnpk(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, view);
    }
}
