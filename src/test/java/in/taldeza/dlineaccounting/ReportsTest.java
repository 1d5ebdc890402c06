/*
 * Checks reports built from the fixed postings made by `books`, along with PDF export and
 * financial year switching, under Robolectric. Report screens are read as text or `TableRow` cells
 * and compared with balances worked out from those postings. PDFs leave either through the share
 * chooser, as a FileProvider URI in the cache's `reports` folder, or through a create-document
 * result. `pages` turns a written PDF back into page images so pixel rows can be scanned for
 * layout.
 */
package in.taldeza.dlineaccounting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TableRow;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** Capital 1000 Cr against Ravi 1000 Dr; Ravi pays 300 on 01/04, 50 on 06/05, and is paid 200 on 05/05. */
    static Ui books() {
        // The contra comes last, so reports whose period ends before it leave it out, while
        // open-ended ones include it.
        Ui ui = new Ui().company("Asha Traders");
        ui.ledger("Ravi", "Sundry Debtors", "1000", "Dr");
        ui.ledger("Capital", "Capital Account", "1000", "Cr");
        ui.voucher("Receipt", "Cash-in-Hand", "Ravi", "300", "01/04/2026");
        ui.voucher("Payment", "Ravi", "Bank Account", "200", "05/05/2026");
        ui.voucher("Receipt", "Cash-in-Hand", "Ravi", "50", "06/05/2026");
        ui.voucher("Contra", "Bank Account", "Cash-in-Hand", "100", "07/06/2026");
        return ui;
    }

    /** The pages of a PDF that the PdfDocument stand-in wrote, as pictures of two pixels a point. */
    static List<BufferedImage> pages(File pdf) throws Exception {
        List<BufferedImage> pages = new ArrayList<>();
        try (PDDocument document = Loader.loadPDF(pdf)) {
            // Every image on a page is added, so a page drawn as one image gives exactly one
            // entry.
            for (PDPage page : document.getPages())
                for (COSName name : page.getResources().getXObjectNames())
                    pages.add(((PDImageXObject) page.getResources().getXObject(name)).getImage());
        }
        return pages;
    }

    @Test
    public void ledgerDisplayOpensWithEarlierPostingsRunsBalanceAndFiltersRowsOnly() {
        Ui ui = books();
        // With a From date after the first receipt, that 300 moves into the opening balance: 1000
        // − 300 = 700 Dr.
        ui.menu("Ledger Display").select("Select Ledger", "Ravi").type("From Date", "01/05/2026").type("To Date", "30/05/2026").tap("Show Ledger");
        assertTrue(ui.text().contains("Opening: ₹ 700.00 Dr    Debit: ₹ 200.00    Credit: ₹ 50.00    Closing: ₹ 850.00 Dr"));
        List<TableRow> rows = Ui.all(ui.screen(), TableRow.class);
        assertEquals(4, rows.size());
        // The running balance is 700 + 200 for the payment = 900, then 900 − 50 for the receipt =
        // 850.
        assertEquals("₹ 900.00", LedgerVoucherInvoiceTest.cell(rows.get(1), 6));
        assertEquals("Bank Account (Cr)", LedgerVoucherInvoiceTest.cell(rows.get(1), 3));
        assertEquals("₹ 850.00", LedgerVoucherInvoiceTest.cell(rows.get(2), 6));
        // The type filter drops the receipt row and its credit, but the closing balance stays at
        // 850.
        ui.select("Voucher Type Filter", "Payment").tap("Show Ledger");
        assertTrue(ui.text().contains("Debit: ₹ 200.00    Credit: ₹ 0.00    Closing: ₹ 850.00 Dr"));
        assertEquals(3, Ui.all(ui.screen(), TableRow.class).size());
    }

    @Test
    public void trialBalanceSplitsOpeningPeriodAndClosingAndAgrees() {
        Ui ui = books();
        ui.menu("Trial Balance").type("From Date", "01/05/2026").type("To Date", "31/05/2026").tap("Generate Trial Balance");
        String text = ui.text();
        assertTrue(text, text.contains("Ravi\n₹ 700.00\n₹ 0.00\n₹ 200.00\n₹ 50.00\n₹ 850.00\n₹ 0.00\n₹ 850.00\nDr"));
        // Cash is 300 opening plus the 50 receipt = 350. The totals agree: closing debits 850 +
        // 350 and closing credits 1000 Capital + 200 Bank both come to 1200.
        assertTrue(text, text.contains("Cash-in-Hand\n₹ 300.00\n₹ 0.00\n₹ 50.00\n₹ 0.00\n₹ 350.00"));
        assertTrue(text, text.contains("Period Debit: ₹ 250.00    Period Credit: ₹ 250.00\nClosing Debit: ₹ 1200.00    Closing Credit: ₹ 1200.00"));
    }

    @Test
    public void booksAndRegistersShowOnlyTheirPostings() {
        Ui ui = books();
        ui.product("P1", "Pen", "5", "10", "0");
        ui.menu("Sales Invoice").select("Debit Ledger", "Ravi").type("Invoice Date", "10/05/2026").line("P1", "1", "0").tap("Save Sales Invoice");
        String day = ui.menu("Day Book").type("From Date", "05/05/2026").type("To Date", "06/05/2026").tap("Apply Date Filter").text();
        // Only the payment and the second receipt fall in the range, giving 200 + 50 on each side.
        assertTrue(day, day.contains("Total Debit: ₹ 250.00    Total Credit: ₹ 250.00") && !day.contains("CON-"));
        String cash = ui.menu("Cash Book").type("From Date", "01/05/2026").tap("Apply Date Filter").text();
        // The cash book opens at 300 Dr, rises to 350 with the receipt and falls to 250 on the
        // contra; the payment never touches cash.
        assertTrue(cash, cash.contains("₹ 350.00 Dr") && cash.contains("₹ 250.00 Dr"));
        assertTrue(cash, cash.contains("Opening: ₹ 300.00 Dr    Closing: ₹ 250.00 Dr") && !cash.contains("PAY-"));
        String bank = ui.menu("Bank Book").text();
        // With no dates, the bank opens at 0, goes 200 Cr on the payment and comes back 100 on the
        // contra, ending at 100 Cr.
        assertTrue(bank, bank.contains("Opening: ₹ 0.00 Dr    Closing: ₹ 100.00 Cr") && !bank.contains("REC-"));
        String register = ui.menu("Sales & Purchase Register").text();
        // The register lists only the sale, 1 × 10.00 with no GST.
        assertTrue(register, register.contains("SAL-26-27-00001") && !register.contains("REC-") && register.contains("Total Debit: ₹ 10.00"));
        String outstanding = ui.menu("Outstanding Reports").text();
        // Debits of 200 + 10 and credits of 300 + 50 are the debtor's postings; the contra is
        // absent.
        assertTrue(outstanding, outstanding.contains("Total Debit: ₹ 210.00    Total Credit: ₹ 350.00") && !outstanding.contains("CON-"));
    }

    @Test
    public void reportPdfIsSharedThroughFileProviderAndDownloaded() throws Exception {
        Ui ui = books();
        ui.menu("Company").type("Company Address", "12 Main Rd").type("City", "Pune").type("GSTIN", "27ABCDE").tap("Save Company");
        ui.menu("Day Book").tap("Generate & Share PDF");
        Intent chooser = ui.started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("in.taldeza.dlineaccounting.fileprovider", uri.getAuthority());
        // The URI's last segment is the file name under `cache/reports`.
        File pdf = new File(new File(RuntimeEnvironment.getApplication().getCacheDir(), "reports"), uri.getLastPathSegment());
        assertTrue(pdf.getName().startsWith("DLine_Day_Book_") && pdf.isFile());
        ui.tap("Download PDF");
        Intent save = ui.started();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.getAction());
        // A cancelled save is ignored; the second attempt is answered with a real file.
        shadowOf(ui.activity).receiveResult(save, Activity.RESULT_CANCELED, null);
        ui.tap("Download PDF");
        File target = folder.newFile("day.pdf");
        shadowOf(ui.activity).receiveResult(ui.started(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        Ui.idle();
        assertEquals("PDF saved successfully", Ui.toast());
        try (PDDocument document = Loader.loadPDF(target)) {
            assertEquals(1, document.getNumberOfPages());
            PDRectangle page = document.getPage(0).getMediaBox();
            // Wider than tall, so the Day Book page is landscape.
            assertTrue(page.getWidth() + "x" + page.getHeight(), page.getWidth() > page.getHeight());
        }
        // With name, address and GSTIN the page header ends with its line at 137 pt; the table's blue header comes after.
        BufferedImage first = pages(target).get(0);
        // Scans down from 72 pt, at x = 700 pt, for the first pixel of the table header colour.
        int y = 2 * 72;
        while (first.getRGB(2 * 700, y) != 0xFF1565C0) y++;
        assertTrue("table at " + y / 2, y > 2 * 137);
    }

    @Test
    public void longReportTakesSeveralPagesAndInvoicePdfStaysPortrait() throws Exception {
        Ui ui = new Ui().company("Asha Traders");
        AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
        long cash = db.ensureLedger("Cash-in-Hand", "Cash-in-Hand"), bank = db.ensureLedger("Bank Account", "Bank Accounts");
        // 120 contras of 1 to 120 paise each give enough rows to spill past two pages.
        for (int i = 1; i <= 120; i++)
            db.saveVoucher("C" + i, "Contra", "2026-05-01", "2026-2027", "", "", "",
                    List.of(new AppDatabase.LedgerEntry(cash, "Dr", i), new AppDatabase.LedgerEntry(bank, "Cr", i)));
        ui.menu("Voucher List").tap("Generate & Share PDF");
        File reports = new File(RuntimeEnvironment.getApplication().getCacheDir(), "reports");
        List<BufferedImage> pages = pages(reports.listFiles()[0]);
        assertTrue(pages.size() > 2);
        // Every page opens with the same band: brand, title.
        int width = pages.get(0).getWidth();
        // The top 72 pt of pages 1 and 2, in pixels, must match exactly.
        assertArrayEquals(pages.get(0).getRGB(0, 0, width, 2 * 72, null, 0, width), pages.get(1).getRGB(0, 0, width, 2 * 72, null, 0, width));
        ui.product("P1", "Pen", "5", "10", "0");
        ui.menu("Sales Invoice").line("P1", "1", "0").tap("Save Sales Invoice");
        ui.menu("Voucher List").tap("SAL-26-27-00001").tap("Share Invoice PDF");
        Intent send = ui.started().getParcelableExtra(Intent.EXTRA_INTENT);
        File pdf = new File(reports, ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        assertTrue(pdf.getName().startsWith("DLine_Sales_Invoice_"));
        try (PDDocument document = Loader.loadPDF(pdf)) {
            PDRectangle page = document.getPage(0).getMediaBox();
            assertEquals(1, document.getNumberOfPages());
            // The invoice PDF is a single portrait page.
            assertTrue(page.getHeight() > page.getWidth());
        }
        // "Taxable Subtotal" under the TOTAL row stays out of the row's box.
        BufferedImage invoice = pages(pdf).get(0);
        for (int y = 0; y < invoice.getHeight(); y++) {
            boolean fill = false, ink = false;
            // Scans x from 70 to 130 pt. A pixel row holding both the TOTAL fill and a dark pixel
            // (red and green both under 128) means text overlaps the box.
            for (int x = 2 * 70; x < 2 * 130; x++) {
                int rgb = invoice.getRGB(x, y);
                fill |= rgb == 0xFFE2EEFA;
                ink |= (rgb >> 16 & 0xFF) < 128 && (rgb >> 8 & 0xFF) < 128;
            }
            assertFalse("text over the TOTAL row at " + y / 2, fill && ink);
        }
    }

    @Test
    public void financialYearIsCreatedSelectedAndNumbersVouchers() {
        Ui ui = new Ui().company("Asha Traders");
        ui.menu("Financial Year").type("Financial Year Name", "2027-2028").tap("Create & Select");
        // Without dates, the new year is refused.
        assertEquals("Complete all fields", Ui.toast());
        ui.type("Start Date", "01/04/2027").type("End Date", "31/03/2028").tap("Create & Select");
        String text = ui.text();
        // The new year becomes current, and the old one is still listed.
        assertTrue(text, text.contains("2027-2028  (Current)") && text.contains("01/04/2026 to 31/03/2027\n"));
        ui.voucher("Receipt", "Cash-in-Hand", "Bank Account", "5", "02/04/2027");
        // The voucher prefix follows the current year, 27-28.
        assertEquals("Voucher REC-27-28-00001 saved", Ui.toast());
        // Entering an existing year's name selects that year again, even with unreadable dates.
        ui.menu("Financial Year").type("Financial Year Name", "01/04/2026 to 31/03/2027").type("Start Date", "x").type("End Date", "y").tap("Create & Select");
        assertTrue(ui.text().contains("01/04/2026 to 31/03/2027  (Current)"));
        assertFalse(ui.text().contains("2027-2028  (Current)"));
    }
}
