/*
 * Loads the user's saved payment options and deletes one of them. Each CitrusClient call is
 * wrapped in a progress dialog that both outcomes dismiss before the view hears the result.
 */
package com.belretia.sdk.presenter.fragmentPresenterImpl;

import com.belretia.sdk.Callback;
import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.presenter.fragmentPresenter.ICardListFragmentPresenter;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.CitrusResponse;
import com.belretia.sdk.ui.R;
import com.belretia.sdk.ui.utils.PPLogger;
import com.belretia.sdk.view.fragmentView.ICardListView;

import java.util.List;

/**
 * Manage-cards screen: the wallet's options and deleting a saved card.
 */
public class ICardListFragmentPresenterImpl implements ICardListFragmentPresenter {

    /**
     * Prefix for this presenter's debug log lines.
     */
    private static final String TAG = "ICardListPresenterImpl $ ";
    private final ICardListView iCardListView;
    private final CitrusClient citrusClient;

    public ICardListFragmentPresenterImpl(ICardListView iCardListView, CitrusClient citrusClient) {
        this.iCardListView = iCardListView;
        this.citrusClient = citrusClient;
    }

    @Override
    public void getWallet() {
        // The wallet fetch reports both success and error to the view, unlike the delete below.
        iCardListView.showProgress(R.string.load_wallet_details);
        citrusClient.getWallet(new Callback<List<PaymentOption>>() {
            @Override
            public void success(List<PaymentOption> paymentOptions) {
                iCardListView.hideProgress();
                iCardListView.onGetWalletSuccess(paymentOptions);
            }

            @Override
            public void error(CitrusError error) {
                iCardListView.hideProgress();
                iCardListView.onGetWalletError(error);
            }
        });
    }

    /**
     * The view has no error callback for a delete: a failure is only logged and the card stays.
     */
    @Override
    public void deletePaymentOption(PaymentOption paymentOption, final int position) {
        iCardListView.showProgress(R.string.progress_msg_deleting_card);
        // Only the option object is sent to CitrusClient; the position is held by the callback
        // alone.
        citrusClient.deletePaymentOption(paymentOption, new Callback<CitrusResponse>() {
            @Override
            public void success(CitrusResponse citrusResponse) {
                iCardListView.hideProgress();
                // Only the position goes back, not the option, so the view removes the row at the
                // index it passed in.
                iCardListView.onDeletePayOptionSuccess(position);
            }

            @Override
            public void error(CitrusError error) {
                // Hiding the progress here keeps the dialog from staying up after a failed delete.
                iCardListView.hideProgress();
                PPLogger.getInstance().d(TAG + "delete failure " + error.getMessage());
            }
        });
    }
}
