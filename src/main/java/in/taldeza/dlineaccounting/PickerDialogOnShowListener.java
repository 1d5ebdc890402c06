/*
 * Keeps a MainActivity, four views, two strings, a list, an AlertDialog and a primitive long as
 * final fields. Whenever the dialog is shown, it forwards them, in constructor order and followed
 * by the DialogInterface, to one static MainActivity method.
 */
package in.taldeza.dlineaccounting;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

// Forwards the dialog's show event, with the captured views, to MainActivity.
public final class PickerDialogOnShowListener implements DialogInterface.OnShowListener {
    public final MainActivity f$0;
    public final View f$1;
    public final String f$2;
    public final View f$3;
    public final String f$4;
    public final ArrayList f$5;
    public final View f$6;
    public final View f$7;
    public final AlertDialog f$8;
    public final long f$9;

    /**
     * The two strings are fixed values taken at construction, while the list is a shared
     * reference. The long is primitive, so, unlike the Long in the other listeners, it can never
     * be null.
     */
    public PickerDialogOnShowListener (MainActivity mainActivity, View view, String firstText, View view2, String secondText, ArrayList arrayList, View view3, View view4, AlertDialog alertDialog, long id) {
        this.f$0 = mainActivity;
        this.f$1 = view;
        this.f$2 = firstText;
        this.f$3 = view2;
        this.f$4 = secondText;
        this.f$5 = arrayList;
        this.f$6 = view3;
        this.f$7 = view4;
        this.f$8 = alertDialog;
        this.f$9 = id;
    }

    @Override
    public final void onShow (DialogInterface dialogInterface) {
        MainActivity.$r8$lambda$Tq47VYrm2z9BOnMIaCO0CGRyj8k(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, dialogInterface);
    }
}
