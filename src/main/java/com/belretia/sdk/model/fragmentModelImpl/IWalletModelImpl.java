/*
 * Runs the wallet screen's four independent lookups through CitrusClient: the profile, the active
 * auto-load subscription, the wallet's payment options and the withdrawal account. Each lookup
 * forwards its success value or its error to its own pair of notify methods on the presenter.
 * Nothing is shared between the lookups, so they can be started in any order and their answers may
 * arrive in any order.
 */
package com.belretia.sdk.model.fragmentModelImpl;

import com.belretia.sdk.Callback;
import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.classes.CashoutInfo;
import com.belretia.sdk.model.fragmentModel.IWalletModel;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.presenter.fragmentPresenter.IWalletPresenter;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.SubscriptionResponse;

import java.util.List;

/**
 * The wallet screen's lookups through CitrusClient, each answered to the presenter.
 */
public class IWalletModelImpl implements IWalletModel {

    /**
     * Fixed at construction; every callback below reports here.
     */
    private final IWalletPresenter iWalletPresenter;
    private final CitrusClient citrusClient;

    public IWalletModelImpl(IWalletPresenter iWalletPresenter, CitrusClient citrusClient) {
        this.iWalletPresenter = iWalletPresenter;
        this.citrusClient = citrusClient;
    }

    @Override
    public void getProfileInfo() {
        citrusClient.getProfileInfo(new Callback<CitrusUser>() {
            @Override
            public void success(CitrusUser citrusUser) {
                iWalletPresenter.notifyGetProfileInfoSuccess(citrusUser);
            }

            @Override
            public void error(CitrusError error) {
                iWalletPresenter.notifyGetProfileInfoError(error);
            }
        });
    }

    /**
     * A null subscription means the user has no active auto-load.
     */
    @Override
    public void getAutoLoadSubscription() {
        citrusClient.getActiveSubscriptions(new Callback<SubscriptionResponse>() {
            @Override
            public void success(SubscriptionResponse subscriptionResponse) {
                // The response is passed on unchanged, null included, so the presenter must tell
                // "no subscription" apart from a failed lookup, which arrives through the error
                // path.
                iWalletPresenter.notifyGetAutoLoadSubscriptionSuccess(subscriptionResponse);
            }

            @Override
            public void error(CitrusError error) {
                iWalletPresenter.notifyGetAutoLoadSubscriptionError(error);
            }
        });
    }

    @Override
    public void getUserWallet() {
        // This is the same client call as the quick-pay wallet fetch; only the presenter that gets
        // the answer differs.
        citrusClient.getWallet(new Callback<List<PaymentOption>>() {
            @Override
            public void success(List<PaymentOption> paymentOptions) {
                iWalletPresenter.notifyGetUserWalletSuccess(paymentOptions);
            }

            @Override
            public void error(CitrusError error) {
                iWalletPresenter.notifyGetUserWalletError(error);
            }
        });
    }

    @Override
    public void getUserWithDrawAccount() {
        // The withdrawal account comes from the client's cash-out info, which is forwarded whole.
        citrusClient.getCashoutInfo(new Callback<CashoutInfo>() {
            @Override
            public void success(CashoutInfo cashoutInfo) {
                iWalletPresenter.notifyGetUserWithDrawAccountSuccess(cashoutInfo);
            }

            @Override
            public void error(CitrusError error) {
                iWalletPresenter.notifyGetUserWithDrawAccountError(error);
            }
        });
    }
}
