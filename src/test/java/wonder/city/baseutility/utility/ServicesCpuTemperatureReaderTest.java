/*
 * Builds thermal-zone folders under a temporary root, each holding a temp file, and checks what
 * CpuTemperatureReader.readTemperature returns for that root. A second check runs the reader as a
 * thread against whatever the host exposes and expects a plausible value through its callback.
 */
package wonder.city.baseutility.utility;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The toolbar's CPU state rests on this reading of the thermal zones. */
public class ServicesCpuTemperatureReaderTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Creates one zone folder with a temp file holding the text and a trailing newline, so the
     * reader must cope with that newline.
     */
    private void zone(String name, String temp) throws Exception {
        File zone = dir.newFolder(name);
        Files.write(new File(zone, "temp").toPath(), (temp + "\n").getBytes("UTF-8"));
    }

    @Test
    public void takesTheHottestZoneInDegreesAndSkipsUnreadableOnes() throws Exception {
        zone("thermal_zone0", "38");
        zone("thermal_zone1", "45600");
        zone("thermal_zone2", "not a number");
        // -273000 is below every other reading, so it cannot be taken as the hottest zone.
        zone("thermal_zone3", "-273000");
        // This folder has no temp file and must not disturb the result.
        dir.newFolder("cooling_device0");

        // 45600 wins over 38 and comes back as 45.
        assertEquals(45, CpuTemperatureReader.readTemperature(dir.getRoot().getPath()));
    }

    @Test
    public void reportsZeroWithoutThermalZones() throws Exception {
        assertEquals(0, CpuTemperatureReader.readTemperature(new File(dir.getRoot(), "none").getPath()));

        // A one-element array lets the lambda write its result back. If the callback never fires
        // within the 5-second join, the value stays -1 and the check fails.
        int[] got = {-1};
        CpuTemperatureReader reader = new CpuTemperatureReader(t -> got[0] = t);
        reader.start();
        reader.join(5000);
        assertEquals(true, got[0] >= 0 && got[0] < 150);
    }
}
