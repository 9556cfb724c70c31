/*
 * Declares the callbacks a screen receives while adding a card: validation failures, the card
 * saved as a pay option, card-number lookup results, gateway payment outcome and progress text.
 * Progress show and hide come from IBaseView.
 */
package com.belretia.sdk.view.fragmentView;

import com.belretia.sdk.TransactionResponse;
import com.belretia.sdk.classes.BinServiceResponse;
import com.belretia.sdk.payment.CardOption;
import com.belretia.sdk.response.CitrusError;

public interface IAddCardNewFragmentView extends IBaseView {
	/**
	 * The message arrives as an int resource id, not as text, paired with an int errorType.
	 */
	void showValidationError(int msgResId, int errorType);
	void onSavePayOptionSuccess(CardOption cardOption);
	void showAPIError(String errorMsg);
	void showAPIErrorSnackBar(String errorMsg);
	/**
	 * The failure callback also carries a flag telling whether payment is enabled.
	 */
	void onBinServiceFailed(CitrusError error, boolean isPaymentEnabled);

	void updateProgressMsg(int stringId);

	void onPgPaymentSuccess(TransactionResponse transactionResponse);

	void onPgPaymentError(CitrusError citrusError);

	/**
	 * The success callback receives both the lookup response and the card it was made for.
	 */
	void onBinServiceSuccess(BinServiceResponse binServiceResponse, CardOption cardOption);
}
