/*
 * Records use of a feature. It passes the function name with a trailing comma, the tag "func" and
 * true to PrivateFileWriter.writeToFile.
 */
package wonder.city.baseutility.utility.usage;

import android.content.Context;

import wonder.city.baseutility.utility.device.DeviceInfoProvider;
import wonder.city.baseutility.utility.device.PrivateFileWriter;

public class UsageLogger {
    private static DeviceInfoProvider recorder = null;

    //@return 功能名为空时返回false
    public static boolean recordFunction(Context context, String functionName) {
        // Because of the trim, names made only of whitespace are rejected too.
        if ((functionName == null) || ("".equals(functionName.trim()))) {
            return false;
        }

        PrivateFileWriter.writeToFile(context, functionName + ",", "func", true);

        return true;
    }
}
