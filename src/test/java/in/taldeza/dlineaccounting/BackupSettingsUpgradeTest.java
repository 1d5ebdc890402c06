/*
 * Drives the app through Robolectric to check backup export and restore, the refusal of bad
 * archives, the saved sales stock warning switch, the contact and SMS intents started from
 * Settings, and the upgrade of older database files. The `answer` and `restore` helpers return a
 * chosen file to the activity as an OK result, so a flow tapped on screen finishes as if the user
 * had picked that file. Upgrade tests first build an old schema with `oldDatabase` at the app's
 * own database path and close it. The next `AppDatabase` then opens that file and must end at
 * version 3.
 */
package in.taldeza.dlineaccounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BackupSettingsUpgradeTest {
    /**
     * Gives each test a fresh folder for the archives it writes or reads, so no file carries over
     * between tests.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Works for any document intent the app starts, whether an export target or a restore source,
     * because only the data URI is set on the reply.
     */
    static void answer(Ui ui, File file) {
        shadowOf(ui.activity).receiveResult(ui.started(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Ui.idle();
    }

    /**
     * Opens the picker, hands it the archive and confirms the prompt. The cancel path in the first
     * test goes through the steps by hand instead.
     */
    void restore(Ui ui, File archive) {
        ui.menu("Backup & Restore").tap("Restore Backup");
        answer(ui, archive);
        ui.tap("Restore");
    }

    @Test
    public void backupIsExportedAndRestoredAfterConfirming() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Ui ui = new Ui().company("Asha Traders");
        ui.voucher("Receipt", "Cash-in-Hand", "Bank Account", "11", "01/05/2026");
        // A small file in the app's files directory must come back inside the archive under
        // `attachments/`.
        Files.write(new File(context.getFilesDir(), "scan.png").toPath(), new byte[]{1, 2, 3});
        ui.menu("Backup & Restore").tap("Create and Export Backup");
        File archive = folder.newFile("backup.zip");
        answer(ui, archive);
        assertEquals("Backup exported successfully", Ui.toast());
        List<String> names = new ArrayList<>();
        // Only entry names are collected; entry contents are not checked.
        try (ZipFile zip = new ZipFile(archive)) { zip.stream().forEach(e -> names.add(e.getName())); }
        assertTrue(names.toString(), names.containsAll(List.of("dline_accounting.db", "manifest.txt", "attachments/scan.png")));
        // A second receipt made after the export means the archive is older than the live data, so
        // the outcome can be told apart: 00002 must disappear once the restore goes through.
        ui.voucher("Receipt", "Cash-in-Hand", "Bank Account", "22", "02/05/2026");
        ui.menu("Backup & Restore").tap("Restore Backup");
        answer(ui, archive);
        // Cancelling the confirmation must leave the live data alone, so the second receipt is
        // still listed.
        ui.tap("Cancel");
        assertTrue(ui.menu("Voucher List").text().contains("REC-26-27-00002"));
        restore(ui, archive);
        assertEquals("Backup restored successfully", Ui.toast());
        assertEquals("Dashboard", ui.title());
        String list = ui.menu("Voucher List").text();
        assertTrue(list.contains("REC-26-27-00001") && !list.contains("REC-26-27-00002"));
        // After one cancelled and one confirmed restore, exactly one `pre_restore_` file sits in
        // the cache, so the cancelled attempt made none.
        File[] safety = context.getCacheDir().listFiles((dir, name) -> name.startsWith("pre_restore_"));
        assertEquals(1, safety.length);
    }

    @Test
    public void foreignOrUnsafeArchivesAreRefused() throws Exception {
        Ui ui = new Ui().company("Asha Traders");
        // The first archive lacks the expected entries. The second has an entry whose name climbs
        // out of its directory with `../`, and it must be refused even though a database entry
        // sits beside it.
        String[][] archives = {{"notes.txt"}, {"manifest.txt", "../evil.db", "dline_accounting.db"}};
        String[] errors = {"Restore failed: Invalid Acme Ledger backup.", "Restore failed: Unsafe backup archive."};
        for (int i = 0; i < archives.length; i++) {
            File archive = folder.newFile("bad" + i + ".zip");
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
                // Each entry gets one byte, so every archive is a well-formed zip.
                for (String name : archives[i]) { zip.putNextEntry(new ZipEntry(name)); zip.write(1); zip.closeEntry(); }
            }
            restore(ui, archive);
            assertEquals(errors[i], Ui.toast());
        }
        // Refused restores must leave the saved company in place.
        assertTrue(ui.menu("Dashboard").text().contains("Asha Traders"));
    }

    @Test
    public void stockWarningSettingSteersSalesAndSurvivesRestart() {
        Ui ui = new Ui().company("Asha Traders");
        // The product opens with 1 in stock, so a line of 3 is refused while the warning is on.
        ui.product("P1", "Pen", "1", "10", "0");
        ui.menu("Sales Invoice").line("P1", "3", "0");
        assertEquals("Invalid invoice item: Insufficient stock. Available: 1 Pcs", Ui.toast());
        ui.menu("Settings").select("Sales Stock Warning", "N");
        // Recreating the activity shows the N choice was stored rather than held only by the old
        // screen. `ui.activity` must point at the new instance before any further taps.
        ui.controller.recreate();
        ui.activity = ui.controller.get();
        Ui.idle();
        assertTrue(new Ui().menu("Settings").text().contains("N - No"));
        // With the warning off, the same 3-unit sale saves and stock falls below zero.
        ui.menu("Sales Invoice").line("P1", "3", "0").tap("Save Sales Invoice");
        assertEquals("Sales invoice SAL-26-27-00001 saved", Ui.toast());
        ui.menu("Settings").select("Sales Stock Warning", "Y");
        // Stock is now 1 − 3 = −2, yet the refusal reports 0 Pcs available.
        ui.menu("Sales Invoice").line("P1", "1", "0");
        assertEquals("Invalid invoice item: Insufficient stock. Available: 0 Pcs", Ui.toast());
    }

    @Test
    public void contactAndSmsButtonsStartTheirIntents() {
        Ui ui = new Ui();
        // The SMS is refused until company details have been saved.
        ui.menu("Settings").tap("Review Company Details SMS");
        assertEquals("Save company information before preparing the SMS.", Ui.toast());
        ui.menu("Company").type("Mobile", "98220").type("Company Address", "12 Main Rd").type("State", "MH").type("GSTIN", "27ABCDE")
                .company("Asha Traders");
        // The contact intent carries the name extra and a DATA list whose first row holds a
        // website URL.
        ui.menu("Settings").tap("Add Jordan Lee");
        Intent contact = ui.started();
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, contact.getData());
        assertEquals("Jordan Lee", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        ArrayList<ContentValues> rows = contact.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA);
        assertEquals("https://www.vendor.example", rows.get(0).getAsString(ContactsContract.CommonDataKinds.Website.URL));
        ui.tap("Review Company Details SMS");
        Intent sms = ui.started();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto", sms.getData().getScheme());
        String body = sms.getStringExtra("sms_body");
        // The body puts address and state on one line, joined by a comma.
        assertTrue(body, body.contains("Company: Asha Traders\nMobile: 98220\nAddress: 12 Main Rd, MH\nGSTIN: 27ABCDE"));
    }

    /**
     * Builds the old schema directly at the path `AppDatabase` uses. It seeds one company, one
     * voucher type and one voucher with an old-style number, then stamps the version. Version 2
     * also has products and `voucher_items`, but no `product_description` column. The caller must
     * close the returned handle before the app opens the file.
     */
    static SQLiteDatabase oldDatabase(int version) {
        Context context = RuntimeEnvironment.getApplication();
        File path = context.getDatabasePath(AppDatabase.DB_NAME);
        path.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        db.execSQL("CREATE TABLE company(id INTEGER PRIMARY KEY, name TEXT NOT NULL, address TEXT, city TEXT, state TEXT, pin TEXT, mobile TEXT, email TEXT, gstin TEXT, pan TEXT, fy_start TEXT, fy_end TEXT, currency TEXT, logo_path TEXT)");
        db.execSQL("CREATE TABLE financial_year(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE, start_date TEXT NOT NULL, end_date TEXT NOT NULL, is_current INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE ledgers(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE, group_name TEXT, opening_paise INTEGER NOT NULL DEFAULT 0, opening_type TEXT NOT NULL DEFAULT 'Dr', mobile TEXT, address TEXT, gstin TEXT, pan TEXT, email TEXT, notes TEXT)");
        db.execSQL("CREATE TABLE voucher_types(id INTEGER PRIMARY KEY, name TEXT NOT NULL UNIQUE)");
        db.execSQL("CREATE TABLE vouchers(id INTEGER PRIMARY KEY AUTOINCREMENT, voucher_number TEXT NOT NULL, voucher_type TEXT NOT NULL, voucher_date TEXT NOT NULL, financial_year TEXT NOT NULL, narration TEXT, reference_number TEXT, attachment_path TEXT)");
        db.execSQL("CREATE TABLE voucher_entries(id INTEGER PRIMARY KEY AUTOINCREMENT, voucher_id INTEGER NOT NULL, ledger_id INTEGER NOT NULL, entry_type TEXT NOT NULL, amount_paise INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE app_settings(key TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("INSERT INTO company(name) VALUES('Old Books')");
        db.execSQL("INSERT INTO voucher_types(id,name) VALUES(1,'Receipt')");
        db.execSQL("INSERT INTO vouchers(voucher_number,voucher_type,voucher_date,financial_year) VALUES('EASY 12','Receipt','2025-05-01','2025-2026')");
        if (version == 2) db.execSQL("CREATE TABLE products(id INTEGER PRIMARY KEY AUTOINCREMENT,sku TEXT UNIQUE,name TEXT NOT NULL,description TEXT,hsn TEXT,unit TEXT NOT NULL DEFAULT 'Pcs',opening_qty_milli INTEGER NOT NULL DEFAULT 0,purchase_rate_paise INTEGER NOT NULL DEFAULT 0,sales_rate_paise INTEGER NOT NULL DEFAULT 0,gst_bps INTEGER NOT NULL DEFAULT 0,reorder_qty_milli INTEGER NOT NULL DEFAULT 0,is_active INTEGER NOT NULL DEFAULT 1)");
        if (version == 2) db.execSQL("CREATE TABLE voucher_items(id INTEGER PRIMARY KEY AUTOINCREMENT, voucher_id INTEGER NOT NULL, product_id INTEGER NOT NULL, product_name TEXT NOT NULL, hsn TEXT, unit TEXT NOT NULL, quantity_milli INTEGER NOT NULL, rate_paise INTEGER NOT NULL, discount_bps INTEGER NOT NULL, discount_paise INTEGER NOT NULL, gst_bps INTEGER NOT NULL, gst_paise INTEGER NOT NULL, taxable_paise INTEGER NOT NULL, total_paise INTEGER NOT NULL)");
        // `setVersion` writes SQLite's `user_version`, which the open helper compares with its own
        // version to decide on an upgrade.
        db.setVersion(version);
        return db;
    }

    @Test
    public void versionOneDatabaseGainsInventoryAndPlainNumbers() {
        oldDatabase(1).close();
        Ui ui = new Ui();
        assertEquals("Dashboard", ui.title());
        // The old voucher number appears as its digits only, 12, with the word prefix gone.
        assertTrue(ui.text().contains("12  Receipt"));
        assertFalse(ui.text().contains("EASY"));
        AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
        assertEquals(3, db.getReadableDatabase().getVersion());
        // The upgrade adds a `product_movements` table, which is empty because no products
        // existed.
        assertEquals(0, db.dashboardTotal("SELECT COUNT(*) FROM product_movements"));
        assertTrue(ui.menu("Products").text().contains("No products yet."));
    }

    @Test
    public void versionTwoDatabaseGainsProductDescription() {
        oldDatabase(2).close();
        AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
        assertEquals(3, db.getReadableDatabase().getVersion());
        // This query works only if the upgrade added the column; with no rows present, the count
        // is 0.
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT product_description FROM voucher_items", null)) {
            assertEquals(0, c.getCount());
        }
        // Searching for the old prefix still returns that one voucher.
        try (Cursor c = db.searchVouchers("EASY")) {
            assertEquals(1, c.getCount());
        }
    }
}
