package com.belretia.sdk.presenter.fragmentPresenterImpl;

import android.content.Context;
import android.text.TextUtils;

import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.TransactionResponse;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.CitrusException;
import com.belretia.sdk.classes.Utils;
import com.belretia.sdk.model.fragmentModel.IGetCvvModel;
import com.belretia.sdk.model.fragmentModelImpl.IGetCvvModelImpl;
import com.belretia.sdk.payment.CardOption;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.payment.PaymentType;
import com.belretia.sdk.presenter.fragmentPresenter.IGetCVVPresenter;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.CitrusResponse;
import com.belretia.sdk.response.SubscriptionResponse;
import com.belretia.sdk.ui.R;
import com.belretia.sdk.ui.utils.CitrusFlowManager;
import com.belretia.sdk.ui.utils.PPLogger;
import com.belretia.sdk.ui.utils.PreferenceManager;
import com.belretia.sdk.view.fragmentView.IGetCvvView;

/**
 * Presenter class implementation. It loads the component model and view class. Since the communication
 * between view and model happens via presenter the communication b/w cardFragment<---> presenter<--->model
 * should be managed via presenter.
 */

public class IGetCVVPresenterImpl implements IGetCVVPresenter {
    /**
     * Log prefix for this presenter; the "$ " suffix separates it from the message text.
     */
    private static final String TAG = "IGetCvvPresenterImpl $ ";
    private final IGetCvvView iGetCvvView;
    private IGetCvvModel iGetCvvModel;
    private Context context;

    /**
     * The model is given this presenter, so its results come back through the notify* methods
     * below. The context is kept for network checks.
     */
    public IGetCVVPresenterImpl(IGetCvvView iGetCvvView, Context context) {
        this.iGetCvvView = iGetCvvView;
        this.context = context;
        iGetCvvModel = new IGetCvvModelImpl(this, CitrusClient.getInstance(context));
    }

    @Override
    public void loadMoney(PaymentType.LoadMoney load) {
        iGetCvvModel.loadMoney(load);
    }

    @Override
    public void prepaidPay(PaymentType.CitrusCash citrusCash) {
        iGetCvvModel.prepaidPay(citrusCash);
    }




    @Override
    public void notifyLoadMoneySuccess(TransactionResponse transactionResponse) {
        iGetCvvView.onLoadMoneySuccess(transactionResponse);
    }

    @Override
    public void notifyLoadMoneyError(CitrusError error) {
        iGetCvvView.onLoadMoneyError(error);
    }

    @Override
    public void notifyPrepaidPaySuccess(TransactionResponse transactionResponse) {
        iGetCvvView.onPrepaidPaySuccess(transactionResponse);
    }

    @Override
    public void notifyPrepaidPayError(CitrusError error) {
        iGetCvvView.onPrepaidPayError(error);
    }


    /**
     * Only CardOption payments are handled; any other PaymentOption returns without any view
     * callback. Checks run in this order: empty CVV, then CVV length, then network. So a
     * validation error shows even when offline.
     */
    @Override
    public void validateDetailsAndStartTxn(PaymentOption paymentOption, String cvv, boolean isUpdateAutoLoad, boolean startAutoLoadPayment, boolean isCardPayment, boolean startSplitPayment, boolean isAutoLoadActive, boolean isPrepaidForSplitPay, Amount amount) {

        if (paymentOption instanceof CardOption) {

            //Amex card, do the amex related validations
            if ((((CardOption) paymentOption).getCardScheme() == CardOption.CardScheme.AMEX)) {

                // TextUtils.isEmpty treats null as empty, so a null CVV gets "Please enter CVV"
                // rather than a NullPointerException.
                if (!TextUtils.isEmpty(cvv)) {

                    // AMEX needs exactly 4 characters. Only the length is checked, not whether
                    // they are digits.
                    if (cvv.length() == 4) {

                        //amex specific cvv check

                        if (Utils.isNetworkConnected(context)) {

                            // Arguments are positional and ordered differently from this method's
                            // own: isUpdateAutoLoad lands in isUpdateSubs, and startAutoLoadPayment
                            // lands in isAutoLoad.
                            startPayment(amount, cvv, paymentOption, startAutoLoadPayment, isCardPayment, startSplitPayment, isUpdateAutoLoad,isPrepaidForSplitPay,isAutoLoadActive);

                        } else {

                            iGetCvvView.showNetWorkError();
                        }
                    } else {

                        iGetCvvView.showValidationError("Invalid AMEX CVV");
                    }
                } else {

                    iGetCvvView.showValidationError("Please enter CVV");
                }



            } else {

                //other than amex cards
                if (!TextUtils.isEmpty(cvv)) {
                    // Every non-AMEX scheme needs exactly 3 characters, so "1234" is rejected here
                    // with "Invalid CVV".
                    if ((cvv.length() == 3)) {

                        if(Utils.isNetworkConnected(context)) {

                            startPayment(amount,cvv,paymentOption,startAutoLoadPayment,isCardPayment,startSplitPayment,isUpdateAutoLoad,isPrepaidForSplitPay,isAutoLoadActive);



                        }else {
                            iGetCvvView.showNetWorkError();
                        }

                    } else {
                        iGetCvvView.showValidationError("Invalid CVV");
                    }
                } else {
                    iGetCvvView.showValidationError("Please enter CVV");
                }

            }

        }

    }

    /**
     * Starts a card payment for the required amount. save the cvv value into the paymentOption and start
     * the payment based on the identity of the payment request.
     * @param amount The bill value
     * @param cvv The cvv value
     * @param paymentOption The card object
     * @param isAutoLoad true if the request is to be start auto-load.
     * @param isCardPayment true if the request is only for card payment
     * @param isSplitPayment true if the call is for split payment.
     * @param isUpdateSubs true if the call is for update subscription.
     */

    private void startPayment(Amount amount, String cvv, PaymentOption paymentOption,boolean isAutoLoad,boolean isCardPayment,boolean isSplitPayment,boolean isUpdateSubs,boolean isPrepaidForSplitPay,boolean isAutoLoadActive) {

        ((CardOption) paymentOption).setCardCVV(cvv);

        // The keyboard is hidden before branching, so every payment route starts with it closed.
        iGetCvvView.hideKeyBoard();


        // Branch order sets priority: update subscription, then auto-load, card, split, and
        // finally plain load money. If several flags are true, only the first one is acted on.
        if (isUpdateSubs) {

            //call to update the subscription
            iGetCvvView.initUpdateSubscription(paymentOption, amount);

        } else if (isAutoLoad) {

            //call for auto-load request
            if (isAutoLoadActive) {

                //deactivate the existing auto-load before activating it again
                deActivateAndActivateAutoLoad(paymentOption, amount);

            } else {

                //call to add money for the first time and activate subscription
                iGetCvvView.showProgress(R.string.progress_msg_enabling_autoload);
                // Progress is shown here; initAutoLoadPayment hides it only if building the
                // request throws. Otherwise the model's callbacks hide it.
                initAutoLoadPayment(paymentOption, amount);

            }


        } else if (isCardPayment) {

            //card payment case
            CardOption cardOption = (CardOption) paymentOption;
            cardOption.setCardCVV(cvv);
            iGetCvvView.makeCardPayment(cardOption);

        } else if (isSplitPayment) {

            //case for SplitPayment
            try {
                PaymentType.SplitPayment splitPayment = new PaymentType.SplitPayment(amount, CitrusFlowManager.billGenerator, paymentOption, isPrepaidForSplitPay, isPrepaidForSplitPay);
                // Progress is shown only after SplitPayment is built, so a constructor failure
                // leaves no spinner to hide.
                iGetCvvView.showProgress(R.string.progress_msg_processing_payment);
                iGetCvvModel.splitPay(splitPayment);
            } catch (CitrusException e) {
                PPLogger.getInstance().e("CitrusException", e);
                iGetCvvView.onSplitPayError(new CitrusError(e.getMessage(), CitrusResponse.Status.FAILED));
            }


        } else {

            //call to initiate the payment
            initPayment(paymentOption, amount);
        }

    }

    /**
     * Builds the load-money request and sends it with the threshold and auto-load amounts read
     * from PreferenceManager. Both callers have a progress message visible, which the catch hides.
     */
    private void initAutoLoadPayment(PaymentOption option, Amount amount) {

        try {

            PaymentType.LoadMoney moneyType = new PaymentType.LoadMoney(amount, CitrusFlowManager.returnURL, option);

            PPLogger.getInstance().d("Threashold Amount : " +PreferenceManager.getInstance().getAutoLoadThresholdAmount());
            PPLogger.getInstance().d("AutoLoad Amount : " +PreferenceManager.getInstance().getAutoLoadAmount() );
            // Both Amounts come from the stored preference strings, not from the bill amount
            // passed in.
            Amount thresholdAmount = new Amount(PreferenceManager.getInstance().getAutoLoadThresholdAmount());
            Amount autoLoadAmount = new Amount(PreferenceManager.getInstance().getAutoLoadAmount());
            iGetCvvModel.autoLoadMoneyPayment(moneyType, thresholdAmount, autoLoadAmount);

        } catch (CitrusException e) {
            PPLogger.getInstance().e("CitrusException", e);
            iGetCvvView.hideProgress();
            iGetCvvView.onAutoLoadMoneyFail(new CitrusError(e.getMessage(), CitrusResponse.Status.FAILED));
        }



    }


    /**
     * First step of re-enabling. On success the model calls notifyAutoLoadDeactivateSuccessFull,
     * which starts initAutoLoadPayment with the same option and bill amount.
     */
    private void deActivateAndActivateAutoLoad(PaymentOption option, Amount billAmount) {

        iGetCvvView.showProgress(R.string.progrees_msg_deactivating_autoload);
        iGetCvvModel.deactivateAutoLoad(option, billAmount);

    }

    @Override
    public void notifySimplyPaySuccess(TransactionResponse transactionResponse) {
        iGetCvvView.hideProgress();
        iGetCvvView.onSplitPaySuccess(transactionResponse);
    }

    @Override
    public void notifySimplyPayError(CitrusError error) {

        iGetCvvView.hideProgress();
        iGetCvvView.onSplitPayError(error);

    }

    /**
     * Saved auto-load state is cleared only after deactivation succeeds. A failed deactivation
     * leaves it untouched.
     */
    @Override
    public void notifyAutoLoadDeactivateSuccessFull(SubscriptionResponse subscriptionResponse, PaymentOption paymentOption, Amount amount) {
        //reset all the required auto-load parameters
        PreferenceManager.getInstance().setAutoLoadSubscriptionResponse("");
        PreferenceManager.getInstance().setAutoLoadEnable(false);

        // The dialog from deActivateAndActivateAutoLoad is still open, so only its message
        // changes.
        iGetCvvView.updateProgressMsg(R.string.progress_msg_enabling_autoload);

        // This call reads the threshold and amount, kept in the preferences, for the new card.
        initAutoLoadPayment(paymentOption, amount);
    }

    @Override
    public void notifyAutoLoadDeactivateFail(CitrusError citrusError) {
        iGetCvvView.hideProgress();
        iGetCvvView.onAutoLoadDeactivationFailed(citrusError);
    }

    @Override
    public void notifyAutoLoadMoneySuccess(SubscriptionResponse subscriptionResponse) {

        iGetCvvView.hideProgress();
        iGetCvvView.onAutoLoadMoneySuccess(subscriptionResponse);
    }

    @Override
    public void notifyAutoLoadMoneyFail(CitrusError citrusError) {
        iGetCvvView.hideProgress();
        iGetCvvView.onAutoLoadMoneyFail(citrusError);
    }


    @Override
    public void updateSubscriptionToHigherValue(PaymentOption item, Amount amount, Amount autoLoadAmount, Amount thresholdAmount) {


        // Both amounts are required. If either is null, failure is reported without any progress
        // having been shown.
        if (autoLoadAmount != null && thresholdAmount != null) {
            try {
                PaymentType.LoadMoney moneyType = new PaymentType.LoadMoney(amount, CitrusFlowManager.returnURL, item);

                PPLogger.getInstance().d("Threashold Amount Update: " +thresholdAmount.getValueAsDouble());
                PPLogger.getInstance().d("AutoLoad Amount Update: " +autoLoadAmount.getValueAsDouble() );

                // Progress appears only once LoadMoney is built; the catch still hides it before
                // reporting the exception message as a FAILED error.
                iGetCvvView.showProgress(R.string.progress_msg_updating_autoload_subscription);
                iGetCvvModel.updateSubscriptionToHigher(moneyType, autoLoadAmount, thresholdAmount);
            } catch (CitrusException e) {
                PPLogger.getInstance().e("CitrusException", e);
                iGetCvvView.hideProgress();
                iGetCvvView.onAutoLoadMoneyFail(new CitrusError(e.getMessage(), CitrusResponse.Status.FAILED));
            }

        } else {
            iGetCvvView.onAutoLoadMoneyFail(new CitrusError("Update values are null", CitrusResponse.Status.FAILED));
        }

    }

    /**
     * Initiates a payment request (ie loadMoney with returnURL)
     */
    private void initPayment(PaymentOption option,Amount amount) {
        // A CitrusException here is reported as a load-money error; no progress was shown.
        try {
            PaymentType.LoadMoney load = new PaymentType.LoadMoney(amount, CitrusFlowManager.returnURL, option);

            // call the load money
            loadMoney(load);

        } catch (CitrusException e) {
            PPLogger.getInstance().e(TAG + " CitrusException" + e.getMessage());
            iGetCvvView.onLoadMoneyError(new CitrusError(e.getMessage(), CitrusResponse.Status.FAILED));
        }
    }

}
