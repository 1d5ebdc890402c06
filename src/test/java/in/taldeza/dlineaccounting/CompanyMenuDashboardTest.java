/*
 * Drives the first-run company screen, the main menu and the dashboard through Robolectric and
 * checks what each one shows. Company saving is tried blank, then without financial year dates,
 * then complete, then edited. The menu is counted and filtered. Dashboard totals and voucher
 * search are checked against vouchers and invoices entered earlier in the same test.
 */
package in.taldeza.dlineaccounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.android.material.card.MaterialCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CompanyMenuDashboardTest {
    @Test
    public void companyRegistrationRefusesBlanksSeedsLedgersOnceAndEditsSavedValues() {
        Ui ui = new Ui();
        // A blank name is flagged on the field itself, not with a toast.
        ui.tap("Save Company");
        assertEquals("Company name is required", ui.field("Company Name").getError());
        // Clearing the year start is refused with a toast, and the screen stays on registration.
        ui.type("Company Name", "Asha Traders").type("Financial Year Start", "").tap("Save Company");
        assertEquals("Financial year dates are required", Ui.toast());
        assertEquals("Company Registration", ui.title());
        ui.type("City", "Pune").company("Asha Traders");
        assertTrue(ui.text().contains("Financial Year: 01/04/2026 to 31/03/2027"));
        ui.menu("Company");
        assertEquals("Company Information", ui.title());
        assertEquals("Pune", ui.field("City").getText().toString());
        // Saving again edits the company; the default ledgers must not be seeded a second time.
        ui.type("Company Name", "Asha Stores").tap("Save Company");
        assertTrue(ui.text().contains("Asha Stores"));
        String ledgers = ui.menu("Ledgers").text();
        assertTrue(ledgers.contains("Cash-in-Hand — Cash-in-Hand") && ledgers.contains("Bank Account — Bank Accounts"));
        // The first and last index match only if Cash-in-Hand is listed once after two saves.
        assertEquals(ledgers.indexOf("Cash-in-Hand —"), ledgers.lastIndexOf("Cash-in-Hand —"));
    }

    @Test
    public void menuListsEveryItemFiltersAndOpensScreens() {
        Ui ui = new Ui().company("Asha Traders");
        ui.activity.findViewById(R.id.bottom_menu_button).performClick();
        Ui.idle();
        List<MaterialCardView> cards = Ui.all(ui.top(), MaterialCardView.class);
        // The unfiltered menu shows 19 cards.
        assertEquals(19, cards.size());
        assertTrue(ui.text().contains("Sales & Purchase Register"));
        EditText search = ui.field("Search menu");
        // An upper-case query still matches three cards, so the filter ignores case.
        search.setText("BOOK");
        assertEquals(3, Ui.all(ui.top(), MaterialCardView.class).size());
        search.setText("zzz");
        assertTrue(ui.view("No matching menu items.").isShown());
        // Clearing the query brings every card back.
        search.setText("");
        assertEquals(19, Ui.all(ui.top(), MaterialCardView.class).size());
        ui.tap("Trial Balance");
        assertEquals("Trial Balance", ui.title());
        assertEquals("Ledger Master", ui.menu("Ledgers").title());
        assertEquals("Financial Year", ui.menu("Financial Year").title());
    }

    @Test
    public void aboutShowsItsText() {
        Ui ui = new Ui().company("Asha Traders").menu("About");
        assertEquals("About", ui.title());
        assertTrue(ui.text().contains("D-Line Accounting\nProfessional offline accounting application\nVersion 1.0"));
    }

    @Test
    public void dashboardTotalsFollowVouchersAndInvoices() {
        Ui ui = new Ui().company("Asha Traders");
        ui.ledger("Ravi", "Sundry Debtors", "0", "Dr");
        ui.voucher("Receipt", "Cash-in-Hand", "Ravi", "500", "05/05/2026");
        ui.voucher("Payment", "Ravi", "Bank Account", "200", "06/05/2026");
        ui.product("P1", "Pen", "10", "10", "18");
        ui.menu("Sales Invoice").select("Debit Ledger", "Ravi").line("P1", "2", "0").tap("Save Sales Invoice");
        ui.menu("Purchase Invoice").select("Credit Ledger", "Ravi").line("P1", "1", "0").tap("Save Purchase Invoice");
        String text = ui.menu("Dashboard").text();
        // Cash is 500 from the receipt. Bank paid out 200 on the payment, so it shows negative.
        // Sales are 2 × 10.00 plus 18% GST = 23.60, and purchases are 1 × 10.00 plus 18% = 11.80.
        assertTrue(text, text.contains("Cash Balance\n₹ 500.00"));
        assertTrue(text, text.contains("Bank Balance\n₹ -200.00"));
        assertTrue(text, text.contains("Total Sales\n₹ 23.60"));
        assertTrue(text, text.contains("Total Purchase\n₹ 11.80"));
        assertTrue(text, text.contains("PUR-26-27-00001") && text.contains("REC-26-27-00001"));
    }

    @Test
    public void searchFindsVouchersByEveryFieldAndOpensDetails() {
        Ui ui = new Ui().company("Asha Traders");
        ui.ledger("Ravi", "Sundry Debtors", "0", "Dr");
        ui.menu("Voucher Entry").select("Voucher Type", "Receipt").select("Debit Ledger", "Cash").select("Credit Ledger", "Ravi")
                .type("dd/MM/yyyy", "07/05/2026").type("Amount", "123.45").type("Narration", "advance for May")
                .type("Reference Number", "CHQ77").tap("Save Voucher");
        ui.product("SKU9", "Blue Pen", "10", "10", "0");
        ui.menu("Sales Invoice").select("Debit Ledger", "Ravi").line("SKU9", "1", "0").tap("Save Sales Invoice");
        ui.menu("Dashboard");
        EditText search = ui.field("Voucher no");
        // Each pair is a query and a text the results must show. The queries cover the number
        // prefix, the party name in any case, the reference, a narration word, the amount, the
        // date, and the product name and code. A two-word query needs both words to match.
        String[][] cases = {{"REC-26-27", "REC-26-27-00001"}, {"ravi", "2 matching"}, {"CHQ77", "REC-"}, {"may", "REC-"},
                {"123.45", "REC-"}, {"07/05/2026", "REC-"}, {"blue", "SAL-"}, {"HSNSKU9", "SAL-"}, {"sku9", "SAL-"},
                {"ravi receipt", "1 matching"}, {"ravi nothing", "No matching vouchers found."}};
        for (String[] c : cases) {
            search.setText(c[0]);
            assertTrue(c[0], ui.text().contains(c[1]));
        }
        // A blank query shows no result count at all.
        search.setText("  ");
        assertFalse(ui.text().contains("matching"));
        search.setText("CHQ77");
        ui.tap("REC-26-27-00001");
        assertTrue(ui.text().contains("Reference: CHQ77"));
    }
}
