/*
 * Drives the quick-pay screen. Input is checked for emptiness, then the client is asked whether
 * the user is signed in: a signed-in user goes straight to loading the wallet, and anyone else is
 * linked through a limited-access magic login. The presenter builds its own model and passes
 * itself in, so model results come back through the notify methods, which forward them to the view
 * and hide its progress indicator where one was shown. Prepaid and split payments are handed to
 * the model, and their outcomes return the same way.
 */
package com.belretia.sdk.presenter.fragmentPresenterImpl;

import android.app.Activity;
import android.text.TextUtils;

import com.belretia.sdk.Callback;
import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.TransactionResponse;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.CitrusException;
import com.belretia.sdk.login.AccessType;
import com.belretia.sdk.login.CitrusLoginApi;
import com.belretia.sdk.model.fragmentModel.IQuickPayModel;
import com.belretia.sdk.model.fragmentModelImpl.IQuickPayModelImpl;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.payment.PaymentType;
import com.belretia.sdk.presenter.fragmentPresenter.IQuickPayFragmentPresenter;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.ui.R;
import com.belretia.sdk.ui.utils.CitrusFlowManager;
import com.belretia.sdk.ui.utils.PPLogger;
import com.belretia.sdk.view.fragmentView.IQuickPayNewFragmentView;

import java.util.List;

public class IQuickPayFragmentPresenterImpl implements IQuickPayFragmentPresenter {

    private final IQuickPayNewFragmentView iQuickPayNewFragmentView;
    private final IQuickPayModel iQuickPayModel;
    private final CitrusClient citrusClient;
    private final Activity activity;

    private static final String TAG = "IQuickPayFragmentImpl";


    /**
     * The model is created last and given this presenter as its listener, so its callbacks can
     * rely on the view field already being set.
     */
    public IQuickPayFragmentPresenterImpl(Activity activity,IQuickPayNewFragmentView iQuickPayNewFragmentView, CitrusClient citrusClient) {
        this.iQuickPayNewFragmentView = iQuickPayNewFragmentView;
        this.citrusClient = citrusClient;
        this.activity=activity;
        this.iQuickPayModel = new IQuickPayModelImpl(this, citrusClient);
    }

    @Override
    public void notifyPrepaidPaySuccess(TransactionResponse transactionResponse) {
        iQuickPayNewFragmentView.onPrepaidPaySuccess(transactionResponse);

    }

    @Override
    public void notifyPrepaidPayError(CitrusError error) {
        iQuickPayNewFragmentView.onPrepaidPayError(error);
    }

    @Override
    public void validateInputAndStartLogin(String email, String mobile, String amount) {

        // Only emptiness is checked. The amount is not parsed here and is not passed on, because
        // login uses just the email and mobile.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(amount)) {
            iQuickPayNewFragmentView.showInputValidError();
        } else {
            // perform login with the obtained email and mobile
            startLoginProcess(email, mobile);
        }
    }

    @Override
    public void getWallet() {
        iQuickPayNewFragmentView.showProgress(R.string.load_wallet_details);
        // The progress shown here is hidden by notifyGetWalletSuccess or notifyGetWalletError,
        // whichever the model reports.
        iQuickPayModel.getWallet();
    }

    @Override
    public void notifyGetWalletSuccess(List<PaymentOption> paymentOptionList) {
        PPLogger.getInstance().d(TAG + " getWallet success ");
        iQuickPayNewFragmentView.hideProgress();
        iQuickPayNewFragmentView.onGetWalletSuccess(paymentOptionList);
    }

    @Override
    public void notifyGetWalletError(CitrusError error) {
        PPLogger.getInstance().d(TAG + " getWallet failure " + error.getMessage());
        iQuickPayNewFragmentView.hideProgress();
        iQuickPayNewFragmentView.onGetWalletError(error);
    }


    @Override
    public void notifyISCitrusMemberSuccess(Boolean isCitrusMember) {
        iQuickPayNewFragmentView.onIsCitrusMemberSuccess(isCitrusMember);
    }

    /**
     * The error path hides progress. The success path above only forwards the result and leaves
     * the progress state to the view.
     */
    @Override
    public void notifyISCitrusMemberError(CitrusError error) {
        iQuickPayNewFragmentView.hideProgress();
        iQuickPayNewFragmentView.onIsCitrusMemberError(error);
    }

    @Override
    public void prepaidPay(Amount amount) {
        // The CitrusCash object is built from the amount and the shared bill generator. If that
        // construction throws a CitrusException, it is only logged and the view receives no
        // callback.
        try {
            iQuickPayModel.prepaidPay(new PaymentType.CitrusCash(amount, CitrusFlowManager.billGenerator));

        } catch (CitrusException e) {
            PPLogger.getInstance().e(TAG, "CitrusException" + e.getMessage());
        }

    }


    @Override
    public void splitPayment(Amount walletAmount, String billUrl, PaymentOption paymentOption, boolean isPrepaid, boolean splitPay) {
        // All arguments pass through unchanged. The model reports back through
        // notifySplitPaymentSuccess or notifySpiltPaymentError.
        iQuickPayModel.splitPayment(walletAmount, billUrl, paymentOption, isPrepaid, splitPay);

    }

    @Override
    public void notifySplitPaymentSuccess(TransactionResponse transactionResponse) {
        iQuickPayNewFragmentView.onSplitPaySuccess(transactionResponse);
    }

    @Override
    public void notifySpiltPaymentError(CitrusError error) {

        iQuickPayNewFragmentView.onSplitPayError(error);

    }



    @Override
    public void doMagicLogin(CitrusLoginApi loginApi) {
        // Progress is hidden by the magic-login success or error callback. On cancellation the
        // view is only told of the cancel.
        iQuickPayNewFragmentView.showProgress(R.string.progrees_msg_logging_user);
        iQuickPayModel.doMagicLogin(loginApi);

    }

    @Override
    public void notifyMagicLoginSuccess() {

        iQuickPayNewFragmentView.hideProgress();
        iQuickPayNewFragmentView.onMagicLoginSuccess();
    }

    @Override
    public void notifyMagicLoginError(CitrusError error) {

        iQuickPayNewFragmentView.hideProgress();
        iQuickPayNewFragmentView.onMagicLoginError(error);
    }

    @Override
    public void notifyMagicLoginCancelled() {
        iQuickPayNewFragmentView.onMagicLoginCancelled();

    }

    private void startLoginProcess(final String email, final String mobile) {
        PPLogger.getInstance().d(TAG + " startLoginProcess");
        // The check is asynchronous. The view is given the signed-in flag before the branch runs,
        // so it knows the login state whichever path follows.
        citrusClient.isUserSignedIn(new Callback<Boolean>() {
            @Override
            public void success(Boolean isSignedIn) {

                iQuickPayNewFragmentView.setUserLoginStatus(isSignedIn);
                if (isSignedIn) {

                    // user is logged in, proceed to get the wallet
                    getWallet();
                } else {
                    // user is not logged in, link the user with magic login
                    linkUserMagicLogin(email, mobile);
                }
            }

            @Override
            public void error(CitrusError error) {
                // A failed status check stops the flow here: neither the wallet load nor the
                // magic-login link is started.
                iQuickPayNewFragmentView.showLoginError("could not get login status " + error.getMessage());

            }
        });
    }

    private void linkUserMagicLogin(String email, String mobile) {
        iQuickPayNewFragmentView.showProgress(R.string.linking_user);
        AccessType accessType=AccessType.LIMITED;
        // The login is requested with limited access and the login dialog suppressed, and it is
        // built on the activity passed to the constructor.
        CitrusLoginApi citrusLoginApi=new CitrusLoginApi.Builder(activity).mobile(mobile).email(email).accessType(accessType).showLoginDialog(false).build();
        iQuickPayModel.linkUserWithMagicLogin(citrusLoginApi);
    }


}
