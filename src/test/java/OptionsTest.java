/*
 * Opens the Options page (caption 2, menu 1) once for the class and toggles JackAttack's soundsOn
 * and vibrateOn with FIRE. The vibration test then empties SaveData's cached record keys and
 * values and calls load and loadOptions, so the value read back must come from the record store.
 * Each test first moves the selection with UP or DOWN, so neither depends on which row the other
 * left selected.
 */
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Options page: FIRE toggles sound and vibration, and vibration is kept in the record store. */
public class OptionsTest {
    @BeforeClass
    public static void boot() throws Exception {
        Midlet.start();
        Midlet.toMenu();
        Midlet.open(2, 1);
    }

    private static boolean flag(String name) throws Exception {
        return (Boolean) Midlet.get("JackAttack", name);
    }

    @Test
    public void fireOnFirstRowTogglesSound() throws Exception {
        // UP lands on row 0 whichever row the other test left selected.
        Midlet.press(Midlet.UP);
        assertEquals(0, Midlet.getInt("MenuScreen", "selection"));
        boolean before = flag("soundsOn");
        Midlet.press(Midlet.FIRE);
        assertEquals(!before, flag("soundsOn"));
        Midlet.press(Midlet.FIRE);
        assertEquals(before, flag("soundsOn"));
        assertEquals("still on Options", 1, Midlet.getInt("MenuScreen", "menu"));
    }

    @Test
    public void fireOnSecondRowTogglesVibrationAndStoresIt() throws Exception {
        Midlet.press(Midlet.DOWN);
        assertEquals(1, Midlet.getInt("MenuScreen", "selection"));
        // Two rounds turn vibration one way and back again, so the store ends with the value it
        // started with.
        for (int round = 0; round < 2; round++) {
            boolean before = flag("vibrateOn");
            Midlet.press(Midlet.FIRE);
            assertEquals(!before, flag("vibrateOn"));
            // Forget the value in memory, then read the record store again as at startup.
            Midlet.set("JackAttack", "vibrateOn", before);
            Midlet.set("SaveData", "recordKeys", new Vector<Object>());
            Midlet.set("SaveData", "recordValues", new Vector<Object>());
            Midlet.call("SaveData", "load");
            Midlet.call("SaveData", "loadOptions");
            assertEquals("vibration read back from the store", !before, flag("vibrateOn"));
        }
    }
}
