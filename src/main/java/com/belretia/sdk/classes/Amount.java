/*
 * Holds money as its original string plus a currency code, and parses the string to a double only
 * when it is compared or formatted; the Parcel constructor and writeToParcel must keep value and
 * currency in the same order.
 */
package com.belretia.sdk.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;

/**
 * An amount of money: the value as the user or the backend wrote it, and its currency.
 */
public class Amount implements Parcelable, Comparable<Amount> {

    private String value;
    private String currency;

    public Amount(String value) {
        // Without a currency, the amount is in INR.
        this(value, "INR");
    }

    public Amount(String value, String currency) {
        this.value = value;
        this.currency = currency;
    }

    private Amount(Parcel in) {
        value = in.readString();
        currency = in.readString();
    }

    public String getValue() {
        return value;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * A blank or unreadable value counts as 0.
     */
    public double getValueAsDouble() {
        try {
            // Surrounding spaces are trimmed, so " 12.5 " parses to 12.5, while "12,5" throws and
            // gives 0.
            return value == null ? 0 : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The value formatted with a DecimalFormat pattern, e.g. "#.##" gives "499.5" for 499.50.
     */
    public String getValueAsFormattedDouble(String pattern) {
        return new DecimalFormat(pattern).format(getValueAsDouble());
    }

    @Override
    public int compareTo(Amount another) {
        // Compares the parsed values, so "10" and "10.00" are equal and an unreadable value ranks
        // as 0.
        return Double.compare(getValueAsDouble(), another.getValueAsDouble());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor, which reads value then currency.
        dest.writeString(value);
        dest.writeString(currency);
    }

    public static final Creator<Amount> CREATOR = new Creator<Amount>() {
        @Override
        public Amount createFromParcel(Parcel in) {
            return new Amount(in);
        }

        @Override
        public Amount[] newArray(int size) {
            return new Amount[size];
        }
    };
}
