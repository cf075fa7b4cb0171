/*
 * Reads CPU temperature on its own thread and hands the result to a callback. run scans every
 * entry under the system thermal directory and passes the largest plausible reading, in whole
 * degrees Celsius, to the callback. The callback is called on this worker thread, not on the UI
 * thread.
 */
package wonder.city.baseutility.utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Reads the CPU temperature on a worker thread from the kernel's thermal zones and reports it in
 * degrees Celsius; 0 when no zone can be read.
 */
public class CpuTemperatureReader extends Thread {

    public interface TemperatureCallback {
        void onTemperature(int celsius);
    }

    private final TemperatureCallback callback;

    public CpuTemperatureReader(TemperatureCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // The callback runs on this worker thread, so a UI update has to be posted back to the
        // main thread.
        callback.onTemperature(readTemperature("/sys/class/thermal"));
    }

    /** The highest plausible reading among the thermal zones (millidegrees or degrees). */
    static int readTemperature(String thermalDir) {
        int max = 0;
        File[] zones = new File(thermalDir).listFiles();
        // listFiles gives null when the directory is missing or cannot be listed, which yields 0.
        if (zones == null) return 0;
        for (File zone : zones) {
            try {
                // Entries without a readable temp file throw, and the empty catch skips them.
                BufferedReader reader = new BufferedReader(new FileReader(new File(zone, "temp")));
                String line = reader.readLine();
                reader.close();
                int value = Integer.parseInt(line.trim());
                // Larger values are read as millidegrees: 45000 becomes 45. A value of exactly
                // 1000 stays 1000 and is dropped by the range check below.
                if (value > 1000) value = value / 1000;
                // Only readings from 1 to 149 count, so zero, negative or absurd zones never win
                // the maximum.
                if (value > 0 && value < 150 && value > max) max = value;
            } catch (Exception e) {
            }
        }
        return max;
    }
}
