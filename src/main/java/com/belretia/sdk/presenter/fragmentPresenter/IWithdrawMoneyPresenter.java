package com.belretia.sdk.presenter.fragmentPresenter;

import com.belretia.sdk.classes.CashoutInfo;

/**
 * The withdraw screen's presenter: validation, saving the account, the OTP and the cashout.
 */
public interface IWithdrawMoneyPresenter {
    void validateWithDrawInfo(CashoutInfo cashoutInfo, String balance);

    void saveCashOutInfo(CashoutInfo cashoutInfo);

    void sendOneTimePassword(String mobile);

    void verifyOneTimePassword(String signinId, String signinSecret, String grantType, String mobile, String otp);

    void initWithDrawMoney(CashoutInfo cashoutInfo);
}
