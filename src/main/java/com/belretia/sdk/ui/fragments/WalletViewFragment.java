/*
 * Drives the wallet screen of a payment UI: it shows the balance, the saved cards, the auto-load
 * setup and the withdrawal bank account. onCreateView builds the views and fires three presenter
 * requests (auto-load subscription, wallet, withdrawal account), and the presenter answers through
 * the IWalletView callbacks below. Each callback checks that the fragment is still attached before
 * it touches views. The auto-load panel needs both the subscription answer and a non-empty card
 * list, so two flags let whichever arrives second apply it. Navigation to the other screens goes
 * through the host activity's FragmentCallbacks.
 */
package com.belretia.sdk.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belretia.sdk.BankCID;
import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.CashoutInfo;
import com.belretia.sdk.payment.CardOption;
import com.belretia.sdk.payment.CitrusCash;
import com.belretia.sdk.payment.CreditCardOption;
import com.belretia.sdk.payment.NetbankingOption;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.presenter.fragmentPresenterImpl.IWalletPresenterImpl;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.ui.R;
import com.belretia.sdk.ui.activities.BaseActivity;
import com.belretia.sdk.ui.activities.CitrusUIActivity;
import com.belretia.sdk.ui.adapters.SavedCardsPagerAdapter;
import com.belretia.sdk.ui.adapters.ZoomOutTransformer;
import com.belretia.sdk.ui.events.FragmentCallbacks;
import com.belretia.sdk.ui.utils.PPLogger;
import com.belretia.sdk.ui.utils.PreferenceManager;
import com.belretia.sdk.ui.utils.Utils;
import com.belretia.sdk.ui.widgets.CirclePageIndicator;
import com.belretia.sdk.ui.widgets.CustomDrawableTextView;
import com.belretia.sdk.ui.widgets.RoundedBackgroundSpan;
import com.belretia.sdk.ui.widgets.WrapContentHeightViewPager;
import com.belretia.sdk.view.fragmentView.IWalletView;
import com.citruspay.graphics.AssetDownloadManager;
import com.citruspay.graphics.BitmapCallBack;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Views start in a loading state, and each presenter callback switches its section to either a
 * filled or a zero state. The host later reports card, account and balance changes through the
 * public onSaved…, onWithDrawAccountChanged and onBalanceUpdate methods.
 */
public class WalletViewFragment extends Fragment implements SavedCardsPagerAdapter.OnCardClickListener, IWalletView {

    public static String TAG = "WalletViewFragment $ ";
    public Context mContext;
    private TextView userBalance;
    private TextView label_autoLoad_desc, label_autoLoad_setup, label_savedBankOptions;
    private RelativeLayout setup_autoLoad_layout;
    private FragmentCallbacks mListener;
    /**
     * Saved cards that qualify for auto-load: Visa or MasterCard credit cards only. It is rebuilt
     * from scratch on every wallet response and handed to the auto-load screens.
     */
    private ArrayList<PaymentOption> autoLoadCardList;
    /**
     * The cards shown in the pager, in wallet order. It is null until the first wallet response
     * arrives and is replaced on each response.
     */
    private List<PaymentOption> savedCardsList;
    private SavedCardsPagerAdapter savedCardPagerAdapter;
    private WrapContentHeightViewPager viewPagerSavedCard;
    private ProgressBar progress_autoLoad_setup, savedCardsProgress, savedWithdrawBankProgress;
    private TextView btnProceedWithdrawWithExistingAcct;
    private RelativeLayout setup_autoLoad_layout_inner, add_new_withdrawBank_layout;
    private CirclePageIndicator indicatorPageSavedCard;
    private TextView tvBtnManageCards;
    public View mReturnView;
    private TextView btn_proceed_add_money;
    private ProgressBar balance_progress;
    private String walletAmount = "";
    /**
     * The last withdrawal account shown. It stays null while the user has none, and the click
     * handlers pass it on as it is.
     */
    private CashoutInfo cashOutInfo;
    /**
     * Formatted balance text, passed to the withdraw screen. It is null until a balance has been
     * set.
     */
    private String userBalanceVal;
    CustomDrawableTextView add_new_withdrawBank;
    LinearLayout withDrawBankLayout;
    private TextView withdrawChangeBank, withdrawBankImage,
            withdrawBankAcctNo, withdrawBankHolderName;
    LinearLayout savedCardLayout, savedWithDrawBankLayout;
    RelativeLayout savedCardTitle;

    /**
     * subscriptionResponsePresent holds the subscription answer itself; the other two record which
     * of the two responses has arrived, so that setUpAutoLoad runs only once both have.
     */
    private boolean subscriptionResponsePresent, getWalletResponsePresent, subscriptionResponseCallComplete;
    private CardView zeroStateSavedCard;

    IWalletPresenterImpl iWalletPresenterImpl;

    public static WalletViewFragment newInstance() {
        return new WalletViewFragment();
    }

    public WalletViewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mReturnView = inflater.inflate(R.layout.fragment_wallet, container, false);

        // The presenter is created before any request, and the flags are reset so that a view
        // rebuilt on an existing instance does not reuse stale arrival state.
        iWalletPresenterImpl = new IWalletPresenterImpl(this,getActivity());
        getWalletResponsePresent = false;
        subscriptionResponseCallComplete = false;
        initAllViews(mReturnView);
        initSavedCardPagerList();
        initClickListeners();

        // Both sections are put into their loading state before the requests go out, so a fast
        // response always lands on prepared views.
        initGetSavedCardsAndBanks();
        initGetSavedWithDrawBank();


        PPLogger.getInstance().d(TAG + "INit Done");

        // The three requests run independently and may complete in any order; the callbacks below
        // handle each ordering.
        iWalletPresenterImpl.getAutoLoadSubscription();
        iWalletPresenterImpl.getUserWallet();
        iWalletPresenterImpl.getUserWithDrawAccount();

        return mReturnView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Profile info is fetched again on every resume rather than once, so changes made on other
        // screens reach the host activity's user details.
        iWalletPresenterImpl.getProfileInfo();
    }

    private void initAllViews(View view) {
        userBalance = (TextView) view.findViewById(R.id.userBalance);
        // INVISIBLE rather than GONE keeps the balance's space in the layout while the progress
        // bar is shown.
        userBalance.setVisibility(View.INVISIBLE);

        balance_progress = (ProgressBar) view.findViewById(R.id.balance_progress);
        balance_progress.setVisibility(View.VISIBLE);

        label_autoLoad_desc = (TextView) view.findViewById(R.id.label_autoLoad_desc);
        label_autoLoad_setup = (TextView) view.findViewById(R.id.label_autoLoad_setup);

        setup_autoLoad_layout = (RelativeLayout) view.findViewById(R.id.setup_autoLoad_layout);
        progress_autoLoad_setup = (ProgressBar) view.findViewById(R.id.progress_auto_load_setup);
        setup_autoLoad_layout_inner = (RelativeLayout) view.findViewById(R.id.setup_auto_load_layout_inner);

        withDrawBankLayout = (LinearLayout) view.findViewById(R.id.withdraw_bank_layout);
        savedWithdrawBankProgress = (ProgressBar) view.findViewById(R.id.saved_withdraw_bank_progress);
        savedWithDrawBankLayout = (LinearLayout) view.findViewById(R.id.saved_withdraw_bank);
        withdrawChangeBank = (TextView) view.findViewById(R.id.withdraw_change_bank);
        withdrawBankAcctNo = (TextView) view.findViewById(R.id.withdraw_bank_acctNo);
        withdrawBankHolderName = (TextView) view.findViewById(R.id.withdraw_bank_holderName);
        add_new_withdrawBank = (CustomDrawableTextView) view.findViewById(R.id.add_new_withdrawBank);
        add_new_withdrawBank_layout = (RelativeLayout) view.findViewById(R.id.add_new_withdrawBank_layout);
        withdrawBankImage = (TextView) view.findViewById(R.id.withdraw_bank_image);
        label_savedBankOptions = (TextView) view.findViewById(R.id.savedBankOptions);

        btnProceedWithdrawWithExistingAcct = (TextView) view.findViewById(R.id.withdraw_money_with_existing_account);

        savedCardsProgress = (ProgressBar) view.findViewById(R.id.saved_cards_progress);

        zeroStateSavedCard = (CardView) view.findViewById(R.id.add_new_card_itemView);
        savedCardLayout = (LinearLayout) view.findViewById(R.id.saved_card_layout);

        indicatorPageSavedCard = (CirclePageIndicator)
                view.findViewById(R.id.indicator_pager_saved_card);

        viewPagerSavedCard = (WrapContentHeightViewPager) view.findViewById(R.id.viewpager_saved_card);

        savedCardTitle = (RelativeLayout) view.findViewById(R.id.savedCard_title);
        tvBtnManageCards = (TextView) view.findViewById(R.id.tvBtn_manage_cards);

        btn_proceed_add_money = (TextView) view.findViewById(R.id.btn_proceed_add_money);

        TextView add_new_card = (TextView) view.findViewById(R.id.add_new_card);

        add_new_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard stops a click that arrives after detach or during finish from using a
                // null or dying activity.
                if (isAdded() && !getActivity().isFinishing())
                    onAddCardClick();
            }
        });
    }

    private void initClickListeners() {


        add_new_withdrawBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        tvBtnManageCards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 11 is the request code passed to navigateTo.
                mListener.navigateTo(ManageCardFragment.newInstance(), 11);
            }
        });

        withdrawChangeBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing needs an existing account; without one, the user only sees a toast.
                if (cashOutInfo != null) {
                    startEditWithdrawAcct(cashOutInfo, true);
                } else {
                    Toast.makeText(getActivity(), "Account details are empty", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Auto-load stays unclickable until setCardPagerAndBankList finds saved cards and installs
        // the real listener.
        setup_autoLoad_layout.setOnClickListener(null);

        // This listener replaces the one set above on the same view. It and the proceed button
        // open the withdraw screen in add mode (editBank false) with whatever account is current,
        // possibly null.
        add_new_withdrawBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditWithdrawAcct(cashOutInfo, false);
            }
        });

        btnProceedWithdrawWithExistingAcct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditWithdrawAcct(cashOutInfo, false);
            }
        });

        // walletAmount is assigned only at its declaration, so the add-money screen always
        // receives an empty string from here.
        btn_proceed_add_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener
                        .navigateTo(AddMoneyFragment.newInstance("trans_add_money", walletAmount),
                                8);
            }
        });
    }


    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Shows a short toast whenever the framework marks this fragment's menu visible, for
        // example as a pager page becomes current.
        if (menuVisible) {
            Toast.makeText(getActivity(), "Visible", Toast.LENGTH_SHORT).show();
        }
    }

    private void initSavedCardPagerList() {
        try {
            // Keeps three pages on each side of the current card alive, so swiping does not
            // rebuild card views.
            viewPagerSavedCard.setOffscreenPageLimit(3);
            viewPagerSavedCard.setClipChildren(false);
            // A negative margin of -5 makes neighbouring pages overlap by 5 pixels. With clipping
            // off, they stay drawn beside the current card while ZoomOutTransformer scales them.
            // Any failure here is only printed, and the pager then works without these effects.
            viewPagerSavedCard.setPageMargin(-5);
            viewPagerSavedCard.setPageTransformer(true, new ZoomOutTransformer());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loading state for the cards section: only the spinner is visible. It is used at start and
     * again when the first card is added.
     */
    private void initGetSavedCardsAndBanks() {
        savedCardsProgress.setVisibility(View.VISIBLE);

        savedCardLayout.setVisibility(View.GONE);
        zeroStateSavedCard.setVisibility(View.INVISIBLE);
        indicatorPageSavedCard.setVisibility(View.GONE);
        tvBtnManageCards.setVisibility(View.GONE);
    }

    private void setUpAutoLoadDisable() {
        // This is the only auto-load setter with its own attach guard, because it is called
        // directly from the subscription error callback.
        if (isAdded() && !getActivity().isFinishing()) {
            label_autoLoad_setup.setText(getString(R.string.label_setup_autoload));
            label_autoLoad_desc.setText(getString(R.string.label_setup_auto_load_desc_off));
            progress_autoLoad_setup.setVisibility(View.GONE);
            setup_autoLoad_layout_inner.setVisibility(View.VISIBLE);
        }
    }

    private void setUpAutoLoadEnable() {
        SpannableString ss = new SpannableString(
                getString(R.string.label_setup_autoload_on));
        // Styles characters 12 and 13 (end index 14 is exclusive) of the localized label with a
        // rounded background, so every translation of the string must be at least 14 characters
        // long or setSpan throws.
        ss.setSpan(new RoundedBackgroundSpan(
                ContextCompat.getColor(getActivity(), R.color.color_autoload_on),
                ContextCompat.getColor(getActivity(), R.color.citrus_white)), 12, 14, 0);

        label_autoLoad_setup.setText(ss);

        // A pattern with no decimal part formats whole numbers only: a stored "1500.0" becomes
        // "1500". Double.valueOf throws if a stored amount is null or not numeric.
        DecimalFormat decimalFormat = new DecimalFormat("######");

        String autoLoadAmount = decimalFormat.format(Double.valueOf(PreferenceManager.getInstance().getAutoLoadAmount()));
        String autoLoadThresholdAmount = decimalFormat.format(Double.valueOf(PreferenceManager.getInstance().getAutoLoadThresholdAmount()));

        label_autoLoad_desc.setText(String.format(getString(R.string.label_setup_autoload_desc_on),
                autoLoadAmount, autoLoadThresholdAmount));

        progress_autoLoad_setup.setVisibility(View.GONE);
        setup_autoLoad_layout_inner.setVisibility(View.VISIBLE);
    }


    private void autoLoadClickProcess() {
        // A non-empty stored subscription response means auto-load is already active, so the user
        // goes to the update screen with the current amounts; otherwise the user goes to the list
        // of eligible cards to start a new setup.
        if (!TextUtils.isEmpty(PreferenceManager.getInstance().getAutoLoadSubscriptionResponse())) {

            DecimalFormat decimalFormat = new DecimalFormat("######");
            String autoLoadAmount = decimalFormat.format(Double.valueOf(PreferenceManager.getInstance().getAutoLoadAmount()));
            String autoLoadThresholdAmount = decimalFormat.format(Double.valueOf(PreferenceManager.getInstance().getAutoLoadThresholdAmount()));

            // Both branches replace the back stack instead of pushing onto it, and
            // autoLoadCardList comes from the latest wallet response.
            mListener.navigateWithReplaceBackStack(AutoLoadUpdateFragment.newInstance(autoLoadCardList,
                    autoLoadAmount, autoLoadThresholdAmount,
                    PreferenceManager.getInstance().getAutoLoadSubscriptionResponse()),
                    16);
        } else {
            mListener.navigateWithReplaceBackStack(AutoLoadCardsListFragment.newInstance(autoLoadCardList, false), 15);
        }
    }

    /**
     * Loading state for the withdrawal section, which one of the withdraw-account callbacks later
     * resolves.
     */
    public void initGetSavedWithDrawBank() {
        savedWithDrawBankLayout.setVisibility(View.GONE);
        savedWithdrawBankProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = getActivity();
        try {
            // The host activity must implement FragmentCallbacks; otherwise attaching fails at
            // once with a ClassCastException naming the context.
            mListener = (FragmentCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement FragmentCallbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a detached activity; the click paths that
        // use mListener assume the fragment is attached.
        mListener = null;
    }

    private void setWithDrawBank(CashoutInfo cashOutInfo) {
        // Kept so that later clicks on change bank, add bank and proceed reuse this account.
        this.cashOutInfo = cashOutInfo;

        savedWithDrawBankLayout.setVisibility(View.VISIBLE);
        label_savedBankOptions.setVisibility(View.VISIBLE);
        add_new_withdrawBank_layout.setVisibility(View.GONE);
        savedWithdrawBankProgress.setVisibility(View.GONE);

        withdrawBankAcctNo.setText(cashOutInfo.getAccountNo());
        withdrawBankHolderName.setText(cashOutInfo.getAccountHolderName());
        try {
            // By the IFSC format, the first four characters identify the bank, and they are the
            // key into the activity's bank JSON. A code shorter than four characters throws
            // StringIndexOutOfBoundsException, which is not caught here.
            String ifscPrefix = cashOutInfo.getIfscCode().substring(0, 4);
            // The first entry of the array for that prefix is taken as the bank's id. A missing
            // prefix throws JSONException, which is only logged: the name and number stay shown
            // without a bank label or image.
            String cid = ((BaseActivity) getActivity()).getBankIFSCJson().getJSONArray(ifscPrefix).getString(0);
            BankCID bank = BankCID.getBankNameByCID(cid);
            // An unknown id leaves the bank label text unchanged, but the image is still requested
            // for that id.
            if (bank != null) {
                withdrawBankImage.setText(Utils.getBankShortName(bank.getName()));
            }
            // The bitmap arrives asynchronously, so both callbacks check attachment again before
            // drawing it above the bank label.
            AssetDownloadManager.getInstance().getBankBitmap(cid, new BitmapCallBack() {
                @Override
                public void onBitmapReceived(Bitmap bitmap) {
                    if (isAdded() && !getActivity().isFinishing()) {
                        BitmapDrawable bd = new BitmapDrawable(getActivity().getResources(), bitmap);
                        withdrawBankImage.setCompoundDrawablesWithIntrinsicBounds(null, bd, null, null);
                    }
                }

                @Override
                public void onBitmapFailed(Bitmap bitmap) {
                    if (isAdded() && !getActivity().isFinishing()) {
                        BitmapDrawable bd = new BitmapDrawable(getActivity().getResources(), bitmap);
                        withdrawBankImage.setCompoundDrawablesWithIntrinsicBounds(null, bd, null, null);
                    }
                }
            });
        } catch (JSONException e) {
            PPLogger.getInstance().e("JsonException", e);
        }
    }

    private void setCardPagerAndBankList(List<PaymentOption> paymentOptions) {
        // The lists are recreated, not cleared, so the lists handed to earlier adapters and
        // auto-load screens are not changed here.
        autoLoadCardList = new ArrayList<>();
        savedCardsList = new ArrayList<>();
        ArrayList<PaymentOption> savedBankList = new ArrayList<>();

        CitrusCash citrusCash = null;

        for (PaymentOption paymentOption : paymentOptions) {

            // If several cash options are present, the last one supplies the balance. A cash
            // option is not counted as a card or a bank unless it is also one of those types.
            if (paymentOption instanceof CitrusCash) {
                citrusCash = (CitrusCash) paymentOption;
            }
            if (paymentOption instanceof CardOption) {
                savedCardsList.add(paymentOption);
            } else if (paymentOption instanceof NetbankingOption) {
                savedBankList.add(paymentOption);
            }
        }
        // The balance is always resolved here. Without a cash option it reads as zero rather than
        // staying hidden.
        balance_progress.setVisibility(View.GONE);
        userBalance.setVisibility(View.VISIBLE);
        if (citrusCash != null) {
            setBalanceValue(citrusCash.getMaxBalanceRounded());
        } else {
            userBalance.setText(String.format(getString(R.string.rs_balance), "0"));
        }

        // No cards means no auto-load either, and in that case getWalletResponsePresent stays
        // false, so a later subscription answer leaves the hidden auto-load panel alone.
        if (savedCardsList.size() == 0) {
            enableZeroStateOfSavedCard();
        } else {
            boolean autoLoadEligibleCardFound = false;
            for (PaymentOption paymentOption : savedCardsList) {
                CardOption cardOption = (CardOption) paymentOption;
                // Example: a Visa debit card appears in the pager but not in autoLoadCardList; a
                // MasterCard credit card appears in both.
                if ((cardOption.getCardScheme() == CardOption.CardScheme.VISA
                        || cardOption.getCardScheme() == CardOption.CardScheme.MASTER_CARD)
                        && cardOption instanceof CreditCardOption) {
                    autoLoadEligibleCardFound = true;
                    autoLoadCardList.add(paymentOption);

                }
            }
            // Saved cards with none eligible hide the auto-load panel, although the code below
            // still installs its click listener and may still fill its labels.
            if (!autoLoadEligibleCardFound) {
                enableZeroStateForAutoLoad();
            }
            savedCardPagerAdapter = new SavedCardsPagerAdapter(getActivity(), savedCardsList, this);
            viewPagerSavedCard.setAdapter(savedCardPagerAdapter);
            setup_autoLoad_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    autoLoadClickProcess();
                }
            });

            indicatorPageSavedCard.setViewPager(viewPagerSavedCard);
            // Opens on the second page (index 1) so a neighbour shows on each side; with a single
            // card the pager clamps this to the only page.
            viewPagerSavedCard.setCurrentItem(1);

            savedCardsProgress.setVisibility(View.GONE);

            savedCardLayout.setVisibility(View.VISIBLE);

            indicatorPageSavedCard.setVisibility(View.VISIBLE);
            tvBtnManageCards.setVisibility(View.VISIBLE);

            // Marks the wallet side as done. If the subscription answer came first, the panel is
            // filled now; otherwise onGetAutoLoadSubscriptionSuccess fills it when that answer
            // arrives.
            getWalletResponsePresent = true;
            if (subscriptionResponseCallComplete) {
                setUpAutoLoad();
            }
        }
    }

    private void setBalanceValue(Amount amount) {
        // The formatted value is stored as well as shown, because the withdraw screen receives it
        // later.
        userBalanceVal = Utils.getFlooredDisplayAmount(amount.getValueAsDouble());
        userBalance.setText(getString(R.string.rs_balance, userBalanceVal));
    }

    /**
     * No withdrawal account: only the add-account layout stays visible.
     */
    private void enableZeroStateForAddWithDrawBank() {
        savedWithdrawBankProgress.setVisibility(View.GONE);
        add_new_withdrawBank_layout.setVisibility(View.VISIBLE);
        label_savedBankOptions.setVisibility(View.GONE);
        savedWithDrawBankLayout.setVisibility(View.GONE);
    }

    private void enableZeroStateOfSavedCard() {
        savedCardsProgress.setVisibility(View.GONE);
        savedCardLayout.setVisibility(View.GONE);
        tvBtnManageCards.setVisibility(View.GONE);
        indicatorPageSavedCard.setVisibility(View.GONE);
        zeroStateSavedCard.setVisibility(View.VISIBLE);

        // With no cards there is nothing to auto-load from, so the panel is hidden as well.
        enableZeroStateForAutoLoad();
    }

    private void enableZeroStateForAutoLoad() {
        setup_autoLoad_layout.setVisibility(View.GONE);
    }

    private void saveUserCashOutInfo(CashoutInfo cashoutInfo) {
        // The account is copied to preferences before being shown, so other screens can read the
        // same details.
        PreferenceManager.getInstance().setUserBankDetails(cashoutInfo.getAccountHolderName(), cashoutInfo.getAccountNo(),
                cashoutInfo.getIfscCode());
    }

    //WithDraw start edit acct
    public void startEditWithdrawAcct(CashoutInfo cashoutInfo, boolean editBank) {
        // editBank true opens the withdraw screen to change the given account; false opens it with
        // the current account, or null, to add or use one.
        mListener.navigateTo(WithDrawMoneyFragment.newInstance(cashoutInfo, userBalanceVal, editBank),
                12);
    }

    @Override
    public void onGetProfileInfoSuccess(CitrusUser citrusUser) {
        // Only a CitrusUIActivity host can take these details; any other host makes this cast
        // fail.
        if (isAdded() && !getActivity().isFinishing()) {
            ((CitrusUIActivity) getActivity()).setUserDetails(citrusUser.getEmailId(), citrusUser.getMobileNo());
        }
    }

    @Override
    public void onGetAutoLoadSubscriptionSuccess(boolean subscriptionResponse) {
        if (isAdded() && !getActivity().isFinishing()) {
            // Stored before the check, so the answer survives until the wallet response arrives if
            // that comes later.
            subscriptionResponsePresent = subscriptionResponse;
            subscriptionResponseCallComplete = true;
            if (getWalletResponsePresent) {
                setUpAutoLoad();
            }
        }
    }

    private void setUpAutoLoad() {
        // Both arrivals must have happened before this runs; the stored answer alone picks which
        // panel state to draw.
        if (subscriptionResponsePresent) {
            setUpAutoLoadEnable();
        } else {
            setUpAutoLoadDisable();
        }
        // Reset so that the same subscription answer is not applied again by a later card update
        // unless a new answer arrives.
        subscriptionResponseCallComplete = false;
    }

    @Override
    public void onGetProfileInfoError(CitrusError error) {
    }

    @Override
    public void onGetAutoLoadSubscriptionError(CitrusError error) {
        // A failed subscription lookup is shown the same way as no subscription.
        if (isAdded() && !getActivity().isFinishing()) {
            setUpAutoLoadDisable();
        }
    }

    @Override
    public void onGetUserWalletSuccess(List<PaymentOption> paymentOptions) {
        if (isAdded() && !getActivity().isFinishing()) {
            // A null or empty option list is shown as the no-cards state with a zero balance.
            setCardPagerAndBankList(paymentOptions != null ? paymentOptions : new ArrayList<PaymentOption>());
        }
    }

    @Override
    public void onGetUserWithDrawAccountSuccess(CashoutInfo cashoutInfo) {
        if (isAdded() && !getActivity().isFinishing()) {
            // An empty account number means there is no saved account, even when a CashoutInfo
            // object comes back.
            if (TextUtils.isEmpty(cashoutInfo.getAccountNo())) {
                enableZeroStateForAddWithDrawBank();
            } else {
                saveUserCashOutInfo(cashoutInfo);
                setWithDrawBank(cashoutInfo);
            }
        }
    }

    @Override
    public void onGetUserWalletError(CitrusError error) {
        if (isAdded() && !getActivity().isFinishing()) {
            // Without wallet data the card section drops to its zero state before the dialog asks
            // the user to leave the screen.
            enableZeroStateOfSavedCard();
            showZeroStateOfWalletView();
        }
    }

    private void showZeroStateOfWalletView() {
        // Both ways out of the dialog, OK or cancel, wait 400 ms and then press back on the host,
        // but only if the fragment is still attached at that moment.
        final Dialog zeroStateWalletDialog = new Dialog(getActivity());
        zeroStateWalletDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View zeroStateWalletView = View.inflate(getActivity(), R.layout.dialog_zero_state_wallet_view, null);
        TextView okButton = (TextView) zeroStateWalletView.findViewById(R.id.btn_ok);

        // Cancel (back key or outside touch) calls this listener, while the OK button below calls
        // dismiss, which does not, so each path posts its own delayed back press.
        zeroStateWalletDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && !getActivity().isFinishing()) {
                            getActivity().onBackPressed();
                        }
                    }
                }, 400);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zeroStateWalletDialog.dismiss();
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && !getActivity().isFinishing()) {
                            getActivity().onBackPressed();
                        }
                    }
                }, 400);

            }
        });
        // The dialog window is made transparent, so only the inflated view's own background is
        // visible.
        zeroStateWalletDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        zeroStateWalletDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;
        Utils.setCustomBackground(Utils.getColor(getActivity(), R.color.citrus_white), zeroStateWalletView, getActivity());
        zeroStateWalletDialog.setContentView(zeroStateWalletView);
        zeroStateWalletDialog.show();
    }

    @Override
    public void onGetUserWithDrawAccountError(CitrusError error) {
        if (isAdded() && !getActivity().isFinishing()) {
            // A failed account lookup shows the add-account state, the same as an empty account.
            enableZeroStateForAddWithDrawBank();
        }
    }

    @Override
    public void showProgress(int messageId) {
        if (isAdded() && !getActivity().isFinishing()) {
            // Progress dialogs belong to the host activity; this fragment only forwards the
            // message resolved from the given resource id.
            mListener.showProgressDialog(false, getString(messageId));
        }
    }

    @Override
    public void hideProgress() {
        if (isAdded() && !getActivity().isFinishing()) {
            mListener.dismissProgressDialog();
        }
    }

    @Override
    public void onSavedCardClick(int position, int bankType) {

    }

    @Override
    public void onAddCardClick() {
        if (isAdded() && !getActivity().isFinishing()) {
            // Opens the add-card screen; the host reports the result through onSavedCardAdded.
            mListener.navigateTo(AddCardFragment.newInstance("trans_add_money",
                    "", true, false, false), 2);
        }
    }

    public void onSavedCardDelete(PaymentOption paymentOption, int position) {
        if (isAdded() && !getActivity().isFinishing()) {
            // Deleting the last card goes straight to the zero state, which also hides auto-load.
            if (savedCardsList.size() == 1) {
                savedCardsList.clear();
                enableZeroStateOfSavedCard();
            } else {
                // The card removed from the pager list is also removed from the auto-load list, by
                // object identity; if it was not eligible, that second remove changes nothing. The
                // adapter is rebuilt rather than notified, and the pager returns to its second
                // page.
                autoLoadCardList.remove(savedCardsList.remove(position));
                savedCardPagerAdapter = new SavedCardsPagerAdapter(getActivity(), savedCardsList, this);
                viewPagerSavedCard.setAdapter(savedCardPagerAdapter);
                indicatorPageSavedCard.setViewPager(viewPagerSavedCard);
                viewPagerSavedCard.setCurrentItem(1);
            }
        }
    }

    /**
     * The first card leaves the no-cards state by loading the wallet again, as the screen does
     * when it opens.
     */
    public void onSavedCardAdded(PaymentOption paymentOption) {
        if (isAdded() && !getActivity().isFinishing()) {
            if (savedCardsList.isEmpty()) {
                initGetSavedCardsAndBanks();
                iWalletPresenterImpl.getUserWallet();
                return;
            }
            // With cards already present, the new card is appended and the pager rebuilt locally
            // without a new request; autoLoadCardList is not updated here.
            savedCardsList.add(paymentOption);
            savedCardPagerAdapter = new SavedCardsPagerAdapter(getActivity(), savedCardsList, this);
            viewPagerSavedCard.setAdapter(savedCardPagerAdapter);
            indicatorPageSavedCard.setViewPager(viewPagerSavedCard);
            viewPagerSavedCard.setCurrentItem(1);
        }
    }

    public void onWithDrawAccountChanged(CashoutInfo cashoutInfo) {
        if (isAdded() && !getActivity().isFinishing()) {
            // Same path as a fetched account: persist the account first, then show it.
            saveUserCashOutInfo(cashoutInfo);
            setWithDrawBank(cashoutInfo);
        }
    }

    public void onBalanceUpdate(Amount balance) {
        // A null balance leaves the current display unchanged.
        if (balance != null)
            setBalanceValue(balance);
    }
}
