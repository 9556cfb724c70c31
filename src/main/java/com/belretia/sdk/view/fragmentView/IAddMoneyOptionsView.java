/*
 * Declares callbacks for the add-money option list: wallet options loaded, bank-list navigation by
 * issuer name, load-money and prepaid-pay results, and progress. It does not extend IBaseView, so
 * it declares its own showProgress and hideProgress.
 */
package com.belretia.sdk.view.fragmentView;

import com.belretia.sdk.TransactionResponse;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.response.CitrusError;

import java.util.List;

public interface IAddMoneyOptionsView {
	void onGetWalletSuccess(List<PaymentOption> paymentOptionList);
	void navigateToBankList(String issuerName);
	void onLoadMoneySuccess(TransactionResponse transactionResponse);
	void onLoadMoneyError(CitrusError error);
	void onPrepaidPaySuccess(TransactionResponse transactionResponse);
	void onPrepaidPayError(CitrusError error);
	void updateProgressMsg(int stringId);
	void showProgress(int stringId);
	void hideProgress();
}
