/*
 * Drives MainActivity under Robolectric the way a user would, finding fields by hint and views by
 * visible text. Every lookup walks the view tree with all() from top(), so it sees only shown
 * views of the topmost dialog, or of the screen when none is open. Actions drain the main looper
 * afterwards so that posted work settles before the next step. The ledger, voucher and product
 * helpers open a screen from the bottom menu and fill a whole form.
 */
package in.taldeza.dlineaccounting;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.material.textfield.TextInputLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Drives MainActivity the way a person does: menu, fields, buttons, dialogs. */
class Ui {
    final ActivityController<MainActivity> controller;
    MainActivity activity;

    Ui() {
        // FileProvider keeps its roots in a static map, while each test has a data folder of its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // setup() takes the activity through creation to a resumed, visible state, so its views
        // can be found at once.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Runs every task queued on the main looper, so work posted by click handlers and dialog
     * changes finishes before the next lookup.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    String title() { return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString(); }

    View screen() { return activity.findViewById(R.id.content); }

    /** The root of the dialog on top, or the screen when none is showing. */
    View top() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen();
    }

    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A view is listed before its children, so the list follows layout order, which select()
        // relies on; isShown() drops views hidden themselves or through an ancestor.
        if (type.isInstance(root) && root.isShown()) found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    EditText field(String hint) {
        for (TextInputLayout layout : all(top(), TextInputLayout.class))
            if (String.valueOf(layout.getHint()).startsWith(hint)) return layout.getEditText();
        throw new AssertionError("No field " + hint);
    }

    Ui type(String hint, String value) { field(hint).setText(value); return this; }

    View view(String text) {
        List<TextView> views = all(top(), TextView.class);
        // Exact text wins over a prefix, so tap("Save") is not taken by a longer label such as
        // Save Voucher when both are showing.
        for (TextView view : views) if (view.getText().toString().equals(text)) return view;
        for (TextView view : views) if (view.getText().toString().startsWith(text)) return view;
        throw new AssertionError("Nothing reads " + text + " in " + text());
    }

    /** Taps the view whose text starts with text, or the row or card that holds it. */
    Ui tap(String text) {
        View view = view(text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle();
        return this;
    }

    Ui menu(String item) {
        // The item list exists only after the bottom button's click has been processed, hence the
        // idle before the tap.
        activity.findViewById(R.id.bottom_menu_button).performClick();
        idle();
        return tap(item);
    }

    /** Picks the entry that starts with value in the spinner below the caption. */
    Ui select(String caption, String value) {
        List<View> views = all(top(), View.class);
        View anchor = null;
        for (TextInputLayout layout : all(top(), TextInputLayout.class))
            if (anchor == null && String.valueOf(layout.getHint()).startsWith(caption)) anchor = layout;
        // From the anchor's place in the layout-ordered list, the scan moves forward to the first
        // Spinner; for example, ledger() reaches the side spinner by anchoring on the Opening
        // Balance field.
        int i = views.indexOf(anchor == null ? view(caption) : anchor);
        while (!(views.get(i) instanceof Spinner)) i++;
        Spinner spinner = (Spinner) views.get(i);
        for (int item = 0; item < spinner.getCount(); item++)
            if (spinner.getItemAtPosition(item).toString().startsWith(value)) { spinner.setSelection(item); idle(); return this; }
        throw new AssertionError("No " + value);
    }

    String text() {
        StringBuilder out = new StringBuilder();
        // Puts each shown TextView of the top view on its own line, for content checks and failure
        // messages.
        for (TextView view : all(top(), TextView.class)) out.append(view.getText()).append('\n');
        return out.toString();
    }

    static String toast() { return ShadowToast.getTextOfLatestToast(); }

    Intent started() {
        // Pops the next intent the activity launched, and fails if nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    Ui ledger(String name, String group, String opening, String side) {
        menu("Ledgers").tap("Add Ledger").type("Ledger Name", name).type("Opening Balance", opening);
        return select("Ledger Name", group).select("Opening Balance", side).tap("Save");
    }

    Ui voucher(String type, String debit, String credit, String amount, String date) {
        menu("Voucher Entry").select("Voucher Type", type).select("Debit Ledger", debit).select("Credit Ledger", credit);
        return type("dd/MM/yyyy", date).type("Amount", amount).tap("Save Voucher");
    }

    Ui product(String sku, String name, String opening, String rate, String gst) {
        // The HSN is built from the code, so code P1 gives HSNP1, and one rate fills both the
        // purchase and the sales rate.
        menu("Products").tap("Add Product").type("Product Code", sku).type("Product Name", name).type("HSN", "HSN" + sku);
        return type("Opening Stock", opening).type("Purchase Rate", rate).type("Sales Rate", rate).type("GST Rate", gst).tap("Save Product");
    }

    /** Adds one line of the named product to the open invoice. */
    Ui line(String product, String quantity, String discount) {
        return select("Select Product", product).type("Quantity", quantity).type("Discount", discount).tap("Add Product to Invoice");
    }

    Ui company(String name) {
        return type("Company Name", name).type("Financial Year Start", "01/04/2026").type("Financial Year End", "31/03/2027").tap("Save Company");
    }
}
