/*
 * Checks that Amount compares by numeric value and treats a blank value as zero, and that
 * getValueAsFormattedDouble applies a DecimalFormat-style pattern.
 */
package com.belretia.sdk.classes;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AmountTest {

    @Test
    public void comparesByValue() {
        // "100" and "100.00" compare equal although their text differs, so the ordering is numeric
        // and not textual.
        assertEquals(0, new Amount("100").compareTo(new Amount("100.00")));
        assertTrue(new Amount("99.5").compareTo(new Amount("100")) < 0);
        assertTrue(new Amount("1000").compareTo(new Amount("999.99")) > 0);
        // a blank value (a cleared field, a reset preference) counts as 0
        assertEquals(0, new Amount("").compareTo(new Amount("0")));
        assertTrue(new Amount("").compareTo(new Amount("500")) < 0);
    }

    @Test
    public void formatsWithPattern() {
        // With "#.##", trailing zeros drop ("499.50" gives "499.5"), a whole number shows no
        // point, and extra places round ("1234.5678" gives "1234.57").
        assertEquals("499.5", new Amount("499.50").getValueAsFormattedDouble("#.##"));
        assertEquals("3", new Amount("3").getValueAsFormattedDouble("#.##"));
        assertEquals("1234.57", new Amount("1234.5678").getValueAsFormattedDouble("#.##"));
    }
}
