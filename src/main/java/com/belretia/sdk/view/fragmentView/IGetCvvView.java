/*
 * Callbacks for the CVV step before paying with a saved card. They cover load-money, prepaid,
 * split-pay and auto-load subscription outcomes, plus validation, network errors and the keyboard.
 */
package com.belretia.sdk.view.fragmentView;

import com.belretia.sdk.TransactionResponse;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.payment.CardOption;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.SubscriptionResponse;

public interface IGetCvvView extends IBaseView {
	void onLoadMoneySuccess(TransactionResponse transactionResponse);
	void onLoadMoneyError(CitrusError error);
	void onPrepaidPaySuccess(TransactionResponse transactionResponse);
	void onPrepaidPayError(CitrusError error);
	/**
	 * The validation message here is text, unlike the resource-id form used by the add-card and
	 * withdraw views.
	 */
	void showValidationError(String msg);
	void showNetWorkError();
	void hideKeyBoard();
	/**
	 * Hands a CardOption back to the implementer to start the card payment.
	 */
	void makeCardPayment(CardOption cardOption);
	void onSplitPaySuccess(TransactionResponse transactionResponse);
	void onSplitPayError(CitrusError error);
	void updateProgressMsg(int stringId);
	void onAutoLoadDeactivationFailed(CitrusError citrusError);
	void onAutoLoadMoneySuccess(SubscriptionResponse subscriptionResponse);
	void onAutoLoadMoneyFail(CitrusError citrusError);
	/**
	 * Passes a payment option and an amount so the implementer can begin updating an auto-load
	 * subscription.
	 */
	void initUpdateSubscription(PaymentOption paymentOption, Amount amount);
}
