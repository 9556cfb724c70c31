/*
 * Callbacks for the quick-pay screen: login and membership checks, wallet loading, and prepaid and
 * split-pay outcomes. A magic-login flow ends in one of three callbacks: success, error or
 * cancellation.
 */
package com.belretia.sdk.view.fragmentView;

import com.belretia.sdk.TransactionResponse;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.response.CitrusError;

import java.util.List;

public interface IQuickPayNewFragmentView extends IBaseView {
	void navigateToBankListFragment();
	void startLoginActivity(int requestCode);
	void showLoginError(String error);
	void onPrepaidPaySuccess(TransactionResponse transactionResponse);
	void onPrepaidPayError(CitrusError error);
	void showInputValidError();
	void onGetWalletSuccess(List<PaymentOption> paymentOptionList);
	void onGetWalletError(CitrusError error);
	/**
	 * Status is a boxed Boolean, so implementers must allow for null.
	 */
	void onIsCitrusMemberSuccess(Boolean status);
	void onIsCitrusMemberError(CitrusError error);
	void setUserLoginStatus(boolean isLogin);
	void onSplitPaySuccess(TransactionResponse transactionResponse);
	void onSplitPayError(CitrusError error);
	void onMagicLoginSuccess();
	void onMagicLoginError(CitrusError error);
	void onMagicLoginCancelled();
}
