/*
 * Shows the card tied to an auto-load subscription and lets the user edit its load and threshold
 * amounts, turn the subscription off, or open a list of other cards. The arguments bundle carries
 * the card list, the current amounts and a JSON response. onCreateView uses them to fill the card
 * view, either from the card whose number matches the stored active subscription or from the raw
 * JSON. The edit button works in two steps: the first click enables the amount fields, the second
 * compares them to the saved amounts. Lower values are sent to the server after a confirmation;
 * higher values lead to the CVV screen. The host activity must implement FragmentCallbacks, which
 * supplies progress dialogs and navigation.
 */
package com.belretia.sdk.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretia.sdk.Callback;
import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.payment.CardOption;
import com.belretia.sdk.payment.CreditCardOption;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.SubscriptionResponse;
import com.belretia.sdk.ui.R;
import com.belretia.sdk.ui.events.FragmentCallbacks;
import com.belretia.sdk.ui.utils.PreferenceManager;
import com.belretia.sdk.ui.utils.ToastUtils;
import com.belretia.sdk.ui.utils.Utils;
import com.belretia.sdk.ui.widgets.CustomDrawableTextView;
import com.belretia.sdk.ui.widgets.PrefixEditText;
import com.citruspay.graphics.AssetDownloadManager;
import com.citruspay.graphics.AssetsHelper;
import com.citruspay.graphics.BitmapCallBack;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoadUpdateFragment extends Fragment implements View.OnClickListener {

    /**
     * Host callbacks, set in onAttach and cleared in onDetach; every use after an async wait is
     * guarded by isAdded() first.
     */
    private FragmentCallbacks mListener;
    private Context mContext;
    /**
     * The card in autoLoadCardList whose number matches the active subscription, set by
     * getAutoLoadCardIndex; it is also passed on to the CVV screen in the higher-value flow.
     */
    private CreditCardOption creditCardOption;
    private CustomDrawableTextView btnedtautoloadlimits;
    private PrefixEditText edtautoloadthresholdamount;
    private PrefixEditText edtautoloadloadamount;
    private TextView btnchangecardautoload;
    private SwitchCompat autoLoadSwitch;
    /**
     * False means the edit button unlocks the fields; true means it saves them. It is reset on
     * every onCreateView, so a rebuilt view starts read-only.
     */
    private boolean activatedTheFields;
    /**
     * Bundle keys shared by newInstance and onCreate; the two must use the same constants.
     */
    private static String ARGS_AUTOLOAD_LOAD_AMOUNT = "args_autoload_load_amt";
    private static String ARGS_AUTOLOAD_THRESHOLD_AMOUNT = "args_autoload_threshold_amt";
    private static String ARGS_AUTOLOAD_RESPONSE = "args_autoload_response";
    private static String ARG_AUTOLOAD_PAYMENT_OPTION_LIST = "args_autoload_payment_option_list";
    /**
     * Set from the arguments in onCreate and stay null when no arguments were given.
     */
    private String autoLoadAmount;
    private String autoLoadThresholAmount;
    private String autoLoadResponse;
    private TextView card_bankName;
    private TextView card_cardNumber;
    private TextView card_expiry;
    ImageView imgDeleteCard;
    ImageView card_cardType;
    LinearLayout autoLoadSwitch_cardLayout;
    /**
     * Set only in the higher-value branch of processAutoLoadLimit and read later by
     * updateSubscriptionToHigherValue, which takes no parameters.
     */
    private Amount higherLoadValue;
    private Amount higherThresholdValue;
    /**
     * After processAutoLoadList runs, the subscribed card has been removed, so this holds only the
     * other cards offered by the change-card button.
     */
    ArrayList<PaymentOption> autoLoadCardList = new ArrayList<PaymentOption>();
    /**
     * -1 means no card in the list matched the active subscription.
     */
    int matchingIndex = -1;
    private ImageView imgBankLogo;
    private TextView temp_card_name;

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @return A new instance of fragment AutoLoadUpdateFragment.
     */
    public static Fragment newInstance(ArrayList<PaymentOption> paymentOptionArrayList, String amout, String thresholdAmount, String response) {
        AutoLoadUpdateFragment fragment = new AutoLoadUpdateFragment();
        Bundle args = new Bundle();
        // The list and amounts go into the arguments Bundle rather than fields, so onCreate can
        // read them again when the fragment is re-created.
        args.putParcelableArrayList(ARG_AUTOLOAD_PAYMENT_OPTION_LIST, paymentOptionArrayList);
        args.putString(ARGS_AUTOLOAD_LOAD_AMOUNT, amout);
        args.putString(ARGS_AUTOLOAD_THRESHOLD_AMOUNT, thresholdAmount);
        args.putString(ARGS_AUTOLOAD_RESPONSE, response);
        fragment.setArguments(args);
        return fragment;
    }

    public AutoLoadUpdateFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            autoLoadAmount = getArguments().getString(ARGS_AUTOLOAD_LOAD_AMOUNT);
            autoLoadThresholAmount = getArguments().getString(ARGS_AUTOLOAD_THRESHOLD_AMOUNT);
            autoLoadResponse = getArguments().getString(ARGS_AUTOLOAD_RESPONSE);
            // getParcelableArrayList returns null when the key is absent, which onCreateView
            // checks before using the list.
            autoLoadCardList = getArguments().getParcelableArrayList(ARG_AUTOLOAD_PAYMENT_OPTION_LIST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_auto_load_update, container, false);
        // Forces the edit button back to its unlock step whenever the view is rebuilt.
        activatedTheFields = false;
        // Must run first: initCardView and the setCardViewValues overloads use the views found
        // here.
        initAllViews(view);
        initCardView();
        // Card details come from two sources. A non-empty card list gives a CardOption to display;
        // otherwise the JSON response is parsed, and there is nothing to switch to.
        if (autoLoadCardList != null && autoLoadCardList.size() > 0) {
            // Must run before setCardViewValues, because the matching step is what sets
            // creditCardOption.
            processAutoLoadList();
            setCardViewValues(creditCardOption);

        } else {
            btnchangecardautoload.setVisibility(View.GONE);
            setCardViewValues(autoLoadResponse);
        }
        initListeners();
        return view;
    }

    /**
     * Expects a JSON object with string keys "card" and "expiry". If parsing or a key lookup
     * throws JSONException, the trace is printed and the view keeps its layout text. If only
     * "expiry" is missing, the number is shown but the expiry is not.
     */
    private void setCardViewValues(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            card_cardNumber.setText(jsonObject.getString("card"));
            card_expiry.setText(jsonObject.getString("expiry"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the option's own icon at once, then replaces it with the scheme bitmap when the
     * asynchronous download calls back.
     */
    private void setCardViewValues(CreditCardOption creditCardOption) {
        String card_Number = creditCardOption.getCardNumber();
        temp_card_name.setText(Utils.getTempCardName(creditCardOption, getActivity()));
        card_cardNumber.setText(Utils.getProcessedNumber(card_Number));
        card_cardType.setImageDrawable(creditCardOption.getOptionIcon(getActivity()));
        AssetDownloadManager.getInstance().getCardBitmap(AssetsHelper.getCard(creditCardOption.getCardScheme().getIconName().toUpperCase()), new BitmapCallBack() {
            @Override
            public void onBitmapReceived(Bitmap bitmap) {
                // The callback can arrive after the fragment is detached, so it returns early
                // instead of touching getActivity().
                if (!isAdded() || getActivity().isFinishing())
                    return;
                Drawable icon = new BitmapDrawable(getActivity().getResources(), bitmap);
                card_cardType.setImageDrawable(icon);
            }

            // The failure callback also hands over a bitmap, and it is shown the same way as a
            // successful one.
            @Override
            public void onBitmapFailed(Bitmap bitmap) {
                if (!isAdded() || getActivity().isFinishing())
                    return;
                Drawable icon = new BitmapDrawable(getActivity().getResources(), bitmap);
                card_cardType.setImageDrawable(icon);
            }
        });
        card_expiry.setText(creditCardOption.getCardExpiry());
    }

    /**
     * Removes the subscribed card so only the alternatives remain, then hides the change-card
     * button if none are left. With three cards and a match at index 1, two remain and the button
     * stays visible. With a single matching card, none remain and the button is hidden.
     */
    private void processAutoLoadList() {
        matchingIndex = getAutoLoadCardIndex();
        if (matchingIndex != -1) {
            autoLoadCardList.remove(matchingIndex);
        }
        if (autoLoadCardList.size() <= 0) {
            btnchangecardautoload.setVisibility(View.GONE);
        }
    }

    /**
     * Reads and parses the stored subscription JSON with Gson on every call. Whitespace is
     * stripped from the stored card before comparing, so "12 34" matches "1234". A match also
     * needs the status to equal exactly "Active". An empty stored response makes every card fail
     * the match.
     */
    private boolean compareCardForAutoLoad(CardOption cardOption) {
        String autoLoadResponse = PreferenceManager.getInstance().getAutoLoadSubscriptionResponse();
        if (TextUtils.isEmpty(autoLoadResponse))
            return false;
        Gson gson = new Gson();
        SubscriptionResponse subscriptionResponse = gson.fromJson(autoLoadResponse, SubscriptionResponse.class);
        return subscriptionResponse.getCard().replaceAll("\\s+", "").equals(cardOption.getCardNumber()) && subscriptionResponse.getStatus().equals("Active");
    }

    /**
     * The loop does not stop at the first match, so if several cards match, the last one sets both
     * the index and creditCardOption. Every entry is cast to CardOption and a match to
     * CreditCardOption, so the list must hold only such options, or a ClassCastException is
     * thrown.
     */
    private int getAutoLoadCardIndex() {
        matchingIndex = -1;
        for (int i = 0; i < autoLoadCardList.size(); i++) {
            PaymentOption paymentOption = autoLoadCardList.get(i);
            if (compareCardForAutoLoad((CardOption) paymentOption)) {
                creditCardOption = (CreditCardOption) paymentOption;
                matchingIndex = i;
            }
        }
        return matchingIndex;
    }

    private void initListeners() {
        // Reacts only when a click leaves the switch off. Turning it on does nothing here; the
        // dialog's cancel paths and a failed request set it back on.
        autoLoadSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((SwitchCompat) v).isChecked())
                    showDeactivateConfirmationDialog();
            }
        });

    }

    /**
     * Confirms turning the subscription off. Until the server answers, the switch shows off even
     * though the subscription is still active.
     */
    private void showDeactivateConfirmationDialog() {

        final Dialog confirmationDialog = new Dialog(getActivity());
        confirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View dialogView = View.inflate(getActivity(), R.layout.dialog_autoload_update_confirmation,
                null);

        TextView continue_btn = (TextView) dialogView
                .findViewById(R.id.btn_Continue);

        TextView cancel_btn = (TextView) dialogView
                .findViewById(R.id.btn_Cancel);
        TextView tv_auto_load_update = (TextView) dialogView
                .findViewById(R.id.tv_auto_load_update);
        tv_auto_load_update.setText(getString(R.string.auto_load_deactivate));


        continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationDialog.dismiss();
                // The request starts 400 ms after the dialog closes. The fragment may have been
                // detached by then, so the check below comes first.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded() || getActivity().isFinishing())
                            return;
                        mListener.showProgressDialog(false, getActivity().getString(R.string.progrees_msg_deactivating_autoload));
                        CitrusClient.getInstance(getActivity()).deActivateSubscription(new Callback<SubscriptionResponse>() {
                            @Override
                            public void success(SubscriptionResponse subscriptionResponse) {
                                if (!isAdded() || getActivity().isFinishing())
                                    return;
                                mListener.dismissProgressDialog();
                                // Clears the stored subscription, both amounts and the enable
                                // flag, so that compareCardForAutoLoad and other readers of these
                                // preferences treat auto-load as off, then leaves the screen.
                                PreferenceManager.getInstance().setAutoLoadSubscriptionResponse("");
                                PreferenceManager.getInstance().setAutoLoadAmount("");
                                PreferenceManager.getInstance().setAutoLoadThresholdAmount("");
                                PreferenceManager.getInstance().setAutoLoadEnable(false);
                                ToastUtils.showLong(getActivity(), getActivity().getString(R.string.msg_deactivate_autoload), false);
                                getActivity().onBackPressed();
                            }

                            @Override
                            public void error(CitrusError error) {
                                if (!isAdded() || getActivity().isFinishing())
                                    return;
                                mListener.dismissProgressDialog();
                                ToastUtils.showLong(getActivity(), getString(R.string.auto_load_deactivate_fail), false);
                                // The subscription is still active after a failure, so the switch
                                // is turned back on to match.
                                autoLoadSwitch.setChecked(true);
                            }
                        });
                    }
                }, 400);
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmationDialog.dismiss();
                // Calling dismiss() from a button does not fire the OnCancelListener below, so
                // this path restores the switch itself.
                autoLoadSwitch.setChecked(true);
            }
        });

        // Covers cancelling with the back key or by touching outside; both leave the subscription
        // on, so the switch is restored.
        confirmationDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                autoLoadSwitch.setChecked(true);
            }
        });
        // A transparent window background leaves only the background that
        // Utils.setCustomBackground sets on the dialog view.
        confirmationDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        confirmationDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;
        Utils.setCustomBackground(Utils.getColor(getActivity(), R.color.citrus_white), dialogView, getActivity());
        confirmationDialog.setContentView(dialogView);
        confirmationDialog.show();

    }


    /**
     * Sets the static parts of the card view: the switch starts checked (the subscription exists),
     * deleting is hidden, and the bank name and logo use defaults. The logo is fetched
     * asynchronously by a fixed code.
     */
    private void initCardView() {
        autoLoadSwitch_cardLayout.setVisibility(View.VISIBLE);
        autoLoadSwitch.setChecked(true);
        card_bankName.setText(getString(R.string.default_bank_name));
        imgDeleteCard.setVisibility(View.GONE);
        AssetDownloadManager.getInstance().getBankBitmap("CID000", new BitmapCallBack() {
            @Override
            public void onBitmapReceived(Bitmap bitmap) {
                if (!isAdded() || getActivity().isFinishing())
                    return;
                Drawable icon = new BitmapDrawable(getActivity().getResources(), bitmap);
                imgBankLogo.setImageDrawable(icon);

            }

            @Override
            public void onBitmapFailed(Bitmap bitmap) {
                if (!isAdded() || getActivity().isFinishing())
                    return;
                Drawable icon = new BitmapDrawable(getActivity().getResources(), bitmap);
                imgBankLogo.setImageDrawable(icon);
            }
        });


    }

    /**
     * Besides looking up views, it registers this fragment as click listener for the edit and
     * change-card buttons, and copies the argument amounts into the fields. Both are handled in
     * onClick.
     */
    private void initAllViews(View container) {
        btnedtautoloadlimits = (CustomDrawableTextView) container.findViewById(R.id.btn_edt_autoload_limits);
        btnedtautoloadlimits.setOnClickListener(this);
        edtautoloadthresholdamount = (PrefixEditText) container.findViewById(R.id.edt_auto_load_threshold_amount);
        edtautoloadloadamount = (PrefixEditText) container.findViewById(R.id.edt_auto_load_load_amount);
        btnchangecardautoload = (TextView) container.findViewById(R.id.btn_change_card_auto_load);
        btnchangecardautoload.setOnClickListener(this);
        edtautoloadloadamount.setText(autoLoadAmount);
        edtautoloadthresholdamount.setText(autoLoadThresholAmount);
        card_bankName = (TextView) container.findViewById(R.id.card_bank_name);
        card_cardNumber = (TextView) container.findViewById(R.id.card_cardNumber);
        temp_card_name = (TextView) container.findViewById(R.id.temp_card_name);
        card_expiry = (TextView) container.findViewById(R.id.card_cardExpiry);
        card_cardType = (ImageView) container.findViewById(R.id.card_cardType_image);
        imgDeleteCard = (ImageView) container.findViewById(R.id.img_delete_Card);
        autoLoadSwitch_cardLayout = (LinearLayout) container.findViewById(R.id.autoLoadSwitch_card_layout);
        autoLoadSwitch = (SwitchCompat) container.findViewById(R.id.autoLoadSwitch_cardView);
        imgBankLogo = (ImageView) container.findViewById(R.id.bank_logo);

    }

    /**
     * mContext is taken from getActivity() and later used for colours in activateEdtFields.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = getActivity();
        try {
            // The host must implement FragmentCallbacks; otherwise the cast fails and a
            // ClassCastException naming the context is thrown.
            mListener = (FragmentCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FragmentCallbacks");
        }
    }

    /**
     * Compares the entered amounts with the saved ones after Utils.validateDetails passes. With
     * saved load 500 and threshold 100: 400/100 is lower (confirm, then server update); 500/100 is
     * unchanged (toast only); 600/100 is higher (confirm, then CVV screen); 600/50 has a low
     * threshold and 400/150 a low load, and each shows an error toast.
     */
    public void processAutoLoadLimit() {
        final String autoLoadAmtEdtValue = edtautoloadloadamount.getText().toString();
        final String autoLoadThresholdValue = edtautoloadthresholdamount.getText().toString();
        final Amount currentAutoLoadAmount = new Amount(autoLoadAmtEdtValue);
        final Amount currentThresholdAmount = new Amount(autoLoadThresholdValue);
        Amount savedAutoLoadAmount = new Amount(PreferenceManager.getInstance().getAutoLoadAmount());
        Amount savedThresholdAmount = new Amount(PreferenceManager.getInstance().getAutoLoadThresholdAmount());
        if (Utils.validateDetails(getActivity(), currentAutoLoadAmount, currentThresholdAmount)) {
            // Both amounts are at or below the saved ones.
            if (currentAutoLoadAmount.compareTo(savedAutoLoadAmount) <= 0 && currentThresholdAmount.compareTo(savedThresholdAmount) <= 0) {//update to lower
                if (currentAutoLoadAmount.compareTo(savedAutoLoadAmount) < 0 || currentThresholdAmount.compareTo(savedThresholdAmount) < 0) {
                    Utils.hideKeyBoard(getActivity(), edtautoloadloadamount.getWindowToken());
                    // The dialog opens 400 ms after the keyboard is asked to hide. myLooper() is
                    // the looper of the clicking thread, here the UI thread.
                    new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String message = String.format(getString(R.string.label_autoload_limit_lower), autoLoadAmtEdtValue, autoLoadThresholdValue);
                            showChangeLimitConfirmationDialog(message, false, currentThresholdAmount, currentAutoLoadAmount);
                        }
                    }, 400);
                } else if (currentAutoLoadAmount.compareTo(savedAutoLoadAmount) == 0 || currentThresholdAmount.compareTo(savedThresholdAmount) == 0) {
                    Utils.hideKeyBoard(getActivity(), edtautoloadloadamount.getWindowToken());
                    ToastUtils.showLong(getActivity(), getActivity().getString(R.string.msg_autoload_values_saved_successfully));//values unchanged, just confirm them in a toast
                }
            } else {

                // Kept in fields because updateSubscriptionToHigherValue reads them directly
                // instead of taking parameters.
                higherLoadValue = currentAutoLoadAmount;
                higherThresholdValue = currentThresholdAmount;

                // At least one amount rose. A drop in the other amount is rejected, with the
                // threshold checked first.
                if (currentThresholdAmount.compareTo(savedThresholdAmount) < 0) {
                    ToastUtils.showLong(getActivity(), getActivity().getString(R.string.ERROR_AUTO_LOAD_LOW_THRESHOLD_AMOUNT), true);
                } else if (currentAutoLoadAmount.compareTo(savedAutoLoadAmount) < 0) {
                    ToastUtils.showLong(getActivity(), getActivity().getString(R.string.ERROR_AUTO_LOAD_LOW_LOAD_AMOUNT), true);
                } else {

                    Utils.hideKeyBoard(getActivity(), edtautoloadloadamount.getWindowToken());
                    new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The "3" in the message matches defaultAutoLoadAmount in
                            // updateSubscriptionToHigherValue, so the two must be changed
                            // together.
                            String message = String.format(getString(R.string.label_autoload_limit_upper), "3");
                            showChangeLimitConfirmationDialog(message, true, currentThresholdAmount, currentAutoLoadAmount);

                        }
                    }, 400);
                }

            }
        }
    }

    /**
     * One dialog serves both flows, and the flag chooses the action on Continue. In the higher
     * flow the two Amount parameters are not used, because that path reads higherLoadValue and
     * higherThresholdValue.
     */
    private void showChangeLimitConfirmationDialog(String message, final boolean isUpdateToHigher, final Amount currentThresholdAmount, final Amount currentAutoLoadAmount) {
        final Dialog confirmationDialog = new Dialog(getActivity());
        confirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View dialogView = View.inflate(getActivity(), R.layout.dialog_autoload_update_confirmation,
                null);

        TextView continue_btn = (TextView) dialogView
                .findViewById(R.id.btn_Continue);

        TextView cancel_btn = (TextView) dialogView
                .findViewById(R.id.btn_Cancel);
        TextView tv_auto_load_update = (TextView) dialogView
                .findViewById(R.id.tv_auto_load_update);
        tv_auto_load_update.setText(message);


        continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationDialog.dismiss();
                // The chosen update starts 400 ms after the dialog is dismissed.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isUpdateToHigher) {
                            updateSubscriptionToHigherValue();
                        } else {
                            updateSubscriptionToLowerValue(currentThresholdAmount, currentAutoLoadAmount);
                        }
                    }
                }, 400);
            }
        });

        // Cancelling changes nothing else: the fields keep the user's values and nothing is sent
        // or saved.
        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmationDialog.dismiss();
            }
        });

        confirmationDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        confirmationDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;
        Utils.setCustomBackground(Utils.getColor(getActivity(), R.color.citrus_white), dialogView, getActivity());
        confirmationDialog.setContentView(dialogView);
        confirmationDialog.show();

    }

    /**
     * Shows a progress dialog, then asks the server to lower the values. On success,
     * Utils.saveSubscriptionValue stores the returned subscription before the success dialog
     * opens. On error, the server's message is shown and the stored values stay as they were.
     */
    private void updateSubscriptionToLowerValue(Amount currentThresholdAmount, Amount currentAutoLoadAmount) {
        mListener.showProgressDialog(false, getActivity().getString(R.string.progress_msg_updating_autoload_subscription));
        CitrusClient.getInstance(getActivity()).updateSubScriptiontoLoweValue(currentThresholdAmount, currentAutoLoadAmount, new Callback<SubscriptionResponse>() {
            @Override
            public void success(SubscriptionResponse subscriptionResponse) {
                if (!isAdded() || getActivity().isFinishing())
                    return;
                mListener.dismissProgressDialog();
                Utils.saveSubscriptionValue(subscriptionResponse);
                showUpdateSuccessDialog();
            }

            @Override
            public void error(CitrusError error) {
                if (!isAdded() || getActivity().isFinishing())
                    return;
                mListener.dismissProgressDialog();
                ToastUtils.showLong(getActivity(), error.getMessage());
            }
        });
    }

    /**
     * Either way of closing this dialog leaves the screen with onBackPressed 400 ms later.
     */
    private void showUpdateSuccessDialog() {

        final Dialog updateSuccessAutoLoadDialog = new Dialog(getActivity());
        updateSuccessAutoLoadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View dialogView = View.inflate(getActivity(), R.layout.dialog_autoload_update_successful,
                null);

        TextView backToWalletButton = (TextView) dialogView
                .findViewById(R.id.btnBackToWallet);
        // Covers the back key and outside touches; the button path dismisses without cancelling,
        // so it posts its own back navigation.
        updateSuccessAutoLoadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().onBackPressed();
                    }
                }, 400);
            }
        });

        backToWalletButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateSuccessAutoLoadDialog.dismiss();
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().onBackPressed();
                    }
                }, 400);
            }
        });

        updateSuccessAutoLoadDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        updateSuccessAutoLoadDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;
        Utils.setCustomBackground(Utils.getColor(getActivity(), R.color.citrus_white), dialogView, getActivity());
        updateSuccessAutoLoadDialog.setContentView(dialogView);
        updateSuccessAutoLoadDialog.show();
    }

    /**
     * Makes no server call. It opens the CVV screen with the subscribed card, the raised amounts
     * and a default amount of 3, replacing the back stack. The label is formatted with the pattern
     * "#.##".
     */
    private void updateSubscriptionToHigherValue() {
        final Amount defaultAutoLoadAmount = new Amount("3");//default autoLoad amount for higher threshold value flow
        final String loadString = String.format(getString(R.string.load_amount_string), defaultAutoLoadAmount.getValueAsFormattedDouble("#.##"));
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // creditCardOption is whatever getAutoLoadCardIndex last set; the 17 is passed to
                // the host unchanged.
                mListener.navigateWithReplaceBackStack(GetCvvFragment.newInstance(creditCardOption, higherLoadValue, higherThresholdValue, defaultAutoLoadAmount, false, true, loadString), 17);

            }
        }, 400);
    }

    /**
     * Pending async callbacks check isAdded() before using mListener, which is null from here on.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // The edit button unlocks the fields on its first click and saves on later ones. The
        // change-card button opens the list of the remaining cards.
        int id = v.getId();
        if (id == R.id.btn_edt_autoload_limits) {
            if (!activatedTheFields) {
                activateEdtFields();
            } else {
                processAutoLoadLimit();
            }
        } else if (id == R.id.btn_change_card_auto_load) {
            mListener.navigateTo(AutoLoadCardsListFragment.newInstance(autoLoadCardList, true), 15);
        }

    }


    /**
     * Enables both amount fields and switches their prefix and text to the dark label colour. The
     * button label changes to the save text, and the flag is set so the next click runs
     * processAutoLoadLimit. Nothing in this class turns the fields off again until the view is
     * rebuilt.
     */
    private void activateEdtFields() {
        btnedtautoloadlimits.setText(getString(R.string.btn_save_cahnges));
        activatedTheFields = true;
        edtautoloadloadamount.setEnabled(true);
        edtautoloadloadamount.setPrefixTextColor(ContextCompat.getColor(mContext, R.color.citrus_color_withdraw_label_dark));
        edtautoloadloadamount.setTextColor(ContextCompat.getColor(mContext, R.color.citrus_color_withdraw_label_dark));

        edtautoloadthresholdamount.setEnabled(true);
        edtautoloadthresholdamount.setPrefixTextColor(ContextCompat.getColor(mContext, R.color.citrus_color_withdraw_label_dark));
        edtautoloadthresholdamount.setTextColor(ContextCompat.getColor(mContext, R.color.citrus_color_withdraw_label_dark));

    }

}
