package com.belretia.sdk.presenter.fragmentPresenterImpl;

import android.content.Context;
import android.text.TextUtils;

import com.belretia.sdk.AddCardResponse;
import com.belretia.sdk.Callback;
import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.TransactionResponse;
import com.belretia.sdk.classes.BinServiceResponse;
import com.belretia.sdk.classes.CitrusException;
import com.belretia.sdk.payment.CardOption;
import com.belretia.sdk.payment.CreditCardOption;
import com.belretia.sdk.payment.PaymentType;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.CitrusResponse;
import com.belretia.sdk.ui.R;
import com.belretia.sdk.ui.utils.CitrusFlowManager;
import com.belretia.sdk.view.fragmentView.IAddCardNewFragmentView;

/**
 * New card screen: checks the card, saves it, looks up its bank and pays with it. Validation
 * errors go to the view with the field codes it reads: 1 no number, 5 bad number, 3 no expiry,
 * 4 bad or past expiry, 6 bad CVV.
 */
public class IAddCardPresenterImpl {

    private final IAddCardNewFragmentView iAddCardView;
    private final CitrusClient citrusClient;
    private String transactionType;

    public IAddCardPresenterImpl(IAddCardNewFragmentView iAddCardView, Context context) {
        this.iAddCardView = iAddCardView;
        this.citrusClient = CitrusClient.getInstance(context);
    }

    /**
     * The card is checked by its own save rules; the CVV is needed only when paying. A good card
     * is saved and handed back through onSavePayOptionSuccess.
     */
    public void savePayOption(String cardNumber, String month, String year, String cvv, String transactionType, boolean isSaveCardOnly) {
        this.transactionType = transactionType;
        final CardOption cardOption = new CreditCardOption("", cardNumber, cvv, month, year);
        String reasons = cardOption.getCardValidityFailureReasonsForSaveCard();
        if (TextUtils.isEmpty(cardNumber)) {
            iAddCardView.showValidationError(R.string.err_card_number_empty, 1);
        } else if (reasons.contains("card number")) {
            iAddCardView.showValidationError(R.string.err_card_number_invalid, 5);
        } else if (TextUtils.isEmpty(month) || TextUtils.isEmpty(year)) {
            iAddCardView.showValidationError(R.string.err_expiry_empty, 3);
        } else if (reasons.contains("expiry")) {
            iAddCardView.showValidationError(R.string.err_expiry_invalid, 4);
        } else if (!isSaveCardOnly && (TextUtils.isEmpty(cvv) || reasons.contains("CVV"))) {
            iAddCardView.showValidationError(R.string.err_cvv_invalid, 6);
        } else {
            iAddCardView.showProgress(R.string.progress_msg_saving_card);
            citrusClient.saveCard(cardOption, new Callback<AddCardResponse>() {
                @Override
                public void success(AddCardResponse addCardResponse) {
                    iAddCardView.onSavePayOptionSuccess(cardOption);
                }

                @Override
                public void error(CitrusError error) {
                    iAddCardView.hideProgress();
                    iAddCardView.showAPIError(error.getMessage());
                }
            });
        }
    }

    public void getBinDetails(final CardOption cardOption) {
        citrusClient.getBINDetails(cardOption, new Callback<BinServiceResponse>() {
            @Override
            public void success(BinServiceResponse binServiceResponse) {
                iAddCardView.onBinServiceSuccess(binServiceResponse, cardOption);
            }

            @Override
            public void error(CitrusError error) {
                iAddCardView.onBinServiceFailed(error, false);
            }
        });
    }

    /**
     * Pays the bill with the card; when the card was added to load money ("trans_add_money"), the
     * amount is loaded into the wallet instead. The progress shown since the save ends here.
     */
    public void simplyPay(PaymentType.PGPayment pgPayment) {
        Callback<TransactionResponse> callback = new Callback<TransactionResponse>() {
            @Override
            public void success(TransactionResponse transactionResponse) {
                iAddCardView.hideProgress();
                iAddCardView.onPgPaymentSuccess(transactionResponse);
            }

            @Override
            public void error(CitrusError error) {
                iAddCardView.hideProgress();
                iAddCardView.onPgPaymentError(error);
            }
        };
        if ("trans_add_money".equals(transactionType)) {
            try {
                citrusClient.loadMoney(new PaymentType.LoadMoney(pgPayment.getAmount(), CitrusFlowManager.returnURL,
                        pgPayment.getPaymentOption()), callback);
            } catch (CitrusException e) {
                callback.error(new CitrusError(e.getMessage(), CitrusResponse.Status.FAILED));
            }
        } else {
            citrusClient.pgPayment(pgPayment, callback);
        }
    }
}
