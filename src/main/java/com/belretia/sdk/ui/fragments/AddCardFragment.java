/*
 * Android support Fragment that collects a card number, expiry date and CVV, then either saves the
 * card or saves it and pays the amount passed in, through IAddCardPresenterImpl, which answers
 * through this class's IAddCardNewFragmentView callbacks. As digits are typed,
 * CardNumberTextWatcher regroups them in fours and, by text length, resets the bank display,
 * reports the card scheme, or requests a single BIN lookup whose issuing bank code sets the bank
 * name and logo. Card scheme and bank images come from AssetDownloadManager and are swapped by
 * delayed FlipImageView flips guarded by paired flags. Payment results are held until the fragment
 * is resumed and then handed to the FragmentCallbacks host.
 */
package com.belretia.sdk.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretia.sdk.BankCID;
import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.TransactionResponse;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.BinServiceResponse;
import com.belretia.sdk.classes.CitrusException;
import com.belretia.sdk.payment.CardOption;
import com.belretia.sdk.payment.CreditCardOption;
import com.belretia.sdk.payment.PaymentType;
import com.belretia.sdk.presenter.fragmentPresenterImpl.IAddCardPresenterImpl;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.ui.R;
import com.belretia.sdk.ui.activities.CitrusUIActivity;
import com.belretia.sdk.ui.events.FragmentCallbacks;
import com.belretia.sdk.ui.events.OnSchemeChangeListener;
import com.belretia.sdk.ui.utils.CitrusFlowManager;
import com.belretia.sdk.ui.utils.PPLogger;
import com.belretia.sdk.ui.utils.ResultModel;
import com.belretia.sdk.ui.utils.ToastUtils;
import com.belretia.sdk.ui.utils.Utils;
import com.belretia.sdk.ui.widgets.CustomDrawableTextView;
import com.belretia.sdk.ui.widgets.FlipImageView;
import com.belretia.sdk.view.fragmentView.IAddCardNewFragmentView;
import com.belretia.widgets.ExpiryDate;
import com.citruspay.graphics.AssetDownloadManager;
import com.citruspay.graphics.AssetsHelper;
import com.citruspay.graphics.BitmapCallBack;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class AddCardFragment extends Fragment implements View.OnClickListener, OnSchemeChangeListener, IAddCardNewFragmentView {

    private static final String TAG = "AddCardFragment $";
    /**
     * Maximum CVV length applied to the CVV field once the scheme is AMEX; OTHER_INPUT_LENGTH is
     * used for every other known scheme.
     */
    private static final int AMEX_INPUT_LENGTH = 4;
    private static final int OTHER_INPUT_LENGTH = 3;
    /**
     * Kept when the fragment has no arguments; otherwise onCreate overwrites it, possibly with
     * null if the key is absent.
     */
    private String transactionType = "trans_quick_pay";
    private FragmentCallbacks mListener;
    private String addMoneyAmount;
    private EditText cardNumberEditText;
    private ExpiryDate expiryDate;
    private EditText cardCvv;
    private FlipImageView imgCardScheme;
    private IAddCardPresenterImpl iAddCardNewPresenter;
    private ResultModel pgPaymentModel;
    /**
     * Set with pgPaymentModel by onPgPaymentSuccess or onPgPaymentError and cleared by onResume
     * once the result is delivered.
     */
    private boolean pgPaymentComplete;
    private boolean isSaveCardOnly;
    private boolean isManageCard;
    /**
     * Last known scheme reported to onCardSchemeChange, so the scheme image and CVV filter change
     * only when the scheme really changes.
     */
    private CardOption.CardScheme oldCardScheme;
    private BitmapDrawable unKnownCard;
    private TextView add_card_bankName;
    private BitmapDrawable defaultBank;
    private FlipImageView add_bank_logo;
    private TextView tv_error_card_number;
    private TextView tv_error_expiry_date;
    private TextView tv_error_cvv;
    /**
     * True from the moment a BIN lookup is requested until resetInitBinFlag clears it, so typing
     * more digits does not start further lookups.
     */
    private boolean isBinServiceCalled;
    /**
     * 19 characters leave room for 16 digits in four groups of four plus the three spaces that
     * formatNumbersAsCode inserts.
     */
    int DEFAULT_CARD_NUMBER_LENGTH = 19;
    /**
     * These four flags each block a repeat of one flip direction: a flip toward a new image sets
     * one, and a request for the opposite direction clears it again.
     */
    private boolean flipActualCardDone;
    private boolean flipUnknownCardDone;
    private boolean flipBankActualIcon;
    private boolean flipBankDefaultIcon;

    public AddCardFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the options into the arguments Bundle; onCreate reads back transaction_type,
     * is_manage_card, add_money_amount and save_card_only, so they survive fragment re-creation.
     */
    public static AddCardFragment newInstance(String transactionType, String addMoneyAmount, boolean isSaveCardOnly, boolean isManageCard, boolean isSplitPay) {
        AddCardFragment fragment = new AddCardFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_manage_card", isManageCard);
        args.putString("transaction_type", transactionType);
        args.putString("add_money_amount", addMoneyAmount);
        args.putBoolean("save_card_only", isSaveCardOnly);
        args.putBoolean("is_split_pay", isSplitPay);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: quick-pay type, both modes false and
        // addMoneyAmount null.
        if (getArguments() != null) {
            transactionType = getArguments().getString("transaction_type");
            isManageCard = getArguments().getBoolean("is_manage_card");
            addMoneyAmount = getArguments().getString("add_money_amount");
            isSaveCardOnly = getArguments().getBoolean("save_card_only");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_card_fragment_new, container, false);

        // Resizing the window for the keyboard keeps the pay button and error labels reachable
        // while typing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        TextView quickPayAmountTxt = (TextView) view.findViewById(R.id.quick_pay_balance);
        LinearLayout quickPayBalanceLayout = (LinearLayout) view.findViewById(R.id.quick_pay_balance_layout);

        // When not in save-only mode, addMoneyAmount must be a numeric string, because it is
        // parsed with Double.valueOf for display and later wrapped in an Amount for payment.
        if (isSaveCardOnly) {
            quickPayBalanceLayout.setVisibility(View.GONE);
        } else {
            quickPayBalanceLayout.setVisibility(View.VISIBLE);
            quickPayAmountTxt.setText(getString(R.string.quick_pay_amount, Utils.getFlooredDisplayAmount(Double.valueOf(addMoneyAmount))));
        }

        iAddCardNewPresenter = new IAddCardPresenterImpl(this, getActivity());

        initAllViews(view);

        // Fetches the placeholder card image shown while the scheme is unknown; flipView compares
        // drawables against unKnownCard, so this instance must be the one kept.
        AssetDownloadManager.getInstance().getCardBitmap("DEFAULT", new BitmapCallBack() {
            @Override
            public void onBitmapReceived(Bitmap bitmap) {
                // The download answers asynchronously, so the fragment may already be detached or
                // the activity closing; both cases are skipped. The failure callback still
                // supplies a bitmap and is used the same way.
                if (isAdded() && !getActivity().isFinishing()) {
                    unKnownCard = new BitmapDrawable(getActivity().getResources(),
                            bitmap);
                    imgCardScheme.setDrawable(unKnownCard);
                }

            }

            @Override
            public void onBitmapFailed(Bitmap bitmap) {
                if (isAdded() && !getActivity().isFinishing()) {
                    unKnownCard = new BitmapDrawable(getActivity().getResources(),
                            bitmap);
                    imgCardScheme.setDrawable(unKnownCard);
                }
            }
        });

        initAllViews(view);

        // The default bank logo is shown from the start, and resetBankToDefault later compares
        // against the same cached defaultBank drawable.
        setDefaultBankIcon();

        return view;
    }

    /**
     * Uses the cached default bank drawable when present; otherwise downloads the "CID000" bank
     * bitmap, caches it in defaultBank and shows it, treating the failure bitmap like a success.
     */
    private void setDefaultBankIcon() {

        if (defaultBank != null) {
            add_bank_logo.setDrawable(defaultBank);
        } else {
            AssetDownloadManager.getInstance().getBankBitmap("CID000", new BitmapCallBack() {
                @Override
                public void onBitmapReceived(Bitmap bitmap) {
                    if (isAdded() && !getActivity().isFinishing()) {
                        defaultBank = new BitmapDrawable(getActivity().getResources(),
                                bitmap);
                        add_bank_logo.setDrawable(defaultBank);
                    }

                }

                @Override
                public void onBitmapFailed(Bitmap bitmap) {
                    if (isAdded() && !getActivity().isFinishing()) {
                        defaultBank = new BitmapDrawable(getActivity().getResources(),
                                bitmap);
                        add_bank_logo.setDrawable(defaultBank);
                    }

                }
            });

        }
    }

    private void initAllViews(View view) {

        // Set filters for Editext objects
        cardNumberEditText = (EditText) view.findViewById(R.id.add_card_cardNumber);
        // Limits raw input to 19 characters, spaces included, so formatted text of 16 digits fits
        // exactly.
        cardNumberEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(DEFAULT_CARD_NUMBER_LENGTH)});
        // The watcher reports back to this fragment as its OnSchemeChangeListener, which drives
        // the error label, scheme image and BIN lookup.
        cardNumberEditText.addTextChangedListener(new CardNumberTextWatcher(this));

        add_card_bankName = (TextView) view.findViewById(R.id.add_card_bankname);
        add_bank_logo = (FlipImageView) view.findViewById(R.id.add_bank_logo);
        expiryDate = (ExpiryDate) view.findViewById(R.id.add_card_cardExpiry);
        expiryDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An error label shown by showValidationError is hidden again as soon as the field
                // holds any text; INVISIBLE keeps its space in the layout.
                if (!TextUtils.isEmpty(charSequence) && tv_error_expiry_date.getVisibility() == View.VISIBLE) {
                    tv_error_expiry_date.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        cardCvv = (EditText) view.findViewById(R.id.add_card_cardCvv);
        cardCvv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!TextUtils.isEmpty(charSequence) && tv_error_cvv.getVisibility() == View.VISIBLE) {
                    tv_error_cvv.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Pressing the keyboard's Done key on the CVV field submits the form just as the pay
        // button does, hiding the keyboard first.
        cardCvv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Utils.hideKeyBoard(getActivity(), cardCvv.getWindowToken());
                    performPayment();
                    return true;
                } else {
                    return false;
                }
            }
        });
        imgCardScheme = (FlipImageView) view.findViewById(R.id.add_card_cardType_image);
        CustomDrawableTextView btnPay = (CustomDrawableTextView) view.findViewById(R.id.btn_pay_quick_pay);
        //errors
        tv_error_card_number = (TextView) view.findViewById(R.id.tv_error_card_number);
        tv_error_expiry_date = (TextView) view.findViewById(R.id.tv_error_expiry_date);
        tv_error_cvv = (TextView) view.findViewById(R.id.tv_error_cvv);

        // Save-only mode needs no CVV, so the field is hidden and performPayment sends an empty
        // CVV.
        if (isSaveCardOnly) {
            cardCvv.setVisibility(View.GONE);
            btnPay.setText(getString(R.string.text_add_card));
        } else {
            btnPay.setText(getString(R.string.quick_pay_amount_now));
        }
        btnPay.setOnClickListener(this);
    }


    /**
     * Configures a 500 ms Y-axis flip with easing in and out; it is reapplied after each toggle in
     * flipView.
     */
    private void setFlipView() {

        imgCardScheme.setInterpolator(new AccelerateDecelerateInterpolator());
        imgCardScheme.setDuration(500);
        imgCardScheme.setAnimated(true);
        imgCardScheme.setRotationYEnabled(true);
        imgCardScheme.setRotationXEnabled(false);
        imgCardScheme.setRotationZEnabled(false);
    }

    /**
     * Same flip settings as setFlipView, applied to the bank logo after each toggle in
     * flipBankView.
     */
    private void setBankFlipView() {

        add_bank_logo.setInterpolator(new AccelerateDecelerateInterpolator());
        add_bank_logo.setDuration(500);
        add_bank_logo.setAnimated(true);
        add_bank_logo.setRotationYEnabled(true);
        add_bank_logo.setRotationXEnabled(false);
        add_bank_logo.setRotationZEnabled(false);
    }

    /**
     * The host activity must implement FragmentCallbacks; otherwise attaching fails with a
     * ClassCastException that names the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (FragmentCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement FragmentCallbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detaching, callbacks that still arrive are kept from the listener by the isAdded
        // checks throughout this class.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The payment result is stored by onPgPaymentSuccess or onPgPaymentError and handed to the
        // host here, once the fragment is resumed (or at once by those, if it is). The flag is
        // cleared before the callback so the result is delivered only once.
        if (pgPaymentComplete && pgPaymentModel != null) {
            pgPaymentComplete = false;
            mListener.onWalletTransactionComplete(pgPaymentModel, true);
        }
    }

    /**
     * Interface for listening card scheme updation
     *
     * @param cs  CardScheme - The card scheme of the card entered
     * @param len Int - the card number input length
     */
    @Override
    public void onCardSchemeChange(CardOption.CardScheme cs, int len) {
        // May be called while the fragment is leaving; such calls are ignored.
        if (isAdded() && !getActivity().isFinishing()) {

            PPLogger.getInstance().d("CardScheme " + cs.getIconName());

            switch (cs) {

                case UNKNOWN:

                    // For an unknown scheme, a flip back happens only if the image is not already
                    // the placeholder; clearing flipUnknownCardDone lets the next known scheme
                    // flip forward again.
                    if (!imgCardScheme.getDrawable().equals(unKnownCard)) {
                        flipUnknownCardDone = false;
                        flipView(unKnownCard);
                    }

                    oldCardScheme = CardOption.CardScheme.UNKNOWN;
                    break;
                default:

                    // A repeat of the same scheme, such as VISA reported at length 6 and again at
                    // 7, changes nothing; clearing flipActualCardDone allows a later flip back to
                    // the placeholder.
                    if (cs != oldCardScheme) {

                        oldCardScheme = cs;
                        flipActualCardDone = false;

                        // The CVV length limit follows the scheme, 4 digits for AMEX and 3
                        // otherwise; the filter replaces any earlier one.
                        if (cs == CardOption.CardScheme.AMEX) {
                            cardCvv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(AMEX_INPUT_LENGTH)});
                        } else {
                            cardCvv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(OTHER_INPUT_LENGTH)});
                        }
                        // The card asset is looked up from the upper-cased scheme icon name, and
                        // the image is flipped in only when the download answers.
                        AssetDownloadManager.getInstance().getCardBitmap(AssetsHelper.getCard(cs.getIconName().toUpperCase()), new BitmapCallBack() {
                            @Override
                            public void onBitmapReceived(Bitmap bitmap) {
                                if (isAdded() && !getActivity().isFinishing()) {
                                    BitmapDrawable cardType = new BitmapDrawable(getActivity().getResources(),
                                            bitmap);
                                    flipView(cardType);
                                }
                            }

                            @Override
                            public void onBitmapFailed(Bitmap bitmap) {
                                if (isAdded() && !getActivity().isFinishing()) {
                                    BitmapDrawable cardType = new BitmapDrawable(getActivity().getResources(),
                                            bitmap);
                                    flipView(cardType);
                                }
                            }
                        });
                    }
                    break;
            }

        }

    }

    /**
     * Called by CardNumberTextWatcher on every change before the scheme logic; it only hides a
     * shown card number error once text is present.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1) {

        if (!TextUtils.isEmpty(charSequence) && tv_error_card_number.getVisibility() == View.VISIBLE) {
            tv_error_card_number.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Requested by the watcher at each change once the text reaches 8 characters; getCardBankName
     * makes sure only one lookup runs until the flag is reset.
     */
    @Override
    public void callBinService() {
        getCardBankName();
    }

    @Override
    public void resetBankToDefault() {
        add_card_bankName.setText(getString(R.string.default_bank_name));
        // The bank name text is always reset, but the logo flips only if the default drawable has
        // arrived and the logo is not already it. Clearing the lookup flag lets the BIN service run
        // again for the next number.
        if (defaultBank != null && !add_bank_logo.getDrawable().equals(defaultBank)) {
            flipBankDefaultIcon = false;
            flipBankView(defaultBank);
        }

        resetInitBinFlag();

    }

    /**
     * Depends on the response's toString being the class name followed by a JSON object: removing
     * the name leaves text JSONObject can parse, from which issuingBankCode is read.
     */
    @Override
    public void onBinServiceSuccess(BinServiceResponse binServiceResponse, CardOption option) {
        PPLogger.getInstance().d("Bin Service Response :" + binServiceResponse.toString());
        try {
            String strBankResponse = binServiceResponse.toString().replace("BinServiceResponse", "");
            JSONObject jsonObject = new JSONObject(strBankResponse);
            BankCID bankCID = BankCID.getCIDByName(jsonObject.getString("issuingBankCode"));

            // An unknown bank code leaves the name and logo unchanged. The lookup flag is not
            // cleared here, so no new lookup starts until the bank is reset or a lookup fails.
            if (bankCID != null) {
                add_card_bankName.setText(bankCID.getName());
                // Cleared so that a later resetBankToDefault can flip the logo back to the default
                // drawable.
                flipBankActualIcon = false;

                AssetDownloadManager.getInstance().getBankBitmap(bankCID.getCID(), new BitmapCallBack() {
                    @Override
                    public void onBitmapReceived(Bitmap bitmap) {
                        if (isAdded() && !getActivity().isFinishing()) {
                            BitmapDrawable bankIcon = new BitmapDrawable(getActivity().getResources(),
                                    bitmap);
                            flipBankView(bankIcon);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Bitmap bitmap) {
                        if (isAdded() && !getActivity().isFinishing()) {
                            BitmapDrawable bankIcon = new BitmapDrawable(getActivity().getResources(),
                                    bitmap);
                            flipBankView(bankIcon);
                        }
                    }
                });

            }

        } catch (JSONException e) {
            // A response that is not valid JSON is only logged; the bank display stays as it was.
            PPLogger.getInstance().e("JsonException", e);
        }

    }

    /**
     * Any drawable other than unKnownCard is set as the back face and flipped in, unless
     * flipUnknownCardDone shows that flip was already made; passing unKnownCard only toggles back,
     * once per flipActualCardDone.
     */
    private void flipView(final Drawable cardType) {
        if (!cardType.equals(unKnownCard)) {
            if (!flipUnknownCardDone) {
                flipUnknownCardDone = true;

                // The 100 ms delay lets the flip run after the current text change has finished on
                // this thread's looper.
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imgCardScheme.setFlippedDrawable(cardType);
                        imgCardScheme.toggleFlip();
                        setFlipView();
                    }
                }, 100);

            }
        } else if (!flipActualCardDone) {
            flipActualCardDone = true;

            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgCardScheme.toggleFlip();
                    setFlipView();
                }
            }, 100);

        }

    }

    /**
     * Same two-way scheme as flipView for the bank logo: a non-default logo flips in once per
     * flipBankDefaultIcon, and defaultBank flips back once per flipBankActualIcon.
     */
    private void flipBankView(final Drawable bankLogo) {
        if (!bankLogo.equals(defaultBank)) {
            if (!flipBankDefaultIcon) {
                flipBankDefaultIcon = true;

                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        add_bank_logo.setFlippedDrawable(bankLogo);
                        add_bank_logo.toggleFlip();
                        setBankFlipView();
                    }
                }, 100);

            }
        } else if (!flipBankActualIcon) {
            flipBankActualIcon = true;

            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    add_bank_logo.toggleFlip();
                    setBankFlipView();
                }
            }, 100);

        }

    }

    /**
     * Spaces added by the formatter are removed, so "4111 1111 1111 1111" is sent as 16 digits;
     * the presenter validates and replies through showValidationError or onSavePayOptionSuccess.
     */
    private void performPayment() {
        String number = cardNumberEditText.getText().toString().trim().replace(" ", "");
        iAddCardNewPresenter.savePayOption(number, expiryDate.getMonth(), expiryDate.getYear(), isSaveCardOnly ? "" : cardCvv.getText().toString().trim(), transactionType, isSaveCardOnly);
    }

    /**
     * Builds a CreditCardOption from the current field values, spaces removed, and asks the
     * presenter for BIN details only when no lookup is pending.
     */
    public void getCardBankName() {

        if (!isBinServiceCalled) {
            CreditCardOption cardOption = new CreditCardOption("", cardNumberEditText.getText().toString().trim().replace(" ", ""), cardCvv.getText().toString().trim(), expiryDate.getMonth(), expiryDate.getYear());
            // The flag is set before the request so that text changes during the call do not
            // trigger a second lookup.
            isBinServiceCalled = true;
            iAddCardNewPresenter.getBinDetails(cardOption);
        }
    }

    /**
     * Cleared by resetBankToDefault and onBinServiceFailed, allowing the next change of 8 or more
     * characters to look up the bank again.
     */
    public void resetInitBinFlag() {
        isBinServiceCalled = false;
    }

    /**
     * Only the pay button is registered with this listener; it hides the keyboard and submits.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_pay_quick_pay) {
            Utils.hideKeyBoard(getActivity());
            performPayment();
        }
    }

    /**
     * errorType selects the field: 1 and 5 mark the card number, 3 and 4 the expiry date, 6 the
     * CVV. The label shows the message and focus moves to that field; any other value shows
     * nothing.
     */
    @Override
    public void showValidationError(int msgResId, int errorType) {
        String errorMsg;
        switch (errorType) {
            case 1:
            case 5:
                errorMsg = getString(msgResId);
                tv_error_card_number.setVisibility(View.VISIBLE);
                tv_error_card_number.setText(errorMsg);
                cardNumberEditText.requestFocus();
                break;
            case 3:
            case 4:
                errorMsg = getString(msgResId);
                tv_error_expiry_date.setVisibility(View.VISIBLE);
                tv_error_expiry_date.setText(errorMsg);
                expiryDate.requestFocus();
                break;
            case 6:
                errorMsg = getString(msgResId);
                tv_error_cvv.setVisibility(View.VISIBLE);
                tv_error_cvv.setText(errorMsg);
                cardCvv.requestFocus();
                break;
        }
    }

    /**
     * In save-only mode the flow ends with the success dialog; otherwise the saved card is paid
     * with at once, and the result returns through onPgPaymentSuccess or onPgPaymentError.
     */
    @Override
    public void onSavePayOptionSuccess(CardOption cardOption) {
        if (isSaveCardOnly) {
            hideProgress();
            mListener.onSavedCardAdded(cardOption);
            showAddCardSuccessDialog();
        } else {
            // The host must be a CitrusUIActivity here, since the user's email and mobile are read
            // from it to build the payer.
            CitrusUser user = new CitrusUser(((CitrusUIActivity) getActivity()).getEmail(), ((CitrusUIActivity) getActivity()).getMobile());
            try {
                updateProgressMsg(R.string.progrees_msg_processing_payment);
                // The bill generator comes from CitrusFlowManager; a CitrusException while
                // building the payment is logged and the progress dialog is closed without a
                // message to the user.
                PaymentType.PGPayment pgPayment = new PaymentType.PGPayment(new Amount(addMoneyAmount), CitrusFlowManager.billGenerator, cardOption, user);
                iAddCardNewPresenter.simplyPay(pgPayment);
            } catch (CitrusException e) {
                PPLogger.getInstance().e("CitrusException", e);
                hideProgress();
            }
        }
    }

    /**
     * Reuses the withdraw-success dialog layout with the add-card header and message, transparent
     * window background and the AlertDialogAnimation style.
     */
    private void showAddCardSuccessDialog() {
        final Dialog successDialog = new Dialog(getActivity());
        successDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getActivity(), R.layout.dialog_withdraw_success, null);
        AppCompatTextView btn_ok = (AppCompatTextView) view.findViewById(R.id.btn_ok_withdraw_success);
        AppCompatTextView msgtxtview = (AppCompatTextView) view.findViewById(R.id.msg_withdraw_success);
        TextView header = (TextView) view.findViewById(R.id.withdraw_success_header);

        header.setText(getString(R.string.add_card_success_header));

        msgtxtview.setText(getString(R.string.add_card_suucess_msg));

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                successDialog.dismiss();
                // Closing by OK or by cancelling leads to the same step after 400 ms: in
                // manage-card mode the back stack is popped to tag "11", otherwise the activity
                // handles a back press.
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isManageCard) {
                            mListener.popBackStackTillTag(String.valueOf(11));
                        } else {
                            getActivity().onBackPressed();
                        }
                    }
                }, 400);
            }
        });
        successDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isManageCard) {
                            mListener.popBackStackTillTag(String.valueOf(11));
                        } else {
                            getActivity().onBackPressed();
                        }
                    }
                }, 400);
            }
        });
        successDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        successDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;

        Utils.setCustomBackground(Utils.getColor(getActivity(), R.color.citrus_white), view, getActivity());
        successDialog.setContentView(view);
        successDialog.show();
    }

    /**
     * Shows the error without checking the fragment state, unlike showAPIErrorSnackBar, which
     * skips the toast once the fragment is detached or the activity is finishing.
     */
    @Override
    public void showAPIError(String error) {
        ToastUtils.showLong(getActivity(), error, true);
    }

    @Override
    public void showAPIErrorSnackBar(String error) {
        if (isAdded() && !getActivity().isFinishing())
            ToastUtils.showLong(getActivity(), error, true);
    }

    /**
     * A toast is shown only when isPaymentType is true; the lookup flag is always cleared here so
     * the next change of 8 or more characters retries.
     */
    @Override
    public void onBinServiceFailed(CitrusError error, boolean isPaymentType) {
        if (isAdded() && !getActivity().isFinishing()) {
            if (isPaymentType) {
                ToastUtils.showLong(getActivity(), error.getMessage(), true);
            }
            PPLogger.getInstance().d(error.getMessage());
            resetInitBinFlag();
        }
    }

    /**
     * Progress updates go to the host only while the fragment is added and the activity is still
     * running.
     */
    @Override
    public void updateProgressMsg(int msgResId) {
        if (getActivity() != null && !getActivity().isFinishing() && isAdded())
            mListener.updateProgressMsg(getString(msgResId));
    }

    /**
     * The result is stored first; if the fragment is not resumed, delivery waits until the next
     * onResume.
     */
    @Override
    public void onPgPaymentSuccess(TransactionResponse response) {
        if (isAdded() && !getActivity().isFinishing()) {
            pgPaymentModel = new ResultModel(null, response);
            pgPaymentComplete = true;
            // Calling onResume directly delivers the stored result at once when the fragment is
            // already in the foreground.
            if (isResumed()) {
                onResume();
            }
        }
    }

    @Override
    public void onPgPaymentError(CitrusError error) {
        if (isAdded() && !getActivity().isFinishing()) {
            pgPaymentModel = new ResultModel(error, null);
            pgPaymentComplete = true;
            if (isResumed()) {
                onResume();
            }
        }
    }

    /**
     * Progress is shown through the host activity with a non-cancellable flag passed as false,
     * only while the fragment is attached.
     */
    @Override
    public void showProgress(int msgResId) {
        if (getActivity() != null && !getActivity().isFinishing() && isAdded())
            mListener.showProgressDialog(false, getString(msgResId));
    }

    @Override
    public void hideProgress() {
        if (getActivity() != null && !getActivity().isFinishing() && isAdded())
            mListener.dismissProgressDialog();
    }


    /**
     * Watches the card number field: on each change it reports the text, detects the scheme and
     * triggers bank actions by length, then regroups the digits in fours after the change.
     */
    private class CardNumberTextWatcher implements TextWatcher {
        /**
         * Text of up to four digits matches and is left as typed; any other text, such as "41111"
         * or anything with a space, is rebuilt by afterTextChanged.
         */
        final Pattern CODE_PATTERN = Pattern
                .compile("([0-9]{0,4})|([0-9]{4}-)+|([0-9]{4}-[0-9]{0,4})+");

        OnSchemeChangeListener onSchemeChangeListener;

        CardNumberTextWatcher(OnSchemeChangeListener onSchemeChangeListener) {
            this.onSchemeChangeListener = onSchemeChangeListener;

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onSchemeChangeListener.onTextChanged(s, start, count);

            // gets numbers value to check amex or regular.
            String cardNumber = "";

            if (s.toString().contains(" ")) {
                cardNumber = s.toString().replace(" ", "");
            } else {
                cardNumber = s.toString();
            }


            try {

                CardOption.CardScheme cardScheme = CardOption.CardScheme.getCardSchemeUsingNumber(cardNumber);

                // Lengths count spaces. Length 5 resets the bank display, 8 and more requests the
                // BIN lookup, and only lengths 6 and 7 report the scheme, so "4111 11" updates the
                // scheme image.
                if (s.length() == 5) {
                    onSchemeChangeListener.resetBankToDefault();
                } else if (s.length() >= 8) {
                    onSchemeChangeListener.callBinService();
                } else if (s.length() >= 6) {
                    onSchemeChangeListener.onCardSchemeChange(cardScheme, s.length());
                }
                cardNumberEditText.setError(null);
            } catch (Exception ex) {
                cardNumberEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Example: typing the fifth digit gives "41111", which fails the pattern and is
            // rewritten as "4111 1" with the cursor placed at the end.
            if (s.length() > 0 && !CODE_PATTERN.matcher(s).matches()) {
                String code = formatNumbersAsCode(keepNumbersOnly(s.toString()));
                // The watcher is removed while the text is replaced, so setText does not call it
                // again and start an endless rewrite loop.
                cardNumberEditText.removeTextChangedListener(this);
                cardNumberEditText.setText(code);

                cardNumberEditText.setSelection(code.length());

                cardNumberEditText.addTextChangedListener(this);
            } else if (s.length() == 0) {
                onSchemeChangeListener.resetBankToDefault();
            }

        }

    }

    /**
     * Drops every character that is not an ASCII digit, so "4111 1-1" becomes "411111".
     */
    private String keepNumbersOnly(CharSequence s) {
        return s.toString().replaceAll("[^0-9]", "");
    }

    /**
     * Appends a space after every fourth digit and trims a trailing one: "411111111" gives "4111
     * 1111 1", and "41111111" gives "4111 1111 " trimmed to "4111 1111".
     */
    private String formatNumbersAsCode(CharSequence s) {
        int groupDigits = 0;
        String code = "";
        for (int i = 0; i < s.length(); ++i) {
            code += s.charAt(i);
            ++groupDigits;
            if (groupDigits == 4) {
                code += " ";
                groupDigits = 0;
            }
        }
        try {

            if (code.charAt(code.length() - 1) == ' ') {
                code = code.substring(0, code.length() - 1);
            }
        } catch (Exception e) {
            // An empty input leaves code empty, so reading its last character throws and an empty
            // string is returned.
            return "";
        }

        return code;
    }

}
