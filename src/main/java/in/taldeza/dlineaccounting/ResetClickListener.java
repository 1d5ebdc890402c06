/*
 * Keeps a MainActivity and twelve text fields as final fields. On each click it forwards all
 * thirteen, in constructor order and followed by the clicked view, to one static MainActivity
 * method.
 */
package in.taldeza.dlineaccounting;

import android.view.View;
import android.widget.EditText;

// Forwards the click, with the captured fields, to MainActivity.
public final class ResetClickListener implements View.OnClickListener {
    public final MainActivity f$0;
    public final EditText f$1;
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
    public final EditText f$12;

    /**
     * All twelve text parameters share one type, so the compiler cannot catch arguments given in
     * the wrong order. Field f$N always receives the Nth EditText argument, and onClick forwards
     * them in that same order.
     */
    public ResetClickListener (MainActivity mainActivity, EditText editText, EditText editText2, EditText editText3, EditText editText4, EditText editText5, EditText editText6, EditText editText7, EditText editText8, EditText editText9, EditText editText10, EditText editText11, EditText editText12) {
        this.f$0 = mainActivity;
        this.f$1 = editText;
        this.f$2 = editText2;
        this.f$3 = editText3;
        this.f$4 = editText4;
        this.f$5 = editText5;
        this.f$6 = editText6;
        this.f$7 = editText7;
        this.f$8 = editText8;
        this.f$9 = editText9;
        this.f$10 = editText10;
        this.f$11 = editText11;
        this.f$12 = editText12;
    }

    @Override
    public final void onClick (View view) {
        // Only widget references go through, not their text, so each click works on whatever the
        // fields hold at that moment.
        MainActivity.$r8$lambda$ix0ESuYqMOopsI4tDIiulUm5fCQ(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12, view);
    }
}
