/*
 * Holds one process-wide mutable counter that starts at zero.
 */
package wonder.city.ads;

public class AdCounter {
    public static int count = 0;
}
