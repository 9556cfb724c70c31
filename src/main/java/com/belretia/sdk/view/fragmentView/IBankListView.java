/*
 * Callbacks for the bank list screen: merchant payment options loaded, load-money and prepaid-pay
 * outcomes, and progress. Like IAddMoneyOptionsView, it declares its progress methods itself
 * instead of extending IBaseView.
 */
package com.belretia.sdk.view.fragmentView;

import com.belretia.sdk.TransactionResponse;
import com.belretia.sdk.payment.MerchantPaymentOption;
import com.belretia.sdk.response.CitrusError;

public interface IBankListView {
	void onGetPaymentOptionSuccess(MerchantPaymentOption merchantPaymentOption);
	void onLoadMoneySuccess(TransactionResponse transactionResponse);
	void onLoadMoneyError(CitrusError error);
	void onPrepaidPaySuccess(TransactionResponse transactionResponse);
	void onPrepaidPayError(CitrusError error);
	void updateProgressMsg(int stringId);
	void showProgress(int stringId);
	void hideProgress();
}
