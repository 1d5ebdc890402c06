/*
 * Keeps a MainActivity and twelve text fields as final fields. On each click it forwards the
 * twelve fields, in constructor order and followed by the clicked view, to one method of that
 * MainActivity.
 */
package in.taldeza.dlineaccounting;

import android.view.View;
import android.widget.EditText;

// Forwards the click, with the captured fields, to MainActivity.
public final class ResetClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText name;
    public final EditText address;
    public final EditText city;
    public final EditText state;
    public final EditText pin;
    public final EditText mobile;
    public final EditText email;
    public final EditText gstin;
    public final EditText pan;
    public final EditText fyStart;
    public final EditText fyEnd;
    public final EditText currency;

    /**
     * All twelve text parameters share one type, so the compiler cannot catch arguments given in
     * the wrong order. Each field keeps the argument of the same name, and onClick forwards
     * them in that same order.
     */
    public ResetClickListener (MainActivity activity, EditText name, EditText address, EditText city, EditText state, EditText pin, EditText mobile, EditText email, EditText gstin, EditText pan, EditText fyStart, EditText fyEnd, EditText currency) {
        this.activity = activity;
        this.name = name;
        this.address = address;
        this.city = city;
        this.state = state;
        this.pin = pin;
        this.mobile = mobile;
        this.email = email;
        this.gstin = gstin;
        this.pan = pan;
        this.fyStart = fyStart;
        this.fyEnd = fyEnd;
        this.currency = currency;
    }

    @Override
    public final void onClick (View view) {
        // Only widget references go through, not their text, so each click works on whatever the
        // fields hold at that moment.
        this.activity.onSaveCompanyClick(this.name, this.address, this.city, this.state, this.pin, this.mobile, this.email, this.gstin, this.pan, this.fyStart, this.fyEnd, this.currency, view);
    }
}
