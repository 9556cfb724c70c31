/*
 * Callbacks for the saved-card list: wallet options loaded or failed, and a deletion confirmed.
 */
package com.belretia.sdk.view.fragmentView;

import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.response.CitrusError;

import java.util.List;

public interface ICardListView extends IBaseView {
	void onGetWalletSuccess(List<PaymentOption> paymentOptionList);
	void onGetWalletError(CitrusError error);
	/**
	 * Reports the list position of the removed option rather than the option itself.
	 */
	void onDeletePayOptionSuccess(int pos);
}
