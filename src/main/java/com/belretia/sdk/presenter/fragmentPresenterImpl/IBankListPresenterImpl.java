/*
 * Chooses from the transaction type which payment options the bank list shows, and runs a prepaid
 * wallet payment, reporting each result to the view. Both calls go through the CitrusClient passed
 * in, and a progress dialog is shown only around the payment.
 */
package com.belretia.sdk.presenter.fragmentPresenterImpl;

import com.belretia.sdk.Callback;
import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.TransactionResponse;
import com.belretia.sdk.payment.MerchantPaymentOption;
import com.belretia.sdk.payment.PaymentType;
import com.belretia.sdk.presenter.fragmentPresenter.IBankListPresenter;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.ui.R;
import com.belretia.sdk.ui.utils.PPLogger;
import com.belretia.sdk.view.fragmentView.IBankListView;

/**
 * Bank list dialog: the banks to offer, and the wallet payment that follows an add-money-and-pay
 * load.
 */
public class IBankListPresenterImpl implements IBankListPresenter {

    /**
     * Prefix for this presenter's debug log lines.
     */
    private static final String TAG = "IBankListPresenterImpl $ ";
    private final IBankListView iBankListView;
    private final CitrusClient citrusClient;

    public IBankListPresenterImpl(IBankListView iBankListView, CitrusClient citrusClient) {
        this.iBankListView = iBankListView;
        this.citrusClient = citrusClient;
    }

    /**
     * The view has no error callback: a failure is only logged and the list stays empty.
     */
    @Override
    public void getMerchantPaymentOption(String transactionType) {
        // One callback serves both lookups, since each delivers a MerchantPaymentOption.
        Callback<MerchantPaymentOption> callback = new Callback<MerchantPaymentOption>() {
            @Override
            public void success(MerchantPaymentOption merchantPaymentOption) {
                iBankListView.onGetPaymentOptionSuccess(merchantPaymentOption);
            }

            @Override
            public void error(CitrusError error) {
                PPLogger.getInstance().d(TAG + "payment options failure " + error.getMessage());
            }
        };
        // Comparing from the literal keeps a null type from throwing. Null, or any type other than
        // the two load-money ones, falls through to the merchant's options.
        if ("trans_add_money".equals(transactionType) || "trans_add_money_n_pay".equals(transactionType)) {
            citrusClient.getLoadMoneyPaymentOptions(callback);
        } else {
            citrusClient.getMerchantPaymentOptions(callback);
        }
    }

    @Override
    public void prepaidPay(PaymentType.CitrusCash citrusCash) {
        // Shown before the call and hidden in both callbacks before the view is told the outcome.
        iBankListView.showProgress(R.string.progress_msg_processing_payment);
        citrusClient.prepaidPay(citrusCash, new Callback<TransactionResponse>() {
            @Override
            public void success(TransactionResponse transactionResponse) {
                iBankListView.hideProgress();
                iBankListView.onPrepaidPaySuccess(transactionResponse);
            }

            @Override
            public void error(CitrusError error) {
                iBankListView.hideProgress();
                iBankListView.onPrepaidPayError(error);
            }
        });
    }
}
