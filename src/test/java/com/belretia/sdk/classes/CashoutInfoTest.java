/*
 * Checks which CashoutInfo fields validate() insists on, and that a CashoutInfo stored in a Bundle
 * keeps all four values after the Bundle is written to a Parcel and read back. Robolectric runs
 * the class so that Android's Bundle and Parcel work on the JVM.
 */
package com.belretia.sdk.classes;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CashoutInfoTest {

    @Test
    public void validateNeedsAmountAccountHolderAndIfsc() {
        assertTrue(new CashoutInfo(new Amount("100"), "12345678", "Asha Rao", "HDFC0000123").validate());
        // the amount must be there, but its value is checked by the caller
        assertTrue(new CashoutInfo(new Amount(""), "12345678", "Asha Rao", "HDFC0000123").validate());
        // Each failing case breaks one rule while the other three values stay valid: a null
        // Amount, an empty account number, a null holder name and an empty IFSC code are each
        // enough to fail.
        assertFalse(new CashoutInfo(null, "12345678", "Asha Rao", "HDFC0000123").validate());
        assertFalse(new CashoutInfo(new Amount("100"), "", "Asha Rao", "HDFC0000123").validate());
        assertFalse(new CashoutInfo(new Amount("100"), "12345678", null, "HDFC0000123").validate());
        assertFalse(new CashoutInfo(new Amount("100"), "12345678", "Asha Rao", "").validate());
    }

    @Test
    public void travelsInABundle() {
        Bundle args = new Bundle();
        args.putParcelable("cashout", new CashoutInfo(new Amount("250.50"), "12345678", "Asha Rao", "HDFC0000123"));
        Parcel parcel = Parcel.obtain();
        args.writeToParcel(parcel, 0);
        // The read must start from position 0; without the rewind, readBundle would start at the
        // end of the written data.
        parcel.setDataPosition(0);
        // The class loader lets the bundle find CashoutInfo when getParcelable unparcels the
        // entry.
        Bundle read = parcel.readBundle(CashoutInfo.class.getClassLoader());
        parcel.recycle();

        CashoutInfo info = read.getParcelable("cashout");
        // The amount keeps its exact text, trailing zero included, through the round trip.
        assertEquals("250.50", info.getAmount().getValue());
        assertEquals("12345678", info.getAccountNo());
        assertEquals("Asha Rao", info.getAccountHolderName());
        assertEquals("HDFC0000123", info.getIfscCode());
    }
}
