package smart.cleaner.booster.utility;

/** The size text under this package's name; hands on to the one formatter. */
public class SizeFormatter {

    public static String format(long size) {
        return wonder.city.baseutility.utility.SizeFormatter.format(size);
    }
}
