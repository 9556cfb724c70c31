/*
 * Declares the wallet screen's requests for the profile, the auto-load subscription, the saved
 * payment options and the withdraw account, plus the callbacks that return each result.
 */
package com.belretia.sdk.presenter.fragmentPresenter;

import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.classes.CashoutInfo;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.SubscriptionResponse;

import java.util.List;

/**
 * The wallet screen's presenter: four lookups, each answered by a notify*Success or notify*Error.
 */
public interface IWalletPresenter {
    void getProfileInfo();

    void getAutoLoadSubscription();

    void getUserWallet();

    void getUserWithDrawAccount();

    void notifyGetProfileInfoSuccess(CitrusUser user);

    void notifyGetAutoLoadSubscriptionSuccess(SubscriptionResponse subscriptionResponse);

    /**
     * The list has the same type that CitrusClient.getWallet delivers to the card list presenter.
     */
    void notifyGetUserWalletSuccess(List<PaymentOption> paymentOptionList);

    void notifyGetUserWithDrawAccountSuccess(CashoutInfo cashoutInfo);

    void notifyGetProfileInfoError(CitrusError error);

    void notifyGetAutoLoadSubscriptionError(CitrusError error);

    void notifyGetUserWalletError(CitrusError error);

    void notifyGetUserWithDrawAccountError(CitrusError error);
}
