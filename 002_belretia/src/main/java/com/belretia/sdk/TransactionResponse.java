package com.belretia.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.response.CitrusResponse;

/**
 * The result of a finished payment or wallet load, as the screens report it and as it goes back
 * to the merchant app in an Intent.
 */
public class TransactionResponse implements Parcelable {

    private CitrusResponse.Status status;
    private String message;
    private String transactionId;
    private Amount transactionAmount;

    public TransactionResponse(CitrusResponse.Status status, String message, String transactionId,
                               Amount transactionAmount) {
        this.status = status;
        this.message = message;
        this.transactionId = transactionId;
        this.transactionAmount = transactionAmount;
    }

    private TransactionResponse(Parcel in) {
        String statusName = in.readString();
        status = statusName == null ? null : CitrusResponse.Status.valueOf(statusName);
        message = in.readString();
        transactionId = in.readString();
        transactionAmount = in.readParcelable(Amount.class.getClassLoader());
    }

    public CitrusResponse.Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public Amount getTransactionAmount() {
        return transactionAmount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status == null ? null : status.name());
        dest.writeString(message);
        dest.writeString(transactionId);
        dest.writeParcelable(transactionAmount, flags);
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
