/*
 * Shows a full-screen dialog that lists net banking options, which it gets from a presenter, and
 * lets the user filter them with a search box and jump through them with a sticky alphabetical
 * index. onCreateView asks the presenter for the merchant's payment options, and
 * onGetPaymentOptionSuccess builds the sorted list once they arrive. Tapping a bank passes it to
 * the target fragment, which must implement DialogFragmentCallbackInterface, and then dismisses
 * the dialog. Presenter callbacks for wallet load and wallet payment only store their results and
 * set a flag. onResume later hands those results to the host, and for an add-then-pay flow with a
 * successful load it starts the wallet payment first.
 */
package com.belretia.sdk.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.TransactionResponse;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.CitrusException;
import com.belretia.sdk.payment.MerchantPaymentOption;
import com.belretia.sdk.payment.NetbankingOption;
import com.belretia.sdk.payment.PaymentType;
import com.belretia.sdk.presenter.fragmentPresenter.IBankListPresenter;
import com.belretia.sdk.presenter.fragmentPresenterImpl.IBankListPresenterImpl;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.ui.R;
import com.belretia.sdk.ui.adapters.RecyclerViewAdapter;
import com.belretia.sdk.ui.events.FragmentCallbacks;
import com.belretia.sdk.ui.utils.CitrusFlowManager;
import com.belretia.sdk.ui.utils.PPLogger;
import com.belretia.sdk.ui.utils.RecyclerViewOnItemClickListener;
import com.belretia.sdk.ui.utils.ResultModel;
import com.belretia.sdk.ui.utils.Utils;
import com.belretia.sdk.ui.widgets.StickyHeaderIndex;
import com.belretia.sdk.view.fragmentView.IBankListView;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Dialog fragment listing net banking options with a search filter
 */

public class DialogBankListFragment extends DialogFragment implements RecyclerViewAdapter.SearchContentChangeListener, IBankListView {

    /**
     * Used as-is when no arguments are given; arguments replace it in onCreate.
     */
    private String transactionType = "trans_quick_pay";
    public static final String TAG = "DialogBankListFragment $ ";
    /**
     * This flag and the three fields after it are set by the presenter callbacks and consumed in
     * onResume. Resetting each flag there ensures a result is delivered only once.
     */
    private boolean walletPaymentComplete = false;
    private ResultModel walletPaymentModel;
    private boolean loadMoneyComplete = false;
    private ResultModel loadMoneyModel;
    private IBankListPresenter iBankListPresenter;
    private boolean isSplitPay;
    private StickyHeaderIndex indexContainer;
    private DilatingDotsProgressBar progress_get_bank_list;

    /**
     * The add money amount is stored in the bundle, but onCreate reads only the transaction type
     * and the split pay flag.
     */
    public static DialogBankListFragment newInstance(String transactionType, String addMoneyAmount, boolean isSplitPay) {
        DialogBankListFragment fragment = new DialogBankListFragment();
        Bundle args = new Bundle();
        args.putString("transaction_type", transactionType);
        args.putString("add_money_amount", addMoneyAmount);
        args.putBoolean("is_split_pay", isSplitPay);
        fragment.setArguments(args);
        return fragment;
    }

    private RecyclerViewAdapter recyclerViewAdapter;
    private RecyclerView bankRecyclerView;
    private RelativeLayout layout_get_bank_list;
    private SearchView searchEditView;
    private ImageView img_dismiss_dialog;
    private List<NetbankingOption> netBankingOptionList;
    private FragmentCallbacks mListener;

    public DialogBankListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            transactionType = getArguments().getString("transaction_type");
            isSplitPay = getArguments().getBoolean("is_split_pay");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bank_list, container, false);
        // Failures while requesting no title are logged rather than thrown, so the view is still
        // returned.
        try {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            PPLogger.getInstance().e("DialogLayoutException", e);
        }
        // The presenter reports back through this fragment's IBankListView methods; the request
        // made below ends in onGetPaymentOptionSuccess.
        iBankListPresenter = new IBankListPresenterImpl(this, CitrusClient.getInstance(getActivity()));
        bankRecyclerView = (RecyclerView) view.findViewById(R.id.enabled_bank_recycler_view);
        bankRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        searchEditView = (SearchView) view.findViewById(R.id.bank_filter_search_view);
        img_dismiss_dialog = (ImageView) view.findViewById(R.id.img_dismiss_dialog);
        indexContainer = (StickyHeaderIndex) view.findViewById(R.id.sticky_index_container);
        layout_get_bank_list = (RelativeLayout) view.findViewById(R.id.layout_get_bank_list);
        progress_get_bank_list = (DilatingDotsProgressBar) view.findViewById(R.id.progress_get_bank_list);
        // The progress dots stay visible until setUpBankList hides them.
        progress_get_bank_list.showNow();
        initListeners();
        iBankListPresenter.getMerchantPaymentOption(transactionType);
        // The search view is expanded and the keyboard shown 300 ms later, after the dialog has
        // had time to appear.
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                searchEditView.setIconifiedByDefault(false);
                showKeyBoard();
            }
        }, 300);
        return view;
    }

    private void initListeners() {
        implementsRecyclerViewOnItemClickListener();
        img_dismiss_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first, and the dismiss is delayed by 200 ms.
                Utils.hideKeyBoard(getActivity(), searchEditView.getWindowToken());
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 200);
            }
        });
        searchEditView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                try {
                    // recyclerViewAdapter is null until the bank list has loaded, so queries typed
                    // before then are ignored.
                    if (recyclerViewAdapter != null) {
                        recyclerViewAdapter.getFilter().filter(query);
                    }
                } catch (NullPointerException e) {
                    PPLogger.getInstance().e("NullPointerException", e);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // On empty text, clearing focus is posted so that it runs after the current text
                // change has been handled.
                if (TextUtils.isEmpty(newText)) {
                    searchEditView.post(new Runnable() {
                        @Override
                        public void run() {
                            searchEditView.clearFocus();
                        }
                    });
                }
                try {
                    if (recyclerViewAdapter != null) {
                        recyclerViewAdapter.getFilter().filter(newText);
                    }
                } catch (NullPointerException e) {
                    PPLogger.getInstance().e("NullPointerException", e);
                }
                // Returning true marks the change as handled by this listener.
                return true;
            }
        });
    }

    /**
     * Forces the soft keyboard open using toggleSoftInput with SHOW_FORCED.
     */
    public void showKeyBoard() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FragmentCallbacks, or attaching throws a
        // RuntimeException.
        if (context instanceof FragmentCallbacks) {
            mListener = (FragmentCallbacks) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The list is sorted by bank name after the adapter is created, and the index is built from
     * that sorted order.
     */
    private void setUpBankList() {
        recyclerViewAdapter = new RecyclerViewAdapter(netBankingOptionList, this);
        bankRecyclerView.setAdapter(recyclerViewAdapter);
        Collections.sort(netBankingOptionList, new CustomComparator());
        indexContainer.setDataSet(getIndexList(netBankingOptionList));
        indexContainer.setOnScrollListener(bankRecyclerView);
        layout_get_bank_list.setVisibility(View.VISIBLE);
        progress_get_bank_list.hideNow();
    }

    /**
     * Orders banks by name without regard to case; every bank name must be non-null.
     */
    private class CustomComparator implements Comparator<NetbankingOption> {
        @Override
        public int compare(NetbankingOption lhs, NetbankingOption rhs) {
            return lhs.getBankName().compareToIgnoreCase(rhs.getBankName());
        }
    }

    /**
     * Returns one uppercase first letter per bank, keeping repeats and order; for example,
     * "alpha", "Beta", "beta two" give A, B, B. Each name must be non-empty, or charAt(0) throws.
     */
    private char[] getIndexList(List<NetbankingOption> netBankingOptionList) {
        char[] chars = new char[netBankingOptionList.size()];
        int index = 0;
        for (NetbankingOption option : netBankingOptionList) {
            chars[index] = Character.toUpperCase(option.getBankName().charAt(0));
            index = index + 1;
        }
        return chars;
    }

    private void implementsRecyclerViewOnItemClickListener() {
        bankRecyclerView.addOnItemTouchListener(new RecyclerViewOnItemClickListener(getActivity(), new RecyclerViewOnItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The option is taken at the tapped position from whichever adapter is currently
                // attached to the list.
                NetbankingOption netBankingOption = ((RecyclerViewAdapter) bankRecyclerView.getAdapter()).getNetBankingOption(position);
                ((DialogFragmentCallbackInterface) getTargetFragment()).performPaymentOperation(netBankingOption, isSplitPay);
                dismiss();
            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Stretches the dialog window to full size on every resume; any failure is only
            // logged.
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
            PPLogger.getInstance().e("DialogException", e);
        }
        // For a plain add money flow, a stored load result, success or error, goes straight to the
        // host.
        if (transactionType.equals("trans_add_money")) {
            if (loadMoneyComplete && loadMoneyModel != null) {
                loadMoneyComplete = false;
                mListener.onWalletTransactionComplete(loadMoneyModel, true);
            }
        } else if (transactionType.equals("trans_add_money_n_pay")) {
            if (loadMoneyComplete && loadMoneyModel != null) {
                loadMoneyComplete = false;
                // A successful load carries a transaction response, so the wallet payment starts.
                // An error has no response and is reported as is. The payment's own result is
                // stored by onPrepaidPay callbacks and forwarded on a later onResume.
                if (loadMoneyModel.getTransactionResponse() != null) {
                    payUsingCitrusCash();
                } else {
                    mListener.onWalletTransactionComplete(loadMoneyModel, true);
                }
            } else if (walletPaymentComplete && walletPaymentModel != null) {
                walletPaymentComplete = false;
                mListener.onWalletTransactionComplete(walletPaymentModel, true);
            }
        }
    }

    private void payUsingCitrusCash() {
        // The amount to pay comes from the host, and the bill generator from CitrusFlowManager.
        Amount amount = new Amount(mListener.getAmount());
        try {
            PaymentType.CitrusCash citrusCash = new PaymentType.CitrusCash(amount, CitrusFlowManager.billGenerator);
            iBankListPresenter.prepaidPay(citrusCash);
        } catch (CitrusException e) {
            // A CitrusException while building the payment is only logged, so no payment result is
            // stored.
            PPLogger.getInstance().e(TAG, "CitrusException" + e.getMessage());
        }
    }

    @Override
    public void showProgress(int messageId) {
        // The message is shown only while the fragment is added and its activity is present and
        // not finishing.
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            mListener.showProgressDialog(false, getString(messageId));
        }
    }

    @Override
    public void hideProgress() {
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            mListener.dismissProgressDialog();
        }
    }

    @Override
    public void onGetPaymentOptionSuccess(MerchantPaymentOption merchantPaymentOption) {
        // Replaces the stored list and rebuilds the adapter and index from it.
        netBankingOptionList = merchantPaymentOption.getNetbankingOptionList();
        setUpBankList();
    }

    @Override
    public void onLoadMoneySuccess(TransactionResponse transactionResponse) {
        PPLogger.getInstance().d(TAG + " Success wallet Load" + transactionResponse.getMessage());
        loadMoneyComplete = true;
        // Only stores the result; it is acted on in onResume.
        loadMoneyModel = new ResultModel(null, transactionResponse);
    }

    @Override
    public void onLoadMoneyError(CitrusError error) {
        PPLogger.getInstance().d(TAG + " Could not process wallet Load" + error.getMessage());
        loadMoneyComplete = true;
        loadMoneyModel = new ResultModel(error, null);
    }

    @Override
    public void onPrepaidPaySuccess(TransactionResponse transactionResponse) {
        PPLogger.getInstance().d(TAG + " Success wallet payment" + transactionResponse.getMessage());
        walletPaymentComplete = true;
        walletPaymentModel = new ResultModel(null, transactionResponse);
    }

    @Override
    public void onPrepaidPayError(CitrusError error) {
        PPLogger.getInstance().d(TAG + " Could not process wallet payment" + error.getMessage());
        walletPaymentComplete = true;
        walletPaymentModel = new ResultModel(error, null);
    }

    @Override
    public void updateProgressMsg(int msgId) {
        //Do nothing for now
    }

    /**
     * Receives the filtered banks from the adapter's search, sorts them, and rebuilds the index
     * letters from them. It also hides the floating index letter.
     */
    @Override
    public void publishSearchResult(List<NetbankingOption> netbankingOptionList) {
        Collections.sort(netbankingOptionList, new CustomComparator());
        indexContainer.setDataSet(getIndexList(netbankingOptionList));
        indexContainer.getStickyHeaderIndex().getStickyIndex().setVisibility(View.INVISIBLE);
    }

    /**
     * Must be implemented by the fragment set as this dialog's target, since the click handler
     * casts getTargetFragment to it.
     */
    public interface DialogFragmentCallbackInterface {
        void performPaymentOperation(NetbankingOption netbankingOption, boolean isSplitPay);
    }
}
