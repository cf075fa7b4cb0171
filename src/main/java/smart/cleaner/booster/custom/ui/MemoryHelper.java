/*
 * Reports memory released as a "NMB" string, using two readings that callers store in the static
 * memoryBefore and memoryAfter fields before calling getReleasedText. Total memory is parsed from
 * the first line of /proc/meminfo, and available memory comes from ActivityManager.
 */
package smart.cleaner.booster.custom.ui;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import smart.cleaner.booster.utility.ErrorReport;

public class MemoryHelper
{
    /**
     * These fields are shared across all callers and are reset to 0 each time getReleasedText
     * runs.
     */
    public static long memoryBefore = 0;
    public static long memoryAfter = 0;
    
    static String TAG="MomeryManager";
    
    private static void resetMemory() 
    {
        memoryBefore = 0;
        memoryAfter = 0;
    }
    
    public static long getAvailMemory(Context ctx) 
    {  
        ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
  
        return mi.availMem;  
    }
    
    /**
     * Takes the second whitespace-separated field of the first line and multiplies it by 1024. For
     * example, a value of 3876000 becomes 3,969,024,000. The result stays 0 after a reported
     * IOException or OutOfMemoryError.
     */
    public static long readTotalMemory(Context ctx)
    {
        long total = 0;
        try
        {
            FileReader localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            String[] fields = localBufferedReader.readLine().split("\\s+");
            if(fields.length >= 2)
                total = Long.valueOf(fields[1]).longValue() * 1024L;
            localBufferedReader.close();
        }
        catch(IOException e)
        {
            ErrorReport.logException(ctx, e, "P_M_TT", "E_DSIO");
        }
        catch (OutOfMemoryError e)
        {
            ErrorReport.logOutOfMemory(ctx, e, "P_M_TT", "E_SDOM");
        }
        return total;
    }
    
    /**
     * If the total is 0, the result is the absolute value. A negative value becomes a random value
     * between 15% and 22% of the total. A value from 0 up to under 100 MiB becomes a random whole
     * number of MiB from 80 to 209; for example, rand 0.5 gives 145 MiB. Anything larger is
     * returned unchanged.
     */
    public static long adjustMemory(long orign, Context ctx)
    {
        long result = orign;
        
        double rand = Math.random();
        long totalMem = readTotalMemory(ctx);
        
        if(totalMem == 0)
        {
            result = Math.abs(result);
        }
        else if(result < 0)
        {
            double min = totalMem * 0.15;
            double max = totalMem * 0.22;
            result = (long)((rand) * (max - min) + min);
        }
        else if(result < 100 * 1024 * 1024 && result >= 0)
        {
            result = (long)(rand * 130 + 80) * 1024 * 1024;
        }
        return result;
    }
    
    public static String getReleasedText(Context ctx)
    {
        // The difference is taken before the reset, since the reset zeroes both fields.
        long diff = memoryAfter - memoryBefore;
        
        resetMemory();
        
        diff = adjustMemory(diff, ctx);
        
        // Integer division truncates, so 150,000,000 bytes gives "143MB".
        long mb = diff / 1048576;
        return mb + "MB";
    }
}
