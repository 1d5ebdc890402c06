/*
 * Keeps a MainActivity, a list, an int index, a layout and a text view, and on every click
 * forwards them with the clicked view to one static MainActivity method.
 */
package in.taldeza.dlineaccounting;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

// Forwards the click, with the captured row data, to MainActivity.
public final class RemoveRowClickListener implements View.OnClickListener {
    public final MainActivity f$0;
    public final ArrayList f$1;
    public final int f$2;
    public final LinearLayout f$3;
    public final TextView f$4;

    /**
     * The index is a value fixed at construction. If the list later shrinks or shifts, this
     * listener still passes the old index.
     */
    public RemoveRowClickListener (MainActivity mainActivity, ArrayList arrayList, int index, LinearLayout linearLayout, TextView textView) {
        this.f$0 = mainActivity;
        this.f$1 = arrayList;
        this.f$2 = index;
        this.f$3 = linearLayout;
        this.f$4 = textView;
    }

    @Override
    public final void onClick (View view) {
        MainActivity.$r8$lambda$MPr8cTbeevbQ4w046_TYG_SY_EM(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, view);
    }
}
