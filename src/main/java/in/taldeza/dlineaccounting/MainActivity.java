/*
 * Runs the whole accounting app from one activity. Each screen is built in code as a ScrollView,
 * and setContent swaps it into the content frame. All reads and writes go through the shared
 * AppDatabase field. Money is held as whole paise, quantities as thousandths (milli), percentages
 * as basis points, and dates are stored as yyyy-MM-dd but shown and typed as dd/MM/yyyy.
 * Navigation runs from the NavigationView menu's items, shown as cards in a bottom sheet, into
 * onNavigationItemSelected. Activity-result launchers, registered when the activity is
 * constructed, handle attachment picking, PDF saving and backup export and restore, sharing
 * selectedAttachment and pendingPdfFile with the screens that start them.
 */
package in.taldeza.dlineaccounting;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implements the navigation listener so that both the drawer menu and the bottom-sheet cards,
 * which call onNavigationItemSelected directly, reach every screen through one dispatch method.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Not final: a restore closes this instance and replaces it with a new AppDatabase, so every
     * method reads the field at call time instead of keeping its own reference.
     */
    private AppDatabase database;
    private DrawerLayout drawer;
    private MaterialToolbar toolbar;
    private NavigationView navigation;
    private FrameLayout content;
    /**
     * Set by the document picker and read by the next voucher or invoice save, which stores its
     * string form and then resets it to null. It belongs to the activity, not to one screen, so a
     * picked attachment stays pending across screen changes until some save consumes it.
     */
    private Uri selectedAttachment;
    /**
     * A PDF already written to local storage, waiting for the user to pick a destination. The save
     * callback copies from this file, so it must be assigned before savePdfLauncher is launched;
     * if it is null the callback does nothing.
     */
    private File pendingPdfFile;

    /**
     * Lets the user pick an image or PDF. A null uri means the picker was cancelled, and any
     * earlier selection is then kept unchanged.
     */
    private final ActivityResultLauncher<String[]> openDocumentLauncher = registerForActivityResult(
            new ActivityResultContracts.OpenDocument(), uri -> {
                if (uri != null) {
                    selectedAttachment = uri;
                    // Persistable read permission lets the uri string saved with a voucher be
                    // opened later from the voucher details dialog, after the picker's temporary
                    // grant would otherwise have lapsed.
                    getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Toast.makeText(this, "Attachment selected", Toast.LENGTH_SHORT).show();
                }
            });

    /**
     * After the user chooses where to save, copies pendingPdfFile into that document in 8 KiB
     * chunks. A cancelled picker (null uri) or a missing pending file ends the callback silently,
     * and any I/O failure becomes a toast.
     */
    private final ActivityResultLauncher<String> savePdfLauncher = registerForActivityResult(
            new ActivityResultContracts.CreateDocument("application/pdf"), uri -> {
                if (uri == null || pendingPdfFile == null) return;
                try (InputStream input = new FileInputStream(pendingPdfFile);
                     OutputStream out = getContentResolver().openOutputStream(uri)) {
                    // openOutputStream may return null; throwing here routes that case into the
                    // same failure toast as any other copy error.
                    if (out == null) throw new IllegalStateException("Could not open selected destination.");
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = input.read(buffer)) != -1) out.write(buffer, 0, count);
                    toast("PDF saved successfully");
                } catch (Exception error) {
                    toast("PDF save failed: " + error.getMessage());
                }
            });

    /**
     * Builds the backup only after the user has chosen a destination, so a cancelled picker
     * creates nothing. BackupUtil.createBackup returns a local file, which is then streamed into
     * the chosen document.
     */
    private final ActivityResultLauncher<String> createBackupLauncher = registerForActivityResult(
            new ActivityResultContracts.CreateDocument("application/zip"), uri -> {
                if (uri == null) return;
                try {
                    File backup = BackupUtil.createBackup(this);
                    try (InputStream input = new FileInputStream(backup);
                         OutputStream out = getContentResolver().openOutputStream(uri)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = input.read(buf)) != -1) out.write(buf, 0, n);
                    }
                    toast("Backup exported successfully");
                } catch (Exception e) { toast("Backup failed: " + e.getMessage()); }
            });

    /**
     * Opens a backup archive, then asks for confirmation before anything is replaced. Cancelling
     * either the picker or the dialog leaves the current data untouched.
     */
    private final ActivityResultLauncher<String[]> restoreLauncher = registerForActivityResult(
            new ActivityResultContracts.OpenDocument(), uri -> {
                if (uri == null) return;
                new AlertDialog.Builder(this)
                        .setTitle("Restore backup?")
                        .setMessage("This will replace all current accounting data. A safety copy will be created.")
                        .setPositiveButton("Restore", (d, w) -> {
                            // The input stream is opened inside try-with-resources so it is closed
                            // whether the restore succeeds or throws.
                            try (InputStream input = getContentResolver().openInputStream(uri)) {
                                // The live database is closed before BackupUtil.restore runs and a
                                // fresh AppDatabase is opened afterwards. The steps must stay in
                                // this order: the new instance is what later screens use, and it
                                // is created only after the restored data is in place.
                                database.close();
                                BackupUtil.restore(this, input);
                                database = new AppDatabase(this);
                                // The restored data may or may not contain a company, so the
                                // start-screen choice is made again instead of assuming the
                                // dashboard.
                                showRegistrationOrDashboard();
                                toast("Backup restored successfully");
                            } catch (Exception e) { toast("Restore failed: " + e.getMessage()); }
                        }).setNegativeButton("Cancel", null).show();
            });

    /**
     * Setup order matters: the database, toolbar and content frame must be assigned before
     * showRegistrationOrDashboard, because every screen builder writes to the toolbar title and
     * replaces the content frame.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        database = new AppDatabase(this);
        // The drawer is locked closed, so it cannot be swiped open; menu access goes through the
        // bottom-sheet button, which still reads its items from the NavigationView menu.
        drawer = findViewById(R.id.drawer); drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        content = findViewById(R.id.content); toolbar = findViewById(R.id.toolbar);
        View bottomBar = findViewById(R.id.bottom_bar);
        // The layout's own bottom padding is captured once, so each inset pass sets padding to
        // original plus navigation-bar inset instead of adding to padding already widened. For
        // example, with 8 px original and a 48 px inset the padding is 56 px on every dispatch,
        // never 104.
        final int bottomPadding = bottomBar.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(bottomBar, (view, insets) -> {
            int navigationInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                    bottomPadding + navigationInset);
            return insets;
        });
        findViewById(R.id.bottom_menu_button).setOnClickListener(view -> showMenuSheet());
        // Registering this activity as the listener means tapping a drawer item runs the same
        // dispatch as a bottom-sheet card.
        navigation = findViewById(R.id.navigation); navigation.setNavigationItemSelectedListener(this);
        showRegistrationOrDashboard();
    }

    /**
     * With no company row the first-time registration form is shown; otherwise the dashboard.
     */
    private void showRegistrationOrDashboard() {
        if (!database.hasCompany()) showCompanyRegistration(true); else showDashboard();
    }

    /**
     * Null-safe, trimmed reading of a field: it never returns null, so callers can test isEmpty
     * directly and store the result as is.
     */
    private String text(EditText e) {
        return e.getText() == null ? "" : e.getText().toString().trim();
    }

    /**
     * Joins the English and Hindi labels with " / ", for example "Narration / विवरण".
     */
    private String bilingual(String english, String hindi) {
        return english + " / " + hindi;
    }

    /**
     * Builds one form for both first registration and later editing. firstTime only changes the
     * titles; existing values are loaded from the company row either way, and saving always goes
     * through the same validation and save path.
     */
    private void showCompanyRegistration(boolean firstTime) {
        toolbar.setTitle(firstTime ? "Company Registration" : "Company Information");
        ScrollView scroll = new ScrollView(this); LinearLayout root = column(scroll);
        addTitle(root, firstTime ? "Register Your Company" : "Edit Company Information");
        EditText name = field(root, "Company Name *"); EditText address = field(root, "Company Address");
        EditText city = field(root, "City"); EditText state = field(root, "State");
        EditText pin = field(root, "PIN Code"); EditText mobile = field(root, "Mobile Number");
        EditText email = field(root, "Email"); EditText gstin = field(root, "GSTIN");
        EditText pan = field(root, "PAN Number"); EditText fyStart = field(root, "Financial Year Start (dd/MM/yyyy)");
        EditText fyEnd = field(root, "Financial Year End (dd/MM/yyyy)"); EditText currency = field(root, "Currency");
        // Default currency, shown only when there is no saved company row to overwrite it.
        currency.setText("INR ₹");
        try (Cursor c = database.getCompany()) {
            if (c.moveToFirst()) { name.setText(c.getString(c.getColumnIndexOrThrow("name")));
                address.setText(c.getString(c.getColumnIndexOrThrow("address")));
                city.setText(c.getString(c.getColumnIndexOrThrow("city")));
                state.setText(c.getString(c.getColumnIndexOrThrow("state")));
                pin.setText(c.getString(c.getColumnIndexOrThrow("pin")));
                mobile.setText(c.getString(c.getColumnIndexOrThrow("mobile")));
                email.setText(c.getString(c.getColumnIndexOrThrow("email")));
                gstin.setText(c.getString(c.getColumnIndexOrThrow("gstin")));
                pan.setText(c.getString(c.getColumnIndexOrThrow("pan")));
                fyStart.setText(c.getString(c.getColumnIndexOrThrow("fy_start")));
                fyEnd.setText(c.getString(c.getColumnIndexOrThrow("fy_end")));
                currency.setText(c.getString(c.getColumnIndexOrThrow("currency"))); } }
        // Default financial-year dates are filled only when the name is still empty, which after
        // loading means no usable saved company. For current year Y the defaults are 01/04/Y to
        // 31/03/(Y+1).
        if (text(name).isEmpty()) fyStart.setText("01/04/" + Calendar.getInstance().get(Calendar.YEAR));
        if (text(name).isEmpty()) fyEnd.setText("31/03/" + (Calendar.getInstance().get(Calendar.YEAR) + 1));
        View save = materialButton(root, "Save Company");
        save.setOnClickListener(new ResetClickListener(this, name, address, city, state, pin, mobile, email, gstin, pan, fyStart, fyEnd, currency));
        setContent(scroll);
    }

    /**
     * Save Company, reached through ResetClickListener.
     */
    void onSaveCompanyClick(EditText name, EditText address, EditText city, EditText state, EditText pin, EditText mobile, EditText email, EditText gstin, EditText pan, EditText fyStart, EditText fyEnd, EditText currency, View v) {
        // Name and both financial-year dates are the only required fields; the other fields
        // are stored as trimmed text, possibly empty.
        if (text(name).isEmpty()) { name.setError("Company name is required"); return; }
        if (text(fyStart).isEmpty() || text(fyEnd).isEmpty()) { toast("Financial year dates are required"); return; }
        ContentValues cv = new ContentValues(); cv.put("name", text(name)); cv.put("address", text(address));
        cv.put("city", text(city)); cv.put("state", text(state)); cv.put("pin", text(pin));
        cv.put("mobile", text(mobile)); cv.put("email", text(email)); cv.put("gstin", text(gstin));
        cv.put("pan", text(pan)); cv.put("fy_start", text(fyStart)); cv.put("fy_end", text(fyEnd));
        // Saves the company row, then seeds default ledgers only when the ledger table is
        // empty. After that a financial year named "start to end" is added from the entered
        // dates; this call runs on every save, including edits.
        cv.put("currency", text(currency)); database.saveCompany(cv); ensureDefaultLedgers();
        database.addFinancialYear(text(fyStart) + " to " + text(fyEnd), text(fyStart), text(fyEnd));
        toast("Company saved successfully"); showDashboard();
    }

    /**
     * Creates Cash-in-Hand and Bank Account ledgers with zero Dr openings, but only when no ledger
     * exists yet, so saving the company again adds no second pair. Their group names are the ones
     * the dashboard and the Cash Book and Bank Book reports filter on.
     */
    private void ensureDefaultLedgers() {
        try (Cursor c = database.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM ledgers", null)) {
            c.moveToFirst(); if (c.getInt(0) == 0) {
                ContentValues cash = new ContentValues(); cash.put("name", "Cash-in-Hand"); cash.put("group_name", "Cash-in-Hand"); cash.put("opening_paise", 0); cash.put("opening_type", "Dr"); database.addLedger(cash);
                ContentValues bank = new ContentValues(); bank.put("name", "Bank Account"); bank.put("group_name", "Bank Accounts"); bank.put("opening_paise", 0); bank.put("opening_type", "Dr"); database.addLedger(bank); } }
    }

    /**
     * Rebuilds the dashboard from scratch on every visit: company title, current financial year, a
     * live voucher search, four totals computed by SQL, two fixed-text cards and the latest
     * vouchers.
     */
    private void showDashboard() {
        toolbar.setTitle("Dashboard");
        ScrollView scroll = new ScrollView(this); LinearLayout root = column(scroll);
        String companyName = "";
        try (Cursor c = database.getCompany()) { if (c.moveToFirst()) companyName = c.getString(c.getColumnIndexOrThrow("name")); }
        addTitle(root, companyName);
        // currentFinancialYear is read fresh each time, so a year created on the Financial Year
        // screen shows here on the next visit.
        addText(root, "Financial Year: " + database.currentFinancialYear());
        addFieldCaption(root, "ERP All Data Search");
        EditText search = field(root, "Voucher no, ledger, party, ref, date, amount...");
        search.setSingleLine(true);
        addText(root, "Search by voucher number, type, ledger/party, reference, narration, date, financial year or amount.");
        // The results area is hidden until a query is typed, and it has a fixed 260 dp height so a
        // long result list scrolls inside it instead of pushing the cards down.
        ScrollView resultsScroll = new ScrollView(this);
        resultsScroll.setVisibility(View.GONE);
        LinearLayout.LayoutParams resultsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(260));
        resultsParams.setMargins(0, 0, 0, dp(10));
        root.addView(resultsScroll, resultsParams);
        LinearLayout searchResults = new LinearLayout(this);
        searchResults.setOrientation(LinearLayout.VERTICAL);
        resultsScroll.addView(searchResults);
        // Every keystroke reruns the search, so results always match the current text; clearing
        // the text hides the results area again.
        search.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                showVoucherSearchResults(searchResults, resultsScroll, s.toString());
            }
            @Override public void afterTextChanged(Editable s) {}
        });
        // Net of all voucher postings to Cash-in-Hand group ledgers: Dr adds and Cr subtracts.
        // Ledger opening_paise is not read here. For example, Dr 50000 and Cr 20000 paise give
        // 30000, shown as ₹ 300.00; COALESCE yields 0 when there are no postings.
        long cash = database.dashboardTotal("SELECT COALESCE(SUM(CASE WHEN e.entry_type='Dr' THEN e.amount_paise ELSE -e.amount_paise END),0) FROM voucher_entries e JOIN ledgers l ON l.id=e.ledger_id WHERE l.group_name='Cash-in-Hand'");
        // Same signed sum as the cash balance, restricted to ledgers in the Bank Accounts group.
        long bank = database.dashboardTotal("SELECT COALESCE(SUM(CASE WHEN e.entry_type='Dr' THEN e.amount_paise ELSE -e.amount_paise END),0) FROM voucher_entries e JOIN ledgers l ON l.id=e.ledger_id WHERE l.group_name='Bank Accounts'");
        // For each Sales voucher the inner subquery sums its Dr entries; the outer query totals
        // these per-voucher sums, and COALESCE turns "no sales" into 0.
        long sales = database.dashboardTotal("SELECT COALESCE(SUM(debit_paise),0) FROM (SELECT (SELECT SUM(e.amount_paise) FROM voucher_entries e WHERE e.voucher_id=v.id AND e.entry_type='Dr') debit_paise FROM vouchers v WHERE v.voucher_type='Sales')");
        // Same per-voucher Dr total as sales, for Purchase vouchers.
        long purchase = database.dashboardTotal("SELECT COALESCE(SUM(debit_paise),0) FROM (SELECT (SELECT SUM(e.amount_paise) FROM voucher_entries e WHERE e.voucher_id=v.id AND e.entry_type='Dr') debit_paise FROM vouchers v WHERE v.voucher_type='Purchase')");
        addCard(root, "Cash Balance", money(cash)); addCard(root, "Bank Balance", money(bank));
        addCard(root, "Total Sales", money(sales)); addCard(root, "Total Purchase", money(purchase));
        // Receivable and payable cards show fixed descriptive text, not an amount.
        addCard(root, "Total Receivable", "Calculated from Sundry Debtors");
        addCard(root, "Total Payable", "Calculated from Sundry Creditors");
        addText(root, "Today's and monthly totals are calculated from saved vouchers.");
        addTitle(root, "Recent Vouchers");
        // Only the ten most recent vouchers are listed
        try (Cursor c = database.getVouchers()) { int i = 0; while (c.moveToNext() && i++ < 10) addText(root, c.getString(c.getColumnIndexOrThrow("voucher_date")) + "  " + c.getString(c.getColumnIndexOrThrow("voucher_number")) + "  " + c.getString(c.getColumnIndexOrThrow("voucher_type")) + "  " + money(c.getLong(c.getColumnIndexOrThrow("debit_paise")))); }
        // Replaces the current screen with the finished dashboard only after all views are built.
        setContent(scroll);
    }

    /**
     * Rebuilds the results from nothing on every call. A blank or null query hides the area and
     * returns without querying. Otherwise database.searchVouchers supplies the rows, one tappable
     * card is built per row, and the count line is inserted at the top once the loop knows the
     * count.
     */
    private void showVoucherSearchResults(LinearLayout container, ScrollView resultsScroll, String query) {
        container.removeAllViews();
        if (query == null || query.trim().isEmpty()) {
            resultsScroll.setVisibility(View.GONE);
            return;
        }
        resultsScroll.setVisibility(View.VISIBLE);
        try (Cursor c = database.searchVouchers(query)) {
            int count = 0;
            while (c.moveToNext()) {
                count++;
                // Taken as a per-iteration local so each card's click lambda opens its own
                // voucher, not the last row read.
                long voucherId = c.getLong(c.getColumnIndexOrThrow("id"));
                String number = c.getString(c.getColumnIndexOrThrow("voucher_number"));
                String type = c.getString(c.getColumnIndexOrThrow("voucher_type"));
                String date = displayDate(c.getString(c.getColumnIndexOrThrow("voucher_date")));
                String ledgers = c.getString(c.getColumnIndexOrThrow("ledgers"));
                // Reference and narration may be null in the row; nullToEmpty lets the isEmpty
                // checks below decide whether to show them.
                String reference = nullToEmpty(c.getString(c.getColumnIndexOrThrow("reference_number")));
                String narration = nullToEmpty(c.getString(c.getColumnIndexOrThrow("narration")));
                long amount = c.getLong(c.getColumnIndexOrThrow("debit_paise"));

                MaterialCardView card = new MaterialCardView(this);
                card.setRadius(dp(14));
                card.setCardElevation(dp(1));
                card.setStrokeWidth(dp(1));
                card.setStrokeColor(ColorStateList.valueOf(getColor(R.color.outline)));
                card.setCardBackgroundColor(getColor(R.color.white));

                LinearLayout item = new LinearLayout(this);
                item.setOrientation(LinearLayout.VERTICAL);
                item.setPadding(dp(14), dp(10), dp(14), dp(10));

                TextView title = new TextView(this);
                title.setText(number + "  •  " + type + "  •  " + date);
                title.setTextSize(14);
                title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                title.setTextColor(getColor(R.color.text_primary));
                item.addView(title);

                TextView details = new TextView(this);
                // The reference and narration parts are added only when present, so an empty
                // reference never shows as "Ref: ".
                details.setText(ledgers + "  |  " + money(amount)
                        + (reference.isEmpty() ? "" : "  |  Ref: " + reference)
                        + (narration.isEmpty() ? "" : "\n" + narration));
                details.setTextSize(12);
                details.setTextColor(getColor(R.color.text_secondary));
                details.setPadding(0, dp(5), 0, 0);
                item.addView(details);

                card.addView(item);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, dp(8));
                container.addView(card, params);
                card.setOnClickListener(v -> showVoucherDetails(voucherId));
            }
            TextView resultCount = new TextView(this);
            resultCount.setText(count == 0 ? "No matching vouchers found." : count + " matching voucher(s)");
            resultCount.setTextSize(12);
            resultCount.setTextColor(getColor(R.color.text_secondary));
            resultCount.setPadding(dp(4), dp(2), dp(4), dp(8));
            // Added at index 0 after the loop, because the total is known only once every row has
            // been read, yet it must appear above the cards.
            container.addView(resultCount, 0);
        } catch (RuntimeException error) {
            addText(container, "Search failed: " + error.getMessage());
        }
    }

    /**
     * Lists every ledger as "name — group" with an Add button. Tapping a row opens the same dialog
     * in edit mode for that ledger's id.
     */
    private void showLedgers() {
        toolbar.setTitle("Ledger Master"); ScrollView scroll = new ScrollView(this); LinearLayout root = column(scroll);
        addTitle(root, "Ledgers"); View add = materialButton(root, "Add Ledger"); add.setOnClickListener(v -> showLedgerDialog(null));
        try (Cursor c = database.getLedgers()) { while (c.moveToNext()) {
                long id = c.getLong(c.getColumnIndexOrThrow("id")); String name = c.getString(c.getColumnIndexOrThrow("name")); String group = c.getString(c.getColumnIndexOrThrow("group_name"));
                // A null group shows as empty text; the id is captured per row so each row edits
                // its own ledger.
                TextView tv = addText(root, name + " — " + (group == null ? "" : group)); tv.setOnClickListener(v -> showLedgerDialog(id)); tv.setPadding(16,16,16,16); } }
        setContent(scroll);
    }

    /**
     * A null id means a new ledger; otherwise the ledger row is loaded into the form and a Delete
     * button is offered. The group spinner lists the names from getLedgerGroups, and the type
     * spinner holds exactly Dr at position 0 and Cr at position 1.
     */
    private void showLedgerDialog(Long id) {
        LinearLayout form = new LinearLayout(this); form.setOrientation(LinearLayout.VERTICAL); form.setPadding(32,16,32,8);
        EditText name = field(form, "Ledger Name *"); Spinner group = new Spinner(this); ArrayList<String> groups = new ArrayList<>();
        // Group names come from the database, and the saved group is later matched against this
        // list by string equality.
        try (Cursor c = database.getLedgerGroups()) { while (c.moveToNext()) groups.add(c.getString(0)); }
        group.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, groups)); form.addView(group);
        EditText opening = field(form, "Opening Balance"); opening.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL); Spinner type = new Spinner(this);
        type.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, new String[]{"Dr","Cr"})); form.addView(type);
        EditText mobile = field(form, "Mobile Number"); EditText address = field(form, "Address"); EditText gstin = field(form, "GSTIN");
        EditText pan = field(form, "PAN Number"); EditText email = field(form, "Email"); EditText notes = field(form, "Notes");
        if (id != null) try (Cursor c = database.getReadableDatabase().query("ledgers", null, "id=?", new String[]{String.valueOf(id)}, null,null,null)) {
                // Opening balance is shown in rupees with two decimals, for example 125050 paise
                // as "1250.50". Locale.US keeps the decimal point as '.', which toPaise parses
                // back.
                if (c.moveToFirst()) { name.setText(c.getString(c.getColumnIndexOrThrow("name"))); opening.setText(String.format(Locale.US,"%.2f",c.getLong(c.getColumnIndexOrThrow("opening_paise"))/100.0));
                    // A stored group missing from the current list leaves the spinner on its first
                    // entry, so saving without changing it stores that first group.
                    int gi = groups.indexOf(c.getString(c.getColumnIndexOrThrow("group_name"))); if (gi>=0) group.setSelection(gi);
                    // Anything other than "Cr" selects position 0, Dr.
                    type.setSelection("Cr".equals(c.getString(c.getColumnIndexOrThrow("opening_type")))?1:0);
                    mobile.setText(c.getString(c.getColumnIndexOrThrow("mobile"))); address.setText(c.getString(c.getColumnIndexOrThrow("address")));
                    gstin.setText(c.getString(c.getColumnIndexOrThrow("gstin"))); pan.setText(c.getString(c.getColumnIndexOrThrow("pan")));
                    email.setText(c.getString(c.getColumnIndexOrThrow("email"))); notes.setText(c.getString(c.getColumnIndexOrThrow("notes"))); } }
        // Buttons are created with null listeners and wired in the show listener, because a
        // builder listener always dismisses the dialog; a direct click listener can keep the
        // dialog open when validation fails. The neutral button gets null text when adding, so no
        // Delete button appears.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(id==null?"Add Ledger":"Edit Ledger").setView(form).setPositiveButton("Save",null)
                .setNeutralButton(id==null?null:"Delete",null).setNegativeButton("Cancel",null).create();
        dialog.setOnShowListener(new EntryDialogOnShowListener(this, dialog, name, opening, group, type, mobile, address, gstin, pan, email, notes, id));
        dialog.show();
    }

    /**
     * The ledger dialog's show listener, reached through EntryDialogOnShowListener.
     */
    void onLedgerDialogShow(AlertDialog dialog, EditText name, EditText opening, Spinner group, Spinner type, EditText mobile, EditText address, EditText gstin, EditText pan, EditText email, EditText notes, Long id, DialogInterface d) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new SaveEntryClickListener(this, name, opening, group, type, mobile, address, gstin, pan, email, notes, id, dialog));
        // deleteLedger returns a negative value when the ledger cannot be removed because
        // it has transactions; in that case the edit dialog stays open.
        if (id != null) dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> new AlertDialog.Builder(this).setTitle("Delete Ledger").setMessage("Delete this ledger permanently?")
                .setPositiveButton("Delete",(x,y)->{ int result = database.deleteLedger(id); if (result < 0) toast("Cannot delete: ledger has accounting transactions"); else { dialog.dismiss(); showLedgers(); toast("Ledger deleted"); } })
                .setNegativeButton("Cancel",null).show());
    }

    /**
     * The ledger dialog's Save, reached through SaveEntryClickListener.
     */
    void onSaveLedgerClick(EditText name, EditText opening, Spinner group, Spinner type, EditText mobile, EditText address, EditText gstin, EditText pan, EditText email, EditText notes, Long id, AlertDialog dialog, View v) {
        // toPaise returns 0 for blank or unparsable text, so such an opening
        // balance is saved as zero instead of raising an error.
        if (text(name).isEmpty()) { name.setError("Required"); return; } long paise = toPaise(text(opening));
        ContentValues cv=new ContentValues(); cv.put("name",text(name)); cv.put("group_name",group.getSelectedItem().toString()); cv.put("opening_paise",paise);
        cv.put("opening_type",type.getSelectedItem().toString()); cv.put("mobile",text(mobile)); cv.put("address",text(address));
        cv.put("gstin",text(gstin)); cv.put("pan",text(pan)); cv.put("email",text(email)); cv.put("notes",text(notes));
        // Add or update, then dismiss and rebuild the ledger list so it shows the
        // saved values; a database error keeps the dialog open and only shows a
        // toast.
        try { if (id==null) database.addLedger(cv); else database.updateLedger(id,cv); dialog.dismiss(); showLedgers(); toast("Ledger saved"); } catch(Exception e){ toast("Could not save ledger: "+e.getMessage()); }
    }

    /**
     * Builds a simple two-ledger voucher form. Choosing Sales or Purchase switches to the invoice
     * screen instead, and each successful save rebuilds the screen, clearing the form and
     * allocating the next voucher number on the next save.
     */
    private void showVoucherEntry() {
        toolbar.setTitle(bilingual("Voucher Entry", "वाउचर प्रविष्टि"));
        ScrollView scroll = new ScrollView(this); LinearLayout root=column(scroll);
        addTitle(root,bilingual("New Voucher", "नया वाउचर")); Spinner type=new Spinner(this); ArrayList<String> types=new ArrayList<>();
        try (Cursor c=database.getVoucherTypes()) { while(c.moveToNext()) types.add(c.getString(0)); }
        // Display labels are built in the same order as types, so a spinner position indexes types
        // directly; the two lists must stay parallel.
        ArrayList<String> displayedTypes = new ArrayList<>();
        for (String voucherType : types) displayedTypes.add(voucherTypeLabel(voucherType));
        type.setAdapter(new ArrayAdapter<>(this,android.R.layout.simple_spinner_dropdown_item,displayedTypes));
        Spinner debit=ledgerSpinner(); Spinner credit=ledgerSpinner();
        LinearLayout ledgerFields = new LinearLayout(this);
        ledgerFields.setOrientation(LinearLayout.VERTICAL);
        // With no voucher types defined the ledger fields are still laid out in default Dr-then-Cr
        // order.
        String initialType = types.isEmpty() ? "" : types.get(0);
        updateVoucherLedgerFields(ledgerFields, debit, credit, initialType);
        // For Sales and Purchase the whole screen is replaced by the invoice screen; other types
        // only reorder the debit and credit spinners.
        type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0 && position < types.size()) {
                    String selected = types.get(position);
                    if ("Sales".equals(selected)) showInvoiceEntry(true);
                    else if ("Purchase".equals(selected)) showInvoiceEntry(false);
                    else updateVoucherLedgerFields(ledgerFields, debit, credit, selected);
                }
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });
        addSpinnerField(root, bilingual("Voucher Type", "वाउचर प्रकार"), type);
        addFieldCaption(root, bilingual("Voucher Date", "वाउचर दिनांक"));
        // A plain text field prefilled with today; it is checked only on save, by storageDate.
        EditText date = field(root, "dd/MM/yyyy");
        date.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Calendar.getInstance().getTime()));
        root.addView(ledgerFields);
        EditText amount = field(root, bilingual("Amount (₹)", "राशि (₹)")); amount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        EditText narration = field(root, bilingual("Narration", "विवरण"));
        EditText reference = field(root, bilingual("Reference Number", "संदर्भ संख्या"));
        View attachment = materialButton(root, bilingual("Attach JPG / PNG / PDF", "JPG / PNG / PDF संलग्न करें"));
        // Accepts any image type or PDF; the result lands in selectedAttachment through
        // openDocumentLauncher.
        attachment.setOnClickListener(v -> openDocumentLauncher.launch(new String[]{"image/*", "application/pdf"}));
        View save = materialButton(root, bilingual("Save Voucher", "वाउचर सहेजें"));
        save.setOnClickListener(new FilterClickListener(this, amount, debit, credit, type, types, date, narration, reference));
        setContent(scroll);
    }

    /**
     * Save Voucher, reached through FilterClickListener.
     */
    void onSaveVoucherClick(EditText amount, Spinner debit, Spinner credit, Spinner type, ArrayList<String> types, EditText date, EditText narration, EditText reference, View v) {
        // toPaise turns "1,250.5" into 125050; zero, negative and unparsable amounts,
        // which toPaise returns as 0, are all rejected here.
        long paise=toPaise(text(amount)); if(paise<=0){ toast("Enter a valid amount"); return; }
        // Each ledger spinner carries its id list as its tag, built by ledgerSpinner in
        // the same order as the displayed names.
        CursorAdapterIds debitAdapter = (CursorAdapterIds) debit.getTag(); CursorAdapterIds creditAdapter=(CursorAdapterIds)credit.getTag();
        // Both ledger lists must be non-empty and both spinners must have a selection
        // before the position can index the id list.
        if (debitAdapter.ids.isEmpty() || creditAdapter.ids.isEmpty() || debit.getSelectedItemPosition()<0 || credit.getSelectedItemPosition()<0) { toast("Add/select both ledgers first"); return; }
        long debitId = debitAdapter.ids.get(debit.getSelectedItemPosition()); long creditId = creditAdapter.ids.get(credit.getSelectedItemPosition());
        // Posting both sides to one ledger would leave it unchanged, so identical ledgers
        // are refused.
        if(debitId==creditId){ toast("Debit and credit ledgers must be different"); return; }
        // One Dr and one Cr entry of the same amount make a voucher whose debits equal its
        // credits.
        ArrayList<AppDatabase.LedgerEntry> entries=new ArrayList<>(); entries.add(new AppDatabase.LedgerEntry(debitId,"Dr",paise)); entries.add(new AppDatabase.LedgerEntry(creditId,"Cr",paise));
        int typePosition = type.getSelectedItemPosition();
        if (typePosition < 0 || typePosition >= types.size()) { toast("Select a voucher type"); return; }
        // The voucher number is taken from nextVoucherNumber for this type and the current
        // financial year just before saving.
        String selectedType = types.get(typePosition); String fy=database.currentFinancialYear(); String number=database.nextVoucherNumber(selectedType,fy);
        // storageDate throws for an unreadable date and saveVoucher may throw; both end in
        // the catch, which shows the message and keeps the form. On success the pending
        // attachment is consumed and the screen rebuilt.
        try { database.saveVoucher(number,selectedType,storageDate(text(date)),fy,text(narration),text(reference),selectedAttachment==null?"":selectedAttachment.toString(),entries); selectedAttachment=null; toast("Voucher "+number+" saved"); showVoucherEntry(); } catch(Exception e){ toast(e.getMessage()); }
    }

    /**
     * Puts the same two spinner instances into the container in an order that depends on the
     * voucher type: Receipt and Purchase show credit first, all others debit first. Reusing the
     * instances keeps their selections and id tags across type changes.
     */
    private void updateVoucherLedgerFields(LinearLayout container, Spinner debit, Spinner credit, String type) {
        container.removeAllViews();
        // A view can have only one parent, so each spinner is removed from its previous card
        // before addSpinnerField wraps it in a new one.
        detachSpinnerFromParent(debit);
        detachSpinnerFromParent(credit);
        if ("Receipt".equals(type) || "Purchase".equals(type)) {
            addSpinnerField(container, bilingual("Credit Ledger (Cr)", "क्रेडिट खाता"), credit);
            addSpinnerField(container, bilingual("Debit Ledger (Dr)", "डेबिट खाता"), debit);
        } else {
            addSpinnerField(container, bilingual("Debit Ledger (Dr)", "डेबिट खाता"), debit);
            addSpinnerField(container, bilingual("Credit Ledger (Cr)", "क्रेडिट खाता"), credit);
        }
    }

    /**
     * Does nothing when the spinner has no parent yet, as on the first layout.
     */
    private void detachSpinnerFromParent(Spinner spinner) {
        ViewParent parent = spinner.getParent();
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(spinner);
    }

    /**
     * Maps the six known voucher types to bilingual labels; any other type name is shown
     * unchanged.
     */
    private String voucherTypeLabel(String type) {
        if ("Receipt".equals(type)) return bilingual(type, "रसीद");
        if ("Payment".equals(type)) return bilingual(type, "भुगतान");
        if ("Sales".equals(type)) return bilingual(type, "बिक्री");
        if ("Purchase".equals(type)) return bilingual(type, "खरीद");
        if ("Journal".equals(type)) return bilingual(type, "जर्नल");
        if ("Contra".equals(type)) return bilingual(type, "कॉन्ट्रा");
        return type;
    }

    /**
     * Names and ids are added in the same cursor order, so spinner position i always corresponds
     * to ids.get(i); the id list is stored in the spinner's tag for the save handlers to read.
     */
    private Spinner ledgerSpinner() {
        Spinner s=new Spinner(this); ArrayList<String> names=new ArrayList<>(); CursorAdapterIds ids=new CursorAdapterIds();
        try (Cursor c=database.getLedgers()) { while(c.moveToNext()){ names.add(c.getString(c.getColumnIndexOrThrow("name"))); ids.ids.add(c.getLong(c.getColumnIndexOrThrow("id"))); } }
        s.setAdapter(new ArrayAdapter<>(this,android.R.layout.simple_spinner_dropdown_item,names)); s.setTag(ids); return s;
    }

    /**
     * Reads every product into ProductOption objects at call time. Callers work from this
     * snapshot, so stock and rates do not change while a screen is open even if the database does.
     */
    private ArrayList<ProductOption> productOptions() {
        ArrayList<ProductOption> products = new ArrayList<>();
        try (Cursor c = database.getProducts()) {
            while (c.moveToNext()) {
                ProductOption p = new ProductOption();
                p.id = c.getLong(c.getColumnIndexOrThrow("id"));
                // Nullable text columns become empty strings, so display code can test isEmpty
                // without null checks.
                p.sku = nullToEmpty(c.getString(c.getColumnIndexOrThrow("sku")));
                p.name = c.getString(c.getColumnIndexOrThrow("name"));
                p.description = nullToEmpty(c.getString(c.getColumnIndexOrThrow("description")));
                p.hsn = nullToEmpty(c.getString(c.getColumnIndexOrThrow("hsn")));
                p.unit = c.getString(c.getColumnIndexOrThrow("unit"));
                // Stock and reorder levels are thousandths of a unit; 2500 means 2.5.
                p.stockMilli = c.getLong(c.getColumnIndexOrThrow("stock_qty_milli"));
                p.reorderMilli = c.getLong(c.getColumnIndexOrThrow("reorder_qty_milli"));
                p.purchaseRatePaise = c.getLong(c.getColumnIndexOrThrow("purchase_rate_paise"));
                p.salesRatePaise = c.getLong(c.getColumnIndexOrThrow("sales_rate_paise"));
                p.gstBps = c.getInt(c.getColumnIndexOrThrow("gst_bps"));
                products.add(p);
            }
        }
        return products;
    }

    /**
     * Shows all products in a horizontally scrollable table with current stock and reorder level;
     * tapping a row opens the product dialog for editing.
     */
    private void showProducts() {
        toolbar.setTitle("Products & Stock");
        ScrollView scroll = new ScrollView(this);
        LinearLayout root = column(scroll);
        addTitle(root, "Products & Stock");
        addText(root, "Product stock updates automatically from saved sales and purchase invoices.");
        View add = materialButton(root, "Add Product");
        add.setOnClickListener(v -> showProductDialog(null));

        TableLayout table = new TableLayout(this);
        // Column order here must match the value order passed to addTableRow, since the stock cell
        // is later found by its index.
        addTableHeader(table, "Code", "Product", "Unit", "Purchase Rate", "Sales Rate", "GST %", "Available Stock", "Reorder Level");
        int productCount = 0;
        for (ProductOption p : productOptions()) {
            productCount++;
            // Money, percent and quantity values are formatted for display; the raw numbers stay
            // in the ProductOption.
            TableRow row = addTableRow(table,
                    p.sku,
                    p.name,
                    p.unit,
                    money(p.purchaseRatePaise),
                    money(p.salesRatePaise),
                    percentText(p.gstBps),
                    quantityText(p.stockMilli),
                    quantityText(p.reorderMilli));
            // Highlight the stock cell when it has fallen to the reorder level
            if (p.reorderMilli > 0 && p.stockMilli <= p.reorderMilli) {
                ((TextView) row.getChildAt(6)).setTextColor(getColor(android.R.color.holo_red_dark));
            }
            // p is the loop variable, so each row edits its own product.
            row.setOnClickListener(v -> showProductDialog(p.id));
        }
        // The message is added above the table, which still shows its header row.
        if (productCount == 0) addText(root, "No products yet. Add a product to create a sales or purchase invoice.");
        addTableTo(root, table);
        setContent(scroll);
    }

    /**
     * Opening from the product screen always returns to the product list after saving.
     */
    private void showProductDialog(Long productId) {
        showProductDialog(productId, false, false);
    }

    /**
     * returnToInvoice and salesInvoice decide where a successful save goes: back to the sales or
     * purchase invoice that asked for a product, or to the product list.
     */
    private void showProductDialog(Long productId, boolean returnToInvoice, boolean salesInvoice) {
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(dp(20), dp(12), dp(20), dp(8));
        EditText sku = field(form, "Product Code / SKU");
        EditText name = field(form, "Product Name *");
        EditText description = field(form, "Product Description");
        description.setSingleLine(false);
        description.setMinLines(2);
        // Allows multi-line descriptions, unlike the single-line default that field sets.
        description.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        EditText hsn = field(form, "HSN / SAC");
        EditText unit = field(form, "Unit (e.g. Pcs, Kg, Ltr) *");
        unit.setText("Pcs");
        EditText opening = field(form, "Opening Stock Quantity");
        EditText purchaseRate = field(form, "Purchase Rate (₹)");
        EditText salesRate = field(form, "Sales Rate (₹)");
        EditText gst = field(form, "GST Rate (%)");
        EditText reorder = field(form, "Low Stock Alert Quantity");
        // All five numeric fields use the decimal number keyboard; parsing and validation still
        // happen on save.
        setNumeric(opening); setNumeric(purchaseRate); setNumeric(salesRate); setNumeric(gst); setNumeric(reorder);

        if (productId != null) {
            // Editing loads opening stock, not current stock, because opening_qty_milli is the
            // stored input that current stock is derived from by other code.
            try (Cursor c = database.getReadableDatabase().rawQuery("SELECT p.* FROM products p WHERE p.id=?", new String[]{String.valueOf(productId)})) {
                if (c.moveToFirst()) {
                    sku.setText(nullToEmpty(c.getString(c.getColumnIndexOrThrow("sku"))));
                    name.setText(c.getString(c.getColumnIndexOrThrow("name")));
                    description.setText(nullToEmpty(c.getString(c.getColumnIndexOrThrow("description"))));
                    hsn.setText(nullToEmpty(c.getString(c.getColumnIndexOrThrow("hsn"))));
                    unit.setText(c.getString(c.getColumnIndexOrThrow("unit")));
                    // Quantities and rates are shown in the same plain forms that scaledInteger,
                    // toPaise and basisPoints parse back on save.
                    opening.setText(quantityText(c.getLong(c.getColumnIndexOrThrow("opening_qty_milli"))));
                    purchaseRate.setText(decimalMoney(c.getLong(c.getColumnIndexOrThrow("purchase_rate_paise"))));
                    salesRate.setText(decimalMoney(c.getLong(c.getColumnIndexOrThrow("sales_rate_paise"))));
                    gst.setText(percentText(c.getInt(c.getColumnIndexOrThrow("gst_bps"))));
                    reorder.setText(quantityText(c.getLong(c.getColumnIndexOrThrow("reorder_qty_milli"))));
                }
            }
        }

        // Buttons are wired in the show listener, as in the ledger dialog, so a failed check keeps
        // the dialog open.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(productId == null ? "Add Product" : "Edit Product")
                .setView(form)
                .setPositiveButton("Save Product", null)
                .setNeutralButton(productId == null ? null : "Delete Product", null)
                .setNegativeButton("Cancel", null)
                .create();
        dialog.setOnShowListener(new PrefillDialogOnShowListener(this, dialog, name, unit, opening, purchaseRate, salesRate, gst, reorder, sku, description, hsn, productId, returnToInvoice, salesInvoice));
        dialog.show();
    }

    /**
     * The product dialog's show listener, reached through PrefillDialogOnShowListener.
     */
    void onProductDialogShow(AlertDialog dialog, EditText name, EditText unit, EditText opening, EditText purchaseRate, EditText salesRate, EditText gst, EditText reorder, EditText sku, EditText description, EditText hsn, Long productId, boolean returnToInvoice, boolean salesInvoice, DialogInterface d) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ConfirmClickListener(this, name, unit, opening, purchaseRate, salesRate, gst, reorder, sku, description, hsn, productId, dialog, returnToInvoice, salesInvoice));
        // deleteProduct returns a negative value when the product appears in saved invoices;
        // the edit dialog then stays open.
        if (productId != null) dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> new AlertDialog.Builder(this)
                .setTitle("Delete Product").setMessage("Products used in invoices cannot be deleted.")
                .setPositiveButton("Delete",(x,y)->{ int deleted=database.deleteProduct(productId); if(deleted<0) toast("Cannot delete: product is used in saved invoices."); else { dialog.dismiss(); showProducts(); toast("Product deleted"); } })
                .setNegativeButton("Cancel",null).show());
    }

    /**
     * Save Product, reached through ConfirmClickListener.
     */
    void onSaveProductClick(EditText name, EditText unit, EditText opening, EditText purchaseRate, EditText salesRate, EditText gst, EditText reorder, EditText sku, EditText description, EditText hsn, Long productId, AlertDialog dialog, boolean returnToInvoice, boolean salesInvoice, View v) {
        if (text(name).isEmpty()) { name.setError("Product name is required"); return; }
        if (text(unit).isEmpty()) { unit.setError("Unit is required"); return; }
        try {
            // "2.5" becomes 2500 milli; more than three decimals, or text that is not a
            // number, throws with the field's label.
            long openingMilli = scaledInteger(text(opening), 3, "Opening stock");
            long purchasePaise = toPaise(text(purchaseRate));
            long salesPaise = toPaise(text(salesRate));
            // "18" becomes 1800 and "12.5" becomes 1250; values outside 0 to 100 or with
            // more than two decimals throw.
            int gstBps = basisPoints(text(gst), "GST rate");
            long reorderMilli = scaledInteger(text(reorder), 3, "Reorder quantity");
            // scaledInteger and toPaise accept negative input, so signs are checked here,
            // after parsing.
            if (openingMilli < 0 || purchasePaise < 0 || salesPaise < 0 || reorderMilli < 0)
                throw new IllegalArgumentException("Quantities and rates cannot be negative.");
            ContentValues values = new ContentValues();
            // An empty SKU is stored as NULL rather than an empty string.
            if (text(sku).isEmpty()) values.putNull("sku"); else values.put("sku", text(sku));
            values.put("name", text(name));
            values.put("description", text(description));
            values.put("hsn", text(hsn));
            values.put("unit", text(unit));
            values.put("opening_qty_milli", openingMilli);
            values.put("purchase_rate_paise", purchasePaise);
            values.put("sales_rate_paise", salesPaise);
            values.put("gst_bps", gstBps);
            values.put("reorder_qty_milli", reorderMilli);
            // Add when there is no id, otherwise update; any exception leaves the dialog
            // open with the error in a toast.
            if (productId == null) database.addProduct(values); else database.updateProduct(productId, values);
            dialog.dismiss();
            // Returning to the invoice screen rebuilds it, so the new product is included
            // when productOptions is read again.
            if (returnToInvoice) showInvoiceEntry(salesInvoice); else showProducts();
            toast("Product saved");
        } catch (Exception e) { toast("Could not save product: " + e.getMessage()); }
    }

    /**
     * Builds a sales or purchase invoice. Line items are collected in a local draft list, priced
     * in paise with half-up rounding, and saved together with the party ledger through
     * saveInvoiceVoucher. The draft lives only in this screen's lambdas, so leaving or rebuilding
     * the screen discards it. Sales can be limited by available stock when the stock warning
     * setting is on.
     */
    private void showInvoiceEntry(boolean sales) {
        String type = sales ? "Sales" : "Purchase";
        String invoiceTitle = sales ? bilingual("Sales Invoice", "बिक्री बिल") : bilingual("Purchase Invoice", "खरीद बिल");
        toolbar.setTitle(invoiceTitle);
        ScrollView scroll = new ScrollView(this);
        LinearLayout root = column(scroll);
        addTitle(root, sales
                ? bilingual("New Sales Invoice", "नया बिक्री बिल")
                : bilingual("New Purchase Invoice", "नया खरीद बिल"));
        addText(root, sales
                ? bilingual("Select the customer ledger and add products. Available stock will reduce when saved.", "ग्राहक खाता चुनें और उत्पाद जोड़ें। सहेजने पर उपलब्ध स्टॉक कम होगा।")
                : bilingual("Select the supplier ledger and add products. Available stock will increase when saved.", "आपूर्तिकर्ता खाता चुनें और उत्पाद जोड़ें। सहेजने पर उपलब्ध स्टॉक बढ़ेगा।"));

        // Any ledger can be chosen as the party; its id is read from the spinner's tag on save.
        Spinner party = ledgerSpinner();
        addSpinnerField(root, sales
                ? bilingual("Debit Ledger (Dr) / Customer", "डेबिट खाता / ग्राहक")
                : bilingual("Credit Ledger (Cr) / Supplier", "क्रेडिट खाता / आपूर्तिकर्ता"), party);
        // The date field opens a picker instead of the keyboard; it is converted with storageDate
        // when saving.
        EditText date = addDateField(root, bilingual("Invoice Date", "बिल दिनांक"));
        date.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Calendar.getInstance().getTime()));
        EditText reference = field(root, bilingual("Reference / Bill Number", "संदर्भ / बिल संख्या"));
        EditText narration = field(root, bilingual("Narration", "विवरण"));

        ArrayList<ProductOption> products = productOptions();
        // Without products an invoice cannot have items, so only an Add Product button is shown;
        // saving the product returns to this invoice type.
        if (products.isEmpty()) {
            addText(root, bilingual("Add products before creating an invoice.", "बिल बनाने से पहले उत्पाद जोड़ें।"));
            View addProduct = materialButton(root, bilingual("Add Product", "उत्पाद जोड़ें"));
            addProduct.setOnClickListener(v -> showProductDialog(null, true, sales));
            setContent(scroll);
            return;
        }
        ArrayList<String> productNames = new ArrayList<>();
        // Product labels read "SKU - name" when a SKU exists, and just the name otherwise.
        for (ProductOption product : products) productNames.add(product.sku.isEmpty() ? product.name : product.sku + " - " + product.name);
        Spinner productSpinner = new Spinner(this);
        productSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, productNames));
        addSpinnerField(root, bilingual("Select Product", "उत्पाद चुनें"), productSpinner);

        // Left empty here and filled by the product spinner listener with stock, unit and HSN.
        TextView stockInfo = addText(root, "");
        EditText quantity = field(root, bilingual("Quantity", "मात्रा")); quantity.setText("1"); setNumeric(quantity);
        EditText unit = field(root, bilingual("Unit", "इकाई"));
        EditText rate = field(root, bilingual("Rate per Unit (₹)", "प्रति इकाई दर (₹)")); setNumeric(rate);
        EditText discount = field(root, bilingual("Discount (%)", "छूट (%)")); discount.setText("0"); setNumeric(discount);
        EditText gst = field(root, bilingual("GST (%)", "जीएसटी (%)")); setNumeric(gst);

        // The draft items; the add, remove and save handlers all share this list.
        ArrayList<AppDatabase.InvoiceItem> invoiceItems = new ArrayList<>();
        LinearLayout itemRows = new LinearLayout(this);
        itemRows.setOrientation(LinearLayout.VERTICAL);
        addTitle(root, bilingual("Invoice Items", "बिल के उत्पाद"));
        root.addView(itemRows);
        TextView totals = addText(root, "");
        // Shows "No items added yet." until the first item is added.
        updateInvoiceDraftDisplay(itemRows, totals, invoiceItems);

        // Selecting a product fills unit, rate and GST from its snapshot: the sales rate on a
        // sales invoice, the purchase rate otherwise. The user can still edit these fields before
        // adding the item.
        productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position < 0 || position >= products.size()) return;
                ProductOption p = products.get(position);
                unit.setText(p.unit);
                rate.setText(decimalMoney(sales ? p.salesRatePaise : p.purchaseRatePaise));
                gst.setText(percentText(p.gstBps));
                stockInfo.setText(bilingual("Available stock: ", "उपलब्ध स्टॉक: ") + quantityText(p.stockMilli) + " " + p.unit + (p.hsn.isEmpty() ? "" : "   •   HSN: " + p.hsn));
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });

        View addItem = materialButton(root, bilingual("Add Product to Invoice", "बिल में उत्पाद जोड़ें"));
        // Builds one InvoiceItem from the selected product and the current field values, computes
        // its amounts, checks stock for sales, then appends it and redraws the draft. Any
        // validation or arithmetic error becomes an "Invalid invoice item" toast and nothing is
        // added.
        addItem.setOnClickListener(new AddRowClickListener(this, productSpinner, products, unit, quantity, rate, discount, gst, sales, invoiceItems, itemRows, totals));

        View attachment = materialButton(root, bilingual("Attach Bill / Document (Optional)", "बिल / दस्तावेज़ संलग्न करें (वैकल्पिक)"));
        attachment.setOnClickListener(v -> openDocumentLauncher.launch(new String[]{"image/*", "application/pdf"}));
        View save = materialButton(root, sales
                ? bilingual("Save Sales Invoice", "बिक्री बिल सहेजें")
                : bilingual("Save Purchase Invoice", "खरीद बिल सहेजें"));
        // Saves the whole draft as one invoice voucher. An empty draft or a missing party ledger
        // stops the save before any number is allocated.
        save.setOnClickListener(v -> {
            if (invoiceItems.isEmpty()) { toast("Add at least one product"); return; }
            CursorAdapterIds partyIds = (CursorAdapterIds) party.getTag();
            // The tag is null-checked as well, although ledgerSpinner always sets one.
            if (partyIds == null || partyIds.ids.isEmpty() || party.getSelectedItemPosition() < 0) {
                toast("Add/select a customer or supplier ledger first"); return;
            }
            try {
                String financialYear = database.currentFinancialYear();
                // The number is allocated from the invoice type and current financial year just
                // before the save call.
                String number = database.nextVoucherNumber(type, financialYear);
                // saveInvoiceVoucher receives the party ledger id and the priced items; how they
                // are posted and how stock changes is decided inside that method.
                database.saveInvoiceVoucher(number, type, storageDate(text(date)), financialYear,
                        partyIds.ids.get(party.getSelectedItemPosition()), text(narration), text(reference),
                        selectedAttachment == null ? "" : selectedAttachment.toString(), invoiceItems);
                selectedAttachment = null;
                toast(type + " invoice " + number + " saved");
                // Rebuilding the screen clears the draft list and all fields for the next invoice.
                showInvoiceEntry(sales);
            } catch (Exception e) { toast("Invoice was not saved: " + e.getMessage()); }
        });
        setContent(scroll);
    }

    /**
     * Add Product to Invoice, reached through AddRowClickListener.
     */
    void onAddInvoiceItemClick(Spinner productSpinner, ArrayList<ProductOption> products, EditText unit, EditText quantity, EditText rate, EditText discount, EditText gst, boolean sales, ArrayList<AppDatabase.InvoiceItem> invoiceItems, LinearLayout itemRows, TextView totals, View v) {
        int position = productSpinner.getSelectedItemPosition();
        if (position < 0 || position >= products.size()) { toast("Select a product"); return; }
        ProductOption product = products.get(position);
        try {
            AppDatabase.InvoiceItem item = new AppDatabase.InvoiceItem();
            item.productId = product.id;
            item.productName = product.name;
            item.productDescription = product.description;
            item.hsn = product.hsn;
            // Unit is taken from the field, not the product, so a unit changed by the user is
            // what the invoice stores.
            item.unit = text(unit);
            item.quantityMilli = scaledInteger(text(quantity), 3, "Quantity");
            item.ratePaise = toPaise(text(rate));
            item.discountBps = basisPoints(text(discount), "Discount");
            item.gstBps = basisPoints(text(gst), "GST");
            // Blank quantity or rate parse to zero and are refused here together with negative
            // values.
            if (item.quantityMilli <= 0 || item.ratePaise <= 0)
                throw new IllegalArgumentException("Quantity and rate must be greater than zero.");
            // basisPoints already caps at 10000; this keeps the discount from exceeding the
            // gross amount.
            if (item.discountBps > 10000)
                throw new IllegalArgumentException("Discount cannot be more than 100%.");

            // Gross in paise equals quantity in milli times rate in paise, divided by 1000 and
            // rounded half up. For example, 2500 × 9999 = 24997500, and / 1000 = 24997.5,
            // which rounds to 24998 paise (₹ 249.98). longValueExact throws if the result does
            // not fit in a long.
            long gross = BigDecimal.valueOf(item.quantityMilli)
                    .multiply(BigDecimal.valueOf(item.ratePaise))
                    .divide(BigDecimal.valueOf(1000), 0, RoundingMode.HALF_UP)
                    .longValueExact();
            // Discount equals gross times basis points divided by 10000, rounded half up. For
            // a 10% discount (1000 bps): 24998 × 1000 / 10000 = 2499.8, which rounds to 2500
            // paise.
            item.discountPaise = BigDecimal.valueOf(gross)
                    .multiply(BigDecimal.valueOf(item.discountBps))
                    .divide(BigDecimal.valueOf(10000), 0, RoundingMode.HALF_UP)
                    .longValueExact();
            // Taxable value is what remains after the discount, 24998 − 2500 = 22498 in the
            // running example.
            item.taxablePaise = gross - item.discountPaise;
            // GST is charged on the taxable value, not the gross. At 18% (1800 bps): 22498 ×
            // 1800 / 10000 = 4049.64, which rounds to 4050 paise.
            item.gstPaise = BigDecimal.valueOf(item.taxablePaise)
                    .multiply(BigDecimal.valueOf(item.gstBps))
                    .divide(BigDecimal.valueOf(10000), 0, RoundingMode.HALF_UP)
                    .longValueExact();
            // Line total equals taxable plus GST, 22498 + 4050 = 26548 paise in the example;
            // addExact throws instead of wrapping on overflow.
            item.totalPaise = Math.addExact(item.taxablePaise, item.gstPaise);
            // Quantities of the same product already on this draft count against available stock
            if (sales && database.isSalesStockWarningEnabled()) {
                // Sums the same product's quantities already in the draft. For example, with
                // stock 10000, 6000 already drafted and 5000 being added, 10000 − 6000 = 4000
                // is less than 5000, so the item is refused and "Available: 4" is shown.
                long pendingQty = 0;
                for (AppDatabase.InvoiceItem existing : invoiceItems) {
                    if (existing.productId == product.id) pendingQty = Math.addExact(pendingQty, existing.quantityMilli);
                }
                // Stock comes from the snapshot taken when the screen was built, so sales
                // saved elsewhere afterwards are not reflected until the screen is rebuilt.
                if (product.stockMilli - pendingQty < item.quantityMilli) {
                    throw new IllegalArgumentException("Insufficient stock. Available: "
                            + quantityText(Math.max(0, product.stockMilli - pendingQty)) + " " + product.unit);
                }
            }
            invoiceItems.add(item);
            updateInvoiceDraftDisplay(itemRows, totals, invoiceItems);
            // Only quantity is reset; rate, discount, GST and unit keep their values for the
            // next item.
            quantity.setText("1");
            toast("Product added to invoice");
        } catch (Exception e) { toast("Invalid invoice item: " + e.getMessage()); }
    }

    /**
     * Redraws every draft card and the totals from the list on each call, so the display always
     * matches the list after any add or remove. The subtotal sums taxable values, which are
     * already net of discount, and the grand total sums line totals.
     */
    private void updateInvoiceDraftDisplay(LinearLayout rows, TextView totals, ArrayList<AppDatabase.InvoiceItem> items) {
        rows.removeAllViews();
        long subtotal = 0, discount = 0, gst = 0, grandTotal = 0;
        for (int i = 0; i < items.size(); i++) {
            AppDatabase.InvoiceItem item = items.get(i);
            subtotal = Math.addExact(subtotal, item.taxablePaise);
            discount = Math.addExact(discount, item.discountPaise);
            gst = Math.addExact(gst, item.gstPaise);
            grandTotal = Math.addExact(grandTotal, item.totalPaise);

            MaterialCardView card = new MaterialCardView(this);
            card.setRadius(dp(12));
            card.setCardElevation(dp(1));
            card.setStrokeWidth(dp(1));
            card.setStrokeColor(ColorStateList.valueOf(getColor(R.color.outline)));
            card.setCardBackgroundColor(getColor(R.color.white));
            LinearLayout content = new LinearLayout(this);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setPadding(dp(14), dp(10), dp(14), dp(10));
            TextView detail = new TextView(this);
            detail.setText(item.productName + (item.productDescription.isEmpty() ? "" : " — " + item.productDescription) + "\n"
                    + quantityText(item.quantityMilli) + " " + item.unit + " × " + money(item.ratePaise) + "\n"
                    + "Discount " + percentText(item.discountBps) + "% (" + money(item.discountPaise) + ")"
                    + "  |  GST " + percentText(item.gstBps) + "% (" + money(item.gstPaise) + ")"
                    + "  |  Line Total " + money(item.totalPaise));
            detail.setTextSize(13);
            detail.setTextColor(getColor(R.color.text_primary));
            content.addView(detail);
            // The index is fixed per card; since every removal redraws all cards, each card's
            // index always matches the current list.
            int itemIndex = i;
            View remove = materialButton(content, "Remove Item");
            remove.setOnClickListener(new RemoveRowClickListener(this, items, itemIndex, rows, totals));
            card.addView(content);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, dp(8));
            rows.addView(card, params);
        }
        totals.setText("Taxable Subtotal: " + money(subtotal)
                + "\nDiscount: " + money(discount)
                + "\nGST: " + money(gst)
                + "\nInvoice Total: " + money(grandTotal));
        totals.setTextColor(getColor(R.color.text_primary));
        totals.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        // Overrides the zero totals text when the draft is empty.
        if (items.isEmpty()) totals.setText("No items added yet.");
    }

    /**
     * Remove Item, reached through RemoveRowClickListener.
     */
    void onRemoveInvoiceItemClick(ArrayList<AppDatabase.InvoiceItem> items, int itemIndex, LinearLayout rows, TextView totals, View v) {
        items.remove(itemIndex); updateInvoiceDraftDisplay(rows, totals, items);
    }

    /**
     * Sets the decimal number keyboard; it does not stop other text from reaching the parsers.
     */
    private void setNumeric(EditText field) {
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    /**
     * Converts decimal text into a long scaled by 10^scale. Blank gives 0, and negative values
     * pass through for callers to check. With scale 3, "1.25" becomes 1250, while "1.2345" makes
     * setScale with UNNECESSARY throw. Non-numeric text and long overflow end in the same "decimal
     * places" message.
     */
    private long scaledInteger(String value, int scale, String label) {
        if (value == null || value.trim().isEmpty()) return 0L;
        try {
            return new BigDecimal(value.trim()).setScale(scale, RoundingMode.UNNECESSARY)
                    .movePointRight(scale).longValueExact();
        } catch (Exception e) {
            throw new IllegalArgumentException(label + " can have up to " + scale + " decimal places.");
        }
    }

    /**
     * Converts a percentage into basis points: "18" gives 1800, "12.5" gives 1250, and blank gives
     * 0. Three decimals, such as "18.255", become 1825.5, so setScale with UNNECESSARY throws
     * ArithmeticException and the decimal-places message is used. Text that is not a number throws
     * NumberFormatException and gets the "valid" message.
     */
    private int basisPoints(String value, String label) {
        if (value == null || value.trim().isEmpty()) return 0;
        try {
            int result = new BigDecimal(value.trim())
                    .movePointRight(2).setScale(0, RoundingMode.UNNECESSARY).intValueExact();
            // This IllegalArgumentException is not a NumberFormatException, so it passes both
            // catches unchanged; "150" gives 15000 and reports the 0 to 100 range.
            if (result < 0 || result > 10000) throw new IllegalArgumentException(label + " must be between 0 and 100.");
            return result;
        } catch (NumberFormatException ignored) {
            throw new IllegalArgumentException("Enter a valid " + label + ".");
        } catch (ArithmeticException e) {
            throw new IllegalArgumentException(label + " can have up to 2 decimal places.");
        }
    }

    /**
     * Milli to plain quantity text without trailing zeros: 2500 gives "2.5", 3000 gives "3", and 0
     * gives "0".
     */
    private String quantityText(long quantityMilli) {
        return BigDecimal.valueOf(quantityMilli).movePointLeft(3).stripTrailingZeros().toPlainString();
    }

    /**
     * Paise to an editable rupee string with exactly two decimals and no symbol, for example
     * 125050 as "1250.50", so toPaise can parse it back.
     */
    private String decimalMoney(long paise) {
        return BigDecimal.valueOf(paise).movePointLeft(2).setScale(2).toPlainString();
    }

    /**
     * Basis points to a plain percent: 1800 gives "18" and 1250 gives "12.5".
     */
    private String percentText(int basisPoints) {
        return BigDecimal.valueOf(basisPoints).movePointLeft(2).stripTrailingZeros().toPlainString();
    }

    /**
     * Product snapshot used by the product table and invoice screen; amounts are in paise,
     * quantities in milli, and GST in basis points.
     */
    private static class ProductOption {
        long id, stockMilli, reorderMilli, purchaseRatePaise, salesRatePaise;
        int gstBps;
        String sku, name, description, hsn, unit;
    }

    /**
     * Entry point from the menu: both date fields start empty, so every voucher with a readable
     * date is listed.
     */
    private void showVoucherList() {
        toolbar.setTitle("Voucher List");
        ScrollView scroll = new ScrollView(this);
        LinearLayout root = column(scroll);
        addTitle(root, "Vouchers");
        EditText from = addDateField(root, "From Date");
        EditText to = addDateField(root, "To Date");
        View filter = materialButton(root, "Apply Date Filter");
        filter.setOnClickListener(v -> showVoucherList(text(from), text(to)));
        addVoucherTable(root, text(from), text(to));
        setContent(scroll);
    }

    /**
     * Rebuilds the list with the given filter dates already in the fields; the Apply button calls
     * this again, which keeps the filter visible.
     */
    private void showVoucherList(String fromDate, String toDate) {
        toolbar.setTitle("Voucher List");
        ScrollView scroll = new ScrollView(this);
        LinearLayout root = column(scroll);
        addTitle(root, "Vouchers");
        EditText from = addDateField(root, "From Date");
        EditText to = addDateField(root, "To Date");
        from.setText(fromDate);
        to.setText(toDate);
        View filter = materialButton(root, "Apply Date Filter");
        filter.setOnClickListener(v -> showVoucherList(text(from), text(to)));
        addVoucherTable(root, text(from), text(to));
        setContent(scroll);
    }

    private void addVoucherTable(LinearLayout root, String fromDate, String toDate) {
        TableLayout table = new TableLayout(this); table.setStretchAllColumns(false);
        addTableHeader(table, "Date", "V.No", "Ledger / Particulars", "Ref.No", "Debit", "Credit", "Narration");
        ArrayList<String> pdfLines = new ArrayList<>();
        pdfLines.add("Period: " + periodText(fromDate, toDate));
        pdfLines.add("@HEADER|Date|V.No|Ledger / Particulars|Ref.No|Debit|Credit|Narration");
        long totalDebit = 0;
        long totalCredit = 0;
        ArrayList<Long> voucherIds = new ArrayList<>();
        // LEFT JOIN with COALESCE keeps vouchers without entries, with zero debit and credit;
        // GROUP BY gives one row per voucher, newest date first.
        try (Cursor c = database.getReadableDatabase().rawQuery(
                "SELECT v.id,v.voucher_date,v.voucher_number,v.voucher_type,v.reference_number,v.narration,"
                + "COALESCE(SUM(CASE WHEN e.entry_type='Dr' THEN e.amount_paise ELSE 0 END),0) debit,"
                + "COALESCE(SUM(CASE WHEN e.entry_type='Cr' THEN e.amount_paise ELSE 0 END),0) credit "
                + "FROM vouchers v LEFT JOIN voucher_entries e ON e.voucher_id=v.id "
                + "GROUP BY v.id ORDER BY v.voucher_date DESC,v.id DESC", null)) {
            while (c.moveToNext()) {
                String date = c.getString(1);
                // Dates are compared after normalising, so stored values in any of the accepted
                // formats work; a voucher whose date cannot be parsed is always skipped.
                if (!dateMatches(date, fromDate, toDate)) continue;
                long id = c.getLong(0);
                // One more query per listed voucher builds the ledger names column.
                String ledgers = voucherLedgerSummary(id);
                String voucherNumber = c.getString(2) + " (" + c.getString(3) + ")";
                long debit = c.getLong(6);
                long credit = c.getLong(7);
                TableRow row = addTableRow(table, displayDate(date), voucherNumber, ledgers,
                        nullToEmpty(c.getString(4)), money(debit), money(credit), nullToEmpty(c.getString(5)));
                row.setOnClickListener(v -> showVoucherDetails(id));
                totalDebit += debit;
                totalCredit += credit;
                pdfLines.add("@ROW|" + displayDate(date) + "|" + voucherNumber + "|" + ledgers + "|"
                        + nullToEmpty(c.getString(4)) + "|" + money(debit) + "|" + money(credit) + "|"
                        + nullToEmpty(c.getString(5)));
                voucherIds.add(id);
            }
        }
        // The empty-range message goes above the table; the table and the PDF still get their
        // header and a zero TOTAL row.
        if (voucherIds.isEmpty()) addText(root, "No vouchers in this date range.");
        // The PDF total row leaves the date-to-reference cells empty so the amounts stay under the
        // Debit and Credit columns.
        pdfLines.add("@ROW|TOTAL||||" + money(totalDebit) + "|" + money(totalCredit) + "|");
        HorizontalScrollView horizontal = new HorizontalScrollView(this);
        horizontal.setFillViewport(false); horizontal.addView(table); root.addView(horizontal);
        addPdfActions(root, "Voucher List", pdfLines);
    }

    /**
     * Lists a voucher's ledgers as "name (Dr) / name (Cr)", with Dr entries first and each side in
     * entry order. An unknown voucher gives an empty string.
     */
    private String voucherLedgerSummary(long voucherId) {
        StringBuilder summary = new StringBuilder();
        try (Cursor c = database.getReadableDatabase().rawQuery(
                "SELECT l.name,e.entry_type FROM voucher_entries e JOIN ledgers l ON l.id=e.ledger_id "
                + "WHERE e.voucher_id=? ORDER BY CASE e.entry_type WHEN 'Dr' THEN 0 ELSE 1 END,e.id",
                new String[]{String.valueOf(voucherId)})) {
            while (c.moveToNext()) {
                if (summary.length() > 0) summary.append(" / ");
                summary.append(c.getString(0)).append(" (").append(c.getString(1)).append(")");
            }
        }
        return summary.toString();
    }

    /**
     * Collects the voucher header, its ledger entries and any invoice items into one text, then
     * shows it in a dialog with actions. The invoice PDF lines are built only when the voucher has
     * product items, and the share and download buttons exist only in that case.
     */
    private void showVoucherDetails(long voucherId) {
        StringBuilder details = new StringBuilder();
        String attachment = "";
        String voucherNumber = "";
        String voucherType = "";
        String voucherDate = "";
        String voucherReference = "";
        String voucherNarration = "";
        // Fields stay empty strings when the id no longer exists, so the dialog still opens with
        // just the action buttons.
        try (Cursor c = database.getReadableDatabase().rawQuery("SELECT * FROM vouchers WHERE id=?", new String[]{String.valueOf(voucherId)})) {
            if (c.moveToFirst()) {
                voucherDate = c.getString(c.getColumnIndexOrThrow("voucher_date"));
                voucherNumber = c.getString(c.getColumnIndexOrThrow("voucher_number"));
                voucherType = c.getString(c.getColumnIndexOrThrow("voucher_type"));
                voucherReference = nullToEmpty(c.getString(c.getColumnIndexOrThrow("reference_number")));
                voucherNarration = nullToEmpty(c.getString(c.getColumnIndexOrThrow("narration")));
                details.append("Date: ").append(displayDate(voucherDate)).append("\n")
                        .append("Voucher: ").append(voucherNumber).append("\n")
                        .append("Type: ").append(voucherType).append("\n")
                        .append("Reference: ").append(voucherReference).append("\n")
                        .append("Narration: ").append(voucherNarration).append("\n\n");
                attachment = nullToEmpty(c.getString(c.getColumnIndexOrThrow("attachment_path")));
            }
        }
        // A comma-separated account list for the PDF's "Party / Accounts" line; the details text
        // gets one line per entry with its amount.
        StringBuilder accountSummary = new StringBuilder();
        try (Cursor c = database.getReadableDatabase().rawQuery("SELECT l.name,e.entry_type,e.amount_paise FROM voucher_entries e JOIN ledgers l ON l.id=e.ledger_id WHERE e.voucher_id=? ORDER BY e.id", new String[]{String.valueOf(voucherId)})) {
            while (c.moveToNext()) {
                if (accountSummary.length() > 0) accountSummary.append(", ");
                accountSummary.append(c.getString(0)).append(" (").append(c.getString(1)).append(")");
                details.append(c.getString(0)).append("  ").append(c.getString(1)).append("  ").append(money(c.getLong(2))).append('\n');
            }
        }
        ArrayList<String> invoicePdfLines = new ArrayList<>();
        long invoiceTaxable = 0, invoiceDiscount = 0, invoiceGst = 0, invoiceTotal = 0;
        try (Cursor items = database.getVoucherItems(voucherId)) {
            // moveToFirst both tests for items and positions on the first row, which is why a
            // do-while follows instead of a while.
            if (items.moveToFirst()) {
                details.append("\nPRODUCT DETAILS\n");
                invoicePdfLines.add("Invoice No: " + voucherNumber);
                invoicePdfLines.add("Date: " + displayDate(voucherDate));
                invoicePdfLines.add("Type: " + voucherType);
                invoicePdfLines.add("Party / Accounts: " + accountSummary);
                invoicePdfLines.add("Reference: " + voucherReference);
                invoicePdfLines.add("Narration: " + voucherNarration);
                invoicePdfLines.add("@HEADER|Product / Details|HSN|Qty|Unit|Rate|Discount|GST|Amount");
                do {
                    String productName = items.getString(items.getColumnIndexOrThrow("product_name"));
                    String productDescription = nullToEmpty(items.getString(items.getColumnIndexOrThrow("product_description")));
                    String hsn = nullToEmpty(items.getString(items.getColumnIndexOrThrow("hsn")));
                    String unitName = items.getString(items.getColumnIndexOrThrow("unit"));
                    long quantity = items.getLong(items.getColumnIndexOrThrow("quantity_milli"));
                    long ratePaise = items.getLong(items.getColumnIndexOrThrow("rate_paise"));
                    int discountBps = items.getInt(items.getColumnIndexOrThrow("discount_bps"));
                    long discountPaise = items.getLong(items.getColumnIndexOrThrow("discount_paise"));
                    int gstBps = items.getInt(items.getColumnIndexOrThrow("gst_bps"));
                    long gstPaise = items.getLong(items.getColumnIndexOrThrow("gst_paise"));
                    long taxable = items.getLong(items.getColumnIndexOrThrow("taxable_paise"));
                    long total = items.getLong(items.getColumnIndexOrThrow("total_paise"));
                    details.append(productName)
                            .append(productDescription.isEmpty() ? "" : " — " + productDescription).append("  ")
                            .append(quantityText(quantity)).append(" ").append(unitName).append(" × ").append(money(ratePaise)).append("\n")
                            .append("Discount ").append(percentText(discountBps)).append("% (").append(money(discountPaise)).append(")  ")
                            .append("GST ").append(percentText(gstBps)).append("% (").append(money(gstPaise)).append(")  ")
                            .append("Total ").append(money(total)).append("\n");
                    invoicePdfLines.add("@ROW|" + productName
                            + (productDescription.isEmpty() ? "" : " — " + productDescription) + "|"
                            + hsn + "|" + quantityText(quantity) + "|" + unitName + "|" + money(ratePaise)
                            + "|" + percentText(discountBps) + "% / " + money(discountPaise) + "|"
                            + percentText(gstBps) + "% / " + money(gstPaise) + "|" + money(total));
                    // Totals are recomputed from the stored per-line values, not from quantity and
                    // rate, so they match what was saved.
                    invoiceTaxable = Math.addExact(invoiceTaxable, taxable);
                    invoiceDiscount = Math.addExact(invoiceDiscount, discountPaise);
                    invoiceGst = Math.addExact(invoiceGst, gstPaise);
                    invoiceTotal = Math.addExact(invoiceTotal, total);
                } while (items.moveToNext());
                details.append("\nTaxable: ").append(money(invoiceTaxable))
                        .append("   Discount: ").append(money(invoiceDiscount))
                        .append("   GST: ").append(money(invoiceGst))
                        .append("\nInvoice Total: ").append(money(invoiceTotal));
                // The PDF total row leaves the product-to-rate cells empty so discount, GST and
                // total line up under their columns.
                invoicePdfLines.add("@ROW|TOTAL|||||" + money(invoiceDiscount) + "|"
                        + money(invoiceGst) + "|" + money(invoiceTotal));
                invoicePdfLines.add("Taxable Subtotal: " + money(invoiceTaxable));
                invoicePdfLines.add("Total Discount: " + money(invoiceDiscount));
                invoicePdfLines.add("Total GST: " + money(invoiceGst));
                invoicePdfLines.add("Invoice Total: " + money(invoiceTotal));
            }
        }
        // Copies into final locals because the button lambdas below capture them.
        final String attachmentPath = attachment; final String reportTitle = voucherType + " Invoice";
        LinearLayout dialogContent = new LinearLayout(this); dialogContent.setOrientation(LinearLayout.VERTICAL);
        dialogContent.setPadding(dp(20), dp(12), dp(20), dp(8));
        ScrollView detailsScroll = new ScrollView(this);
        TextView detailsText = new TextView(this); detailsText.setText(details.toString());
        detailsText.setTextColor(getColor(R.color.text_primary)); detailsText.setTextSize(14);
        detailsText.setPadding(dp(4), dp(4), dp(4), dp(10));
        detailsScroll.addView(detailsText); dialogContent.addView(detailsScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(320)));
        // Optional buttons are created only when there is something to act on; the show listener
        // wires only the non-null ones.
        final View viewAttachment = attachmentPath.isEmpty() ? null : materialButton(dialogContent, "View Attachment");
        final View sharePdf = invoicePdfLines.isEmpty() ? null : materialButton(dialogContent, "Share Invoice PDF");
        final View downloadPdf = invoicePdfLines.isEmpty() ? null : materialButton(dialogContent, "Download Invoice PDF");
        final View delete = materialButton(dialogContent, "Delete Voucher");
        ((MaterialButton)delete).setBackgroundTintList(ColorStateList.valueOf(getColor(android.R.color.holo_red_dark)));
        // The action buttons are ordinary views inside the content, so tapping them does not
        // dismiss the dialog unless the handler does.
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Voucher Details").setView(dialogContent).setPositiveButton("Close", null).create();
        dialog.setOnShowListener(new PickerDialogOnShowListener(this, viewAttachment, attachmentPath, sharePdf, reportTitle, invoicePdfLines, downloadPdf, delete, dialog, voucherId));
        dialog.show();
    }

    /**
     * The voucher details dialog's show listener, reached through PickerDialogOnShowListener.
     */
    void onVoucherDetailsShow(View viewAttachment, String attachmentPath, View sharePdf, String reportTitle, ArrayList<String> invoicePdfLines, View downloadPdf, View delete, AlertDialog dialog, long voucherId, DialogInterface d) {
        if (viewAttachment != null) viewAttachment.setOnClickListener(v -> openAttachment(attachmentPath));
        // Sharing and downloading both call createReport with an extra true argument,
        // unlike the report screens, and build a new PDF on every tap.
        if (sharePdf != null) sharePdf.setOnClickListener(v -> { try { PdfUtil.share(this, PdfUtil.createReport(this,reportTitle,invoicePdfLines,true)); } catch(Exception e){toast("Invoice PDF failed: "+e.getMessage());} });
        // pendingPdfFile is assigned before the save picker opens, because the picker's
        // callback copies from that field.
        if (downloadPdf != null) downloadPdf.setOnClickListener(v -> { try { pendingPdfFile=PdfUtil.createReport(this,reportTitle,invoicePdfLines,true); savePdfLauncher.launch(pendingPdfFile.getName()); } catch(Exception e){toast("Invoice PDF failed: "+e.getMessage());} });
        // The details dialog is dismissed before the confirmation appears, so cancelling
        // the confirmation leaves neither dialog open.
        delete.setOnClickListener(v -> { dialog.dismiss(); confirmDeleteVoucher(voucherId); });
    }

    private void openAttachment(String attachmentPath) {
        try {
            Uri uri = Uri.parse(attachmentPath);
            String mime = getContentResolver().getType(uri);
            if (mime == null) mime = attachmentPath.toLowerCase(Locale.US).endsWith(".pdf") ? "application/pdf" : "image/*";
            Intent intent = new Intent(Intent.ACTION_VIEW); intent.setDataAndType(uri, mime);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "View voucher attachment"));
        } catch (Exception e) { toast("Could not open attachment: " + e.getMessage()); }
    }

    /**
     * After the delete the voucher list is shown, whichever screen the details were opened from.
     */
    private void confirmDeleteVoucher(long id) {
        new AlertDialog.Builder(this).setTitle("Delete Voucher?").setMessage("The voucher and all its ledger postings will be reversed.")
                .setPositiveButton("Delete", (d, w) -> { database.deleteVoucher(id); toast("Voucher deleted"); showVoucherList(); })
                .setNegativeButton("Cancel", null).show();
    }

    /**
     * Ledger Display and Trial Balance have their own screens; every other title goes to
     * showBookReport, whose filters are keyed on these exact title strings.
     */
    private void showReport(String title) {
        if ("Ledger Display".equals(title)) showLedgerDisplay();
        else if ("Trial Balance".equals(title)) showTrialBalance("", "");
        else showBookReport(title, "", "");
    }

    /**
     * -1 matches no ledger id, so the first ledger is selected, with no date limits and all
     * voucher types.
     */
    private void showLedgerDisplay() {
        showLedgerDisplay(-1, "", "", "All");
    }

    /**
     * All filter state travels through the parameters: Show Ledger rebuilds the screen with the
     * chosen values. The balance starts from the ledger's signed opening plus every posting dated
     * before fromDate, then runs through the in-range postings in date order. The type filter only
     * hides rows, so the running balance stays the ledger's true balance.
     */
    private void showLedgerDisplay(long selectedLedgerId, String fromDate, String toDate, String selectedType) {
        toolbar.setTitle("Ledger Display");
        ScrollView scroll = new ScrollView(this); LinearLayout root = column(scroll);
        addTitle(root, "Ledger Display"); ArrayList<String> ledgerNames = new ArrayList<>(); ArrayList<Long> ledgerIds = new ArrayList<>();
        try (Cursor c = database.getLedgers()) { while(c.moveToNext()) { ledgerNames.add(c.getString(c.getColumnIndexOrThrow("name"))); ledgerIds.add(c.getLong(c.getColumnIndexOrThrow("id"))); } }
        // With no ledgers there is nothing to select, so the screen stops after the message.
        if (ledgerNames.isEmpty()) { addText(root, "Create a ledger first."); setContent(scroll); return; }
        Spinner ledgers = new Spinner(this); ledgers.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, ledgerNames));
        addSpinnerField(root, "Select Ledger Account", ledgers);
        // A ledger id not in the list, such as -1, keeps the spinner on its first entry.
        int ledgerPosition = ledgerIds.indexOf(selectedLedgerId);
        if (ledgerPosition >= 0) ledgers.setSelection(ledgerPosition);
        EditText from = addDateField(root, "From Date"); EditText to = addDateField(root, "To Date");
        from.setText(fromDate); to.setText(toDate);
        // "All" is position 0 and disables the type filter; the real types follow in database
        // order.
        ArrayList<String> types = new ArrayList<>(); types.add("All");
        try (Cursor c = database.getVoucherTypes()) { while(c.moveToNext()) types.add(c.getString(0)); }
        Spinner voucherTypes = new Spinner(this); voucherTypes.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, types));
        addSpinnerField(root, "Voucher Type Filter", voucherTypes);
        int typePosition = types.indexOf(selectedType);
        if (typePosition >= 0) voucherTypes.setSelection(typePosition);
        View apply = materialButton(root, "Show Ledger");
        // Reads the spinner positions at click time and indexes the parallel id list built above.
        apply.setOnClickListener(v -> showLedgerDisplay(ledgerIds.get(ledgers.getSelectedItemPosition()), text(from), text(to), voucherTypes.getSelectedItem().toString()));

        ArrayList<String> pdfLines = new ArrayList<>();
        long ledgerId = ledgerIds.get(ledgers.getSelectedItemPosition()); String ledgerName = ledgerNames.get(ledgers.getSelectedItemPosition());
        // Signed opening: Dr positive, Cr negative. For example, an opening of 100000 paise Dr
        // with an earlier Cr posting of 30000 gives 70000, shown as "₹ 700.00 Dr".
        long balance = ledgerOpeningSigned(ledgerId); long totalDebit = 0; long totalCredit = 0;
        ArrayList<LedgerPosting> postings = getLedgerPostings(ledgerId);
        // isBefore is false for every posting when fromDate is blank, so the opening then stays
        // the ledger's own opening balance.
        for (LedgerPosting posting : postings) if (isBefore(posting.date, fromDate)) balance += signed(posting);
        long opening = balance; pdfLines.add("Ledger: " + ledgerName); pdfLines.add("Period: " + periodText(fromDate, toDate)); pdfLines.add("Opening Balance: " + signedMoney(opening));
        TableLayout table = new TableLayout(this); addTableHeader(table, "Date", "V.No", "Type", "Particulars", "Debit", "Credit", "Balance", "Dr/Cr"); pdfLines.add("@HEADER|Date|V.No|Type|Particulars|Debit|Credit|Balance|Dr/Cr");
        for (LedgerPosting posting : postings) {
            if (!dateMatches(posting.date, fromDate, toDate)) continue;
            // The running balance includes every posting; the type filter only hides rows
            balance += signed(posting);
            if (!"All".equals(selectedType) && !selectedType.equals(posting.voucherType)) continue;
            // Debit and credit totals count only the rows shown, so with a type filter they no
            // longer add up to the closing balance movement.
            if ("Dr".equals(posting.entryType)) totalDebit += posting.amount; else totalCredit += posting.amount;
            String particulars = counterpartSummary(posting.voucherId, ledgerId);
            TableRow row = addTableRow(table, displayDate(posting.date), posting.voucherNumber, posting.voucherType,
                    particulars, "Dr".equals(posting.entryType) ? money(posting.amount) : "",
                    "Cr".equals(posting.entryType) ? money(posting.amount) : "",
                    money(Math.abs(balance)), balance < 0 ? "Cr" : "Dr");
            row.setOnClickListener(v -> showVoucherDetails(posting.voucherId));
            pdfLines.add("@ROW|" + displayDate(posting.date) + "|" + posting.voucherNumber + "|" + posting.voucherType + "|"
                    + particulars + "|" + ("Dr".equals(posting.entryType) ? money(posting.amount) : "") + "|"
                    + ("Cr".equals(posting.entryType) ? money(posting.amount) : "") + "|" + money(Math.abs(balance)) + "|" + (balance < 0 ? "Cr" : "Dr"));
        }
        // The TOTAL row's balance is the closing balance after every in-range posting, including
        // rows hidden by the type filter.
        addTableRow(table, "TOTAL", "", "", "", money(totalDebit), money(totalCredit), money(Math.abs(balance)), balance < 0 ? "Cr" : "Dr");
        addText(root, "Opening: " + signedMoney(opening) + "    Debit: " + money(totalDebit) + "    Credit: " + money(totalCredit) + "    Closing: " + signedMoney(balance));
        pdfLines.add("@ROW|TOTAL||||" + money(totalDebit) + "|" + money(totalCredit) + "|" + money(Math.abs(balance)) + "|" + (balance < 0 ? "Cr" : "Dr"));
        addTableTo(root, table);
        addPdfActions(root, "Ledger Display - " + ledgerName, pdfLines); setContent(scroll);
    }

    /**
     * Builds one row per ledger. Opening equals the ledger's signed opening plus postings before
     * fromDate, the period columns sum postings within the range, and closing equals opening plus
     * period Dr minus period Cr. Postings after toDate fall in neither group.
     */
    private void showTrialBalance(String fromDate, String toDate) {
        toolbar.setTitle("Trial Balance"); ScrollView scroll = new ScrollView(this); LinearLayout root = column(scroll);
        addTitle(root, "Trial Balance"); EditText from = addDateField(root, "From Date"); EditText to = addDateField(root, "To Date");
        from.setText(fromDate); to.setText(toDate); View apply = materialButton(root, "Generate Trial Balance");
        apply.setOnClickListener(v -> showTrialBalance(text(from), text(to)));
        TableLayout table = new TableLayout(this); addTableHeader(table, "Ledger", "Opening Dr", "Opening Cr", "Period Dr", "Period Cr", "Closing Dr", "Closing Cr", "Balance", "Dr/Cr");
        ArrayList<String> pdfLines = new ArrayList<>(); pdfLines.add("Period: " + periodText(fromDate, toDate));
        pdfLines.add("@HEADER|Ledger|Opening Dr|Opening Cr|Period Dr|Period Cr|Closing Dr|Closing Cr|Balance|Dr/Cr");
        long totalPeriodDebit = 0; long totalPeriodCredit = 0; long totalClosingDebit = 0; long totalClosingCredit = 0;
        try (Cursor ledgers = database.getLedgers()) {
            while (ledgers.moveToNext()) {
                long id = ledgers.getLong(ledgers.getColumnIndexOrThrow("id"));
                String name = ledgers.getString(ledgers.getColumnIndexOrThrow("name"));
                long opening = ledgerOpeningSigned(id); long periodDebit = 0; long periodCredit = 0;
                ArrayList<LedgerPosting> postings = getLedgerPostings(id);
                for (LedgerPosting posting : postings) {
                    // The else-if keeps a posting from counting as both opening and period; a
                    // posting with an unreadable date is in neither.
                    if (isBefore(posting.date, fromDate)) opening += signed(posting);
                    else if (dateMatches(posting.date, fromDate, toDate)) { if ("Dr".equals(posting.entryType)) periodDebit += posting.amount; else periodCredit += posting.amount; }
                }
                // For example, an opening of −20000 (Cr) plus period Dr 50000 minus Cr 10000 gives
                // a closing of 20000 Dr.
                long closing = opening + periodDebit - periodCredit;
                totalPeriodDebit += periodDebit; totalPeriodCredit += periodCredit;
                // Each ledger's closing goes wholly into either the Dr or the Cr total column,
                // according to its sign.
                totalClosingDebit += Math.max(closing, 0); totalClosingCredit += Math.max(-closing, 0);
                addTableRow(table, name, money(Math.max(opening, 0)), money(Math.max(-opening, 0)), money(periodDebit), money(periodCredit),
                        money(Math.max(closing, 0)), money(Math.max(-closing, 0)), money(Math.abs(closing)), closing < 0 ? "Cr" : "Dr");
                pdfLines.add("@ROW|" + name + "|" + money(Math.max(opening, 0)) + "|" + money(Math.max(-opening, 0)) + "|"
                        + money(periodDebit) + "|" + money(periodCredit) + "|" + money(Math.max(closing, 0)) + "|"
                        + money(Math.max(-closing, 0)) + "|" + money(Math.abs(closing)) + "|" + (closing < 0 ? "Cr" : "Dr"));
            }
        }
        // Opening columns are not totalled; only the period and closing columns are.
        addTableRow(table, "TOTAL", "", "", money(totalPeriodDebit), money(totalPeriodCredit), money(totalClosingDebit), money(totalClosingCredit), "", "");
        addText(root, "Period Debit: " + money(totalPeriodDebit) + "    Period Credit: " + money(totalPeriodCredit)
                + "\nClosing Debit: " + money(totalClosingDebit) + "    Closing Credit: " + money(totalClosingCredit));
        pdfLines.add("@ROW|TOTAL|||" + money(totalPeriodDebit) + "|" + money(totalPeriodCredit) + "|" + money(totalClosingDebit) + "|" + money(totalClosingCredit) + "||");
        addTableTo(root, table); addPdfActions(root, "Trial Balance", pdfLines); setContent(scroll);
    }

    /**
     * One method serves Day Book, Cash Book, Bank Book, Sales & Purchase Register and Outstanding
     * Reports; the title alone picks the filters. Only Cash Book and Bank Book set groupFilter,
     * which turns on the opening balance and running balance columns. Rows are individual
     * postings, not vouchers.
     */
    private void showBookReport(String title, String fromDate, String toDate) {
        toolbar.setTitle(title); ScrollView scroll = new ScrollView(this); LinearLayout root = column(scroll);
        addTitle(root, title); EditText from = addDateField(root, "From Date"); EditText to = addDateField(root, "To Date");
        from.setText(fromDate); to.setText(toDate); View apply = materialButton(root, "Apply Date Filter");
        apply.setOnClickListener(v -> showBookReport(title, text(from), text(to)));
        String groupFilter = "Cash Book".equals(title)? "Cash-in-Hand" : "Bank Book".equals(title)? "Bank Accounts" : null;
        TableLayout table = new TableLayout(this);
        addTableHeader(table, "Date", "V.No", "Type", "Ledger", "Particulars", "Ref.No", "Debit", "Credit", "Balance", "Narration");
        ArrayList<String> pdfLines = new ArrayList<>(); pdfLines.add("Period: " + periodText(fromDate, toDate));
        // Without a group filter, the running and opening balances stay 0 and the balance cells
        // stay empty.
        long runningBalance = 0; long totalDebit = 0; long totalCredit = 0; long openingBalance = 0;
        if (groupFilter != null) {
            // Opening balance = ledger openings of the group plus postings dated before the period
            try (Cursor opening = database.getReadableDatabase().rawQuery(
                    "SELECT COALESCE(SUM(CASE WHEN l.opening_type='Dr' THEN l.opening_paise ELSE -l.opening_paise END),0) "
                    + "FROM ledgers l WHERE l.group_name=?", new String[]{groupFilter})) {
                if (opening.moveToFirst()) runningBalance = opening.getLong(0);
            }
            // Postings are added to the opening only when dated before fromDate; with a blank
            // fromDate none are, so the opening equals the ledgers' own openings.
            try (Cursor c = database.getReadableDatabase().rawQuery(
                    "SELECT e.entry_type,e.amount_paise,v.voucher_date FROM voucher_entries e "
                    + "JOIN vouchers v ON v.id=e.voucher_id JOIN ledgers l ON l.id=e.ledger_id "
                    + "WHERE l.group_name=?", new String[]{groupFilter})) {
                while (c.moveToNext()) if (isBefore(c.getString(2), fromDate)) runningBalance += "Dr".equals(c.getString(0)) ? c.getLong(1) : -c.getLong(1);
            }
            openingBalance = runningBalance;
            pdfLines.add("Opening Balance: " + signedMoney(openingBalance));
        }
        pdfLines.add("@HEADER|Date|V.No|Type|Ledger|Particulars|Ref.No|Debit|Credit|Balance|Narration");
        // Reads every posting of every voucher in date, voucher and entry order; all filtering
        // happens in the loop, so each report sees postings in chronological order.
        try (Cursor c = database.getReadableDatabase().rawQuery(
                "SELECT v.id,v.voucher_date,v.voucher_number,v.voucher_type,v.reference_number,v.narration,"
                + "l.id,l.name,l.group_name,e.entry_type,e.amount_paise FROM vouchers v "
                + "JOIN voucher_entries e ON e.voucher_id=v.id JOIN ledgers l ON l.id=e.ledger_id "
                + "ORDER BY v.voucher_date,v.id,e.id", null)) {
            while (c.moveToNext()) {
                String date = c.getString(1); String type = c.getString(3); String ledgerGroup = c.getString(8);
                if (!dateMatches(date, fromDate, toDate)) continue;
                // The register keeps only postings of Sales and Purchase vouchers, on both sides
                // of each voucher.
                if ("Sales & Purchase Register".equals(title) && !"Sales".equals(type) && !"Purchase".equals(type)) continue;
                // Outstanding Reports keeps only postings to Sundry Debtors or Sundry Creditors
                // group ledgers.
                if ("Outstanding Reports".equals(title) && !"Sundry Debtors".equals(ledgerGroup) && !"Sundry Creditors".equals(ledgerGroup)) continue;
                if (groupFilter != null && !groupFilter.equals(ledgerGroup)) continue;
                long amount = c.getLong(10); String entry = c.getString(9);
                if ("Dr".equals(entry)) totalDebit += amount; else totalCredit += amount;
                // The running balance moves only for rows that passed all filters, so it follows
                // the cash or bank group alone.
                if (groupFilter != null) runningBalance += "Dr".equals(entry) ? amount : -amount;
                // Particulars list the voucher's other ledgers, leaving out the one this row posts
                // to.
                long voucherId = c.getLong(0); String particulars = counterpartSummary(voucherId, c.getLong(6));
                String balance = groupFilter == null ? "" : money(Math.abs(runningBalance)) + (runningBalance < 0 ? " Cr" : " Dr");
                TableRow row = addTableRow(table,
                        displayDate(date), c.getString(2), type, c.getString(7), particulars, nullToEmpty(c.getString(4)),
                        "Dr".equals(entry)? money(amount) : "", "Cr".equals(entry)? money(amount) : "",
                        balance, nullToEmpty(c.getString(5)));
                row.setOnClickListener(v -> showVoucherDetails(voucherId));
                pdfLines.add("@ROW|" + displayDate(date) + "|" + c.getString(2) + "|" + type + "|" + c.getString(7) + "|" + particulars + "|"
                        + nullToEmpty(c.getString(4)) + "|"
                        + ("Dr".equals(entry)? money(amount) : "") + "|" + ("Cr".equals(entry)? money(amount) : "") + "|"
                        + balance + "|" + nullToEmpty(c.getString(5)));
            }
        }
        addTableRow(table, "TOTAL","","","","","",money(totalDebit),money(totalCredit),"","");
        addText(root, "Total Debit: " + money(totalDebit) + "    Total Credit: " + money(totalCredit)
                + (groupFilter == null ? "" : "\nOpening: " + signedMoney(openingBalance) + "    Closing: " + signedMoney(runningBalance)));
        pdfLines.add("@ROW|TOTAL||||||" + money(totalDebit) + "|" + money(totalCredit) + "|"
                + (groupFilter == null ? "" : signedMoney(runningBalance)) + "|");
        if (table.getChildCount() == 2) pdfLines.add("No transactions in this date range.");
        addTableTo(root, table); addPdfActions(root, title, pdfLines); setContent(scroll);
    }

    /**
     * Returns one ledger's postings ordered by voucher date, voucher id, then entry id. Sorting
     * the stored yyyy-MM-dd text orders by date.
     */
    private ArrayList<LedgerPosting> getLedgerPostings(long ledgerId) {
        ArrayList<LedgerPosting> postings = new ArrayList<>();
        try (Cursor c = database.getReadableDatabase().rawQuery(
                "SELECT v.id,v.voucher_date,v.voucher_number,v.voucher_type,e.entry_type,e.amount_paise "
                + "FROM voucher_entries e JOIN vouchers v ON v.id=e.voucher_id WHERE e.ledger_id=? "
                + "ORDER BY v.voucher_date,v.id,e.id", new String[]{String.valueOf(ledgerId)})) {
            while (c.moveToNext()) {
                LedgerPosting posting = new LedgerPosting();
                posting.voucherId = c.getLong(0); posting.date = c.getString(1); posting.voucherNumber = c.getString(2);
                posting.voucherType = c.getString(3); posting.entryType = c.getString(4); posting.amount = c.getLong(5);
                postings.add(posting);
            }
        }
        return postings;
    }

    /**
     * Returns the opening balance signed Dr positive, Cr negative, for example 50000 Cr as −50000;
     * an unknown id gives 0.
     */
    private long ledgerOpeningSigned(long ledgerId) {
        try (Cursor c = database.getReadableDatabase().rawQuery(
                "SELECT CASE WHEN opening_type='Dr' THEN opening_paise ELSE -opening_paise END "
                + "FROM ledgers WHERE id=?", new String[]{String.valueOf(ledgerId)})) {
            return c.moveToFirst()? c.getLong(0) : 0;
        }
    }

    /**
     * The same sign rule for a posting: Dr adds and anything else subtracts.
     */
    private long signed(LedgerPosting posting) {
        return "Dr".equals(posting.entryType) ? posting.amount : -posting.amount;
    }

    /**
     * Names the other ledgers of a voucher as "name (Dr), name (Cr)", leaving out the selected
     * ledger. An empty string results when every entry posts to that ledger.
     */
    private String counterpartSummary(long voucherId, long selectedLedgerId) {
        StringBuilder summary = new StringBuilder();
        try (Cursor c = database.getReadableDatabase().rawQuery(
                "SELECT l.name,e.entry_type FROM voucher_entries e JOIN ledgers l ON l.id=e.ledger_id "
                + "WHERE e.voucher_id=? AND e.ledger_id<>? ORDER BY e.id",
                new String[]{String.valueOf(voucherId), String.valueOf(selectedLedgerId)})) {
            while (c.moveToNext()) {
                if (summary.length() > 0) summary.append(", ");
                summary.append(c.getString(0)).append(" (").append(c.getString(1)).append(")");
            }
        }
        return summary.toString();
    }

    /**
     * Both buttons capture the same line list and build a fresh PDF on each tap. Share sends it
     * straight to PdfUtil.share, while download stores it in pendingPdfFile and lets
     * savePdfLauncher copy it to the chosen place.
     */
    private void addPdfActions(LinearLayout root, String title, ArrayList<String> lines) {
        View share = materialButton(root, "Generate & Share PDF");
        share.setOnClickListener(v -> { try { File pdf = PdfUtil.createReport(this, title, lines); pendingPdfFile=pdf; PdfUtil.share(this, pdf); } catch (Exception e) { toast("PDF generation failed: " + e.getMessage()); } });
        View download = materialButton(root, "Download PDF");
        download.setOnClickListener(v -> { try { pendingPdfFile=PdfUtil.createReport(this,title,lines); savePdfLauncher.launch(pendingPdfFile.getName()); } catch(Exception e){toast("PDF generation failed: "+e.getMessage());} });
    }

    /**
     * Creates a financial year from a name and two date strings, then rebuilds the screen; the
     * dates are not checked beyond being non-empty. The list below marks the row whose is_current
     * reads as "1".
     */
    private void showFinancialYears() {
        toolbar.setTitle("Financial Year"); ScrollView scroll=new ScrollView(this); LinearLayout root=column(scroll);
        addTitle(root,"Financial Years"); EditText name=field(root,"Financial Year Name"); name.setHint("2026-2027");
        EditText start=field(root,"Start Date (dd/MM/yyyy)"); EditText end=field(root,"End Date (dd/MM/yyyy)"); View add=materialButton(root,"Create & Select Financial Year");
        add.setOnClickListener(v -> { if(text(name).isEmpty()||text(start).isEmpty()||text(end).isEmpty()){toast("Complete all fields");return;} database.addFinancialYear(text(name),text(start),text(end)); showFinancialYears(); toast("Financial year selected"); });
        try (Cursor c=database.getFinancialYears()) { while(c.moveToNext()) addText(root,c.getString(c.getColumnIndexOrThrow("name"))+("1".equals(c.getString(c.getColumnIndexOrThrow("is_current")))?"  (Current)":"")); }
        setContent(scroll);
    }

    /**
     * The export file name carries a yyyyMMdd_HHmmss timestamp, so each backup gets a different
     * suggested name.
     */
    private void showBackup() {
        toolbar.setTitle("Backup & Restore"); ScrollView scroll=new ScrollView(this); LinearLayout root=column(scroll);
        addTitle(root,"Backup & Restore"); addText(root,"All accounting data is stored only on this device.");
        View backup=materialButton(root,"Create and Export Backup"); backup.setOnClickListener(v -> createBackupLauncher.launch("DLineAccounting_Backup_"+new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.US).format(Calendar.getInstance().getTime())+".zip"));
        // Both MIME types are offered because pickers may report a zip archive under either.
        View restore=materialButton(root,"Restore Backup"); restore.setOnClickListener(v -> restoreLauncher.launch(new String[]{"application/zip","application/octet-stream"}));
        setContent(scroll);
    }

    /**
     * Mostly fixed informational text, plus one stored setting: sales_stock_warning, saved as "Y"
     * or "N" and read as "Y" when unset. Invoice entry checks it through
     * isSalesStockWarningEnabled.
     */
    private void showSettings() {
        toolbar.setTitle("Settings"); ScrollView scroll=new ScrollView(this); LinearLayout root=column(scroll);
        addTitle(root,"Settings"); addText(root,"Currency: INR ₹"); addText(root,"Offline mode: Enabled");
        addText(root,"Application language: English"); addText(root,"PDF sharing: Android Share Sheet");
        Spinner stockWarning = new Spinner(this);
        ArrayList<String> warningOptions = new ArrayList<>();
        warningOptions.add("Y - Yes / हाँ");
        warningOptions.add("N - No / नहीं");
        stockWarning.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, warningOptions));
        // Any stored value other than "N" (case-insensitive) shows Yes.
        stockWarning.setSelection("N".equalsIgnoreCase(database.getSetting(AppDatabase.SETTING_SALES_STOCK_WARNING, "Y")) ? 1 : 0);
        addSpinnerField(root, bilingual("Sales Stock Warning (Y/N)", "बिक्री स्टॉक चेतावनी (Y/N)"), stockWarning);
        addText(root, bilingual("Y blocks sales quantities above available stock. N allows sales even when stock is zero or insufficient. Changes are saved automatically.",
                "Y उपलब्ध स्टॉक से अधिक बिक्री रोकता है। N शून्य या अपर्याप्त स्टॉक पर भी बिक्री की अनुमति देता है। बदलाव अपने-आप सहेजे जाते हैं।"));
        // A spinner also reports its initial selection once laid out, so opening Settings writes
        // back the value it just displayed.
        stockWarning.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                database.setSetting(AppDatabase.SETTING_SALES_STOCK_WARNING, position == 0 ? "Y" : "N");
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });
        addTitle(root,bilingual("Contact Acme Apps","Acme Apps से संपर्क करें"));
        addText(root,bilingual("Choose an action below. Contact details open in the Contacts app for you to review and save. Company details open in an SMS draft addressed to +91 90000-12345; review and send it yourself. The SMS includes the company address and GSTIN.","नीचे कोई विकल्प चुनें। संपर्क विवरण Contacts ऐप में खुलेंगे, जहाँ आप जाँचकर सहेज सकते हैं। कंपनी का पता और GSTIN वाला SMS +91 90000-12345 के लिए खुलेगा; उसे जाँचकर स्वयं भेजें।"));
        View addDeveloperContact=materialButton(root,bilingual("Add Jordan Lee to Contacts","Jordan Lee को Contacts में जोड़ें"));
        addDeveloperContact.setOnClickListener(v -> openDeveloperContactForm());
        View shareCompanySms=materialButton(root,bilingual("Review Company Details SMS","कंपनी विवरण SMS देखें"));
        shareCompanySms.setOnClickListener(v -> openCompanyDetailsSms());
        setContent(scroll);
    }

    /**
     * Opens the Contacts app's insert screen, prefilled with a fixed name, a mobile-type phone
     * number and a work website row passed through Insert.DATA. Nothing is saved unless the user
     * confirms in that app.
     */
    private void openDeveloperContactForm() {
        Intent intent=new Intent(Intent.ACTION_INSERT,ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.NAME,"Jordan Lee");
        intent.putExtra(ContactsContract.Intents.Insert.PHONE,"+91 90000-12345");
        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        ArrayList<ContentValues> dataRows=new ArrayList<>();
        ContentValues website=new ContentValues();
        website.put(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
        website.put(ContactsContract.CommonDataKinds.Website.URL,"https://www.vendor.example");
        website.put(ContactsContract.CommonDataKinds.Website.TYPE,ContactsContract.CommonDataKinds.Website.TYPE_WORK);
        dataRows.add(website);
        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA,dataRows);
        // Without an app that handles ACTION_INSERT for contacts, a toast is shown instead of a
        // crash.
        try { startActivity(intent); } catch(ActivityNotFoundException e){ toast("No Contacts app is available to add this contact."); }
    }

    /**
     * Reads the saved company row and prepares an SMS draft to a fixed number containing name,
     * mobile, address and GSTIN. ACTION_SENDTO only opens the messaging app; the user must send
     * the message there. With no company row it stops with a toast.
     */
    private void openCompanyDetailsSms() {
        String companyName="";
        String companyMobile="";
        String gstin="";
        StringBuilder address=new StringBuilder();
        try (Cursor c=database.getCompany()) {
            if (!c.moveToFirst()) { toast("Save company information before preparing the SMS."); return; }
            companyName=nullToEmpty(c.getString(c.getColumnIndexOrThrow("name")));
            companyMobile=nullToEmpty(c.getString(c.getColumnIndexOrThrow("mobile")));
            gstin=nullToEmpty(c.getString(c.getColumnIndexOrThrow("gstin")));
            appendAddressPart(address,c.getString(c.getColumnIndexOrThrow("address")));
            appendAddressPart(address,c.getString(c.getColumnIndexOrThrow("city")));
            appendAddressPart(address,c.getString(c.getColumnIndexOrThrow("state")));
            appendAddressPart(address,c.getString(c.getColumnIndexOrThrow("pin")));
        }
        String message="Company: " + companyName
                + "\nMobile: " + companyMobile
                + "\nAddress: " + address.toString()
                + "\nGSTIN: " + gstin
                + "\nWebsite: https://www.vendor.example";
        // The smsto scheme addresses the draft; sms_body prefills the message text.
        Intent intent=new Intent(Intent.ACTION_SENDTO,Uri.fromParts("smsto","+919000012345",null));
        intent.putExtra("sms_body",message);
        try { startActivity(intent); } catch(ActivityNotFoundException e){ toast("No SMS app is available to prepare the message."); }
    }

    /**
     * Adds one trimmed address part, skipping null or blank parts and putting ", " only between
     * parts. For example, parts "A", null and "B" give "A, B".
     */
    private void appendAddressPart(StringBuilder address, String value) {
        String part=nullToEmpty(value).trim();
        if (part.isEmpty()) return;
        if (address.length() > 0) address.append(", ");
        address.append(part);
    }

    /**
     * Static text only; nothing is read from the database.
     */
    private void showAbout() {
        toolbar.setTitle("About"); ScrollView scroll=new ScrollView(this); LinearLayout root=column(scroll);
        addTitle(root,"D-Line Accounting"); addText(root,"Professional offline accounting application"); addText(root,"Version 1.0");
        addText(root,"Powered By www.vendor.example"); addText(root,"Jordan Lee"); addText(root,"Mobile No. +91 90000-12345");
        setContent(scroll);
    }

    /**
     * Builds the navigation menu as a searchable bottom sheet at 78% of screen height. Each item
     * of the NavigationView menu becomes a card with its tinted icon, and tapping a card dismisses
     * the sheet and runs the same handler as the drawer. Typing filters cards by a lowercase
     * substring match on their titles.
     */
    private void showMenuSheet() {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        LinearLayout sheet = new LinearLayout(this);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setPadding(dp(20), dp(12), dp(20), dp(20));
        sheet.setBackgroundColor(getColor(R.color.surface));
        sheet.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (getResources().getDisplayMetrics().heightPixels * 0.78f)));

        View handle = new View(this);
        handle.setBackgroundColor(getColor(R.color.outline));
        LinearLayout.LayoutParams handleParams = new LinearLayout.LayoutParams(dp(38), dp(4));
        handleParams.gravity = Gravity.CENTER_HORIZONTAL;
        handleParams.bottomMargin = dp(14);
        sheet.addView(handle, handleParams);
        addTitle(sheet, "D-Line Menu");
        EditText search = field(sheet, "Search menu or reports");
        search.setSingleLine(true);

        ScrollView scroll = new ScrollView(this);
        LinearLayout items = new LinearLayout(this);
        items.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(items);
        // Height 0 with weight 1 lets the list take whatever space is left below the title and
        // search field and scroll inside it.
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        sheet.addView(scroll, listParams);

        ArrayList<View> rows = new ArrayList<>();
        Menu menu = navigation.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            MaterialCardView card = new MaterialCardView(this);
            card.setRadius(dp(14));
            card.setCardElevation(dp(1));
            card.setStrokeWidth(dp(1));
            card.setStrokeColor(ColorStateList.valueOf(getColor(R.color.outline)));
            card.setCardBackgroundColor(getColor(R.color.white));
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(14), dp(8), dp(14), dp(8));
            ImageView icon = new ImageView(this);
            Drawable source = item.getIcon();
            if (source != null) {
                // mutate gives this drawable its own state, so tinting it here does not change the
                // icon the NavigationView itself draws.
                Drawable tinted = DrawableCompat.wrap(source.mutate());
                DrawableCompat.setTint(tinted, getColor(R.color.primary));
                icon.setImageDrawable(tinted);
            }
            row.addView(icon, new LinearLayout.LayoutParams(dp(28), dp(28)));
            TextView label = new TextView(this);
            label.setText(item.getTitle());
            label.setTextSize(15);
            label.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            label.setTextColor(getColor(R.color.text_primary));
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            labelParams.setMargins(dp(14), 0, 0, 0);
            row.addView(label, labelParams);
            card.addView(row);
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cardParams.bottomMargin = dp(8);
            items.addView(card, cardParams);
            // The lowercase title is kept as the tag for filtering
            card.setTag(item.getTitle().toString().toLowerCase(Locale.US));
            // The sheet is dismissed first, then the chosen screen replaces the content behind it.
            card.setOnClickListener(v -> { dialog.dismiss(); onNavigationItemSelected(item); });
            rows.add(card);
        }
        // Added after the cards, inside the scrolling list, and shown only when the filter hides
        // every card.
        TextView noResults = addText(items, "No matching menu items.");
        noResults.setVisibility(View.GONE);
        search.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // An empty query is contained in every title, so clearing the search shows all cards
            // again.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                String query = s.toString().trim().toLowerCase(Locale.US);
                boolean found = false;
                for (View row : rows) {
                    String title = (String) row.getTag();
                    boolean matches = title.contains(query);
                    row.setVisibility(matches ? View.VISIBLE : View.GONE);
                    found |= matches;
                }
                noResults.setVisibility(found ? View.GONE : View.VISIBLE);
            }
            @Override public void afterTextChanged(Editable s) {}
        });
        dialog.setContentView(sheet);
        // Expands the sheet fully once shown, rather than opening at its default peek height.
        dialog.setOnShowListener(v -> dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED));
        dialog.show();
    }

    /**
     * Maps each menu id to its screen. Report items pass titles that must equal the strings
     * showReport and showBookReport compare against. The drawer is closed first, although it is
     * locked closed. Unknown ids change nothing, and the method always returns true.
     */
    @Override public boolean onNavigationItemSelected(MenuItem item) {
        drawer.closeDrawer(GravityCompat.START); int id=item.getItemId();
        if(id==R.id.nav_dashboard)showDashboard(); else if(id==R.id.nav_ledgers)showLedgers(); else if(id==R.id.nav_voucher)showVoucherEntry();
        else if(id==R.id.nav_sales_invoice)showInvoiceEntry(true); else if(id==R.id.nav_purchase_invoice)showInvoiceEntry(false); else if(id==R.id.nav_products)showProducts();
        else if(id==R.id.nav_voucher_list)showVoucherList(); else if(id==R.id.nav_ledger_display)showReport("Ledger Display"); else if(id==R.id.nav_trial)showReport("Trial Balance");
        else if(id==R.id.nav_daybook)showReport("Day Book"); else if(id==R.id.nav_cash)showReport("Cash Book"); else if(id==R.id.nav_bank)showReport("Bank Book");
        else if(id==R.id.nav_registers)showReport("Sales & Purchase Register"); else if(id==R.id.nav_outstanding)showReport("Outstanding Reports");
        else if(id==R.id.nav_fy)showFinancialYears(); else if(id==R.id.nav_company)showCompanyRegistration(false);
        else if(id==R.id.nav_backup)showBackup(); else if(id==R.id.nav_settings)showSettings(); else if(id==R.id.nav_about)showAbout();
        return true;
    }

    /**
     * Creates the padded vertical column that every screen fills, placing it as the ScrollView's
     * only child.
     */
    private LinearLayout column(ScrollView scroll) { LinearLayout root=new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL); root.setPadding(dp(16),dp(16),dp(16),dp(24)); root.setBackgroundColor(getColor(R.color.surface)); scroll.addView(root); return root; }
    /**
     * Each screen change replaces the whole content, so views and listeners of the previous screen
     * are dropped.
     */
    private void setContent(ScrollView scroll){content.removeAllViews();content.addView(scroll);}
    private void addTitle(LinearLayout root,String title){TextView tv=new TextView(this);tv.setText(title);tv.setTextSize(24);tv.setTypeface(Typeface.DEFAULT,Typeface.BOLD);tv.setTextColor(getColor(R.color.text_primary));tv.setPadding(0,dp(8),0,dp(18));root.addView(tv);} 
    /**
     * Returns the TextView so callers can later change its text, visibility or click behaviour.
     */
    private TextView addText(LinearLayout root,String text){TextView tv=new TextView(this);tv.setText(text);tv.setTextSize(14);tv.setTextColor(getColor(R.color.text_secondary));tv.setPadding(dp(8),dp(10),dp(8),dp(10));root.addView(tv);return tv;}
    private void addCard(LinearLayout root,String label,String value){MaterialCardView card=new MaterialCardView(this);card.setRadius(dp(16));card.setCardElevation(dp(2));card.setStrokeWidth(dp(1));card.setStrokeColor(ColorStateList.valueOf(getColor(R.color.outline)));card.setCardBackgroundColor(getColor(R.color.white));LinearLayout contents=new LinearLayout(this);contents.setOrientation(LinearLayout.VERTICAL);contents.setPadding(dp(20),dp(16),dp(20),dp(16));TextView l=new TextView(this);l.setText(label);l.setTextSize(13);l.setTextColor(getColor(R.color.text_secondary));TextView v=new TextView(this);v.setText(value);v.setTextSize(21);v.setTypeface(Typeface.DEFAULT,Typeface.BOLD);v.setTextColor(getColor(R.color.text_primary));contents.addView(l);contents.addView(v);card.addView(contents);LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);lp.setMargins(0,dp(6),0,dp(6));card.setLayoutParams(lp);root.addView(card);} 
    /**
     * Wraps a single-line EditText in an outlined TextInputLayout whose hint floats above the
     * text, and returns the inner EditText.
     */
    private EditText field(LinearLayout root,String hint){TextInputLayout inputLayout = new TextInputLayout(this);inputLayout.setHint(hint);inputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);inputLayout.setBoxCornerRadii(dp(12),dp(12),dp(12),dp(12));EditText e=new EditText(this);e.setSingleLine(true);e.setPadding(dp(14),dp(14),dp(14),dp(14));inputLayout.addView(e,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);lp.setMargins(0,dp(5),0,dp(7));root.addView(inputLayout,lp);return e;}
    private View materialButton(LinearLayout root,String text){MaterialButton b=new MaterialButton(this);b.setText(text);b.setAllCaps(false);b.setCornerRadius(dp(12));b.setInsetTop(0);b.setInsetBottom(0);b.setTextSize(15);b.setMinHeight(dp(50));LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);lp.setMargins(0,dp(8),0,dp(8));b.setLayoutParams(lp);root.addView(b);return b;}
    private void addFieldCaption(LinearLayout root,String caption){TextView label=new TextView(this);label.setText(caption);label.setTextSize(14);label.setTypeface(Typeface.DEFAULT,Typeface.BOLD);label.setTextColor(getColor(R.color.text_primary));label.setPadding(dp(2),dp(12),dp(2),dp(5));root.addView(label);}
    /**
     * The spinner is given an outlined card and a bold caption above it, so it looks like the text
     * fields.
     */
    private void addSpinnerField(LinearLayout root,String caption,Spinner spinner){addFieldCaption(root,caption);MaterialCardView card=new MaterialCardView(this);card.setRadius(dp(12));card.setCardElevation(0);card.setStrokeWidth(dp(1));card.setStrokeColor(ColorStateList.valueOf(getColor(R.color.outline)));card.setCardBackgroundColor(getColor(R.color.white));card.setContentPadding(dp(10),dp(2),dp(10),dp(2));spinner.setMinimumHeight(dp(52));card.addView(spinner,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);lp.setMargins(0,0,0,dp(8));root.addView(card,lp);} 
    /**
     * Returns a text field that cannot take focus, so tapping opens a date picker instead of the
     * keyboard. The picker starts at the field's current date if it parses as dd/MM/yyyy,
     * otherwise today. The month gets +1 because the picker's months are zero-based, and the
     * result is written as zero-padded dd/MM/yyyy.
     */
    private EditText addDateField(LinearLayout root,String hint){EditText date=field(root,hint+" (dd/MM/yyyy)");date.setFocusable(false);date.setOnClickListener(v->{Calendar c=Calendar.getInstance();if(!text(date).isEmpty()){try{SimpleDateFormat f=new SimpleDateFormat("dd/MM/yyyy",Locale.US);Date d=f.parse(text(date));if(d!=null)c.setTime(d);}catch(ParseException e){toast("Date format should be dd/MM/yyyy");}} new DatePickerDialog(this,(picker,y,m,day)->date.setText(String.format(Locale.US,"%02d/%02d/%04d",day,m+1,y)),c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH)).show();});return date;}
    /**
     * Every column has a fixed 132 dp width, so header and data cells stay aligned without
     * measuring content.
     */
    private void addTableHeader(TableLayout table,String... columns){TableRow row=new TableRow(this);row.setBackgroundColor(getColor(R.color.primary_dark));for(String column:columns){TextView cell=tableCell(column,true);row.addView(cell,new TableRow.LayoutParams(dp(132),ViewGroup.LayoutParams.WRAP_CONTENT));}table.addView(row);}
    /**
     * Row colour alternates by the table's child count; the header is child 0, so the first data
     * row (index 1) is white and the next uses surface_variant.
     */
    private TableRow addTableRow(TableLayout table,String... columns){TableRow row=new TableRow(this);int dataRow=table.getChildCount();row.setBackgroundColor(getColor(dataRow%2==0?R.color.surface_variant:R.color.white));for(String column:columns){TextView cell=tableCell(column,false);row.addView(cell,new TableRow.LayoutParams(dp(132),ViewGroup.LayoutParams.WRAP_CONTENT));}row.setPadding(0,2,0,2);table.addView(row);return row;}
    private TextView tableCell(String text,boolean header){TextView cell=new TextView(this);cell.setText(nullToEmpty(text));cell.setTextSize(header?13:12);cell.setPadding(dp(8),dp(10),dp(8),dp(10));cell.setMaxLines(4);cell.setTextColor(header?Color.WHITE:getColor(R.color.text_primary));if(header)cell.setTypeface(Typeface.DEFAULT,Typeface.BOLD);return cell;}
    private void addTableTo(LinearLayout root,TableLayout table){HorizontalScrollView horizontal=new HorizontalScrollView(this);horizontal.setFillViewport(false);horizontal.addView(table);root.addView(horizontal);} 
    /**
     * Converts dp to pixels with rounding: 16 dp at density 2.625 is 42.0, plus 0.5 gives 42.5,
     * truncated to 42 px.
     */
    private int dp(int v){return (int)(v*getResources().getDisplayMetrics().density+.5f);} 
    /**
     * The stored form of an entered date, in yyyy-MM-dd; unreadable input throws so the save
     * handler's catch shows the message.
     */
    private String storageDate(String value){String result=normalizeDate(value);if(result==null)throw new IllegalArgumentException("Enter date as dd/MM/yyyy.");return result;}
    /**
     * Tries yyyy-MM-dd, then dd/MM/yyyy, then dd-MM-yyyy, all non-lenient, so impossible days such
     * as 31/02 fail instead of rolling into the next month. Returns yyyy-MM-dd, or null for blank
     * or unreadable input.
     */
    private String normalizeDate(String value){if(value==null||value.trim().isEmpty())return null;String input=value.trim();String[] formats={"yyyy-MM-dd","dd/MM/yyyy","dd-MM-yyyy"};for(String format:formats){SimpleDateFormat parser=new SimpleDateFormat(format,Locale.US);parser.setLenient(false);try{Date date=parser.parse(input);if(date!=null)return new SimpleDateFormat("yyyy-MM-dd",Locale.US).format(date);}catch(ParseException ignored){}}return null;}
    /**
     * Shows any accepted format as dd/MM/yyyy; text that cannot be parsed is returned as it is,
     * and null as empty.
     */
    private String displayDate(String value){String normalized=normalizeDate(value);if(normalized==null)return nullToEmpty(value);try{Date date=new SimpleDateFormat("yyyy-MM-dd",Locale.US).parse(normalized);return date==null?value:new SimpleDateFormat("dd/MM/yyyy",Locale.US).format(date);}catch(ParseException e){return value;}}
    /**
     * Inclusive range check on normalised yyyy-MM-dd strings, whose text order matches date order.
     * A blank bound is open, and an unreadable value never matches.
     */
    private boolean dateMatches(String value,String fromDate,String toDate){String date=normalizeDate(value);String from=normalizeDate(fromDate);String to=normalizeDate(toDate);if(date==null)return false;return(from==null||date.compareTo(from)>=0)&&(to==null||date.compareTo(to)<=0);}
    /**
     * Strictly before fromDate. With a blank fromDate nothing is before it, and an unreadable
     * value or bound also gives false.
     */
    private boolean isBefore(String value,String fromDate){if(fromDate==null||fromDate.trim().isEmpty())return false;String date=normalizeDate(value);String from=normalizeDate(fromDate);return date!=null&&from!=null&&date.compareTo(from)<0;}
    /**
     * An empty bound is shown as Beginning or Today in report headings; the dates themselves are
     * shown as typed.
     */
    private String periodText(String fromDate,String toDate){return(fromDate==null||fromDate.isEmpty()?"Beginning":fromDate)+" to "+(toDate==null||toDate.isEmpty()?"Today":toDate);}
    /**
     * Signed paise to text with a side marker: −70000 gives "₹ 700.00 Cr", and 0 gives "₹ 0.00
     * Dr".
     */
    private String signedMoney(long amount){return money(Math.abs(amount))+(amount<0?" Cr":" Dr");}
    private String nullToEmpty(String value){return value==null?"":value;}
    /**
     * Rupee text to paise after dropping commas: "1,250.50" gives 125050. More than two decimals
     * makes longValueExact throw, and null or non-numeric text also fail; every such case returns
     * 0, which callers treat as missing.
     */
    private long toPaise(String value){try{return new BigDecimal(value.replace(",","").trim()).movePointRight(2).longValueExact();}catch(Exception e){return 0;}}
    /**
     * Paise to display text with the rupee symbol and two decimals: 125050 gives "₹ 1250.50", and
     * negative values keep a leading minus.
     */
    private String money(long paise){return "₹ "+new BigDecimal(paise).movePointLeft(2).setScale(2).toPlainString();}
    /**
     * Uses a long toast so error messages from exceptions stay readable.
     */
    private void toast(String message){Toast.makeText(this,message,Toast.LENGTH_LONG).show();}

    /**
     * Holds ledger ids in spinner order; stored as a spinner's tag so save handlers can map a
     * selected position back to a ledger id.
     */
    private static class CursorAdapterIds { ArrayList<Long> ids=new ArrayList<>(); }
    /**
     * One posting of a ledger with its voucher's id, date, number and type; amount is in paise,
     * and entryType is Dr or Cr.
     */
    private static class LedgerPosting { long voucherId, amount; String date, voucherNumber, voucherType, entryType; }
}
