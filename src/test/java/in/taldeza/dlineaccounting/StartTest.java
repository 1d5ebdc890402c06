/*
 * Checks the first run: a fresh activity asks for company registration, and saving a company shows
 * a dashboard naming it.
 */
package in.taldeza.dlineaccounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartRegistersCompanyThenShowsDashboard() {
        Ui ui = new Ui();
        assertEquals("Company Registration", ui.title());
        ui.company("Asha Traders");
        assertEquals("Dashboard", ui.title());
        assertTrue(ui.text().contains("Asha Traders"));
        // A second activity opens straight on the dashboard, so the saved company outlives the
        // first instance.
        assertEquals("Dashboard", new Ui().title());
    }
}
