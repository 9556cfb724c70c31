/*
 * Shows one saved card and collects its CVV in three or four single-character boxes, then passes
 * the card, the CVV and a set of mode flags to a presenter that validates them and starts the
 * chosen flow: setting up or updating auto-load, loading money, wallet pay, split pay or a PG
 * payment. The two factory methods store their arguments in a Bundle; onCreate reads them back,
 * and onCreateView builds the presenter, the views, the pay listener and the card display, in that
 * order. The presenter reports back through the IGetCvvView methods. Load-money, wallet-pay and
 * split-pay results are kept as a model plus a completion flag, and onResume hands them to the
 * host according to txnType, so a result that arrives while paused waits for the next resume.
 * Auto-load success shows a dialog that then pops the back stack to a tag. The host activity must
 * implement FragmentCallbacks and must be a CitrusUIActivity.
 */
package com.belretia.sdk.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretia.sdk.TransactionResponse;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.payment.CardOption;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.presenter.fragmentPresenterImpl.IGetCVVPresenterImpl;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.SubscriptionResponse;
import com.belretia.sdk.ui.R;
import com.belretia.sdk.ui.activities.CitrusUIActivity;
import com.belretia.sdk.ui.events.FragmentCallbacks;
import com.belretia.sdk.ui.utils.OtpEditTextWatcher;
import com.belretia.sdk.ui.utils.PPLogger;
import com.belretia.sdk.ui.utils.PreferenceManager;
import com.belretia.sdk.ui.utils.ResultModel;
import com.belretia.sdk.ui.utils.ToastUtils;
import com.belretia.sdk.ui.utils.Utils;
import com.belretia.sdk.ui.widgets.CustomDrawableTextView;
import com.belretia.sdk.ui.widgets.OtpEditText;
import com.belretia.sdk.view.fragmentView.IGetCvvView;
import com.citruspay.graphics.AssetDownloadManager;
import com.citruspay.graphics.AssetsHelper;
import com.citruspay.graphics.BitmapCallBack;

/**
 * Serves three roles: the presenter's view, the text-found listener for every CVV box watcher, and
 * the delete-press listener for every CVV box that is set up; each of these receives the fragment
 * itself as `this`.
 */
public class GetCvvFragment extends Fragment implements OtpEditTextWatcher.OnTextInputFound, OtpEditText.DeletePress,
        IGetCvvView {
    /**
     * Both factories write the payment option, load amount, button text and auto-load flag; the
     * five auto-load-only keys are read in onCreate only when ARG_ISAUTOLOAD is true, and the
     * wallet, split, PG and txn-type keys come only from the second factory.
     */
    private static final String ARG_PAYMENT_OPTION = "payment_option";
    private static final String ARG_AUTOLOAD_AMOUNT = "autoload_amount";
    private static final String ARG_AUTOLOAD_THRESHOLD_AMOUNT = "autoload_threshold_amount";
    private static final String ARG_DEACTIVATE_AUTOLOADFIRST = "deactivate_autoload_first";
    private static final String ARG_AUTOLOAD_UPDATE = "autoload_update";
    private static final String ARG_LOADBTN_STRING = "loadbtn_string";
    private static final String ARG_LOAD_AMOUNT = "load_amount";
    private static final String ARG_ISAUTOLOAD = "arg_isautoload";
    private static final String ARG_ISUSEWALLET = "arg_isusewallet";
    private static final String ARG_ISPLITPAY = "arg_isSplitPay";
    private static final String ARG_ISPGPAYMENT = "arg_isPgPayment";
    private static final String ARG_TXN_TYPE = "arg_txn_type";
    /**
     * Prefixed to every log message written by the result callbacks.
     */
    private static String TAG = "GetCvvFragment";
    private boolean isAutoLoad;
    /**
     * Starts at 3 and is reset by initCvvLayout to 4 for AMEX cards or 3 otherwise; getCvv reads
     * it to decide whether the fourth box is included.
     */
    private int cvvLength = 3;
    private PaymentOption localPaymentOption;
    private boolean deactivateAutoLoadFirst;
    private boolean isUpdateAutoLoad;
    private FragmentCallbacks mListener;
    private CustomDrawableTextView payButton;
    TextView card_cardNumber, card_expiry;
    private TextView temp_card_name;
    ImageView card_cardType;
    ImageView imgDeleteCard;
    private ImageView card_bankLogo;
    OtpEditText otpEditText1, otpEditText2, otpEditText3, otpEditText4;
    LinearLayout autoLoadSwitch_card_layout;
    private TextView labelOtpError;
    private LinearLayout cvvBoxesLayout;
    private boolean isUseWalletAndMvc;
    private boolean isSplitPay;
    private boolean isPgPayment;
    /**
     * Created in onCreateView, so the pay click and initUpdateSubscription only work after the
     * view exists; before that this is null.
     */
    private IGetCVVPresenterImpl iGetCVVPresenter;
    /**
     * The three model/flag pairs below are written by the presenter callbacks and cleared in
     * onResume once handed to the host; a flag is only trusted together with a non-null model.
     */
    private ResultModel loadMoneyModel;
    private boolean loadMoneyCallComplete;
    private ResultModel walletPaymentModel;
    private boolean walletPayCallComplete;
    private ResultModel splitPayModel;
    private boolean splitPayCallComplete;
    /**
     * Chooses which stored result onResume delivers; the auto-load factory never sets it, so in
     * that mode getString returns null and onResume delivers nothing.
     */
    private String txnType;

    public GetCvvFragment() {

    }

    /**
     * Auto loadMoney *
     */
    public static GetCvvFragment newInstance(
            PaymentOption paymentOption, Amount autoloadAmount, Amount autoLoadThresholdAmt,
            Amount transactionAmount, boolean deactivateAutoLoadFirst, boolean isUpdateAutoLoad, String btn_text) {
        // Auto-load mode: ARG_ISAUTOLOAD is forced true, and the wallet, split and PG flags are
        // left out, so onCreate reads them as false and txnType as null.
        GetCvvFragment fragment = new GetCvvFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PAYMENT_OPTION, paymentOption);
        args.putParcelable(ARG_AUTOLOAD_AMOUNT, autoloadAmount);
        args.putParcelable(ARG_AUTOLOAD_THRESHOLD_AMOUNT, autoLoadThresholdAmt);
        args.putBoolean(ARG_DEACTIVATE_AUTOLOADFIRST, deactivateAutoLoadFirst);
        args.putBoolean(ARG_AUTOLOAD_UPDATE, isUpdateAutoLoad);
        args.putString(ARG_LOADBTN_STRING, btn_text);
        args.putParcelable(ARG_LOAD_AMOUNT, transactionAmount);
        args.putBoolean(ARG_ISAUTOLOAD, true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Load Money OR Wallet Pay *
     */
    public static GetCvvFragment newInstance(PaymentOption paymentOption, Amount transactionAmount, String btn_text,
                                             boolean isWallet, boolean isSplitPay, boolean isPgPayment, String txnType) {
        // Non-auto-load mode: ARG_ISAUTOLOAD is false, so onCreate skips the auto-load amounts and
        // flags, leaving them null and false.
        GetCvvFragment fragment = new GetCvvFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PAYMENT_OPTION, paymentOption);
        args.putParcelable(ARG_LOAD_AMOUNT, transactionAmount);
        args.putString(ARG_LOADBTN_STRING, btn_text);
        args.putBoolean(ARG_ISAUTOLOAD, false);
        args.putBoolean(ARG_ISUSEWALLET, isWallet);
        args.putBoolean(ARG_ISPLITPAY, isSplitPay);
        args.putBoolean(ARG_ISPGPAYMENT, isPgPayment);
        args.putString(ARG_TXN_TYPE, txnType);
        fragment.setArguments(args);
        return fragment;
    }

    String loadString;
    /**
     * The transaction amount, passed unchanged to the presenter when pay is pressed.
     */
    Amount amount_load;

    /**
     * Filled only in auto-load mode and passed on by initUpdateSubscription; in the other mode
     * both stay null.
     */
    Amount higherThresholdAmt, higherAutoLoadAmt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default: no payment option, all flags false, and
        // txnType null.
        if (getArguments() != null) {
            Bundle args = getArguments();
            localPaymentOption = args.getParcelable(ARG_PAYMENT_OPTION);
            loadString = args.getString(ARG_LOADBTN_STRING);
            amount_load = args.getParcelable(ARG_LOAD_AMOUNT);
            isAutoLoad = args.getBoolean(ARG_ISAUTOLOAD);
            isUseWalletAndMvc = args.getBoolean(ARG_ISUSEWALLET);
            isSplitPay = args.getBoolean(ARG_ISPLITPAY);
            isPgPayment = args.getBoolean(ARG_ISPGPAYMENT);
            txnType = args.getString(ARG_TXN_TYPE);

            // These four values only exist in bundles built by the auto-load factory.
            if (isAutoLoad) {
                higherAutoLoadAmt = args.getParcelable(ARG_AUTOLOAD_AMOUNT);
                higherThresholdAmt = args.getParcelable(ARG_AUTOLOAD_THRESHOLD_AMOUNT);
                deactivateAutoLoadFirst = args.getBoolean(ARG_DEACTIVATE_AUTOLOADFIRST);
                isUpdateAutoLoad = args.getBoolean(ARG_AUTOLOAD_UPDATE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_get_cvv_fragment_new, container, false);

        // The pay click set up in initListeners calls the presenter directly.
        iGetCVVPresenter = new IGetCVVPresenterImpl(this, getActivity());
        ((CitrusUIActivity) getActivity()).setStopEditing(false);
        // initAllViews must run first, because setUpAddCardDetails writes into the card views and
        // the CVV layout it creates, and initListeners needs payButton.
        initAllViews(view);
        initListeners();
        setUpAddCardDetails(localPaymentOption);


        return view;
    }

    private void initListeners() {
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CVV is read from the boxes at click time; the presenter validates it and
                // picks the flow from the flags, and its outcome comes back through the view
                // methods further down.
                iGetCVVPresenter.validateDetailsAndStartTxn(
                        localPaymentOption, getCvv(), isUpdateAutoLoad, isAutoLoad,
                        isPgPayment, isSplitPay, deactivateAutoLoadFirst, isUseWalletAndMvc, amount_load);
            }
        });
    }

    /**
     * Cancelling the dialog and pressing its OK button both end the same way: 400 ms later the
     * back stack is popped to tag "16".
     */
    private void showUpdateSuccessDialog() {
        final Dialog updateSuccessAutoLoadDialog = new Dialog(getActivity());
        updateSuccessAutoLoadDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        View dialogLayout = View.inflate(getActivity(), R.layout.dialog_autoload_update_successful, null);
        TextView okButton = (TextView) dialogLayout.findViewById(R.id.btnBackToWallet);

        /* Pop back the stack whenever the dialog is cancelled. */
        updateSuccessAutoLoadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The pop is posted on the looper of the thread that runs the cancel callback, so
                // it runs 400 ms later on that thread.
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListener.popBackStackTillTag(String.valueOf(16));
                    }
                }, 400);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSuccessAutoLoadDialog.dismiss();

                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListener.popBackStackTillTag(String.valueOf(16));
                    }
                }, 400);
            }
        });

        // The window background is cleared to transparent; the white background comes from the
        // layout itself through Utils.setCustomBackground.
        updateSuccessAutoLoadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        updateSuccessAutoLoadDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;

        Utils.setCustomBackground(Utils.getColor(getActivity(), R.color.citrus_white), dialogLayout, getActivity());
        updateSuccessAutoLoadDialog.setContentView(dialogLayout);
        updateSuccessAutoLoadDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume is also called directly by the result callbacks, so the keyboard is reopened on
        // the first box each time it runs, once the boxes exist.
        if (isAdded() && otpEditText1 != null) {
            Utils.showKeyBoard(getActivity(), otpEditText1);
        }

        // Each flag is cleared before its model is handed on, so a result is delivered once even
        // if onResume runs again; for example, a load result stored while paused sets
        // loadMoneyCallComplete true, the next resume with "trans_add_money" delivers it and
        // resets the flag to false.
        if (txnType != null) {
            switch (txnType) {
                case "trans_add_money":
                    if (loadMoneyCallComplete && loadMoneyModel != null) {
                        loadMoneyCallComplete = false;
                        mListener.onWalletTransactionComplete(loadMoneyModel, true);
                    }
                    break;
                // A pending wallet-pay result takes priority; a pending load result is delivered
                // only when no wallet-pay result is waiting, and otherwise stays pending for a
                // later onResume.
                case "trans_add_money_n_pay":
                    if (walletPayCallComplete && walletPaymentModel != null) {
                        walletPayCallComplete = false;
                        mListener.onWalletTransactionComplete(walletPaymentModel, true);
                    } else {
                        if (loadMoneyCallComplete && loadMoneyModel != null) {
                            loadMoneyCallComplete = false;
                            mListener.onWalletTransactionComplete(loadMoneyModel, true);
                        }
                    }
                    break;
                case "trans_quick_pay":
                    if (splitPayCallComplete && splitPayModel != null) {
                        splitPayCallComplete = false;
                        mListener.onWalletTransactionComplete(splitPayModel, true);
                    }
                    break;
            }
        }
    }

    /**
     * Cancelling pops back to tag "15"; the OK button pops back to "16" when auto-load was
     * deactivated first and to "15" otherwise, each after a 400 ms delay.
     */
    private void showAutoLoadSuccessDialog() {
        final Dialog successAutoLoadDialog = new Dialog(getActivity());
        successAutoLoadDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        View dialogLayout = View.inflate(getActivity(), R.layout.dialog_autoload_successful, null);
        TextView okButton = (TextView) dialogLayout.findViewById(R.id.btn_ok);

        TextView successText = (TextView) dialogLayout.findViewById(R.id.auto_load_enable_success_desc);
        // The amount shown is read from PreferenceManager when the dialog is built, not taken from
        // the fragment's arguments.
        successText.setText(String.format(getString
                (R.string.label_autoload_success_desc), PreferenceManager.getInstance().getAutoLoadAmount()));

        /* Pop back the stack whenever the dialog is cancelled. */
        successAutoLoadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListener.popBackStackTillTag(String.valueOf(15));
                    }
                }, 400);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                successAutoLoadDialog.dismiss();

                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Chosen from the flag read in onCreate, so it reflects the mode the
                        // fragment was created in.
                        if (deactivateAutoLoadFirst) {
                            mListener.popBackStackTillTag(String.valueOf(16));
                        } else {
                            mListener.popBackStackTillTag(String.valueOf(15));
                        }
                    }
                }, 400);
            }
        });

        successAutoLoadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        successAutoLoadDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;
        Utils.setCustomBackground(Utils.getColor(getActivity(), R.color.citrus_white), dialogLayout, getActivity());

        successAutoLoadDialog.setContentView(dialogLayout);
        successAutoLoadDialog.show();
    }


    /**
     * The cast means the option must be a CardOption; any other PaymentOption throws here. The
     * card details are set straight away, the scheme icon and bank logo arrive later through
     * callbacks, and the CVV boxes are sized to the scheme at the end.
     */
    private void setUpAddCardDetails(PaymentOption paymentOption) {
        CardOption cardOption = (CardOption) paymentOption;

        /* No use for autoload here, hence hidden. */
        autoLoadSwitch_card_layout.setVisibility(View.GONE);
        imgDeleteCard.setVisibility(View.GONE);
        card_cardNumber.setText(cardOption.getCardNumber());

        String cardNumber = cardOption.getCardNumber();
        card_cardNumber.setText(Utils.getProcessedNumber(cardNumber));
        temp_card_name.setText(Utils.getTempCardName(cardOption, getActivity()));
        // The scheme's icon name is upper-cased before AssetsHelper maps it to a card asset.
        AssetDownloadManager.getInstance().getCardBitmap(
                AssetsHelper.getCard(cardOption.getCardScheme().getIconName().toUpperCase()), new BitmapCallBack() {
                    @Override
                    public void onBitmapReceived(Bitmap bitmap) {
                        // Bitmaps can arrive after the fragment is detached or the activity is
                        // closing; such results are dropped. A failure still sets whatever bitmap
                        // the callback supplies.
                        if (!isAdded() || getActivity().isFinishing())
                            return;

                        final BitmapDrawable drawable = new BitmapDrawable(getActivity().getResources(), bitmap);
                        card_cardType.setImageDrawable(drawable);
                    }

                    @Override
                    public void onBitmapFailed(Bitmap bitmap) {
                        if (!isAdded() || getActivity().isFinishing())
                            return;

                        final BitmapDrawable drawable = new BitmapDrawable(getActivity().getResources(), bitmap);
                        card_cardType.setImageDrawable(drawable);
                    }
                });

        // The bank logo is requested with a fixed identifier instead of one taken from the card;
        // the same guard and fallback as for the scheme icon apply.
        AssetDownloadManager.getInstance().getBankBitmap("CID000", new BitmapCallBack() {
            @Override
            public void onBitmapReceived(Bitmap bitmap) {
                if (!isAdded() || getActivity().isFinishing())
                    return;

                final BitmapDrawable drawable = new BitmapDrawable(getActivity().getResources(), bitmap);
                card_bankLogo.setImageDrawable(drawable);
            }

            @Override
            public void onBitmapFailed(Bitmap bitmap) {
                if (!isAdded() || getActivity().isFinishing())
                    return;

                final BitmapDrawable drawable = new BitmapDrawable(getActivity().getResources(), bitmap);
                card_bankLogo.setImageDrawable(drawable);
            }
        });

        card_expiry.setText(cardOption.getCardExpiry());

        // AMEX cards get four CVV boxes and every other scheme gets three.
        int len = cardOption.getCardScheme() == CardOption.CardScheme.AMEX ? 4 : 3;
        initCvvLayout(cvvBoxesLayout, len);
    }


    /**
     * The CVV boxes come from a separate layout, inflated without a parent and appended to
     * cvvContainer at full width, so initCvvLayout finds the boxes inside cvvBoxesLayout rather
     * than in the fragment's view.
     */
    private void initAllViews(View contentView) {

        payButton = (CustomDrawableTextView) contentView.findViewById(R.id.payButton);
        LinearLayout cvvContainer = (LinearLayout) contentView.findViewById(R.id.cvvContainer);

        card_cardNumber = (TextView) contentView.findViewById(R.id.card_cardNumber);
        temp_card_name = (TextView) contentView.findViewById(R.id.temp_card_name);
        card_expiry = (TextView) contentView.findViewById(R.id.card_cardExpiry);
        card_cardType = (ImageView) contentView.findViewById(R.id.card_cardType_image);
        imgDeleteCard = (ImageView) contentView.findViewById(R.id.img_delete_Card);
        card_bankLogo = (ImageView) contentView.findViewById(R.id.bank_logo);
        autoLoadSwitch_card_layout = (LinearLayout) contentView.findViewById(R.id.autoLoadSwitch_card_layout);
        labelOtpError = (TextView) contentView.findViewById(R.id.otp_error);

        cvvBoxesLayout = (LinearLayout) View.inflate(getActivity(), R.layout.cvv_boxes_layout, null);
        cvvBoxesLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        cvvContainer.addView(cvvBoxesLayout);
    }

    /**
     * Boxes 1 to 3 always get a watcher and a delete listener; box 4 gets them only when len is 4.
     * With len 3, box 4 is hidden and box 3 gets the Done IME action instead.
     */
    private void initCvvLayout(LinearLayout cvvBoxesLayout, int len) {
        this.cvvLength = len;

        otpEditText1 = (OtpEditText) cvvBoxesLayout.findViewById(R.id.otpEdit_box1);
        otpEditText2 = (OtpEditText) cvvBoxesLayout.findViewById(R.id.otpEdit_box2);
        otpEditText3 = (OtpEditText) cvvBoxesLayout.findViewById(R.id.otpEdit_box3);
        otpEditText4 = (OtpEditText) cvvBoxesLayout.findViewById(R.id.otpEdit_box4);


        // Each watcher is given the full length, so every box knows how many boxes are in use.
        otpEditText1.addTextChangedListener(new OtpEditTextWatcher(otpEditText1, getActivity(), len, this));
        otpEditText2.addTextChangedListener(new OtpEditTextWatcher(otpEditText2, getActivity(), len, this));
        otpEditText3.addTextChangedListener(new OtpEditTextWatcher(otpEditText3, getActivity(), len, this));
        otpEditText1.setDeletePressListener(this);
        otpEditText2.setDeletePressListener(this);
        otpEditText3.setDeletePressListener(this);

        if (len == 4) {
            otpEditText4.addTextChangedListener(new OtpEditTextWatcher(otpEditText4, getActivity(), len, this));
            otpEditText4.setDeletePressListener(this);
        } else {
            otpEditText4.setVisibility(View.GONE);
            otpEditText3.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
    }

    /**
     * Joins the box texts in order; for example, with boxes holding "4", "5" and "6" on a
     * three-digit card the result is "456". Empty boxes add nothing, so a short CVV gives a
     * shorter string, which the presenter's validation has to catch.
     */
    public String getCvv() {
        String CVV;
        if (cvvLength == 4) {
            CVV = String.valueOf(otpEditText1.getText()) + String.valueOf(otpEditText2.getText()) + String.valueOf(otpEditText3.getText()) + String.valueOf(otpEditText4.getText());
        } else {
            CVV = String.valueOf(otpEditText1.getText()) + String.valueOf(otpEditText2.getText()) + String.valueOf(otpEditText3.getText());
        }
        return CVV;
    }

    /**
     * The host must implement FragmentCallbacks; any other context makes attach fail with a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentCallbacks) {
            mListener = (FragmentCallbacks) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * After detach mListener is null, so listener calls from late callbacks depend on the isAdded
     * guards around them.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The tag names the box where delete was pressed while empty: "2" moves focus to box 1, "3" to
     * box 2, "4" to box 3, each with the cursor after its text; "1" has no earlier box and does
     * nothing. Stop-editing is on only while the focus moves.
     */
    @Override
    public void onEmptyDeletePress(String viewTag) {
        switch (viewTag) {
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

            case "1":
                break;
        }
    }

    /**
     * Moves focus the same way as the empty case, but it switches stop-editing on and does not
     * switch it off again here.
     */
    @Override
    public void onNonEmptyDeletePress(String viewTag) {
        switch (viewTag) {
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

            case "1":
                break;
        }

    }

    /**
     * The result is stored here and handed on in the next onResume, or at once if resumed. If the
     * fragment is not added or the activity is finishing, the result is dropped.
     */
    @Override
    public void onLoadMoneySuccess(TransactionResponse response) {
        // The isAdded check runs first, so getActivity is only called while the fragment is
        // attached.
        if (isAdded() && !getActivity().isFinishing()) {
            PPLogger.getInstance().d(TAG + " Success wallet Load" + response.getMessage());

            // ResultModel takes the error first and the response second; on success the error slot
            // is null.
            loadMoneyModel = new ResultModel(null, response);
            loadMoneyCallComplete = true;
            if (isResumed()) {
                onResume();
            }
        }
    }

    /**
     * Stores the error in the same load-money slot as a success, so the host gets the outcome
     * through one delivery path either way.
     */
    @Override
    public void onLoadMoneyError(CitrusError error) {
        if (isAdded() && !getActivity().isFinishing()) {
            PPLogger.getInstance().d(TAG + " Could not process wallet Load" + error.getMessage());

            loadMoneyModel = new ResultModel(error, null);
            loadMoneyCallComplete = true;
            if (isResumed()) {
                onResume();
            }
        }
    }

    /**
     * Unlike load and split results, this one is not delivered straight away even when resumed; it
     * waits for the next onResume, and only the "trans_add_money_n_pay" type reads it.
     */
    @Override
    public void onPrepaidPaySuccess(TransactionResponse response) {
        if (isAdded() && !getActivity().isFinishing()) {
            PPLogger.getInstance().d(TAG + " Success wallet payment" + response.getMessage());

            walletPaymentModel = new ResultModel(null, response);
            walletPayCallComplete = true;
        }
    }

    /**
     * Fills the same wallet-pay slot with the error, with the same deferred delivery as a success.
     */
    @Override
    public void onPrepaidPayError(CitrusError error) {
        if (isAdded() && !getActivity().isFinishing()) {
            PPLogger.getInstance().d(TAG + " Could not process " + error.getMessage());

            walletPaymentModel = new ResultModel(error, null);
            walletPayCallComplete = true;
        }
    }

    @Override
    public void showValidationError(String message) {
        // Shows the presenter's message as a short toast.
        ToastUtils.showShort(getActivity(), message, false);
    }

    @Override
    public void showNetWorkError() {
        // Shows the no-connection message as a short toast; the boolean differs from the
        // validation toast.
        ToastUtils.showShort(getActivity(), getActivity().getString(R.string.no_internet_connection), true);
    }

    @Override
    public void hideKeyBoard() {
        // Uses the first CVV box's window token, so it needs the boxes to have been created.
        Utils.hideKeyBoard(getActivity(), otpEditText1.getWindowToken());
    }

    @Override
    public void makeCardPayment(CardOption cardOption) {
        // Hands the card straight to the host, which carries out the card payment.
        mListener.makeCardPayment(cardOption);
    }

    /**
     * Read in onResume only for the quick-pay transaction type; handed on at once if resumed.
     */
    @Override
    public void onSplitPaySuccess(TransactionResponse response) {
        if (isAdded() && !getActivity().isFinishing()) {
            PPLogger.getInstance().d(TAG + " Success wallet Load" + response.getMessage());

            splitPayModel = new ResultModel(null, response);
            splitPayCallComplete = true;
            if (isResumed()) {
                onResume();
            }
        }
    }

    /**
     * Fills the same split-pay slot with the error and delivers it the same way as a success.
     */
    @Override
    public void onSplitPayError(CitrusError error) {
        if (isAdded() && !getActivity().isFinishing()) {
            PPLogger.getInstance().d(TAG + " Could not process " + error.getMessage());

            splitPayModel = new ResultModel(error, null);
            splitPayCallComplete = true;
            if (isResumed()) {
                onResume();
            }
        }
    }

    /**
     * The presenter passes a string resource id; it is resolved here and the text is sent to the
     * host's progress dialog.
     */
    @Override
    public void updateProgressMsg(int message) {
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            mListener.updateProgressMsg(getString(message));
        }
    }

    @Override
    public void onAutoLoadDeactivationFailed(CitrusError citrusError) {
        // Only a long toast is shown on failure; the fragment stays as it is.
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            ToastUtils.showLong(getActivity(), getActivity().getString(R.string.auto_load_deactivate_fail), false);
        }
    }

    @Override
    public void onAutoLoadMoneySuccess(SubscriptionResponse response) {
        // A null response is ignored. Otherwise the subscription is saved, and the update flag
        // from onCreate chooses between the update dialog and the new auto-load dialog.
        if (isAdded() && !getActivity().isFinishing() &&
                response != null) {
            Utils.saveSubscriptionValue(response);
            if (isUpdateAutoLoad) {
                showUpdateSuccessDialog();
            } else {
                showAutoLoadSuccessDialog();
            }
        }
    }

    @Override
    public void onAutoLoadMoneyFail(CitrusError error) {
        // The error's own message is logged and shown as a long toast.
        if (isAdded() && !getActivity().isFinishing()) {
            PPLogger.getInstance().d("Citrus Error" + error.getMessage());

            ToastUtils.showLong(getActivity(), error.getMessage(), true);
        }
    }

    /**
     * Called by the presenter; it adds the higher auto-load and threshold amounts from the
     * arguments, which are null outside auto-load mode.
     */
    @Override
    public void initUpdateSubscription(PaymentOption paymentOption, Amount amount) {
        iGetCVVPresenter.updateSubscriptionToHigherValue(paymentOption, amount, higherAutoLoadAmt, higherThresholdAmt);
    }

    @Override
    public void showProgress(int resourceId) {
        // Skipped when the fragment is detached or the activity is finishing; otherwise the host
        // shows its progress dialog with the resolved text.
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            mListener.showProgressDialog(false, getString(resourceId));
        }
    }

    @Override
    public void hideProgress() {
        // Has the same guard as showProgress, so a late hide after detach does nothing.
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            mListener.dismissProgressDialog();
        }
    }

    @Override
    public void hideLabelOtpError() {
        // Only a visible label is changed, and it becomes INVISIBLE rather than GONE, so it keeps
        // its space in the layout.
        if (labelOtpError != null && labelOtpError.getVisibility() == View.VISIBLE) {
            labelOtpError.setVisibility(View.INVISIBLE);
        }
    }

}
