/*
 * Adds money to the wallet. The view first shows any balance passed in, then `getWallet` refreshes
 * the balance and fills `savedCards`. The proceed button checks the amount and opens an options
 * dialog whose rows are the saved cards, then a new card, then net banking. Saved cards and new
 * cards go through the host's `navigateTo`. Net banking opens the bank list dialog with this
 * fragment as its target, and that dialog calls back `performPaymentOperation`, which reads
 * `loadAmount`; so the options dialog must run before any load.
 */
package com.belretia.sdk.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belretia.sdk.Callback;
import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.TransactionResponse;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.CitrusException;
import com.belretia.sdk.payment.CardOption;
import com.belretia.sdk.payment.CitrusCash;
import com.belretia.sdk.payment.NetbankingOption;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.payment.PaymentType;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.ui.R;
import com.belretia.sdk.ui.events.FragmentCallbacks;
import com.belretia.sdk.ui.utils.CitrusFlowManager;
import com.belretia.sdk.ui.utils.ResultModel;
import com.belretia.sdk.ui.utils.ToastUtils;
import com.belretia.sdk.ui.utils.Utils;
import com.belretia.sdk.view.fragmentView.IAddMoneyView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds money to the wallet: shows the balance, takes an amount, then loads it with a saved card
 * (through the CVV screen), a new card, or net banking (through the bank list dialog).
 */
public class AddMoneyFragment extends Fragment implements IAddMoneyView, DialogBankListFragment.DialogFragmentCallbackInterface {

    private static final String ARG_TRANSACTION_TYPE = "transaction_type";
    private static final String ARG_BALANCE = "balance";
    /**
     * Request code given to the bank list dialog through `setTargetFragment`, so the dialog can
     * find and call this fragment.
     */
    private static final int REQUEST_CODE_BANK_LIST = 4890;

    /**
     * Holds the host activity from `onAttach` until `onDetach`. A host that does not implement
     * `FragmentCallbacks` fails the cast with `ClassCastException`.
     */
    private FragmentCallbacks mListener;
    private String transactionType;
    private TextView balanceView;
    private TextView errorView;
    private EditText amountEditText;
    /**
     * Set each time the options dialog opens; both the saved-card row and the net banking callback
     * read it.
     */
    private Amount loadAmount;
    /**
     * Kept in wallet order, so index i is both the card and row i of the options dialog.
     */
    private List<CardOption> savedCards = new ArrayList<>();

    /**
     * balance, the wallet balance if the caller knows it, is shown until the wallet fetched on
     * opening gives it.
     */
    public static AddMoneyFragment newInstance(String transactionType, String balance) {
        AddMoneyFragment fragment = new AddMoneyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TRANSACTION_TYPE, transactionType);
        args.putString(ARG_BALANCE, balance);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_money, container, false);
        // The arguments come from `newInstance`; creating this fragment without them makes this
        // line fail.
        transactionType = getArguments().getString(ARG_TRANSACTION_TYPE);
        balanceView = (TextView) view.findViewById(R.id.add_money_balance);
        errorView = (TextView) view.findViewById(R.id.add_money_error);
        amountEditText = (EditText) view.findViewById(R.id.add_money_amount);
        view.findViewById(R.id.btn_add_money_proceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                String amount = amountEditText.getText().toString().trim();
                // An empty field shows the empty error, and a value of zero or less, such as
                // "0.00", shows the invalid error. Only an amount above zero hides the error and
                // goes on.
                if (TextUtils.isEmpty(amount)) {
                    showErrorMessage(R.string.add_money_error_empty);
                } else if (new Amount(amount).getValueAsDouble() <= 0) {
                    showErrorMessage(R.string.add_money_error_invalid);
                } else {
                    errorView.setVisibility(View.INVISIBLE);
                    // The currency is always INR here.
                    navigateToAddMoneyOptions(amount, "INR");
                }
            }
        });
        // A known balance is shown at once; the wallet fetch below replaces it when it succeeds.
        String balance = getArguments().getString(ARG_BALANCE);
        if (!TextUtils.isEmpty(balance)) {
            showBalance(new Amount(balance));
        }
        // Runs on every view creation, so returning to this screen fetches the wallet again.
        getWallet();
        return view;
    }

    /**
     * The wallet gives the balance and the saved cards offered for the load.
     */
    private void getWallet() {
        showProgress(R.string.load_wallet_details);
        CitrusClient.getInstance(getActivity()).getWallet(new Callback<List<PaymentOption>>() {
            @Override
            public void success(List<PaymentOption> paymentOptions) {
                // The callback can arrive after the fragment has left its activity; without this
                // check `getActivity()` and the views could be unusable.
                if (isAdded()) {
                    hideProgress();
                    // Cleared first so a repeated fetch does not add the same cards twice.
                    savedCards.clear();
                    for (PaymentOption paymentOption : paymentOptions) {
                        if (paymentOption instanceof CitrusCash) {
                            // The wallet entry gives the rounded maximum balance, which
                            // `showBalance` floors for display.
                            showBalance(((CitrusCash) paymentOption).getMaxBalanceRounded());
                        } else if (paymentOption instanceof CardOption) {
                            savedCards.add((CardOption) paymentOption);
                        }
                    }
                }
            }

            @Override
            public void error(CitrusError error) {
                if (isAdded()) {
                    hideProgress();
                    ToastUtils.showShort(getActivity(), error.getMessage(), true);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (FragmentCallbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void showBalance(Amount balance) {
        // The balance is floored before display, so a value such as 99.99 would not be shown
        // rounded up to 100.
        balanceView.setText(getString(R.string.rs_balance, Utils.getFlooredDisplayAmount(balance.getValueAsDouble())));
    }

    @Override
    public void hideKeyboard() {
        Utils.hideKeyBoard(getActivity(), amountEditText.getWindowToken());
    }

    @Override
    public void showErrorMessage(int error) {
        errorView.setText(error);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Offers each saved card, a new card and net banking for loading the amount.
     */
    @Override
    public void navigateToAddMoneyOptions(final String amount, String currencyType) {
        loadAmount = new Amount(amount, currencyType);
        final int count = savedCards.size();
        // Two extra rows follow the cards. With 2 saved cards the rows are 0 and 1 for the cards,
        // 2 for a new card and 3 for net banking.
        String[] options = new String[count + 2];
        for (int i = 0; i < count; i++) {
            options[i] = Utils.getTempCardName(savedCards.get(i), getActivity());
        }
        options[count] = getString(R.string.add_money_new_card);
        options[count + 1] = getString(R.string.add_money_net_banking);
        new AlertDialog.Builder(getActivity()).setTitle(R.string.add_money_options_title)
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // `which` is matched against `count` as it was captured when the dialog
                        // was built.
                        if (which < count) {
                            // Formats the amount with at most two decimals for the CVV screen's
                            // load text.
                            String loadText = String.format(getString(R.string.load_amount_string), loadAmount.getValueAsFormattedDouble("#.##"));
                            // The request code becomes the back-stack tag the host can later pop
                            // back to.
                            mListener.navigateTo(GetCvvFragment.newInstance(savedCards.get(which), loadAmount, loadText,
                                    false, false, false, transactionType), 17);
                        } else if (which == count) {
                            mListener.navigateTo(AddCardFragment.newInstance(transactionType, amount, false, false, false), 2);
                        } else {
                            DialogBankListFragment dialogFragment = DialogBankListFragment.newInstance(transactionType, amount, false);
                            // The dialog reaches `performPaymentOperation` through this target
                            // fragment.
                            dialogFragment.setTargetFragment(AddMoneyFragment.this, REQUEST_CODE_BANK_LIST);
                            dialogFragment.show(getFragmentManager(), DialogBankListFragment.TAG);
                        }
                    }
                }).show();
    }

    /**
     * Called back from the bank list dialog: loads the amount from the chosen bank.
     */
    @Override
    public void performPaymentOperation(NetbankingOption netbankingOption, boolean isSplitPay) {
        try {
            // Uses `returnURL`, set by `initCitrusConfig`. If building the load throws
            // `CitrusException`, only a toast is shown, and no progress dialog was opened yet.
            PaymentType.LoadMoney loadMoney = new PaymentType.LoadMoney(loadAmount, CitrusFlowManager.returnURL, netbankingOption);
            showProgress(R.string.progress_msg_processing_payment);
            CitrusClient.getInstance(getActivity()).loadMoney(loadMoney, new Callback<TransactionResponse>() {
                @Override
                public void success(TransactionResponse transactionResponse) {
                    hideProgress();
                    // Reported as finished on a sub-screen, since the load started from the bank
                    // dialog and not the first screen.
                    mListener.onWalletTransactionComplete(new ResultModel(null, transactionResponse), true);
                }

                @Override
                public void error(CitrusError error) {
                    hideProgress();
                    // A failure is passed to the host in the same way, with the error in place of
                    // the response.
                    mListener.onWalletTransactionComplete(new ResultModel(error, null), true);
                }
            });
        } catch (CitrusException e) {
            ToastUtils.showShort(getActivity(), e.getMessage(), true);
        }
    }

    @Override
    public void showProgress(int status) {
        // Skips the host call when the fragment is detached or the activity is closing, where
        // `mListener` or the dialog would be unusable.
        if (isAdded() && !getActivity().isFinishing()) {
            mListener.showProgressDialog(false, getString(status));
        }
    }

    @Override
    public void hideProgress() {
        if (isAdded() && !getActivity().isFinishing()) {
            mListener.dismissProgressDialog();
        }
    }
}
