/*
 * Holds total and free byte counts, both 0 when unread.
 */
package wonder.city.baseutility.utility;

/** Total and free bytes of the external storage. */
public class StorageInfo {
    public long total;
    public long free;
}
