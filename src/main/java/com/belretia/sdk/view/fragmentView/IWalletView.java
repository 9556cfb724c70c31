/*
 * Callbacks for the wallet screen's four separate lookups: profile, auto-load subscription status,
 * wallet payment options and withdraw account. Each lookup has its own success and error callback,
 * and nothing here fixes the order in which they arrive.
 */
package com.belretia.sdk.view.fragmentView;

import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.classes.CashoutInfo;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.response.CitrusError;

import java.util.List;

public interface IWalletView extends IBaseView {
	void onGetProfileInfoSuccess(CitrusUser citrusUser);
	/**
	 * Only whether the subscription is active is passed, not the subscription itself.
	 */
	void onGetAutoLoadSubscriptionSuccess(boolean isActive);
	void onGetUserWalletSuccess(List<PaymentOption> paymentOptionList);
	void onGetUserWithDrawAccountSuccess(CashoutInfo cashoutInfo);
	void onGetProfileInfoError(CitrusError error);
	void onGetAutoLoadSubscriptionError(CitrusError error);
	void onGetUserWalletError(CitrusError error);
	void onGetUserWithDrawAccountError(CitrusError error);
}
