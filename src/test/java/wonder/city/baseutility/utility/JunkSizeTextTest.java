/*
 * Checks SizeFormatter's text against fixed byte counts: below 1024 the unit stays B, and each
 * further factor of 1024 moves up one unit, from KB through MB to GB.
 */
package wonder.city.baseutility.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The size text: number, one space, unit; callers split it on that space. */
public class JunkSizeTextTest {

    @Test
    public void unitStepsAt1024WithOneSpace() {
        assertEquals("0 B", SizeFormatter.format(0));
        assertEquals("1023 B", SizeFormatter.format(1023));
        assertEquals("1.0 KB", SizeFormatter.format(1024));
        assertEquals("1.5 MB", SizeFormatter.format(1536L * 1024));
        // 100 MB has no decimal while 1.0 KB, 1.5 MB and 2.0 GB keep one, so the number of
        // decimals varies with the value.
        assertEquals("100 MB", SizeFormatter.format(100L * 1024 * 1024));
        assertEquals("2.0 GB", SizeFormatter.format(2L * 1024 * 1024 * 1024));
        // 123456789 bytes fall between units, yet the text still splits into exactly two parts.
        assertEquals(2, SizeFormatter.format(123456789L).split(" ").length);
    }
}
