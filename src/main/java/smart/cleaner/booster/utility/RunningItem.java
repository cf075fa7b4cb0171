package smart.cleaner.booster.utility;

/**
 * One running app as CoreService reports it: package, label and memory in KB.
 */
public class RunningItem {
    public final String packageName;
    public final String label;
    public final long memoryKb;

    public RunningItem(String packageName, String label, long memoryKb) {
        this.packageName = packageName;
        this.label = label;
        this.memoryKb = memoryKb;
    }
}
