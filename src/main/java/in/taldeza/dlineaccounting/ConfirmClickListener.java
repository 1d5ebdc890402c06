package in.taldeza.dlineaccounting;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

// Forwards the click, with the captured dialog fields, to MainActivity.
public final class ConfirmClickListener implements View.OnClickListener {
    /**
     * Keeps a MainActivity, ten text fields, a Long, an AlertDialog and two booleans as final
     * fields. On every click it forwards them, in constructor order and followed by the clicked
     * view, to one static MainActivity method.
     */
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
    public final Long f$11;
    public final AlertDialog f$12;
    public final boolean f$13;
    public final boolean f$14;

    /**
     * The two booleans are stored as plain values at construction, so they cannot change for the
     * life of this listener. Swapping firstFlag and secondFlag compiles silently but reverses them
     * in the forwarded call.
     */
    public ConfirmClickListener (MainActivity mainActivity, EditText editText, EditText editText2, EditText editText3, EditText editText4, EditText editText5, EditText editText6, EditText editText7, EditText editText8, EditText editText9, EditText editText10, Long id, AlertDialog alertDialog, boolean firstFlag, boolean secondFlag) {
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
        this.f$11 = id;
        this.f$12 = alertDialog;
        this.f$13 = firstFlag;
        this.f$14 = secondFlag;
    }

    @Override
    public final void onClick (View view) {
        // A null Long is forwarded as null. The ten EditText references are passed as widgets, so
        // their text is read only by the receiving method.
        MainActivity.$r8$lambda$_31jXvtduEIvTT6WMDy35WO_IqY(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12, this.f$13, this.f$14, view);
    }
}
