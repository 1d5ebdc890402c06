/*
 * Checks the ledger, voucher, product and invoice screens and the `AppDatabase` calls behind them,
 * running under Robolectric and reading back toasts, table rows and voucher details. Most tests
 * enter data through one screen and read it back through another; a sale, for example, is checked
 * both in voucher details and in product stock. The last two tests call `AppDatabase` directly,
 * showing that its own checks refuse bad vouchers and invoices with no screen in front of it.
 */
package in.taldeza.dlineaccounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TableRow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LedgerVoucherInvoiceTest {
    @Test
    public void ledgersAreAddedEditedAndDeletedUnlessPosted() {
        Ui ui = new Ui().company("Asha Traders");
        // Saving an empty form marks the name field as required.
        ui.menu("Ledgers").tap("Add Ledger").tap("Save");
        assertEquals("Required", ui.field("Ledger Name").getError());
        // An amount typed with a thousands comma is stored and shown back as 1250.50.
        ui.type("Ledger Name", "Ravi").type("Opening Balance", "1,250.50").select("Ledger Name", "Sundry Debtors").select("Opening Balance", "Cr").tap("Save");
        ui.ledger("Mohan", "Sundry Creditors", "0", "Dr");
        ui.tap("Ravi — Sundry Debtors");
        assertEquals("1250.50", ui.field("Opening Balance").getText().toString());
        assertTrue(ui.text().contains("Cr"));
        // The second Delete answers the confirmation; a ledger with no postings can be removed.
        ui.type("Mobile", "98765").tap("Save").tap("Ravi").tap("Delete").tap("Delete");
        assertEquals("Ledger deleted", Ui.toast());
        assertFalse(ui.text().contains("Ravi"));
        ui.voucher("Payment", "Mohan", "Cash-in-Hand", "10", "01/05/2026");
        ui.menu("Ledgers").tap("Mohan").tap("Delete").tap("Delete");
        // Once the second ledger has a payment posted to it, deletion is refused and the ledger
        // stays listed.
        assertEquals("Cannot delete: ledger has accounting transactions", Ui.toast());
        assertTrue(ui.menu("Ledgers").text().contains("Mohan"));
    }

    @Test
    public void vouchersAreNumberedPerTypeAndMistakesRefused() {
        Ui ui = new Ui().company("Asha Traders");
        // Blank, zero and non-numeric amounts all get the same message.
        ui.voucher("Receipt", "Cash-in-Hand", "Bank Account", "", "01/05/2026");
        assertEquals("Enter a valid amount", Ui.toast());
        ui.type("Amount", "0").tap("Save Voucher");
        assertEquals("Enter a valid amount", Ui.toast());
        ui.type("Amount", "1x").tap("Save Voucher");
        assertEquals("Enter a valid amount", Ui.toast());
        // A voucher with the same ledger on both sides is refused.
        ui.select("Debit Ledger", "Bank").type("Amount", "5").tap("Save Voucher");
        assertEquals("Debit and credit ledgers must be different", Ui.toast());
        // 31/02 is not a real date, so it is refused rather than rolled into March.
        ui.select("Debit Ledger", "Cash").type("dd/MM/yyyy", "31/02/2026").tap("Save Voucher");
        assertEquals("Enter date as dd/MM/yyyy.", Ui.toast());
        ui.type("dd/MM/yyyy", "01/05/2026").tap("Save Voucher");
        assertEquals("Voucher REC-26-27-00001 saved", Ui.toast());
        // Numbers run per voucher type: a second receipt takes 00002 while the first payment takes
        // 00001.
        ui.voucher("Receipt", "Cash-in-Hand", "Bank Account", "7", "02/05/2026");
        assertEquals("Voucher REC-26-27-00002 saved", Ui.toast());
        ui.voucher("Payment", "Bank Account", "Cash-in-Hand", "3", "02/05/2026");
        assertEquals("Voucher PAY-26-27-00001 saved", Ui.toast());
        // Choosing Sales or Purchase as a voucher type switches to the matching invoice screen.
        ui.menu("Voucher Entry").select("Voucher Type", "Sales");
        assertEquals("Sales Invoice / बिक्री बिल", ui.title());
        ui.menu("Voucher Entry").select("Voucher Type", "Purchase");
        assertEquals("Purchase Invoice / खरीद बिल", ui.title());
    }

    @Test
    public void productsShowStockHighlightLowStockAndRefuseBadNumbers() {
        Ui ui = new Ui().company("Asha Traders");
        // 1.2345 has four decimal places, one more than allowed.
        ui.product("P1", "Pen", "1.2345", "10", "18");
        assertEquals("Could not save product: Opening stock can have up to 3 decimal places.", Ui.toast());
        ui.type("Opening Stock", "2").type("GST Rate", "101").tap("Save Product");
        assertEquals("Could not save product: GST rate must be between 0 and 100.", Ui.toast());
        ui.type("GST Rate", "18").type("Sales Rate", "-1").tap("Save Product");
        assertEquals("Could not save product: Quantities and rates cannot be negative.", Ui.toast());
        ui.type("Sales Rate", "12").type("Low Stock Alert", "5").tap("Save Product");
        ui.product("P2", "Ink", "40", "3", "5");
        ui.tap("Pen").type("Product Name", "Gel Pen").tap("Save Product");
        // One header row plus two products, in name order, so the renamed Gel Pen is row 1 and Ink
        // is row 2.
        List<TableRow> rows = Ui.all(ui.screen(), TableRow.class);
        assertEquals(3, rows.size());
        assertEquals("Gel Pen", cell(rows.get(1), 1));
        assertEquals("2", cell(rows.get(1), 6));
        // Column 6 is stock. Gel Pen's 2 is below its alert level of 5, so it takes the highlight
        // colour; Ink at 40 does not.
        assertEquals(0xFFCC0000, ((TextView) rows.get(1).getChildAt(6)).getCurrentTextColor());
        assertEquals("40", cell(rows.get(2), 6));
        assertFalse(((TextView) rows.get(2).getChildAt(6)).getCurrentTextColor() == 0xFFCC0000);
        ui.menu("Sales Invoice").line("P2", "4", "0").tap("Save Sales Invoice");
        // A product on a saved invoice cannot be deleted; its stock now shows 40 − 4 = 36.
        ui.menu("Products").tap("Ink").tap("Delete Product").tap("Delete");
        assertEquals("Cannot delete: product is used in saved invoices.", Ui.toast());
        assertEquals("36", cell(Ui.all(ui.screen(), TableRow.class).get(2), 6));
    }

    /**
     * Reads one cell's text; the index must point at a `TextView` child.
     */
    static String cell(TableRow row, int index) { return ((TextView) row.getChildAt(index)).getText().toString(); }

    @Test
    public void salesInvoiceRoundsHalfUpPostsBalancedEntriesAndLowersStock() {
        Ui ui = new Ui().company("Asha Traders");
        ui.ledger("Ravi", "Sundry Debtors", "0", "Dr");
        ui.menu("Sales Invoice").tap("Add Product");
        // Adding a product from the invoice returns to the invoice screen.
        ui.type("Product Code", "P1").type("Product Name", "Pen").type("Opening Stock", "5").type("Sales Rate", "99.99").type("GST Rate", "18").tap("Save Product");
        assertEquals("Sales Invoice / बिक्री बिल", ui.title());
        ui.product("P2", "Ink", "10", "10", "0");
        // An invoice with no lines is refused.
        ui.menu("Sales Invoice").tap("Save Sales Invoice");
        assertEquals("Add at least one product", Ui.toast());
        ui.select("Debit Ledger", "Ravi").line("P2", "1", "0").line("P1", "2.5", "10");
        // 2.5 × 99.99 = 249.975. The 10% discount shows as 25.00, leaving 224.975, which rounds
        // half up to 224.98. 18% GST on that is 40.4964, shown as 40.50. The line total is 224.98
        // + 40.50 = 265.48.
        assertTrue(ui.text().contains("Discount 10% (₹ 25.00)  |  GST 18% (₹ 40.50)  |  Line Total ₹ 265.48"));
        // An opening stock of 5, less the 2.5 already on the invoice, leaves 2.5, so 2.6 is
        // refused.
        ui.line("P1", "2.6", "0");
        assertEquals("Invalid invoice item: Insufficient stock. Available: 2.5 Pcs", Ui.toast());
        ui.line("P2", "2", "0").tap("Remove Item");
        // 265.48 from the Pen line plus 20.00 for two Ink with no GST.
        assertTrue(ui.text().contains("Invoice Total: ₹ 285.48"));
        ui.tap("Save Sales Invoice");
        assertEquals("Sales invoice SAL-26-27-00001 saved", Ui.toast());
        String details = ui.menu("Voucher List").tap("SAL-26-27-00001").text();
        // The party is debited the full total. Sales is credited the taxable amounts, 224.98 +
        // 20.00 = 244.98, and Output GST the 40.50, so both sides come to 285.48.
        assertTrue(details, details.contains("Ravi  Dr  ₹ 285.48\nSales  Cr  ₹ 244.98\nOutput GST  Cr  ₹ 40.50"));
        assertTrue(details, details.contains("Invoice Total: ₹ 285.48"));
        ui.menu("Products");
        // Stock after the sale is Pen 5 − 2.5 and Ink 10 − 2.
        assertEquals("2.5", LedgerVoucherInvoiceTest.cell(Ui.all(ui.screen(), TableRow.class).get(2), 6));
        assertEquals("8", LedgerVoucherInvoiceTest.cell(Ui.all(ui.screen(), TableRow.class).get(1), 6));
    }

    @Test
    public void purchaseInvoicePostsInputTaxAndRaisesStockAndZeroGstPostsNoTax() {
        Ui ui = new Ui().company("Asha Traders");
        ui.ledger("Supplier", "Sundry Creditors", "0", "Cr");
        ui.product("P1", "Pen", "1", "10", "12");
        ui.product("P2", "Ink", "1", "4", "0");
        ui.menu("Purchase Invoice").select("Credit Ledger", "Supplier").line("P1", "3", "0").tap("Save Purchase Invoice");
        assertEquals("Purchase invoice PUR-26-27-00001 saved", Ui.toast());
        ui.select("Credit Ledger", "Supplier").line("P2", "2", "0").tap("Save Purchase Invoice");
        assertEquals("Purchase invoice PUR-26-27-00002 saved", Ui.toast());
        String first = ui.menu("Voucher List").tap("PUR-26-27-00001").text();
        // 3 × 10.00 = 30.00, plus 12% = 3.60, so the supplier is credited 33.60.
        assertTrue(first, first.contains("Purchase  Dr  ₹ 30.00\nInput GST  Dr  ₹ 3.60\nSupplier  Cr  ₹ 33.60"));
        String second = ui.menu("Voucher List").tap("PUR-26-27-00002").text();
        // At 0% GST no Input GST line is posted.
        assertTrue(second, second.contains("Purchase  Dr  ₹ 8.00\nSupplier  Cr  ₹ 8.00") && !second.contains("GST  Dr"));
        ui.menu("Products");
        // Pen rises from 1 by 3 to 4.
        assertEquals("4", cell(Ui.all(ui.screen(), TableRow.class).get(2), 6));
    }

    @Test
    public void voucherListShowsTotalsFiltersInclusivelyAndOpensDetails() {
        Ui ui = new Ui().company("Asha Traders");
        ui.voucher("Receipt", "Cash-in-Hand", "Bank Account", "100", "01/05/2026");
        ui.voucher("Payment", "Bank Account", "Cash-in-Hand", "40", "03/05/2026");
        ui.voucher("Contra", "Bank Account", "Cash-in-Hand", "5", "05/05/2026");
        ui.menu("Voucher List");
        // One header row plus three vouchers.
        assertEquals(4, Ui.all(ui.screen(), TableRow.class).size());
        assertTrue(ui.text().contains("Cash-in-Hand (Dr) / Bank Account (Cr)\n\n₹ 100.00\n₹ 100.00"));
        // Both ends of the range are inclusive: vouchers on the From and To dates appear, while
        // the later contra does not.
        ui.type("From Date", "01/05/2026").type("To Date", "03/05/2026").tap("Apply Date Filter");
        String text = ui.text();
        assertTrue(text.contains("REC-26-27-00001") && text.contains("PAY-26-27-00001") && !text.contains("CON-"));
        // A From date after every voucher, with a blank To date, leaves nothing to show.
        ui.type("From Date", "06/05/2026").type("To Date", "").tap("Apply Date Filter");
        assertTrue(ui.text().contains("No vouchers in this date range."));
        ui.menu("Voucher List").tap("PAY-26-27-00001");
        assertTrue(ui.text().contains("Voucher: PAY-26-27-00001"));
    }

    @Test
    public void voucherDetailsShowInvoiceAndDeleteRestoresStock() {
        Ui ui = new Ui().company("Asha Traders");
        ui.product("P1", "Pen", "5", "10", "5");
        ui.menu("Sales Invoice").select("Debit Ledger", "Bank").type("Invoice Date", "05/05/2026").type("Reference", "B-9").line("P1", "2", "0").tap("Save Sales Invoice");
        String details = ui.menu("Voucher List").tap("SAL-26-27-00001").text();
        assertTrue(details, details.contains("Date: 05/05/2026\nVoucher: SAL-26-27-00001\nType: Sales\nReference: B-9"));
        // 2 × 10.00 = 20.00, plus 5% = 1.00, gives 21.00.
        assertTrue(details, details.contains("Bank Account  Dr  ₹ 21.00\nSales  Cr  ₹ 20.00\nOutput GST  Cr  ₹ 1.00"));
        assertTrue(details, details.contains("Pen  2 Pcs × ₹ 10.00") && details.contains("Invoice Total: ₹ 21.00"));
        // Cancel keeps the voucher.
        ui.tap("Delete Voucher").tap("Cancel");
        assertTrue(ui.menu("Voucher List").text().contains("SAL-"));
        ui.tap("SAL-26-27-00001").tap("Delete Voucher").tap("Delete");
        assertEquals("Voucher deleted", Ui.toast());
        assertFalse(ui.text().contains("SAL-"));
        ui.menu("Products");
        // Deleting the sale returns Pen to its opening stock of 5.
        assertEquals("5", cell(Ui.all(ui.screen(), TableRow.class).get(1), 6));
    }

    @Test
    public void attachmentIsPickedSavedWithVoucherAndOpened() {
        Ui ui = new Ui().company("Asha Traders");
        ui.menu("Voucher Entry").tap("Attach JPG");
        Intent picker = ui.started();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        List<String> types = new ArrayList<>();
        Collections.addAll(types, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        // The picker offers only images and PDFs.
        assertEquals(List.of("image/*", "application/pdf"), types);
        // The chosen content URI is kept with the voucher. Viewing it later sends the same URI
        // with the PDF type.
        shadowOf(ui.activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/bill.pdf")));
        Ui.idle();
        ui.select("Debit Ledger", "Bank").select("Credit Ledger", "Cash").type("Amount", "9").tap("Save Voucher");
        ui.menu("Voucher List").tap("REC-26-27-00001").tap("View Attachment");
        Intent chooser = ui.started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://docs/bill.pdf"), view.getData());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void databaseRefusesUnbalancedVouchersAndNumbersPerTypeAndYear() {
        AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
        long cash = db.ensureLedger("Cash", "Cash-in-Hand"), bank = db.ensureLedger("Bank", "Bank Accounts");
        // 500 Dr against 400 Cr is refused, and so is an empty entry list.
        List<AppDatabase.LedgerEntry> unbalanced = List.of(new AppDatabase.LedgerEntry(cash, "Dr", 500), new AppDatabase.LedgerEntry(bank, "Cr", 400));
        for (List<AppDatabase.LedgerEntry> entries : List.of(unbalanced, List.<AppDatabase.LedgerEntry>of())) {
            try { db.saveVoucher("J1", "Journal", "2026-05-01", "2026-2027", "", "", "", entries); fail(); } catch (IllegalArgumentException expected) { }
        }
        // Failed saves leave no voucher row behind.
        assertEquals(0, db.dashboardTotal("SELECT COUNT(*) FROM vouchers"));
        List<AppDatabase.LedgerEntry> balanced = List.of(new AppDatabase.LedgerEntry(cash, "Dr", 5), new AppDatabase.LedgerEntry(bank, "Cr", 5));
        db.saveVoucher("JOU-25-26-00007", "Journal", "2025-05-01", "2025-2026", "", "", "", balanced);
        // The next number follows the highest saved for that type and year string, so 00007 gives
        // 00008. The year string 2025 is a different year and starts again at 00001.
        assertEquals("JOU-25-26-00008", db.nextVoucherNumber("Journal", "2025-2026"));
        assertEquals("JOU-25-26-00001", db.nextVoucherNumber("Journal", "2025"));
        assertEquals("CON-25-26-00001", db.nextVoucherNumber("Contra", "2025-2026"));
        // The prefix takes the two-digit start and end years, here read from a year name written
        // as a date range.
        assertEquals("SAL-26-27-00001", db.nextVoucherNumber("Sales", "01/04/2026 to 31/03/2027"));
        // An unknown voucher type is refused.
        try { db.nextVoucherNumber("Gift", "2025"); fail(); } catch (IllegalArgumentException expected) { }
        // Reusing a number is refused and adds no entries, so the entry count stays at 2.
        try { db.saveVoucher("JOU-25-26-00007", "Journal", "2025-05-02", "2025-2026", "", "", "", balanced); fail(); } catch (RuntimeException expected) { }
        assertEquals(2, db.dashboardTotal("SELECT COUNT(*) FROM voucher_entries"));
    }

    @Test
    public void saveInvoiceVoucherChecksStockItselfAndRefusesOtherTypes() {
        AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
        android.content.ContentValues pen = new android.content.ContentValues();
        pen.put("name", "Pen");
        // 1500 milli is 1.5 units.
        pen.put("opening_qty_milli", 1500);
        AppDatabase.InvoiceItem item = new AppDatabase.InvoiceItem();
        item.productId = db.addProduct(pen);
        item.productName = "Pen"; item.unit = "Pcs"; item.quantityMilli = 1000; item.taxablePaise = 100; item.totalPaise = 100;
        long party = db.ensureLedger("Ravi", "Sundry Debtors");
        // The same 1-unit item twice needs 2.0 units against 1.5 in stock, so `AppDatabase`
        // refuses the invoice by itself.
        try { db.saveInvoiceVoucher("S1", "Sales", "2026-05-01", "2026-2027", party, "", "", "", List.of(item, item)); fail(); }
        catch (IllegalArgumentException e) { assertEquals("Insufficient stock for Pen.", e.getMessage()); }
        try { db.saveInvoiceVoucher("J1", "Journal", "2026-05-01", "2026-2027", party, "", "", "", List.of(item)); fail(); }
        catch (IllegalArgumentException e) { assertEquals("Invoice type must be Sales or Purchase.", e.getMessage()); }
        // Neither refused call saved a voucher.
        assertEquals(0, db.dashboardTotal("SELECT COUNT(*) FROM vouchers"));
        db.setSetting(AppDatabase.SETTING_SALES_STOCK_WARNING, "N");
        db.saveInvoiceVoucher("S1", "Sales", "2026-05-01", "2026-2027", party, "", "", "", List.of(item, item));
        // With the warning off, the sale goes through: 1500 − 2000 = −500 milli.
        assertEquals(-500, db.getProductStock(item.productId));
    }
}
