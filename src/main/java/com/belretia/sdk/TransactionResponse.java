package com.belretia.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of a finished payment or wallet load, as the screens report it and as it goes back
 * to the merchant app in an Intent: its message and transaction id.
 */
public class TransactionResponse implements Parcelable {

    private String message;
    private String transactionId;

    public TransactionResponse(String message, String transactionId) {
        this.message = message;
        this.transactionId = transactionId;
    }

    private TransactionResponse(Parcel in) {
        message = in.readString();
        transactionId = in.readString();
    }

    public String getMessage() {
        return message;
    }

    public String getTransactionId() {
        return transactionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeString(transactionId);
    }

    public static final Creator<TransactionResponse> CREATOR = new Creator<TransactionResponse>() {
        @Override
        public TransactionResponse createFromParcel(Parcel in) {
            return new TransactionResponse(in);
        }

        @Override
        public TransactionResponse[] newArray(int size) {
            return new TransactionResponse[size];
        }
    };
}
