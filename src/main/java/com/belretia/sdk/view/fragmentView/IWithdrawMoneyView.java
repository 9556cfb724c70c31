/*
 * Callbacks for withdrawing wallet money: saving cashout details, validating input, sending and
 * verifying an OTP, the withdrawal result, and progress text.
 */
package com.belretia.sdk.view.fragmentView;

import com.belretia.sdk.classes.CashoutInfo;
import com.belretia.sdk.classes.CitrusUMResponse;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.PaymentResponse;

public interface IWithdrawMoneyView extends IBaseView {
	void onSaveCashOutInfoSuccess();
	void onSaveCashOutInfoError(CitrusError error);
	/**
	 * Same shape as the add-card validation callback: an int resource id plus an int errorType.
	 */
	void showValidationError(int msgResId, int errorType);
	/**
	 * After validation passes, the implementer receives the CashoutInfo.
	 */
	void onValidationSuccess(CashoutInfo cashoutInfo);
	void onWithDrawSuccess(PaymentResponse paymentResponse);
	void onWithDrawFail(CitrusError error);
	void onOtpSendSuccess(CitrusUMResponse citrusUMResponse);
	void onOtpSendError(CitrusError error);
	/**
	 * OTP verification success carries no data; only the error form has a payload.
	 */
	void onVerifyOtpSuccess();
	void onVerifyOtpError(CitrusError error);
	void updateProgressMsg(int stringId);
}
