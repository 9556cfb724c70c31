package com.belretia.sdk.presenter.fragmentPresenterImpl;

import android.content.Context;
import android.text.TextUtils;

import com.belretia.sdk.Callback;
import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.classes.CashoutInfo;
import com.belretia.sdk.classes.CitrusUMResponse;
import com.belretia.sdk.presenter.fragmentPresenter.IWithdrawMoneyPresenter;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.CitrusResponse;
import com.belretia.sdk.response.PaymentResponse;
import com.belretia.sdk.ui.R;
import com.belretia.sdk.ui.fragments.WithDrawMoneyFragment;
import com.belretia.sdk.ui.utils.Utils;
import com.belretia.sdk.view.fragmentView.IWithdrawMoneyView;

/**
 * Withdraw flow: validation, then saving the account (if asked), the OTP sent to the user's mobile,
 * its verification and the cashout. Each step reports to the view, which starts the next.
 */
public class IWithdrawMoneyPresenterImpl implements IWithdrawMoneyPresenter {

    private final IWithdrawMoneyView iWithdrawMoneyView;
    private final CitrusClient citrusClient;

    public IWithdrawMoneyPresenterImpl(IWithdrawMoneyView iWithdrawMoneyView, Context context) {
        this.iWithdrawMoneyView = iWithdrawMoneyView;
        this.citrusClient = CitrusClient.getInstance(context);
    }

    /**
     * Checks run in this order and only the first failure is shown: the amount (1 to 5000), the
     * amount against the balance, the holder's name, the account number, the IFSC code.
     */
    @Override
    public void validateWithDrawInfo(CashoutInfo cashoutInfo, String balance) {
        String amount = cashoutInfo.getAmount().getValue();
        if (!Utils.isValidWithdrawAmount(amount)) {
            iWithdrawMoneyView.showValidationError(R.string.err_withdraw_amount, WithDrawMoneyFragment.AMOUNT_ERROR);
        } else if (Double.parseDouble(amount) > Double.parseDouble(balance)) {
            iWithdrawMoneyView.showValidationError(R.string.err_withdraw_amount_balance, WithDrawMoneyFragment.AMOUNT_ERROR);
        } else if (TextUtils.isEmpty(cashoutInfo.getAccountHolderName())) {
            iWithdrawMoneyView.showValidationError(R.string.err_withdraw_name, WithDrawMoneyFragment.NAME_ERROR);
        } else if (TextUtils.isEmpty(cashoutInfo.getAccountNo())) {
            iWithdrawMoneyView.showValidationError(R.string.err_withdraw_account, WithDrawMoneyFragment.ACCOUNT_ERROR);
        } else if (!Utils.isValidIFSC(cashoutInfo.getIfscCode())) {
            iWithdrawMoneyView.showValidationError(R.string.err_withdraw_ifsc, WithDrawMoneyFragment.IFSC_CODE_ERROR);
        } else {
            iWithdrawMoneyView.onValidationSuccess(cashoutInfo);
        }
    }

    /**
     * On success the progress stays up: the view either hides it or goes on to the OTP.
     */
    @Override
    public void saveCashOutInfo(CashoutInfo cashoutInfo) {
        iWithdrawMoneyView.showProgress(R.string.progress_msg_saving_account);
        citrusClient.saveCashoutInfo(cashoutInfo, new Callback<CitrusResponse>() {
            @Override
            public void success(CitrusResponse citrusResponse) {
                iWithdrawMoneyView.onSaveCashOutInfoSuccess();
            }

            @Override
            public void error(CitrusError error) {
                iWithdrawMoneyView.hideProgress();
                iWithdrawMoneyView.onSaveCashOutInfoError(error);
            }
        });
    }

    /**
     * The view has shown the progress already.
     */
    @Override
    public void sendOneTimePassword(String mobile) {
        citrusClient.sendOneTimePassword(mobile, new Callback<CitrusUMResponse>() {
            @Override
            public void success(CitrusUMResponse citrusUMResponse) {
                iWithdrawMoneyView.hideProgress();
                iWithdrawMoneyView.onOtpSendSuccess(citrusUMResponse);
            }

            @Override
            public void error(CitrusError error) {
                iWithdrawMoneyView.hideProgress();
                iWithdrawMoneyView.onOtpSendError(error);
            }
        });
    }

    /**
     * Signs the user in with the OTP ("onetimepass" grant) under the sign-in keys CitrusClient was
     * initialised with, which the view passes back. On success the progress stays up for the
     * cashout.
     */
    @Override
    public void verifyOneTimePassword(String signinId, String signinSecret, String grantType, String mobile, String otp) {
        iWithdrawMoneyView.showProgress(R.string.progress_msg_verifying_otp);
        citrusClient.signInWithOTP(mobile, otp, new Callback<CitrusResponse>() {
            @Override
            public void success(CitrusResponse citrusResponse) {
                iWithdrawMoneyView.onVerifyOtpSuccess();
            }

            @Override
            public void error(CitrusError error) {
                iWithdrawMoneyView.hideProgress();
                iWithdrawMoneyView.onVerifyOtpError(error);
            }
        });
    }

    @Override
    public void initWithDrawMoney(CashoutInfo cashoutInfo) {
        citrusClient.cashout(cashoutInfo, new Callback<PaymentResponse>() {
            @Override
            public void success(PaymentResponse paymentResponse) {
                iWithdrawMoneyView.hideProgress();
                iWithdrawMoneyView.onWithDrawSuccess(paymentResponse);
            }

            @Override
            public void error(CitrusError error) {
                iWithdrawMoneyView.hideProgress();
                iWithdrawMoneyView.onWithDrawFail(error);
            }
        });
    }
}
