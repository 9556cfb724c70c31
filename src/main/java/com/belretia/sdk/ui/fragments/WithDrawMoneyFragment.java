/*
 * Lets the user withdraw wallet balance to a bank account, or edit the saved withdraw account. A
 * tap on the proceed button builds a CashoutInfo and hands it to the presenter. The presenter then
 * drives the flow by calling back into this view: validation, a confirmation dialog, an optional
 * save, sending the OTP, an OTP dialog, verifying the OTP, and finally the withdrawal and a
 * success dialog. The shared fields cashOutInfo, isUpdateAccount and withdrawDetailsPresent decide
 * which branch each step takes. An SMS broadcast receiver, registered only between onResume and
 * onPause, can fill the OTP boxes and confirm them automatically.
 */
package com.belretia.sdk.ui.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.CashoutInfo;
import com.belretia.sdk.classes.CitrusUMResponse;
import com.belretia.sdk.presenter.fragmentPresenter.IWithdrawMoneyPresenter;
import com.belretia.sdk.presenter.fragmentPresenterImpl.IWithdrawMoneyPresenterImpl;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.PaymentResponse;
import com.belretia.sdk.ui.R;
import com.belretia.sdk.ui.activities.BaseActivity;
import com.belretia.sdk.ui.activities.CitrusUIActivity;
import com.belretia.sdk.ui.events.FragmentCallbacks;
import com.belretia.sdk.ui.utils.OtpEditTextWatcher;
import com.belretia.sdk.ui.utils.PPLogger;
import com.belretia.sdk.ui.utils.ToastUtils;
import com.belretia.sdk.ui.utils.Utils;
import com.belretia.sdk.ui.widgets.CustomDrawableTextView;
import com.belretia.sdk.ui.widgets.CustomEditText;
import com.belretia.sdk.ui.widgets.OtpEditText;
import com.belretia.sdk.view.fragmentView.IWithdrawMoneyView;

/**
 * Withdraw money feature allows to withdraw money from the citrus wallet.
 * There are two cases covered,
 * 1. when the user comes for the first time and no account details are added, so it shows the add account as well as amount details
 * 2. when the user comes with existing withdraw details and clicks on withdraw button
 */

public class WithDrawMoneyFragment extends Fragment implements OnClickListener, OtpEditTextWatcher.OnTextInputFound, OtpEditText.DeletePress,
        IWithdrawMoneyView {

    /**
     * Log tag used when showBalance logs the formatted amount.
     */
    private static final String TAG                          = "WithDrawMoneyFragment";
    /**
     * The three argument keys are written by newInstance and read back in onCreate; their names
     * must match on both sides.
     */
    private static final String ARG_BALANCE                  = "balance";
    private static final String ARG_CASHOUT_INFO             = "cashout_info";
    private static final String ARG_CHANGE_ACCT              = "isChangeAccount";

    /**
     * The presenter passes one of these codes to showValidationError, which moves focus to the
     * matching input field. The four values must stay distinct.
     */
    public static final  int    NAME_ERROR                   = 1;
    public static final  int    ACCOUNT_ERROR                = 2;
    public static final  int    IFSC_CODE_ERROR              = 3;
    public static final  int    AMOUNT_ERROR                 = 4;

    /**
     * The four OTP boxes live in the OTP dialog, not the fragment layout. initOtpView assigns them
     * each time showOTPDialog builds that dialog, so they hold no view until the first OTP dialog
     * is shown.
     */
    OtpEditText otpEditText1;
    OtpEditText otpEditText2;
    OtpEditText otpEditText3;
    OtpEditText otpEditText4;

    /**
     * Host activity callbacks, cast in onAttach and cleared in onDetach. The progress methods
     * check isAdded before they use it.
     */
    private FragmentCallbacks mListener;
    private CustomEditText edt_withdraw_acct_holder_name;
    private CustomEditText edt_withdraw_ifsc_code;
    private CustomEditText edt_withdraw_acct_no;
    private CustomEditText edt_withDrawAmount;
    private AppCompatCheckBox saveAccountCheckedView;
    private TextView labelWithdrawBalance;
    private TextView labelOtpError;
    private CustomDrawableTextView btnProceedWithdraw;
    private LinearLayout withDrawDetailsLayout;
    private RelativeLayout balanceLayout;
    private View withDrawMoneyView;

    /**
     * Raw balance string from the arguments. showBalance formats it for display, and onClick
     * passes it to validateWithDrawInfo.
     */
    private String                 walletAmount;
    /**
     * Starts as the parcelable argument, which may be null. onClick and onValidationSuccess
     * replace it, and that same instance is later saved, withdrawn and reported to the host.
     */
    private CashoutInfo            cashOutInfo;
    /**
     * Edit-account mode. It hides the save checkbox and the confirmation amount row, labels the
     * button "save", and makes a confirmed change go straight to saveCashOutInfo.
     */
    private boolean                isUpdateAccount;
    /**
     * Set by setWithDrawView. It is true when the cash-out info already has an account number. It
     * decides whether onClick reads the account fields or reuses the saved ones, and whether
     * validation errors move focus.
     */
    private boolean                withdrawDetailsPresent;
    private IWithdrawMoneyPresenter iWithdrawMoneyPresenter;
    /**
     * Created in initReceiver, registered in onResume and unregistered in onPause.
     */
    private BroadcastReceiver smsBroadcastReceiver;
    /**
     * Assigned in showOTPDialog. setOtpToOtpBoxes clicks it programmatically after filling the
     * boxes.
     */
    private TextView btnConfirmOtp;

    /**
     * One can navigate to this fragment via cash out info available or not.
     *
     * @param cashoutInfo
     * @param amount
     * @param isUpdate
     * @return
     */

    public static WithDrawMoneyFragment newInstance(CashoutInfo cashoutInfo, String amount, boolean isUpdate) {
        // Full factory: balance, existing cash-out info and edit mode travel as arguments, so they
        // survive the fragment being recreated.
        WithDrawMoneyFragment fragment = new WithDrawMoneyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BALANCE, amount);
        args.putParcelable(ARG_CASHOUT_INFO, cashoutInfo);
        args.putBoolean(ARG_CHANGE_ACCT, isUpdate);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Balance-only factory. Without the other two keys, onCreate reads isUpdateAccount as false
     * and cashOutInfo as null, so setWithDrawView shows the full account form.
     */
    public static WithDrawMoneyFragment newInstance(String amount) {
        WithDrawMoneyFragment fragment = new WithDrawMoneyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BALANCE, amount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory constructor for instantiating the fragment.
     */
    public WithDrawMoneyFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys give defaults: getBoolean returns false and getParcelable returns null.
        if (getArguments() != null) {
            isUpdateAccount = getArguments().getBoolean(ARG_CHANGE_ACCT);
            walletAmount = getArguments().getString(ARG_BALANCE);
            cashOutInfo = getArguments().getParcelable(ARG_CASHOUT_INFO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        withDrawMoneyView = inflater.inflate(R.layout.fragment_withdraw_money, container, false);
        // initAllViews must run first, because showBalance and setWithDrawView write to the view
        // fields it binds.
        initAllViews(withDrawMoneyView);
        ((CitrusUIActivity) getActivity()).setStopEditing(false);
        // The receiver has to exist before onResume registers it, and onResume runs after
        // onCreateView.
        initReceiver();
        // Replaces the unformatted balance text that initAllViews put on the label.
        showBalance();
        initListeners();
        setWithDrawView();
        // The presenter reports back through the IWithdrawMoneyView methods of this fragment, such
        // as onValidationSuccess and onOtpSendSuccess.
        iWithdrawMoneyPresenter = new IWithdrawMoneyPresenterImpl(this, getActivity());

        // Looper.myLooper() here is the main looper, because onCreateView runs on the UI thread.
        // The permission prompt is posted 300 ms later.
        Handler handler = new Handler(Looper.myLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestSmsContact();
            }
        }, 300);
        return withDrawMoneyView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is active only while the
        // fragment is resumed.
        getActivity().unregisterReceiver(smsBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only broadcasts with this action reach onReceive, and the OTP must arrive in the extra
        // "OTP_VALUE".
        getActivity().registerReceiver(smsBroadcastReceiver, new IntentFilter("OTP_SMS_RECEIVED"));
    }

    private void initReceiver(){
        smsBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                // The OTP is applied only if the extra is non-empty and the fragment is still
                // attached to a running activity.
                final String otpValue = extras.getString("OTP_VALUE");
                PPLogger.getInstance().d("Message otp received");
                if (!TextUtils.isEmpty(otpValue) && isAdded() && !getActivity().isFinishing()) {
                    setOtpToOtpBoxes(otpValue);
                }
            }
        };
    }

    private void setOtpToOtpBoxes(final String otpValue) {
        try {
            // Only a four-character OTP is used; any other length is silently ignored. Characters
            // go in one box at a time at 0, 80, 180 and 260 ms, and the confirm button is clicked
            // at 350 ms. This lets each box's watcher handle its input before the next one is
            // filled. For example, "4821" puts '4' in box 1 at once, '8' at 80 ms, '2' at 180 ms
            // and '1' at 260 ms, then submits.
            if (otpValue.length() == 4) {
                otpEditText1.setText(otpValue.charAt(0));
                otpEditText2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Each delayed write checks the fragment again, because it may have been
                        // detached while the runnable waited.
                        if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                            otpEditText2.setText(otpValue.charAt(1));
                        }
                    }
                }, 80);
                otpEditText3.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                            otpEditText3.setText(otpValue.charAt(2));
                        }
                    }
                }, 180);
                otpEditText4.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                            otpEditText4.setText(otpValue.charAt(3));
                            // Moves the cursor to the end of the last box so further typing
                            // appends after the filled digit.
                            otpEditText4.setSelection(otpEditText4.getText().length());
                        }
                    }
                }, 260);
                btnConfirmOtp.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                            // Goes through the same click handler as a user tap, so validateOtp
                            // and the delayed verification run unchanged.
                            btnConfirmOtp.performClick();
                        }
                    }
                }, 350);
            }
        } catch (Exception e) {
            PPLogger.getInstance().e("OtpException", e);
        }
    }

    private void requestSmsContact() {
        // Check Permission Of SMS
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            // Runtime permission checks exist only from API 23 on; below that, READ_SMS is granted
            // at install. Request code 11 is the value onRequestPermissionsResult compares
            // against.
            if (getActivity().checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_SMS}, 11);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 11) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
        }
    }

    /**
     * Init all the UI associated with the fragment
     * @param view
     */
    private void initAllViews(View view) {
        balanceLayout = (RelativeLayout) view.findViewById(R.id.layout_withdraw_balance_amount);
        withDrawDetailsLayout = (LinearLayout) view.findViewById(R.id.layout_withdraw_details);
        labelWithdrawBalance = (TextView) view.findViewById(R.id.label_citrus_balance);
        // Temporary text made from the raw balance; showBalance overwrites it with the formatted
        // value shortly after.
        labelWithdrawBalance.setText(String.format(getString(R.string.label_withdraw_balance), walletAmount));
        btnProceedWithdraw = (CustomDrawableTextView) view.findViewById(R.id.btn_proceed_withdraw_money);
        edt_withDrawAmount = (CustomEditText) view.findViewById(R.id.edt_withdraw_amount);
        edt_withdraw_acct_holder_name = (CustomEditText) view.findViewById(R.id.edt_withdraw_acct_holder_name);
        edt_withdraw_acct_no = (CustomEditText) view.findViewById(R.id.edt_withdraw_acct_number);
        edt_withdraw_ifsc_code = (CustomEditText) view.findViewById(R.id.edt_withdraw_ifsc_code);
        saveAccountCheckedView = (AppCompatCheckBox) view.findViewById(R.id.checkbox_save_account);
        LinearLayout checkboxLayout = (LinearLayout) view.findViewById(R.id.checkbox_save_account_layout);

        // ColorStateList picks the first state set that matches. The negative attribute means "not
        // enabled", so a disabled checkbox is tinted black and an enabled one uses the activity's
        // primary color.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_enabled}, // disabled
                new int[] { android.R.attr.state_enabled} // enabled
        };
        int[] colors = new int[] {
                Color.BLACK,
                ((CitrusUIActivity) getActivity()).getPrimaryColor()
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        saveAccountCheckedView.setSupportButtonTintList(colorStateList);
        // In edit mode the account is always saved, so the save-account checkbox is hidden and the
        // button reads "save".
        if (isUpdateAccount) {
            checkboxLayout.setVisibility(View.GONE);
            btnProceedWithdraw.setText(getString(R.string.btn_save));
        }
    }

    /**
     * Init all click listeners
     */
    private void initListeners() {
        // Only the proceed button is routed to this fragment's onClick; the dialog buttons get
        // their own listeners.
        btnProceedWithdraw.setOnClickListener(this);
    }

    /**
     * This method shows the withdraw add account details or just withdraw amount text box
     */
    public void setWithDrawView() {
        // Three layouts. If info exists but has no account number, the balance and the full form
        // are shown. If an account number exists, edit mode shows the form prefilled without the
        // balance; otherwise the balance shows without the form. If there is no info at all, the
        // form is shown and balanceLayout keeps its layout default.
        if (cashOutInfo != null) {
            if (TextUtils.isEmpty(cashOutInfo.getAccountNo())) {
                balanceLayout.setVisibility(View.VISIBLE);
                withDrawDetailsLayout.setVisibility(View.VISIBLE);
                withdrawDetailsPresent = false;

            } else {
                withdrawDetailsPresent = true;
                if (isUpdateAccount) {
                    balanceLayout.setVisibility(View.GONE);
                    withDrawDetailsLayout.setVisibility(View.VISIBLE);
                    setWithDrawAccountDetails();
                } else {
                    balanceLayout.setVisibility(View.VISIBLE);
                    withDrawDetailsLayout.setVisibility(View.GONE);
                }
            }
        } else {
            withdrawDetailsPresent = false;
            withDrawDetailsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Prefills the form with the saved account so the user edits it rather than retyping it.
     */
    private void setWithDrawAccountDetails() {
        edt_withdraw_acct_holder_name.setText(cashOutInfo.getAccountHolderName());
        edt_withdraw_acct_no.setText(cashOutInfo.getAccountNo());
        edt_withdraw_ifsc_code.setText(cashOutInfo.getIfscCode());
    }

    @Override
    public void onSaveCashOutInfoSuccess() {
        // Presenter callbacks can arrive after the user has left, so each one checks that the
        // fragment is attached and the activity is not finishing.
        if (isAdded() && !getActivity().isFinishing()) {
            // In edit mode, a successful save ends the flow. Otherwise the save came from the
            // "save account" checkbox during a withdrawal, so the flow goes on to send the OTP and
            // reuses the progress message rather than opening a new dialog.
            if (isUpdateAccount) {
                hideProgress();
                mListener.onCashOutInfoChanged(cashOutInfo);
                showSaveSuccessDialog();
            } else {
                updateProgressMsg(R.string.progress_msg_sending_otp);
                iWithdrawMoneyPresenter.sendOneTimePassword(((BaseActivity) getActivity()).getMobile());
            }
        }
    }

    /**
     * Confirms a saved account edit. Tapping the button or cancelling the dialog both return to
     * the previous screen.
     */
    private void showSaveSuccessDialog() {
        final Dialog updateSuccessAutoLoadDialog = new Dialog(getActivity());
        updateSuccessAutoLoadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getActivity(), R.layout.dialog_autoload_update_successful, null);
        TextView btnBackToWallet = (TextView) view.findViewById(R.id.btnBackToWallet);

        TextView labelSuccessMsg = (TextView) view.findViewById(R.id.label_update_success);
        labelSuccessMsg.setText(getString(R.string.withdraw_account_update));

        // Cancelling, for example with the back key, leads to the same back navigation as the
        // button.
        updateSuccessAutoLoadDialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                // Back navigation runs 400 ms later and checks again that the fragment is
                // attached, since it may have been removed in the meantime.
                Handler handler = new Handler(Looper.myLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && !getActivity().isFinishing()) {
                            getActivity().onBackPressed();
                        }
                    }
                }, 400);
            }
        });
        btnBackToWallet.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                updateSuccessAutoLoadDialog.dismiss();
                Handler handler = new Handler(Looper.myLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && !getActivity().isFinishing()) {
                            getActivity().onBackPressed();
                        }
                    }
                }, 400);
            }
        });
        // A transparent window background lets the custom background applied by
        // Utils.setCustomBackground show as the dialog's visible shape.
        updateSuccessAutoLoadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        updateSuccessAutoLoadDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;
        Utils.setCustomBackground(Utils.getColor(getActivity(), R.color.citrus_white), view, getActivity());
        updateSuccessAutoLoadDialog.setContentView(view);
        updateSuccessAutoLoadDialog.show();
    }

    @Override
    public void onSaveCashOutInfoError(CitrusError error) {
        if (isAdded() && !getActivity().isFinishing()) {
            // A save failure only shows a toast; the form and cashOutInfo stay as they were, so
            // the user can retry.
            ToastUtils.showLong(getActivity(), error.getMessage(), true);
        }
    }

    /**
     * Shows validation error
     *
     * @param msgResId
     * @param errorType
     */
    @Override
    public void showValidationError(int msgResId, int errorType) {
        if (isAdded() && !getActivity().isFinishing()) {
            // The message always appears. Focus moves only when the account form is in use, and an
            // unknown errorType changes no focus.
            Snackbar.make(withDrawMoneyView, getString(msgResId), Snackbar.LENGTH_LONG).show();
            if (!withdrawDetailsPresent) {
                switch (errorType) {
                    case NAME_ERROR:
                        edt_withdraw_acct_holder_name.requestFocus();
                        break;
                    case ACCOUNT_ERROR:
                        edt_withdraw_acct_no.requestFocus();
                        break;
                    case IFSC_CODE_ERROR:
                        edt_withdraw_ifsc_code.requestFocus();
                        break;
                    case AMOUNT_ERROR:
                        edt_withDrawAmount.requestFocus();
                        break;
                }
            }
        }
    }

    /**
     * This method shows the available balance
     */
    public void showBalance() {
        // Formats walletAmount for display; the raw string stays in walletAmount for validation.
        String formattedAmount = Utils.getFormattedPriceValueOptionalTwoDecimal(walletAmount);
        labelWithdrawBalance.setText(String.format(getString(R.string.label_withdraw_balance), formattedAmount));

        PPLogger.getInstance().d(TAG, formattedAmount);
    }

    @Override
    public void onValidationSuccess(CashoutInfo cashoutInfo) {
        if (isAdded() && !getActivity().isFinishing()) {
            // Stores the instance the presenter returned. The confirmation dialog's confirm
            // handler reads the field, so the field and the argument must be the same object here.
            this.cashOutInfo = cashoutInfo;
            showWithdrawConfirmationDialog(cashoutInfo);
        }
    }

    @Override
    public void onWithDrawSuccess(PaymentResponse success) {
        if (isAdded() && !getActivity().isFinishing()) {
            // The host is told about the account and the new balance before the dialog opens, so
            // the wallet screen is current when the user goes back.
            mListener.onCashOutInfoChanged(cashOutInfo);
            mListener.onBalanceChanged(success.getBalanceAmount());
            showWithDrawSuccessDialog(success);
        }
    }

    @Override
    public void onWithDrawFail(CitrusError error) {
        if (isAdded() && !getActivity().isFinishing()) {
            Snackbar.make(withDrawMoneyView, error.getMessage(), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onOtpSendSuccess(CitrusUMResponse success) {
        if (isAdded() && !getActivity().isFinishing()) {
            // The OTP dialog opens only after the presenter confirms the OTP was sent.
            showOTPDialog();
        }
    }

    private void showOTPDialog() {
        final Dialog withDrawOtpDialog = new Dialog(getActivity());
        withDrawOtpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getActivity(), R.layout.dialog_enter_otp, null);
        // Rebinds the four box fields to this dialog's views, so the SMS receiver and getFinalOtp
        // use the newest dialog.
        initOtpView(view);
        btnConfirmOtp = (TextView) view.findViewById(R.id.btn_confirm_otp);
        labelOtpError = (TextView) view.findViewById(R.id.otp_error);

        btnConfirmOtp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When all four boxes are filled, the dialog closes and verification is posted 400
                // ms later. It passes the client's sign-in id and secret, the literal
                // "onetimepass", the mobile number and the joined OTP.
                if (validateOtp()) {
                    withDrawOtpDialog.dismiss();
                    Handler handler = new Handler(Looper.myLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                                CitrusClient citrusClient = CitrusClient.getInstance(getActivity());
                                iWithdrawMoneyPresenter.verifyOneTimePassword(citrusClient.getSigninId(), citrusClient.getSigninSecret(),
                                        "onetimepass", ((BaseActivity) getActivity()).getMobile(), getFinalOtp());
                            }
                        }
                    }, 400);
                } else {
                    // The error stays visible until hideLabelOtpError hides it.
                    labelOtpError.setVisibility(View.VISIBLE);
                    labelOtpError.setText(getActivity().getString(R.string.err_enter_valid_otp));
                }
            }
        });

        withDrawOtpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        withDrawOtpDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;
        Utils.setCustomBackground(Utils.getColor(getActivity(), R.color.citrus_white), view, getActivity());
        withDrawOtpDialog.setContentView(view);
        withDrawOtpDialog.show();
        // Opens the keyboard and focuses the first box so typing starts at digit one.
        Utils.openKeyBoard(getActivity(), otpEditText1);
        otpEditText1.setFocusableInTouchMode(true);
        otpEditText1.setFocusable(true);
        otpEditText1.requestFocus();
    }

    /**
     * Return OTP from the different text boxes.
     * @return
     */
    private String getFinalOtp() {
        // Joins the trimmed box texts in order; for example, boxes "1", "2", "3", "4" give "1234".
        return otpEditText1.getText().toString().trim()+otpEditText2.getText().toString().trim()+
                otpEditText3.getText().toString().trim()+otpEditText4.getText().toString().trim();
    }

    /**
     * validation of OTP
     * @return
     */
    private boolean validateOtp() {
        // Checks only that no box is empty; whether the characters are digits is not checked here.
        if(TextUtils.isEmpty(otpEditText1.getText()))
            return false;
        if(TextUtils.isEmpty(otpEditText2.getText()))
            return false;
        if(TextUtils.isEmpty(otpEditText3.getText()))
            return false;
        if(TextUtils.isEmpty(otpEditText4.getText()))
            return false;
        return true;
    }

    @Override
    public void onOtpSendError(CitrusError error) {
        if (isAdded() && !getActivity().isFinishing()) {
            ToastUtils.showLong(getActivity(), error.getMessage(), true);
        }
    }

    @Override
    public void onVerifyOtpSuccess() {
        if (isAdded() && !getActivity().isFinishing()) {
            // Verification succeeded, so the withdrawal starts with the cashOutInfo built during
            // confirmation, under an updated progress message.
            updateProgressMsg(R.string.progress_msg_withdraw_money);
            iWithdrawMoneyPresenter.initWithDrawMoney(cashOutInfo);
        }
    }

    @Override
    public void onVerifyOtpError(CitrusError error) {
        if (isAdded() && !getActivity().isFinishing()) {
            ToastUtils.showLong(getActivity(), error.getMessage(), true);
        }
    }

    @Override
    public void updateProgressMsg(int progressMsgId) {
        // mListener is null after onDetach, and the isAdded check keeps calls away from it then.
        if ((getActivity() != null) && !getActivity().isFinishing() && isAdded()) {
            mListener.updateProgressMsg(getString(progressMsgId));
        }
    }

    @Override
    public void showProgress(int progressMsgId) {
        if ((getActivity() != null) && !getActivity().isFinishing() && isAdded()) {
            // The false argument is passed to the host's showProgressDialog along with the message
            // text.
            mListener.showProgressDialog(false, getString(progressMsgId));
        }
    }

    @Override
    public void hideProgress() {
        if ((getActivity() != null) && !getActivity().isFinishing() && isAdded()) {
            mListener.dismissProgressDialog();
        }
    }

    /**
     * Gets all the common callbacks.
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement FragmentCallbacks; otherwise a ClassCastException
            // with a descriptive message is thrown here.
            mListener = (FragmentCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference means the fragment no longer points at an activity it has been
        // detached from.
        mListener = null;
    }

    /**
     * Click listener.
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_proceed_withdraw_money) {
            // The keyboard is hidden and the form is read 200 ms later, on the main looper.
            Utils.hideKeyBoard(getActivity());
            if (isUpdateAccount) {
                Handler handler = new Handler(Looper.myLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Edit mode builds info with an empty amount from the form fields and goes
                        // straight to the confirmation dialog, without the presenter's validation
                        // step.
                        cashOutInfo = new CashoutInfo(new Amount(""), edt_withdraw_acct_no.getText().toString().trim(),
                                edt_withdraw_acct_holder_name.getText().toString().trim(), edt_withdraw_ifsc_code.getText().toString().trim());
                        showWithdrawConfirmationDialog(cashOutInfo);
                    }
                }, 200);
            } else {
                Handler handler = new Handler(Looper.myLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // With saved details, only the amount comes from the screen and the
                        // account data is copied from the existing cashOutInfo. Otherwise every
                        // field is read from the form.
                        if (withdrawDetailsPresent) {
                            cashOutInfo = new CashoutInfo(new Amount(edt_withDrawAmount.getText().toString()), cashOutInfo.getAccountNo(),
                                    cashOutInfo.getAccountHolderName(), cashOutInfo.getIfscCode());
                        } else {
                            cashOutInfo = new CashoutInfo(new Amount(edt_withDrawAmount.getText().toString().trim()),
                                    edt_withdraw_acct_no.getText().toString().trim(),
                                    edt_withdraw_acct_holder_name.getText().toString().trim(),
                                    edt_withdraw_ifsc_code.getText().toString().trim());
                        }
                        // The result comes back through onValidationSuccess, which opens the
                        // confirmation dialog, or through showValidationError.
                        iWithdrawMoneyPresenter.validateWithDrawInfo(cashOutInfo, walletAmount);
                    }
                }, 200);
            }
        }
    }

    /**
     * This method shows final confirmation of the cash out details.
     * @param cashoutInfo
     */
    private void showWithdrawConfirmationDialog(CashoutInfo cashoutInfo) {
        final Dialog withdrawConfirmDialog = new Dialog(getActivity());
        withdrawConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getActivity(), R.layout.dialog_withdraw_confirm_details, null);
        AppCompatTextView btnConfirm = (AppCompatTextView) view.findViewById(R.id.btn_confirm_withdraw);
        AppCompatTextView btnCancel = (AppCompatTextView) view.findViewById(R.id.btn_cancel_withdraw);
        AppCompatTextView tvAmount = (AppCompatTextView) view.findViewById(R.id.tv_withdraw_amount);
        AppCompatTextView tvIfscCode = (AppCompatTextView) view.findViewById(R.id.tv_withdraw_ifsc_code);
        AppCompatTextView tvAccountNo = (AppCompatTextView) view.findViewById(R.id.tv_withdraw_account_no);
        AppCompatTextView tvName = (AppCompatTextView) view.findViewById(R.id.tv_withdraw_name);
        LinearLayout amountLayout = (LinearLayout) view.findViewById(R.id.withdraw_details_amount_layout);
        // Edit mode has no amount (onClick uses an empty amount), so the amount row is hidden.
        if (isUpdateAccount) amountLayout.setVisibility(View.GONE);
        tvAccountNo.setText(cashoutInfo.getAccountNo());
        tvIfscCode.setText(cashoutInfo.getIfscCode());
        tvName.setText(cashoutInfo.getAccountHolderName());
        tvAmount.setText(cashoutInfo.getAmount().getValue());
        btnConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                withdrawConfirmDialog.dismiss();
                Handler handler = new Handler(Looper.myLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Edit mode always saves. A withdrawal with the checkbox ticked saves
                        // first, and onSaveCashOutInfoSuccess then sends the OTP. Without the
                        // checkbox, a progress dialog opens and the OTP is sent directly. Every
                        // path uses the cashOutInfo field.
                        if (isUpdateAccount) {
                            iWithdrawMoneyPresenter.saveCashOutInfo(cashOutInfo);
                        } else {
                            if (saveAccountCheckedView.isChecked()) {
                                iWithdrawMoneyPresenter.saveCashOutInfo(cashOutInfo);
                            } else {
                                showProgress(R.string.progress_msg_sending_otp);
                                iWithdrawMoneyPresenter.sendOneTimePassword(((BaseActivity) getActivity()).getMobile());
                            }
                        }

                    }
                }, 300);
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; cashOutInfo keeps the confirmed values until the
                // next tap rebuilds it.
                withdrawConfirmDialog.dismiss();
            }
        });
        withdrawConfirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        withdrawConfirmDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;
        Utils.setCustomBackground(Utils.getColor(getActivity(), R.color.citrus_white), view, getActivity());
        withdrawConfirmDialog.setContentView(view);
        withdrawConfirmDialog.show();
    }

    /**
     * Shows success dialog of the cash out transaction.
     * @param paymentResponse
     */
    private void showWithDrawSuccessDialog(PaymentResponse paymentResponse) {

        final Dialog withdrawSuccessDialog = new Dialog(getActivity());
        withdrawSuccessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getActivity(), R.layout.dialog_withdraw_success, null);
        AppCompatTextView btnOk = (AppCompatTextView) view.findViewById(R.id.btn_ok_withdraw_success);
        AppCompatTextView tvSuccessMsg = (AppCompatTextView) view.findViewById(R.id.msg_withdraw_success);
        // The message template receives the transaction amount value and the transaction id, in
        // that order.
        tvSuccessMsg.setText((String.format(getActivity().getString(R.string.message_withdraw_success), paymentResponse.getTransactionAmount()
                .getValue(), paymentResponse.getTransactionId())));
        // The OK button and cancelling both return to the previous screen after 400 ms, once the
        // fragment is confirmed to be still attached.
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                withdrawSuccessDialog.dismiss();
                Handler handler = new Handler(Looper.myLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && !getActivity().isFinishing()) {
                            getActivity().onBackPressed();
                        }
                    }
                }, 400);
            }
        });

        withdrawSuccessDialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                Handler handler = new Handler(Looper.myLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && !getActivity().isFinishing()) {
                            getActivity().onBackPressed();
                        }
                    }
                }, 400);
            }
        });

        withdrawSuccessDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        withdrawSuccessDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;
        Utils.setCustomBackground(Utils.getColor(getActivity(), R.color.citrus_white), view, getActivity());
        withdrawSuccessDialog.setContentView(view);
        withdrawSuccessDialog.show();
    }

    /**
     * init the OTP view
     * @param view
     */
    void initOtpView(View view){

        // The box ids belong to dialog_enter_otp, so this must run on the OTP dialog's view.
        otpEditText1 = (OtpEditText)view.findViewById(R.id.otpEdit_box1);
        otpEditText2 = (OtpEditText)view.findViewById(R.id.otpEdit_box2);
        otpEditText3 = (OtpEditText)view.findViewById(R.id.otpEdit_box3);
        otpEditText4 = (OtpEditText)view.findViewById(R.id.otpEdit_box4);

        // Each box gets its own watcher, with 4 as the numeric argument and this fragment as the
        // OnTextInputFound callback.
        otpEditText1.addTextChangedListener(new OtpEditTextWatcher(otpEditText1, getActivity(), 4, this));
        otpEditText2.addTextChangedListener(new OtpEditTextWatcher(otpEditText2, getActivity(), 4, this));
        otpEditText3.addTextChangedListener(new OtpEditTextWatcher(otpEditText3, getActivity(), 4, this));
        otpEditText4.addTextChangedListener(new OtpEditTextWatcher(otpEditText4, getActivity(), 4, this));

        // The boxes report delete presses to onEmptyDeletePress or onNonEmptyDeletePress, passing
        // their position as the strings "1" to "4".
        otpEditText1.setDeletePressListener(this);
        otpEditText2.setDeletePressListener(this);
        otpEditText3.setDeletePressListener(this);
        otpEditText4.setDeletePressListener(this);
    }

    @Override
    public void onEmptyDeletePress(final String index) {

        // Deleting in an empty box n moves focus to box n-1, with the cursor at the end. For
        // example, an empty box 3 sends focus to box 2. Box 1 has no earlier box, so nothing
        // happens. Stop-editing is set to true for the move and back to false afterwards.
        switch (index) {

            case "1":

                break;

            case "2":
                ((CitrusUIActivity) getActivity()).setStopEditing(true);
                otpEditText1.requestFocus();
                otpEditText1.setSelection(otpEditText1.getText().length());
                ((CitrusUIActivity) getActivity()).setStopEditing(false);
                break;

            case "3":
                ((CitrusUIActivity) getActivity()).setStopEditing(true);
                otpEditText2.requestFocus();
                otpEditText2.setSelection(otpEditText2.getText().length());
                ((CitrusUIActivity) getActivity()).setStopEditing(false);

                break;

            case "4":
                ((CitrusUIActivity) getActivity()).setStopEditing(true);
                otpEditText3.requestFocus();
                otpEditText3.setSelection(otpEditText3.getText().length());
                ((CitrusUIActivity) getActivity()).setStopEditing(false);
                break;
        }
    }

    @Override
    public void onNonEmptyDeletePress(String index) {

        // Same backward focus move as onEmptyDeletePress, but stop-editing is left true. It is set
        // false again in onCreateView and after each move in onEmptyDeletePress.
        switch (index) {

            case "1":
                break;

            case "2":
                ((CitrusUIActivity) getActivity()).setStopEditing(true);
                otpEditText1.requestFocus();
                otpEditText1.setSelection(otpEditText1.getText().length());
                break;

            case "3":
                ((CitrusUIActivity) getActivity()).setStopEditing(true);
                otpEditText2.requestFocus();
                otpEditText2.setSelection(otpEditText2.getText().length());
                break;

            case "4":
                ((CitrusUIActivity) getActivity()).setStopEditing(true);
                otpEditText3.requestFocus();
                otpEditText3.setSelection(otpEditText3.getText().length());
                break;
        }
    }

    @Override
    public void hideLabelOtpError() {
        // The label exists only after the OTP dialog is built, hence the null check. INVISIBLE
        // keeps the space it takes in the layout.
        if(labelOtpError != null && labelOtpError.getVisibility() == View.VISIBLE)
            labelOtpError.setVisibility(View.INVISIBLE);
    }
}
