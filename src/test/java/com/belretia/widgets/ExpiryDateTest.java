package com.belretia.widgets;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpiryDateTest {

    @Test
    public void typedDigitsGiveMonthAndYear() {
        ExpiryDate expiry = new ExpiryDate(RuntimeEnvironment.getApplication(), null);
        expiry.append("1");
        expiry.append("2");
        assertEquals("12", expiry.getText().toString());
        assertEquals("12", expiry.getMonth());
        assertEquals("", expiry.getYear());

        expiry.append("2");
        expiry.append("8");
        expiry.append("9");
        assertEquals("12/28", expiry.getText().toString());
        assertEquals("12", expiry.getMonth());
        assertEquals("2028", expiry.getYear());

        // Deleting the year drops the slash with it.
        expiry.getText().delete(3, 5);
        assertEquals("12", expiry.getText().toString());
        assertEquals("", expiry.getYear());
    }
}
