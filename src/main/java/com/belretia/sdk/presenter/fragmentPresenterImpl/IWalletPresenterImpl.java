/*
 * Passes wallet-screen requests from the view to a model: the profile, the auto-load subscription,
 * the saved payment options and the withdraw account. Each result returns to the view through a
 * matching success or error notify method. The model is built over the client obtained from the
 * context and reports back to this presenter. Only the subscription success does work of its own
 * before forwarding.
 */
package com.belretia.sdk.presenter.fragmentPresenterImpl;

import android.content.Context;

import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.classes.CashoutInfo;
import com.belretia.sdk.model.fragmentModel.IWalletModel;
import com.belretia.sdk.model.fragmentModelImpl.IWalletModelImpl;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.presenter.fragmentPresenter.IWalletPresenter;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.SubscriptionResponse;
import com.belretia.sdk.ui.utils.Utils;
import com.belretia.sdk.view.fragmentView.IWalletView;

import java.util.List;

public class IWalletPresenterImpl implements IWalletPresenter {


    private IWalletView iWalletView;
    private IWalletModel iWalletModel;

    /**
     * The model receives this presenter as the target for its result callbacks.
     */
    public IWalletPresenterImpl(IWalletView iWalletView , Context context){
        this.iWalletView = iWalletView;
        this.iWalletModel=new IWalletModelImpl(this,CitrusClient.getInstance(context));
    }



    @Override
    public void getProfileInfo() {
        iWalletModel.getProfileInfo();
    }

    @Override
    public void getAutoLoadSubscription() {
        iWalletModel.getAutoLoadSubscription();
    }

    @Override
    public void getUserWallet() {
        iWalletModel.getUserWallet();

    }

    @Override
    public void getUserWithDrawAccount() {

        iWalletModel.getUserWithDrawAccount();

    }

    @Override
    public void notifyGetProfileInfoSuccess(CitrusUser user) {
        iWalletView.onGetProfileInfoSuccess(user);
    }

    @Override
    public void notifyGetAutoLoadSubscriptionSuccess(SubscriptionResponse subscriptionResponse) {

        // The response is saved through Utils before the view is notified. The view gets only
        // whether a subscription exists: a null response reports false, and any non-null response
        // reports true.
        Utils.saveSubscriptionValue(subscriptionResponse);
        iWalletView.onGetAutoLoadSubscriptionSuccess(subscriptionResponse != null);
    }

    @Override
    public void notifyGetUserWalletSuccess(List<PaymentOption> paymentOptionList) {
        iWalletView.onGetUserWalletSuccess(paymentOptionList);
    }

    @Override
    public void notifyGetUserWithDrawAccountSuccess(CashoutInfo cashoutInfo) {
        iWalletView.onGetUserWithDrawAccountSuccess(cashoutInfo);

    }

    @Override
    public void notifyGetProfileInfoError(CitrusError error) {
        iWalletView.onGetProfileInfoError(error);
    }

    @Override
    public void notifyGetAutoLoadSubscriptionError(CitrusError error) {
        iWalletView.onGetAutoLoadSubscriptionError(error);
    }

    @Override
    public void notifyGetUserWalletError(CitrusError error) {
        iWalletView.onGetUserWalletError(error);

    }

    @Override
    public void notifyGetUserWithDrawAccountError(CitrusError error) {
        iWalletView.onGetUserWithDrawAccountError(error);

    }
}
