package com.belretia.sdk.payment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A way to pay: a card, a bank or a wallet. An option saved in the user's wallet has the token
 * the backend gave it; a new one has none.
 */
public abstract class PaymentOption implements Parcelable {

    private String token;

    PaymentOption() {
    }

    PaymentOption(Parcel in) {
        token = in.readString();
    }

    public String getToken() {
        return token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
    }
}
