/*
 * Reads the flow, user and amount from the launching intent. It then starts either the quick-pay
 * screen directly or, for the wallet flow, a sign-in check that ends in the wallet screen. Screens
 * run as fragments in one container, moving through navigateTo and the back stack, and they share
 * one progress dialog owned here. Payment options picked on a screen are paid through pgPayment,
 * and its results go to onWalletTransactionComplete, which either finishes with a result or
 * refreshes the wallet balance. Changes to cards, the withdraw account and the balance are
 * forwarded to the wallet screen when it is the first screen.
 */
package com.belretia.sdk.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belretia.sdk.Callback;
import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.TransactionResponse;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.CashoutInfo;
import com.belretia.sdk.classes.CitrusException;
import com.belretia.sdk.login.AccessType;
import com.belretia.sdk.login.CitrusLoginApi;
import com.belretia.sdk.payment.CardOption;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.payment.PaymentType;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.CitrusResponse;
import com.belretia.sdk.response.PaymentResponse;
import com.belretia.sdk.ui.R;
import com.belretia.sdk.ui.events.FragmentCallbacks;
import com.belretia.sdk.ui.fragments.QuickPayFragment;
import com.belretia.sdk.ui.fragments.WalletViewFragment;
import com.belretia.sdk.ui.utils.CitrusFlowManager;
import com.belretia.sdk.ui.utils.PreferenceManager;
import com.belretia.sdk.ui.utils.ResultModel;
import com.belretia.sdk.ui.utils.ToastUtils;
import com.belretia.sdk.ui.utils.Utils;
import com.belretia.sdk.view.activityView.ICitrusUIActivityView;

/**
 * Hosts the screens of one flow in a single container. A finished quick-pay payment goes back to
 * the merchant app: RESULT_OK with the TransactionResponse, or RESULT_CANCELED with the error
 * message. In the wallet flow a finished load returns to the wallet screen.
 */
public class CitrusUIActivity extends BaseActivity implements FragmentCallbacks, ICitrusUIActivityView {

    /**
     * Intent extra keys a launcher sets: the flow name, the user's email and mobile, and the
     * amount as text.
     */
    public static final String EXTRA_FLOW = "flow";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_MOBILE = "mobile";
    public static final String EXTRA_AMOUNT = "amount";
    /**
     * Values for EXTRA_FLOW. Only FLOW_WALLET is tested, so any other value, or none, runs quick
     * pay.
     */
    public static final String FLOW_QUICK_PAY = "quick_pay";
    public static final String FLOW_WALLET = "wallet";
    /**
     * Result extra keys: the TransactionResponse goes with RESULT_OK, the error message string
     * with RESULT_CANCELED.
     */
    public static final String INTENT_EXTRA_TRANSACTION_RESPONSE = "transaction_response";
    public static final String INTENT_EXTRA_ERROR = "error";
    /**
     * Tag of the first screen, which is added outside the back stack; getWalletFragment finds the
     * wallet screen by it.
     */
    private static final String TAG_FIRST = "first";

    /**
     * The amount is kept as the text the intent carried; it becomes an Amount only in pgPayment.
     */
    private String flow;
    private String amount;
    /**
     * A single dialog reused by every progress call and created on first use.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_citrus_ui);
        // Email and mobile fill the BaseActivity fields; setUserDetails may later overwrite them
        // from the wallet profile.
        flow = getIntent().getStringExtra(EXTRA_FLOW);
        email = getIntent().getStringExtra(EXTRA_EMAIL);
        mobile = getIntent().getStringExtra(EXTRA_MOBILE);
        amount = getIntent().getStringExtra(EXTRA_AMOUNT);
        PreferenceManager.getInstance(this);
        // Runs only on a fresh start. After recreation the fragment manager restores the screens,
        // and adding the first one again would stack a duplicate.
        if (savedInstanceState == null) {
            if (FLOW_WALLET.equals(flow)) {
                signInForWallet();
            } else {
                showFirstScreen(QuickPayFragment.newInstance(email, mobile, amount));
            }
        }
    }

    private void showFirstScreen(Fragment first) {
        // There is no addToBackStack, so Back on the first screen leaves the activity instead of
        // emptying the container.
        getSupportFragmentManager().beginTransaction().add(R.id.citrus_ui_container, first, TAG_FIRST).commit();
    }

    /**
     * The wallet needs a full sign-in: a user not signed in, or whose sign-in can't be confirmed,
     * gets a magic login, whose OTP is asked for in a dialog.
     */
    private void signInForWallet() {
        // The check is asynchronous; the wallet screen is added only once sign-in is confirmed or
        // the magic login succeeds.
        CitrusClient.getInstance(this).isUserSignedIn(new Callback<Boolean>() {
            @Override
            public void success(Boolean signedIn) {
                if (signedIn) {
                    onMagicLoginSuccess();
                } else {
                    magicLogin();
                }
            }

            @Override
            public void error(CitrusError error) {
                // A failed check is treated like being signed out and falls back to magic login.
                magicLogin();
            }
        });
    }

    private void magicLogin() {
        // Shown before the login is built and hidden in each of the three listener outcomes.
        showProgress(R.string.progrees_msg_logging_user);
        // Builds the login for the intent's email and mobile with AccessType.FULL.
        CitrusLoginApi loginApi = new CitrusLoginApi.Builder(this).email(email).mobile(mobile)
                .accessType(AccessType.FULL).showLoginDialog(false).build();
        CitrusClient.getInstance(this).doMagicLogin(loginApi, new CitrusLoginApi.LoginListener() {
            @Override
            public void onLoginSuccess() {
                hideProgress();
                onMagicLoginSuccess();
            }

            @Override
            public void onLoginError(CitrusError error) {
                hideProgress();
                onMagicLoginError(error);
            }

            @Override
            public void onLoginCancelled() {
                hideProgress();
                onMagicLoginCancelled();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissed before teardown so a showing dialog isn't left attached to a destroyed window.
        dismissProgressDialog();
        super.onDestroy();
    }

    public int getPrimaryColor() {
        return Utils.getPrimaryColor(this);
    }

    /**
     * The CVV and OTP screens raise this while their boxes move focus themselves; nothing here
     * depends on it.
     */
    public void setStopEditing(boolean stopEditing) {
    }

    /**
     * The user as the wallet profile gives it.
     */
    public void setUserDetails(String email, String mobile) {
        this.email = email;
        this.mobile = mobile;
    }

    @Override
    public void navigateTo(Fragment fragment, int requestCode) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The screen currently in the container, or null when the container is empty.
        Fragment current = fragmentManager.findFragmentById(R.id.citrus_ui_container);
        if (current != null) {
            // Hidden rather than removed, so the screen underneath keeps its views and state and
            // reappears when this entry is popped.
            transaction.hide(current);
        }
        // The request code as text names both the fragment and its back stack entry, which
        // popBackStackTillTag later matches. For example, request code 3 gives the tag "3".
        String tag = String.valueOf(requestCode);
        transaction.add(R.id.citrus_ui_container, fragment, tag).addToBackStack(tag).commit();
    }

    @Override
    public void navigateWithReplaceBackStack(Fragment fragment, int requestCode) {
        // Unlike navigateTo, this replaces the current screen; popping the entry re-adds the
        // replaced one.
        String tag = String.valueOf(requestCode);
        getSupportFragmentManager().beginTransaction().replace(R.id.citrus_ui_container, fragment, tag)
                .addToBackStack(tag).commit();
    }

    @Override
    public void popBackStackTillTag(String tag) {
        // Inclusive: this pops the entry named by tag and every entry above it. When no entry has
        // that name, nothing is popped.
        getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void showProgressDialog(boolean cancelable, String message) {
        // Created once and reused, so repeated calls update one dialog instead of stacking new
        // ones.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    @Override
    public void updateProgressMsg(String message) {
        // Only updates a dialog already on screen; otherwise the message is dropped.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        }
    }

    @Override
    public void dismissProgressDialog() {
        // Does nothing when no dialog was created or it is already dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showProgress(int status) {
        // Progress from these calls can never be cancelled by the user, since cancelable is always
        // false.
        showProgressDialog(false, getString(status));
    }

    @Override
    public void hideProgress() {
        dismissProgressDialog();
    }

    @Override
    public void makePayment(PaymentOption paymentOption) {
        pgPayment(paymentOption);
    }

    @Override
    public void makeCardPayment(CardOption cardOption) {
        pgPayment(cardOption);
    }

    /**
     * Pays the flow's amount against the merchant's bill.
     */
    private void pgPayment(PaymentOption paymentOption) {
        try {
            // If building the payment throws, no progress has been shown yet, so the catch reports
            // the error without a dialog to hide.
            PaymentType.PGPayment pgPayment = new PaymentType.PGPayment(new Amount(amount), CitrusFlowManager.billGenerator,
                    paymentOption, new CitrusUser(email, mobile));
            showProgress(R.string.progress_msg_processing_payment);
            CitrusClient.getInstance(this).pgPayment(pgPayment, new Callback<TransactionResponse>() {
                @Override
                public void success(TransactionResponse transactionResponse) {
                    hideProgress();
                    onPgPaymentSuccess(transactionResponse);
                }

                @Override
                public void error(CitrusError error) {
                    hideProgress();
                    onPgPaymentError(error);
                }
            });
        } catch (CitrusException e) {
            // Routed like a server error, so in the quick-pay flow the merchant app still gets
            // RESULT_CANCELED with the message.
            onPgPaymentError(new CitrusError(e.getMessage(), CitrusResponse.Status.FAILED));
        }
    }

    @Override
    public void onPgPaymentSuccess(TransactionResponse transactionResponse) {
        // fromSubScreen is false because the payment ran from this activity, so in the wallet flow
        // the back stack is left as it is.
        onWalletTransactionComplete(new ResultModel(null, transactionResponse), false);
    }

    @Override
    public void onPgPaymentError(CitrusError error) {
        onWalletTransactionComplete(new ResultModel(error, null), false);
    }

    @Override
    public void onWalletTransactionComplete(ResultModel resultModel, boolean fromSubScreen) {
        TransactionResponse transactionResponse = resultModel.getTransactionResponse();
        if (FLOW_WALLET.equals(flow)) {
            // Shows the response's message, or the error's when there is no response; the third
            // argument is true exactly when there is no response.
            ToastUtils.showLong(this, transactionResponse != null ? transactionResponse.getMessage()
                    : resultModel.getError().getMessage(), transactionResponse == null);
            // Popping with a null name and INCLUSIVE clears every back stack entry. That leaves
            // the first screen, which was never on the stack, visible again.
            if (fromSubScreen) {
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            // The balance refreshes after each wallet-flow result; a failed refresh is ignored and
            // the old balance stays on screen.
            CitrusClient.getInstance(this).getBalance(new Callback<Amount>() {
                @Override
                public void success(Amount balance) {
                    onBalanceChanged(balance);
                }

                @Override
                public void error(CitrusError error) {
                }
            });
            // The wallet flow stays open; only the quick-pay flow finishes with a result.
            return;
        }
        finishWithResult(resultModel);
    }

    /**
     * Back to the merchant app: RESULT_OK with the TransactionResponse, or RESULT_CANCELED with
     * the error message.
     */
    private void finishWithResult(ResultModel resultModel) {
        TransactionResponse transactionResponse = resultModel.getTransactionResponse();
        Intent data = new Intent();
        // The ResultModel must carry one of the two values, because with no response the error is
        // dereferenced.
        if (transactionResponse != null) {
            data.putExtra(INTENT_EXTRA_TRANSACTION_RESPONSE, transactionResponse);
            setResult(RESULT_OK, data);
        } else {
            data.putExtra(INTENT_EXTRA_ERROR, resultModel.getError().getMessage());
            setResult(RESULT_CANCELED, data);
        }
        // Closes the whole flow; the result set above is what the merchant app receives.
        finish();
    }

    /**
     * The wallet screen when this is the wallet flow, else null.
     */
    private WalletViewFragment getWalletFragment() {
        Fragment first = getSupportFragmentManager().findFragmentByTag(TAG_FIRST);
        // In the quick-pay flow the first screen is QuickPayFragment, so this yields null and the
        // forwarders below do nothing.
        return first instanceof WalletViewFragment ? (WalletViewFragment) first : null;
    }

    @Override
    public void onSavedCardAdded(PaymentOption paymentOption) {
        // Card, account and balance changes reach only the wallet screen; in other flows they are
        // dropped.
        WalletViewFragment walletViewFragment = getWalletFragment();
        if (walletViewFragment != null) {
            walletViewFragment.onSavedCardAdded(paymentOption);
        }
    }

    @Override
    public void onSavedCardDeleted(PaymentOption paymentOption, int position) {
        WalletViewFragment walletViewFragment = getWalletFragment();
        if (walletViewFragment != null) {
            walletViewFragment.onSavedCardDelete(paymentOption, position);
        }
    }

    @Override
    public void onCashOutInfoChanged(CashoutInfo cashoutInfo) {
        WalletViewFragment walletViewFragment = getWalletFragment();
        if (walletViewFragment != null) {
            walletViewFragment.onWithDrawAccountChanged(cashoutInfo);
        }
    }

    @Override
    public void onBalanceChanged(Amount balance) {
        WalletViewFragment walletViewFragment = getWalletFragment();
        if (walletViewFragment != null) {
            walletViewFragment.onBalanceUpdate(balance);
        }
    }

    @Override
    public String getAmount() {
        // The raw text from EXTRA_AMOUNT, or null if the launcher set none.
        return amount;
    }

    @Override
    public void onWithdrawSuccess(PaymentResponse paymentResponse) {
        // The balance the cashout reports updates the wallet screen without a separate getBalance
        // call.
        onBalanceChanged(paymentResponse.getBalanceAmount());
    }

    @Override
    public void onWithDrawError(CitrusError error) {
        ToastUtils.showLong(this, error.getMessage(), true);
    }

    @Override
    public void onMagicLoginCancelled() {
        // Finishes without setResult, so the caller gets RESULT_CANCELED with no data, unlike the
        // error path.
        finish();
    }

    @Override
    public void onMagicLoginError(CitrusError error) {
        // Returns RESULT_CANCELED with the login error's message.
        finishWithResult(new ResultModel(error, null));
    }

    @Override
    public void onMagicLoginSuccess() {
        // After sign-in, adds the wallet screen as the tagged first screen, which the forwarders
        // above then find.
        showFirstScreen(WalletViewFragment.newInstance());
    }
}
