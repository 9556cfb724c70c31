/*
 * Declares callbacks, on top of IBaseView, that report withdrawal, gateway payment and magic login
 * outcomes to an activity view, with success and error as separate methods.
 */
package com.belretia.sdk.view.activityView;

import com.belretia.sdk.TransactionResponse;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.PaymentResponse;
import com.belretia.sdk.view.fragmentView.IBaseView;

public interface ICitrusUIActivityView extends IBaseView {

    void onWithdrawSuccess(PaymentResponse paymentResponse);

    void onWithDrawError(CitrusError error);

    void onPgPaymentSuccess(TransactionResponse transactionResponse);

    void onPgPaymentError(CitrusError error);

    /**
     * Cancellation carries no payload, unlike the magic login error callback.
     */
    void onMagicLoginCancelled();

    void onMagicLoginError(CitrusError error);

    void onMagicLoginSuccess();

}
