/*
 * Runs a quick-payment screen where a user pays an amount from a stored wallet balance, a saved
 * card, a net-banking bank, or a split of wallet plus card or bank. onCreateView reads PPConfig to
 * hide disabled sections, then asks IQuickPayFragmentPresenterImpl to validate the email, mobile
 * and amount and to log in. The presenter answers through the IQuickPayNewFragmentView callbacks,
 * and a wallet fetch fills in balances, saved cards and the expandable sections. The pay button
 * picks a path from the login state, the wallet checkbox and whichever of the card or bank
 * sections is expanded. It then either hands the option to the host's FragmentCallbacks or asks
 * the presenter to pay. Wallet and split results are held in fields until onResume, and many steps
 * are posted to the current looper with short delays.
 */
package com.belretia.sdk.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belretia.sdk.BankCID;
import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.TransactionResponse;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.login.AccessType;
import com.belretia.sdk.login.CitrusLoginApi;
import com.belretia.sdk.payment.CardOption;
import com.belretia.sdk.payment.CitrusCash;
import com.belretia.sdk.payment.MVCOption;
import com.belretia.sdk.payment.NetbankingOption;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.presenter.fragmentPresenterImpl.IQuickPayFragmentPresenterImpl;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.ui.R;
import com.belretia.sdk.ui.activities.BaseActivity;
import com.belretia.sdk.ui.activities.CitrusUIActivity;
import com.belretia.sdk.ui.adapters.PagerContainer;
import com.belretia.sdk.ui.adapters.QuickPayNetBankingAdapter;
import com.belretia.sdk.ui.adapters.SavedCardsPagerAdapter;
import com.belretia.sdk.ui.adapters.ZoomOutTransformer;
import com.belretia.sdk.ui.events.FragmentCallbacks;
import com.belretia.sdk.ui.utils.CitrusFlowManager;
import com.belretia.sdk.ui.utils.PPConfig;
import com.belretia.sdk.ui.utils.PPLogger;
import com.belretia.sdk.ui.utils.ResultModel;
import com.belretia.sdk.ui.utils.ToastUtils;
import com.belretia.sdk.ui.utils.Utils;
import com.belretia.sdk.ui.widgets.AutoFitRecyclerView;
import com.belretia.sdk.ui.widgets.CirclePageIndicator;
import com.belretia.sdk.ui.widgets.CustomDrawableTextView;
import com.belretia.sdk.ui.widgets.WrapContentHeightViewPager;
import com.belretia.sdk.view.fragmentView.IQuickPayNewFragmentView;
import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the view for its presenter, as click target for its own headers, and as listener for the
 * static bank grid, the saved-card pager and the bank-list dialog, so each of those reports
 * straight back into this fragment's fields.
 */
public class QuickPayFragment extends Fragment implements View.OnClickListener, QuickPayNetBankingAdapter.QuickPayStaticBankItemListener, SavedCardsPagerAdapter.OnCardClickListener, DialogBankListFragment.DialogFragmentCallbackInterface, IQuickPayNewFragmentView {

    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
     * three constants.
     */
    private static final String ARG_EMAIL = "email";
    private static final String ARG_MOBILE = "mobile";
    private static final String ARG_AMOUNT = "payAmount";
    private static final String TAG = "QuickPayFragment$";
    /**
     * Request code set on the bank-list dialog as its target, so the dialog's reply can be matched
     * to this fragment.
     */
    private static final int REQUEST_CODE_BANK_LIST = 4889;
    /**
     * Section tags given to ToggleListener so that the delayed header update knows which header
     * text to rewrite.
     */
    public static final String SAVED_CARD_SECTION = "saved_Cards";
    public static final String SAVED_BANK_SECTION = "saved_banks";

    /**
     * Sum of the CitrusCash and MVCOption balances from the last wallet result. It is added to
     * rather than assigned, so resetViews must zero it before a new wallet result arrives.
     */
    double totalWalletBalance = 0;
    /**
     * Part of payAmount left after the wallet is used; for a payment of 500 with 300 in the wallet
     * it is 200, and it is shown in the open section's header.
     */
    private double amountDiff = 0;
    /**
     * Set when a wallet-only result is stored, and cleared by onResume once that result has been
     * handed to the listener.
     */
    private boolean walletPayCallComplete;
    private boolean splitPaymentCallComplete;
    private boolean isCitrusWalletAvail;
    private boolean isUserLoggedIn;
    /**
     * Follows the wallet checkbox through its checked-change listener, so both user taps and
     * setChecked calls in code update it.
     */
    private boolean useCitrusWallet;
    /**
     * True when the pager shows page 0, the add-new-card page; the card pay paths then open the
     * add-card screen instead of asking for a card.
     */
    private boolean isAddNewCard;

    /**
     * Pager position highlighted last, so its highlight can be cleared on the next selection; -1
     * means nothing has been highlighted yet.
     */
    private int itemSelectedOldPosition = -1;

    /**
     * Stays null until the bank grid or callback reports a choice; getNetBankingOption turns null
     * into a toast and a null option.
     */
    private BankCID selectedBankCID;

    private FragmentCallbacks mListener;

    private TextView tv_show_wallet_details;
    private TextView citrus_balance;
    private TextView citrus_balance_label;
    private TextView merchant_balance;
    private TextView merchant_balance_label;
    private TextView add_new_card;
    private TextView header_credit_debit_section;
    private TextView header_net_banking_section;

    private CustomDrawableTextView btn_pay_quick_pay;

    AppCompatCheckBox checkbox_citrus_wallet;

    ImageView saved_card_option_enable;
    ImageView savedCardOptionEnable;
    ImageView savedBankOptionEnable;


    private RelativeLayout layout_walletView_userBalance_header;
    private RelativeLayout layout_cardView_header;
    private RelativeLayout layout_netBankView_header;
    private RelativeLayout user_merchant_wallet_layout;
    private RelativeLayout user_citrus_wallet_layout;

    private LinearLayout savedCardLayout;

    LinearLayout layout_wallet_view_user_balance;
    LinearLayout layout_wallet_view_saved_card;
    LinearLayout layout_wallet_view_saved_banks;

    private QuickPayNetBankingAdapter quickPayNetBankingAdapter;


    private CardView zeroStateSavedCard;


    private String email;
    private String mobile;
    /**
     * Arrives as the caller's string and is replaced in onCreateView by its display form; later
     * code parses it again with Double.valueOf, so it must stay a plain number.
     */
    private String payAmount;

    private WrapContentHeightViewPager viewPagerSavedCard;
    private CirclePageIndicator indicator_pager_saved_card;

    private IQuickPayFragmentPresenterImpl iQuickPayFragmentPresenter;

    /**
     * The split and wallet results are kept separately, and onResume gives the split result
     * priority.
     */
    private ResultModel splitPaymentResultModel;
    private ResultModel walletResultModel;

    /**
     * Holds only CardOption entries, in wallet order; pager page n shows entry n-1, because page 0
     * is the add-card page.
     */
    private List<PaymentOption> savedCardsList;

    /**
     * Card chosen in the pager, or null while page 0 is shown or before any selection is made.
     */
    private PaymentOption cardSelectedPaymentOption;

    private Animation fadeOut, fadeIn;

    private View quickPayView;

    private ExpandableRelativeLayout expandableLayoutWalletBalance;
    private ExpandableRelativeLayout expandableLayoutSavedCards_header;
    private ExpandableRelativeLayout expandableLayoutSavedNetBanks_header;
    private ExpandableLinearLayout expandableLayoutSavedCards;
    private ExpandableRelativeLayout expandableLayoutSavedNetBanks;

    /**
     * Packs the three inputs into the arguments bundle, so Android can rebuild the fragment with
     * the same values.
     */
    public static QuickPayFragment newInstance(String email, String mobile, String payAmount) {
        QuickPayFragment quickPayFragment = new QuickPayFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, email);
        args.putString(ARG_MOBILE, mobile);
        args.putString(ARG_AMOUNT, payAmount);
        quickPayFragment.setArguments(args);
        return quickPayFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the three fields stay null, and the presenter's input check is left to
        // reject them.
        if (getArguments() != null) {
            email = getArguments().getString(ARG_EMAIL);
            mobile = getArguments().getString(ARG_MOBILE);
            payAmount = getArguments().getString(ARG_AMOUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        quickPayView = inflater.inflate(R.layout.fragment_quick_pay_new, container, false);
        // Reformats the amount once for display. Double.valueOf throws if payAmount is null or not
        // numeric, so the caller must supply a numeric amount.
        payAmount = Utils.getFlooredDisplayAmount(Double.valueOf(payAmount));
        // A new presenter is built for every view, bound to this fragment as its view and to the
        // shared CitrusClient.
        iQuickPayFragmentPresenter = new IQuickPayFragmentPresenterImpl(getActivity(), this, CitrusClient.getInstance(getActivity()));
        isCitrusWalletAvail = false;
        walletPayCallComplete = false;
        initAllViews();
        initGetSavedCards();
        initSavedCardPagerList();
        initListeners();
        // Runs last because it reads the views and listeners set up above, and its else branch
        // starts the login flow.
        disableViews();
        return quickPayView;
    }

    /**
     * Applies the three PPConfig switches one section at a time: a disabled section is hidden and
     * its header made unclickable, and an enabled one is shown and made clickable.
     */
    private void disableViews() {
        PPConfig ppConfig = PPConfig.getInstance();
        if (ppConfig.isDisableNetBanking()) {
            layout_wallet_view_saved_banks.setVisibility(View.GONE);
            disableNetBankingView();
        } else {
            layout_wallet_view_saved_banks.setVisibility(View.VISIBLE);
            enableNetBankingView();
        }

        if (ppConfig.isDisableWallet()) {
            layout_wallet_view_user_balance.setVisibility(View.GONE);
            disableWalletViewCompletely();
        } else {
            layout_wallet_view_user_balance.setVisibility(View.VISIBLE);
            enableWalletView();
        }

        if (ppConfig.isDisableSavedCards()) {
            layout_wallet_view_saved_card.setVisibility(View.GONE);
            disableCardView();
        } else {
            layout_wallet_view_saved_card.setVisibility(View.VISIBLE);
            enableCardView();
        }

        // With every section disabled there is nothing to pay with, so the login is skipped. After
        // 300 ms a dialog is shown, and closing it leaves the screen.
        if (ppConfig.isDisableWallet() && ppConfig.isDisableSavedCards() && ppConfig.isDisableNetBanking()) {
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    showZeroStateOfQuickPayView();
                }
            }, 300);
        } else {
            iQuickPayFragmentPresenter.validateInputAndStartLogin(email, mobile, payAmount);
        }
    }

    private void showZeroStateOfQuickPayView() {
        // Builds a title-less dialog with a transparent window and a white custom background; both
        // closing paths go back after 400 ms.
        final Dialog zeroStateWalletDialog = new Dialog(getActivity());
        zeroStateWalletDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getActivity(), R.layout.dialog_zero_state_wallet_view, null);
        TextView msgView = (TextView) view.findViewById(R.id.zero_state_dialog_msg_view);
        msgView.setText(R.string.quickpay_msg_all_section_disabled);
        TextView btn_ok = (TextView) view.findViewById(R.id.btn_ok);
        // Covers closing the dialog with the back key or by touching outside it.
        zeroStateWalletDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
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
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not fire the cancel listener, so the OK path and the cancel path
                // each cause only one back press.
                zeroStateWalletDialog.dismiss();
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().onBackPressed();
                    }
                }, 400);
            }
        });
        zeroStateWalletDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        zeroStateWalletDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;
        Utils.setCustomBackground(Utils.getColor(getActivity(), R.color.citrus_white), view, getActivity());
        zeroStateWalletDialog.setContentView(view);
        zeroStateWalletDialog.show();
    }

    /**
     * Keeps the saved-card pager, its indicator and the empty-state card out of sight until a
     * wallet result decides which of them to show.
     */
    private void initGetSavedCards() {
        savedCardLayout.setVisibility(View.GONE);
        zeroStateSavedCard.setVisibility(View.INVISIBLE);
        indicator_pager_saved_card.setVisibility(View.GONE);
    }


    /**
     * Shown when the wallet holds no saved cards: the pager and dots are hidden and the
     * add-new-card card takes their place.
     */
    private void enableZeroStateOfSavedCard() {
        savedCardLayout.setVisibility(View.GONE);
        indicator_pager_saved_card.setVisibility(View.GONE);
        zeroStateSavedCard.setVisibility(View.VISIBLE);
    }

    private void initListeners() {
        add_new_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps that land after the fragment is detached or while the activity is
                // finishing.
                if (isAdded() && !getActivity().isFinishing()) {
                    onAddCardClick();
                }
            }
        });

        tv_show_wallet_details.setOnClickListener(this);
        layout_cardView_header.setOnClickListener(this);
        layout_netBankView_header.setOnClickListener(this);
        btn_pay_quick_pay.setOnClickListener(this);


        // Keeps useCitrusWallet in step with every change of the checkbox, including the
        // setChecked calls in showZeroBalanceView and resetViews.
        checkbox_citrus_wallet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                useCitrusWallet = isChecked;
            }
        });

        // The click listener fires only for user taps, so the section headers are recomputed then
        // and not when code checks the box.
        checkbox_citrus_wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCompatCheckBox checkBox = (AppCompatCheckBox) v;
                updateBalanceHeaders(checkBox.isChecked());
            }
        });
        layout_walletView_userBalance_header.setOnClickListener(this);

        viewPagerSavedCard.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // The selection is handled 100 ms later, after the swipe has settled.
                // itemSelectedOldPosition is updated only after onSavedCardClick has cleared the
                // old highlight.
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onSavedCardClick(position, itemSelectedOldPosition);
                        itemSelectedOldPosition = position;
                    }
                }, 100);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Puts the amount still due into the header of the open card or bank section. Example: with
     * payAmount 500, wallet 300 and the box checked, amountDiff becomes 200 and that sum shows in
     * the open header; with wallet 600 both headers return to plain text.
     */
    private void updateBalanceHeaders(boolean checked) {
        if (checked) {
            // Double.compare above 0 means the payment is larger than the wallet can cover; an
            // equal balance counts as covered.
            if (Double.compare(Double.valueOf(payAmount), totalWalletBalance) > 0) {
                amountDiff = Double.valueOf(payAmount) - totalWalletBalance;
                if (expandableLayoutSavedCards.isExpanded()) {
                    header_net_banking_section.setText(getString(R.string.label_netBanking_header));
                    header_credit_debit_section.setText(getString(R.string.label_credit_debit_rs, Utils.getFlooredDisplayAmount(amountDiff)));

                } else if (expandableLayoutSavedNetBanks.isExpanded()) {
                    header_credit_debit_section.setText(getString(R.string.label_credit_debit_header));
                    header_net_banking_section.setText(getString(R.string.label_netBanking_rs, Utils.getFlooredDisplayAmount(amountDiff)));
                }
            } else {
                header_net_banking_section.setText(getString(R.string.label_netBanking_header));
                header_credit_debit_section.setText(getString(R.string.label_credit_debit_header));
            }
        } else {
            // Without the wallet the whole payment is due from the card or bank, so amountDiff is
            // the full amount.
            amountDiff = Double.valueOf(payAmount);
            if (expandableLayoutSavedCards.isExpanded()) {
                header_net_banking_section.setText(getString(R.string.label_netBanking_header));
                header_credit_debit_section.setText(getString(R.string.label_credit_debit_rs, Utils.getFlooredDisplayAmount(amountDiff)));
            } else if (expandableLayoutSavedNetBanks.isExpanded()) {
                header_credit_debit_section.setText(getString(R.string.label_credit_debit_header));
                header_net_banking_section.setText(getString(R.string.label_netBanking_rs, Utils.getFlooredDisplayAmount(amountDiff)));
            }

        }
    }

    /**
     * Listens to one expandable layout. It fades the section's tick icon or rewrites the details
     * link when the layout opens or closes, then updates the section header 200 ms later.
     */
    class ToggleListener extends ExpandableLayoutListenerAdapter {

        private TextView tv_show_wallet_details;

        private ImageView arrowImage;

        private String sectionType;

        /**
         * Used for the card and bank sections: arrowImage and sectionType are set and the details
         * text stays null.
         */
        ToggleListener(ImageView arrowImage, String sectionType) {
            this.arrowImage = arrowImage;
            this.sectionType = sectionType;
        }

        /**
         * Used for the wallet details panel: only the link text changes, and the null sectionType
         * skips the header logic.
         */
        ToggleListener(TextView tv_show_wallet_details) {
            this.tv_show_wallet_details = tv_show_wallet_details;
        }

        @Override
        public void onOpened() {
            if (tv_show_wallet_details != null) {
                tv_show_wallet_details.setText(getString(R.string.label_hide_details));
            }
            if (arrowImage != null) {
                arrowImage.startAnimation(fadeIn);
            }
            // The header text is changed 200 ms after the open event, so it reads amountDiff and
            // the checkbox as they stand then.
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (sectionType != null) {
                        if (!PPConfig.getInstance().isDisableWallet()) {
                            // A zero amountDiff leaves the headers untouched; this happens when no
                            // wallet result has set it yet.
                            if (Double.compare(amountDiff, 0) > 0) {
                                // A checked box with a wallet larger than the payment means
                                // nothing is left to pay, so the opened section keeps its plain
                                // header.
                                if (checkbox_citrus_wallet.isChecked() && Double.compare(totalWalletBalance, Double.valueOf(payAmount)) > 0) {
                                    if (sectionType.equals(SAVED_CARD_SECTION)) {
                                        header_credit_debit_section.setText(getString(R.string.label_credit_debit_header));
                                    } else if (sectionType.equals(SAVED_BANK_SECTION)) {
                                        header_net_banking_section.setText(getString(R.string.label_netBanking_header));
                                    }
                                } else {
                                    if (sectionType.equals(SAVED_CARD_SECTION)) {
                                        header_net_banking_section.setText(getString(R.string.label_netBanking_header));
                                        header_credit_debit_section.setText(getString(R.string.label_credit_debit_rs, Utils.getFlooredDisplayAmount(amountDiff)));
                                    } else if (sectionType.equals(SAVED_BANK_SECTION)) {
                                        header_credit_debit_section.setText(getString(R.string.label_credit_debit_header));
                                        header_net_banking_section.setText(getString(R.string.label_netBanking_rs, Utils.getFlooredDisplayAmount(amountDiff)));
                                    }
                                }
                            }
                        } else {
                            if (sectionType.equals(SAVED_CARD_SECTION)) {
                                header_net_banking_section.setText(getString(R.string.label_netBanking_header));
                                header_credit_debit_section.setText(getString(R.string.label_credit_debit_rs, Utils.getFlooredDisplayAmount(Double.valueOf(payAmount))));
                            } else if (sectionType.equals(SAVED_BANK_SECTION)) {
                                header_credit_debit_section.setText(getString(R.string.label_credit_debit_header));
                                header_net_banking_section.setText(getString(R.string.label_netBanking_rs, Utils.getFlooredDisplayAmount(Double.valueOf(payAmount))));
                            }
                        }
                    }
                }
            }, 200);

        }

        @Override
        public void onClosed() {
            if (tv_show_wallet_details != null) {
                tv_show_wallet_details.setText(getString(R.string.label_view_details));
            }
            if (arrowImage != null) {
                arrowImage.startAnimation(fadeOut);
            }
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (sectionType != null) {
                        if (sectionType.equals(SAVED_CARD_SECTION)) {
                            header_credit_debit_section.setText(getString(R.string.label_credit_debit_header));
                        } else if (sectionType.equals(SAVED_BANK_SECTION)) {
                            header_net_banking_section.setText(getString(R.string.label_netBanking_header));
                        }
                    }
                }
            }, 200);
        }
    }

    /**
     * Called from the delayed block in setCardPagerAndBankList, after the saved-cards layout has
     * been initialised, so the setup toggles done earlier fire no header updates.
     */
    private void setupExpandableLayoutListeners() {
        expandableLayoutWalletBalance.setListener(new ToggleListener(tv_show_wallet_details));
        expandableLayoutSavedCards.setListener(new ToggleListener(savedCardOptionEnable, SAVED_CARD_SECTION));
        expandableLayoutSavedNetBanks.setListener(new ToggleListener(savedBankOptionEnable, SAVED_BANK_SECTION));
    }

    /**
     * Looks up every view from quickPayView and sets the start state of the expandable sections;
     * onCreateView must have inflated quickPayView first.
     */
    private void initAllViews() {

        layout_wallet_view_user_balance = (LinearLayout) quickPayView.findViewById(R.id.layout_wallet_view_user_balance);
        layout_wallet_view_saved_card = (LinearLayout) quickPayView.findViewById(R.id.layout_wallet_view_saved_card);
        layout_wallet_view_saved_banks = (LinearLayout) quickPayView.findViewById(R.id.layout_wallet_view_saved_banks);

        TextView quick_pay_balance = (TextView) quickPayView.findViewById(R.id.quick_pay_balance);
        btn_pay_quick_pay = (CustomDrawableTextView) quickPayView.findViewById(R.id.btn_pay_quick_pay);
        // Shows the reformatted payAmount, so it depends on onCreateView reformatting it before
        // this call.
        quick_pay_balance.setText(getString(R.string.quick_pay_amount, payAmount));
        btn_pay_quick_pay.setText(getString(R.string.quick_pay_amount_now));

        savedBankOptionEnable = (ImageView) quickPayView.findViewById(R.id.saved_bank_option_enable);
        savedBankOptionEnable.setVisibility(View.INVISIBLE);
        savedBankOptionEnable.setOnClickListener(this);
        savedCardOptionEnable = (ImageView) quickPayView.findViewById(R.id.saved_card_option_enable);
        savedCardOptionEnable.setVisibility(View.INVISIBLE);
        savedCardOptionEnable.setOnClickListener(this);

        header_credit_debit_section = (TextView) quickPayView.findViewById(R.id.header_credit_debit_section);
        header_credit_debit_section.setOnClickListener(this);
        header_net_banking_section = (TextView) quickPayView.findViewById(R.id.header_net_banking_section);
        header_net_banking_section.setOnClickListener(this);

        // Tints the tick with the host's primary colour through a lighting filter that uses the
        // same colour as multiplier and addend, and puts that drawable on both section icons.
        Drawable tick = ContextCompat.getDrawable(getActivity(), R.drawable.ic_done_black_24dp);
        tick.setColorFilter(new LightingColorFilter(Utils.getPrimaryColor(getActivity()), Utils.getPrimaryColor(getActivity())));
        savedCardOptionEnable.setImageDrawable(tick);
        savedBankOptionEnable.setImageDrawable(tick);

        fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
        fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
        // fillAfter keeps the icon at the end of its fade, so it stays visible after fadeIn and
        // hidden after fadeOut.
        fadeIn.setFillAfter(true);
        fadeOut.setFillAfter(true);

        expandableLayoutSavedCards_header = (ExpandableRelativeLayout) quickPayView.findViewById(R.id.expandableLayout2_header);
        expandableLayoutSavedNetBanks_header = (ExpandableRelativeLayout) quickPayView.findViewById(R.id.expandableLayout3_header);

        // Each expandable layout is flipped once during setup; later code asks isExpanded rather
        // than keeping its own record of the state.
        expandableLayoutSavedCards_header.toggle();
        expandableLayoutSavedNetBanks_header.toggle();

        expandableLayoutSavedNetBanks = (ExpandableRelativeLayout) quickPayView.findViewById(R.id.expandableLayout3);
        expandableLayoutSavedNetBanks.toggle();

        tv_show_wallet_details = (TextView) quickPayView.findViewById(R.id.tv_show_wallet_details);
        expandableLayoutWalletBalance = (ExpandableRelativeLayout) quickPayView.findViewById(R.id.expandableLayout1);
        expandableLayoutWalletBalance.toggle();

        checkbox_citrus_wallet = (AppCompatCheckBox) quickPayView.findViewById(R.id.checkbox_citrus_wallet);

        layout_walletView_userBalance_header = (RelativeLayout) quickPayView.findViewById(R.id.layout_wallet_view_user_balance_header);
        layout_cardView_header = (RelativeLayout) quickPayView.findViewById(R.id.layout_cardView_header);
        layout_netBankView_header = (RelativeLayout) quickPayView.findViewById(R.id.layout_netBankView_header);

        expandableLayoutSavedCards = (ExpandableLinearLayout) quickPayView.findViewById(R.id.expandableLayout2);
        expandableLayoutSavedCards.toggle();
        savedCardLayout = (LinearLayout) quickPayView.findViewById(R.id.saved_card_layout);
        PagerContainer pagerContainer = (PagerContainer) quickPayView.findViewById(R.id.container_pager_saved_card);
        pagerContainer.setBackgroundColor(Color.WHITE);
        viewPagerSavedCard = (WrapContentHeightViewPager) quickPayView.findViewById(R.id.viewpager_saved_card);
        viewPagerSavedCard.setBackgroundColor(Color.WHITE);
        indicator_pager_saved_card = (CirclePageIndicator) quickPayView.findViewById(R.id.indicator_pager_saved_card);

        zeroStateSavedCard = (CardView) quickPayView.findViewById(R.id.add_new_card_itemView);
        add_new_card = (TextView) quickPayView.findViewById(R.id.add_new_card);

        user_merchant_wallet_layout = (RelativeLayout) quickPayView.findViewById(R.id.user_merchant_wallet_layout);
        merchant_balance_label = (TextView) quickPayView.findViewById(R.id.merchant_balance_label);
        merchant_balance = (TextView) quickPayView.findViewById(R.id.merchant_balance);

        user_citrus_wallet_layout = (RelativeLayout) quickPayView.findViewById(R.id.user_citrus_wallet_layout);
        citrus_balance_label = (TextView) quickPayView.findViewById(R.id.citrus_balance_label);
        citrus_balance = (TextView) quickPayView.findViewById(R.id.citrus_balance);

        // The checkbox tint is light grey while disabled and the host's primary colour while
        // enabled. The cast needs the host to be a CitrusUIActivity.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled}, //disabled
                        new int[]{android.R.attr.state_enabled} //enabled
                },
                new int[]{
                        Color.LTGRAY //disabled
                        , ((CitrusUIActivity) getActivity()).getPrimaryColor() //enabled
                }
        );
        checkbox_citrus_wallet.setSupportButtonTintList(colorStateList);

        // The grid shows a fixed list of seven bank codes; other banks are reached through the
        // view-more path and the bank-list dialog.
        AutoFitRecyclerView recyclerView = (AutoFitRecyclerView) quickPayView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        ArrayList<BankCID> bankCIDList = new ArrayList<>();
        bankCIDList.add(BankCID.SBI_BANK);
        bankCIDList.add(BankCID.AXIS);
        bankCIDList.add(BankCID.ICICI_BANK);
        bankCIDList.add(BankCID.HDFC_BANK);
        bankCIDList.add(BankCID.UNION_BANK_OF_INDIA);
        bankCIDList.add(BankCID.KOTAK_MAHINDRA_BANK);
        bankCIDList.add(BankCID.FEDERAL_BANK);

        quickPayNetBankingAdapter = new QuickPayNetBankingAdapter(getActivity(), bankCIDList, this);
        recyclerView.setAdapter(quickPayNetBankingAdapter);
    }



    /**
     * Keeps up to three pages on each side attached, so findViewWithTag in onSavedCardClick can
     * find neighbouring cards. The negative margin and clipChildren(false) let pages overlap and
     * draw past their bounds. Any exception is logged and setup goes on.
     */
    private void initSavedCardPagerList() {
        try {
            viewPagerSavedCard.setOffscreenPageLimit(3);
            viewPagerSavedCard.setClipChildren(false);
            viewPagerSavedCard.setPageMargin(-5);
            viewPagerSavedCard.setPageTransformer(true, new ZoomOutTransformer());
        } catch (Exception e) {
            PPLogger.getInstance().e("Exception", e);
        }
    }

    /**
     * Needs the host to implement FragmentCallbacks; the listener is used for every payment
     * hand-off, so attaching to any other host fails straight away with a clear message.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (FragmentCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FragmentCallbacks");
        }
    }

    @Override
    public void onDetach() {
        // The listener is dropped on detach; callbacks that use it check isAdded first.
        super.onDetach();
        mListener = null;
    }


    /**
     * Reply from the bank-list dialog. After 200 ms it starts a wallet-plus-bank split when the
     * dialog reports split pay, and otherwise a bank-only payment.
     */
    @Override
    public void performPaymentOperation(final NetbankingOption netbankingOption, final boolean isSplitPay) {
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isSplitPay) {
                    performWalletBankOperation(new Amount(payAmount), netbankingOption);
                } else {
                    performBankOnlyOperation(netbankingOption);
                }
            }
        }, 200);
    }


    @Override
    public void onBankSelected(BankCID bankCode) {
        selectedBankCID = bankCode;
    }

    @Override
    public void onViewMoreBanksClick() {
        navigateToBankListFragment();
    }


    /**
     * Routes taps on headers, icons and the pay button by view id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_show_wallet_details) {
            expandableLayoutWalletBalance.toggle();
        } else if (v.getId() == R.id.layout_wallet_view_user_balance_header) {
            // A logged-out user tapping the wallet header starts a login instead of opening the
            // balance panel.
            if (!isUserLoggedIn) {
                startLoginActivity(12120);
            } else {
                expandableLayoutWalletBalance.toggle();
            }
        } else if (v.getId() == R.id.layout_cardView_header || v.getId() == R.id.saved_card_option_enable || v.getId() == R.id.header_credit_debit_section) {
            if (expandableLayoutSavedNetBanks.isExpanded()) {
                toggleNetBankView();
            }
            toggleSavedCardsView();
        } else if (v.getId() == R.id.layout_netBankView_header || v.getId() == R.id.saved_bank_option_enable || v.getId() == R.id.header_net_banking_section) {
            if (expandableLayoutSavedCards.isExpanded()) {
                toggleSavedCardsView();
            }
            toggleNetBankView();
        } else if (v.getId() == R.id.btn_pay_quick_pay){
            Amount amount = new Amount(payAmount);
            if (isUserLoggedIn) {
                useCitrusWallet = checkbox_citrus_wallet.isChecked();
                // Example: payAmount 500. A wallet of 300 or 500 takes the split path with the
                // open section, and a wallet of 600 pays from the wallet alone.
                if (isCitrusWalletAvail && useCitrusWallet) {
                    if (totalWalletBalance == 0 || (totalWalletBalance <= Double.valueOf(payAmount))) {
                        // Wallet alone can't cover the amount, so split with the open section
                        if (expandableLayoutSavedCards.isExpanded()) {
                            performWalletCardOperation(amount);
                        } else if (expandableLayoutSavedNetBanks.isExpanded()) {
                            performWalletBankOperation(amount, getNetBankingOption());
                        } else {
                            performWalletOnlyOperation(amount);
                        }
                    } else {
                        // The wallet is larger than the payment here, so no card or bank is
                        // needed.
                        performWalletOnlyOperation(amount);
                    }
                } else {
                    // The wallet is unchecked or missing, so only an expanded section can pay; the
                    // card section is checked before the bank section.
                    if (expandableLayoutSavedCards.isExpanded()) {
                        performCardOnlyOperation(amount);
                    } else if (expandableLayoutSavedNetBanks.isExpanded()) {
                        performBankOnlyOperation(getNetBankingOption());
                    } else {
                        ToastUtils.showShort(getActivity(), "Please Select the option to Pay", false);
                    }
                }
            } else {
                // A logged-out user can still pay by card or bank, without the wallet.
                if (expandableLayoutSavedCards.isExpanded()) {
                    performCardOnlyOperation(amount);
                } else if (expandableLayoutSavedNetBanks.isExpanded()) {
                    performBankOnlyOperation(getNetBankingOption());
                } else {
                    ToastUtils.showShort(getActivity(), "Please Select the option to Pay", false);
                }
            }
        }
    }

    /**
     * Flips both the bank list and its header layout, so the pair always change together.
     */
    private void toggleNetBankView() {
        expandableLayoutSavedNetBanks.toggle();
        expandableLayoutSavedNetBanks_header.toggle();
    }


    /**
     * A null option has already been reported by getNetBankingOption when it came from there; here
     * it only adds the select-bank toast.
     */
    private void performBankOnlyOperation(NetbankingOption netbankingOption) {
        if (netbankingOption != null) {
            mListener.makePayment(netbankingOption);
        } else {
            ToastUtils.showShort(getActivity(), "Please Select Bank first", false);
        }
    }

    /**
     * Pays with the selected saved card. One-tap cards and MAESTRO cards go straight to the
     * listener, and other cards open GetCvvFragment with request code 17.
     */
    private void performCardOnlyOperation(Amount amount) {
        if (cardSelectedPaymentOption != null) {

            // The cast holds because setCardPagerAndBankList fills savedCardsList with CardOption
            // entries only.
            CardOption cardOption = (CardOption) cardSelectedPaymentOption;
            if (CitrusClient.getInstance(getActivity()).isOneTapPaymentEnabledForCard(cardOption)
                    || cardOption.getCardScheme() == CardOption.CardScheme.MAESTRO) {
                mListener.makeCardPayment(cardOption);
            } else {
                // The charge text shows at most two decimals, for example 499.50 as "499.5".
                String chargeText = String.format(getString(R.string.load_amount_string), amount.getValueAsFormattedDouble("#.##"));
                mListener.navigateTo(GetCvvFragment.newInstance(cardSelectedPaymentOption, amount,
                        chargeText, useCitrusWallet, false, true, "trans_quick_pay"), 17);
            }

        } else {
            // With page 0 selected, paying by card means adding a new card first.
            if (isAddNewCard) {
                onAddCardClick();
            } else {
                ToastUtils.showShort(getActivity(), "Please Select card first", false);
            }
        }
    }

    /**
     * Pays from the wallet alone, but only when config allows the wallet and the balance is larger
     * than the payment.
     */
    private void performWalletOnlyOperation(Amount amount) {
        if (PPConfig.getInstance().isDisableWallet()){
            ToastUtils.showShort(getActivity(), "Selected Section is Disable for Payment", false);
        } else {
            // The balance must be strictly larger: with payAmount 500 a wallet of exactly 500 gets
            // the insufficient-balance toast.
            if (totalWalletBalance == 0 || (totalWalletBalance <= Double.valueOf(payAmount))) {

                ToastUtils.showShort(getActivity(), "Wallet Doesn't have sufficient balance to pay", false);

            } else {
                iQuickPayFragmentPresenter.prepaidPay(amount);
            }
        }
    }

    /**
     * Splits the payment between the wallet and a bank.
     */
    private void performWalletBankOperation(Amount amount, NetbankingOption selectedNetBankOption) {
        if (selectedNetBankOption != null) {
            // The full payAmount and the shared bill generator are passed on; the presenter
            // decides how much each source pays.
            iQuickPayFragmentPresenter.splitPayment(amount, CitrusFlowManager.billGenerator, selectedNetBankOption, useCitrusWallet, useCitrusWallet);
        } else {
            // With no bank chosen, the split goes ahead with wallet money only when the balance
            // exceeds the payment.
            if (totalWalletBalance == 0 || (totalWalletBalance <= Double.valueOf(payAmount))) {

                ToastUtils.showShort(getActivity(), "Wallet Doesn't have sufficient balance to pay", false);
            } else {
                iQuickPayFragmentPresenter.splitPayment(amount, CitrusFlowManager.billGenerator, null, useCitrusWallet, useCitrusWallet);
            }
        }
    }

    /**
     * Wallet-plus-card version of performCardOnlyOperation. Cards that need no CVV are split right
     * away, and others open GetCvvFragment flagged for split pay.
     */
    private void performWalletCardOperation(Amount amount) {
        if (cardSelectedPaymentOption != null) {

            CardOption cardOption = (CardOption) cardSelectedPaymentOption;
            if (CitrusClient.getInstance(getActivity()).isOneTapPaymentEnabledForCard(cardOption) || cardOption.getCardScheme() == CardOption.CardScheme.MAESTRO) {
                iQuickPayFragmentPresenter.splitPayment(new Amount(payAmount), CitrusFlowManager.billGenerator, cardOption, useCitrusWallet, useCitrusWallet);
            } else {
                String chargeText = String.format(getString(R.string.load_amount_string), amount.getValueAsFormattedDouble("#.##"));
                mListener.navigateTo(GetCvvFragment.newInstance(cardSelectedPaymentOption, amount,
                        chargeText, useCitrusWallet, true, false, "trans_quick_pay"), 17);
            }

        } else {
            if (isAddNewCard) {
                onAddCardClick();
            } else {
                // With no card and not on the add-card page, the wallet must cover the payment
                // alone, using the same strict check as performWalletOnlyOperation.
                if (totalWalletBalance == 0 || (totalWalletBalance <= Double.valueOf(payAmount))) {
                    ToastUtils.showShort(getActivity(), "Wallet Doesn't have sufficient balance to pay", false);
                } else {
                    iQuickPayFragmentPresenter.splitPayment(new Amount(payAmount), CitrusFlowManager.billGenerator, null, useCitrusWallet, useCitrusWallet);
                }
            }
        }
    }

    /**
     * Builds a net-banking option from the selected bank's name and CID, or shows a toast and
     * returns null when no bank has been chosen.
     */
    private NetbankingOption getNetBankingOption() {
        NetbankingOption option = null;
        if (selectedBankCID != null) {
            option = new NetbankingOption(selectedBankCID.getName(), selectedBankCID.getCID());
        } else {
            ToastUtils.showShort(getActivity(), "Please Select bank first", false);
        }
        return option;
    }


    @Override
    public void navigateToBankListFragment() {
        // Opens the full bank list as a dialog targeted at this fragment, passing the amount and
        // the current checkbox state so the dialog can offer a split.
        if (isAdded() && !getActivity().isFinishing()) {
            DialogBankListFragment dialogFragment = DialogBankListFragment.newInstance("trans_quick_pay", payAmount, checkbox_citrus_wallet.isChecked());
            dialogFragment.setTargetFragment(this, REQUEST_CODE_BANK_LIST);
            dialogFragment.show(getFragmentManager(), DialogBankListFragment.TAG);
        }
    }

    /**
     * Calls from a detached fragment or a finishing activity are ignored. A null or empty list
     * goes to the fail-state method and leaves the views as they are.
     */
    @Override
    public void onGetWalletSuccess(List<PaymentOption> paymentOptions) {
        if (isAdded() && !getActivity().isFinishing()) {
            if (paymentOptions != null && (paymentOptions.size() > 0)) {
                setCardPagerAndBankList(paymentOptions);
            } else {
                showGetWalletFailState();
            }
        }
    }

    private void showGetWalletFailState() {

    }

    /**
     * Sorts the wallet result into saved cards, one CitrusCash balance and one MVCOption balance,
     * then shows the wallet header, card pager and sections to match. The last part runs after a
     * 300 ms delay.
     */
    private void setCardPagerAndBankList(List<PaymentOption> paymentOptions) {
        savedCardsList = new ArrayList<>();
        CitrusCash walletBalance = null;
        MVCOption mvcOption = null;
        // Entries of any other type are skipped. If a balance type appears more than once, the
        // last entry of that type is used.
        for (PaymentOption paymentOption : paymentOptions) {
            if (paymentOption instanceof CitrusCash) {
                walletBalance = (CitrusCash) paymentOption;
            } else if (paymentOption instanceof CardOption) {
                savedCardsList.add(paymentOption);
            } else if (paymentOption instanceof MVCOption) {
                mvcOption = (MVCOption) paymentOption;
            }
        }

        boolean citrusCashFound = false;
        boolean mvcCashFound = false;
        if (walletBalance != null) {
            citrusCashFound = true;
            // The rounded maximum balance is used both for the labels and for the running total.
            Amount balanceAmount = walletBalance.getMaxBalanceRounded();
            citrus_balance_label.setText(getString(R.string.citrus_balance_inner_label, Utils.getFlooredDisplayAmount(balanceAmount.getValueAsDouble())));
            citrus_balance.setText(getString(R.string.rs_balance, Utils.getFlooredDisplayAmount(balanceAmount.getValueAsDouble())));
            // Added to whatever totalWalletBalance already holds, so a second call without
            // resetViews would count the balance twice.
            totalWalletBalance += balanceAmount.getValueAsDouble();
        } else {
            user_citrus_wallet_layout.setVisibility(View.GONE);
        }
        if (mvcOption != null) {
            mvcCashFound = true;
            Amount mvcAmount = mvcOption.getMaxBalanceRounded();
            merchant_balance_label.setText(getString(R.string.merchant_balance_inner_label, "MVC", Utils.getFlooredDisplayAmount(mvcAmount.getValueAsDouble())));
            merchant_balance.setText(getString(R.string.rs_balance, Utils.getFlooredDisplayAmount(mvcAmount.getValueAsDouble())));
            totalWalletBalance += mvcAmount.getValueAsDouble();
        } else {
            user_merchant_wallet_layout.setVisibility(View.GONE);
        }

        // With neither balance present, the checkbox and details link are hidden and the wallet is
        // marked unavailable, so the pay paths skip it.
        if (!(citrusCashFound || mvcCashFound)) {
            disableUserLoggedInViews();
            isCitrusWalletAvail = false;
        } else {
            isCitrusWalletAvail = true;
            enableUserLoggedInViews();
            // A logged-out user sees the balances greyed out with the checkbox unchecked and
            // locked.
            if (!isUserLoggedIn) {
                tv_show_wallet_details.setClickable(false);
                checkbox_citrus_wallet.setClickable(false);
                checkbox_citrus_wallet.setChecked(false);
                checkbox_citrus_wallet.setEnabled(false);
                checkbox_citrus_wallet.setTextColor(Color.DKGRAY);
                citrus_balance.setTextColor(Color.DKGRAY);
                citrus_balance_label.setTextColor(Color.DKGRAY);
                merchant_balance.setTextColor(Color.DKGRAY);
                merchant_balance_label.setTextColor(Color.DKGRAY);
            } else {
                checkbox_citrus_wallet.setClickable(true);
                tv_show_wallet_details.setClickable(true);
                checkbox_citrus_wallet.setEnabled(true);
                // The box is checked by default only when there is some balance; setChecked also
                // sets useCitrusWallet through the change listener.
                if (totalWalletBalance != 0) {
                    checkbox_citrus_wallet.setChecked(true);
                }

                checkbox_citrus_wallet.setTextColor(Color.BLACK);
                citrus_balance.setTextColor(Color.BLACK);
                citrus_balance_label.setTextColor(Color.BLACK);
                merchant_balance.setTextColor(Color.BLACK);
                merchant_balance_label.setTextColor(Color.BLACK);
            }

        }
        // Both sections become clickable again, even if an earlier wallet error disabled them.
        enableCardView();
        enableNetBankingView();
        // An empty card list shows the add-new-card card instead of the pager.
        if (savedCardsList.size() == 0) {
            enableZeroStateOfSavedCard();

        } else {

            SavedCardsPagerAdapter savedCardsPagerAdapter = new SavedCardsPagerAdapter(getActivity(), savedCardsList, this);
            viewPagerSavedCard.setAdapter(savedCardsPagerAdapter);
            indicator_pager_saved_card.setViewPager(viewPagerSavedCard);
            // Moving from page 0 to page 1 fires the page listener, which selects the first saved
            // card after its 100 ms delay.
            viewPagerSavedCard.setCurrentItem(1);
            indicator_pager_saved_card.setVisibility(View.VISIBLE);
            savedCardLayout.setVisibility(View.VISIBLE);
        }
        // The saved-card layout is re-measured after the pager content changes, before the delayed
        // block toggles it.
        expandableLayoutSavedCards.initLayout();
        // The delay lets the layout and pager settle before the toggle listeners are attached and
        // the start section is opened.
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                setupExpandableLayoutListeners();
                if (isUserLoggedIn) {
                    // A zero balance locks the wallet controls and opens the card section, or the
                    // bank section when cards are disabled.
                    if (Double.compare(totalWalletBalance, 0) <= 0) {
                        disableWalletView();
                        showZeroBalanceView(true);
                        toggleSavedCardsView();
                    } else {
                        showZeroBalanceView(false);
                        if (PPConfig.getInstance().isDisableWallet()) {
                            disableWalletViewCompletely();
                            toggleSavedCardsView();
                        } else {
                            enableWalletView();
                        }
                        // When the wallet covers only part of the payment, the remainder is stored
                        // and the card section is opened so the rest can be paid. Example: 500 due
                        // with 300 held gives 200.
                        if (Double.compare(totalWalletBalance, Double.valueOf(payAmount)) < 0) {
                            amountDiff = Double.valueOf(payAmount) - totalWalletBalance;
                            toggleSavedCardsView();
                        }
                    }
                } else {
                    // A logged-out user pays the whole amount from a card or bank.
                    amountDiff = Double.valueOf(payAmount);
                    disableWalletView();
                    toggleSavedCardsView();
                }
            }
        }, 300);
        // These lines run before the delayed block above. With the wallet disabled, that block
        // sees isUserLoggedIn as false and takes its logged-out path, unless setUserLoginStatus
        // sets it again first.
        if (PPConfig.getInstance().isDisableWallet()) {
            isUserLoggedIn = false;
            useCitrusWallet = false;
        }
    }

    /**
     * Opens or closes the saved-cards section, or the bank section when saved cards are disabled
     * by config; with both disabled it does nothing.
     */
    private void toggleSavedCardsView() {
        if (!PPConfig.getInstance().isDisableSavedCards()) {
            expandableLayoutSavedCards.toggle();
            expandableLayoutSavedCards_header.toggle();
        } else if (!PPConfig.getInstance().isDisableNetBanking()) {
            expandableLayoutSavedNetBanks.toggle();
            expandableLayoutSavedNetBanks_header.toggle();
        }
    }

    /**
     * true locks the wallet checkbox unchecked; false checks it and makes it and the details link
     * usable. Either way useCitrusWallet follows through the change listener.
     */
    private void showZeroBalanceView(boolean showZeroBalance) {
        if (showZeroBalance) {
            checkbox_citrus_wallet.setChecked(false);
            checkbox_citrus_wallet.setEnabled(false);
            checkbox_citrus_wallet.setClickable(false);
            tv_show_wallet_details.setClickable(false);
        } else {
            checkbox_citrus_wallet.setChecked(true);
            checkbox_citrus_wallet.setEnabled(true);
            checkbox_citrus_wallet.setClickable(true);
            tv_show_wallet_details.setClickable(true);
        }
    }

    private void setAlphaLevelToView(View view, float alphaLevel) {
        view.setAlpha(alphaLevel);
    }

    /**
     * Used when the wallet result holds no balance: the header loses its background and the
     * checkbox and link are hidden.
     */
    private void disableUserLoggedInViews() {
        layout_walletView_userBalance_header.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        checkbox_citrus_wallet.setVisibility(View.GONE);
        tv_show_wallet_details.setVisibility(View.GONE);
    }

    private void enableUserLoggedInViews() {
        layout_walletView_userBalance_header.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.citrus_white));
        checkbox_citrus_wallet.setVisibility(View.VISIBLE);
        // Shows totalWalletBalance, so this must run after both balances have been added.
        checkbox_citrus_wallet.setText(getString(R.string.label_citrus_wallet_rs500, Utils.getFlooredDisplayAmount(totalWalletBalance)));
        tv_show_wallet_details.setVisibility(View.VISIBLE);
    }

    @Override
    public void onGetWalletError(CitrusError error) {
        disableCompleteViews(error);
    }

    /**
     * A wallet or membership error greys out all three sections and shows the error message in a
     * toast.
     */
    private void disableCompleteViews(CitrusError error) {
        disableCardView();
        disableWalletViewCompletely();
        disableNetBankingView();
        ToastUtils.showShort(getActivity(), error.getMessage(), true);
    }

    /**
     * Dims the bank header to half opacity, closes the list if it is open and stops all three of
     * its tap targets.
     */
    private void disableNetBankingView() {
        setAlphaLevelToView(layout_netBankView_header, 0.5f);
        if (expandableLayoutSavedNetBanks.isExpanded()) {
            expandableLayoutSavedNetBanks.toggle();
        }
        layout_netBankView_header.setClickable(false);
        header_net_banking_section.setClickable(false);
        savedBankOptionEnable.setClickable(false);
    }

    /**
     * Dims the wallet header and stops its taps; enableWalletView undoes exactly these steps.
     */
    private void disableWalletViewCompletely() {
        setAlphaLevelToView(layout_walletView_userBalance_header, 0.5f);
        layout_walletView_userBalance_header.setClickable(false);
        tv_show_wallet_details.setClickable(false);
        checkbox_citrus_wallet.setClickable(false);
    }

    /**
     * Blocks only the details link and leaves the header and checkbox as they are.
     */
    private void disableWalletView() {
        tv_show_wallet_details.setClickable(false);
    }

    private void disableCardView() {
        setAlphaLevelToView(layout_cardView_header, 0.5f);
        if (expandableLayoutSavedCards.isExpanded()) {
            expandableLayoutSavedCards.toggle();
        }
        layout_cardView_header.setClickable(false);
        header_credit_debit_section.setClickable(false);
        savedCardOptionEnable.setClickable(false);
    }

    private void enableCardView() {
        setAlphaLevelToView(layout_cardView_header, 1f);
        layout_cardView_header.setClickable(true);
        header_credit_debit_section.setClickable(true);
        savedCardOptionEnable.setClickable(true);
    }

    private void enableNetBankingView() {
        setAlphaLevelToView(layout_netBankView_header, 1f);
        layout_netBankView_header.setClickable(true);
        header_net_banking_section.setClickable(true);
        savedBankOptionEnable.setClickable(true);
    }

    private void enableWalletView() {
        setAlphaLevelToView(layout_walletView_userBalance_header, 1f);
        layout_walletView_userBalance_header.setClickable(true);
        tv_show_wallet_details.setClickable(true);
        checkbox_citrus_wallet.setClickable(true);
    }

    /**
     * Builds a login request for full access from the stored email and mobile, without the
     * library's own dialog, and hands it to the presenter. Success comes back through
     * onMagicLoginSuccess.
     */
    @Override
    public void startLoginActivity(int requestCode) {
        CitrusLoginApi citrusLoginApi = new CitrusLoginApi.Builder(getActivity()).mobile(mobile).email(email).accessType(AccessType.FULL).showLoginDialog(false).build();
        iQuickPayFragmentPresenter.doMagicLogin(citrusLoginApi);
    }

    @Override
    public void showLoginError(String msg) {
        ToastUtils.showShort(getActivity(), msg, true);
    }

    /**
     * Stores the wallet-only result. If the fragment is already resumed it calls onResume itself
     * to deliver the result; otherwise the next real onResume does it.
     */
    @Override
    public void onPrepaidPaySuccess(TransactionResponse transactionResponse) {
        PPLogger.getInstance().d(TAG + " Success wallet payment" + transactionResponse.getMessage());
        walletResultModel = new ResultModel(null, transactionResponse);
        walletPayCallComplete = true;
        if (isResumed()) {
            onResume();
        }
    }

    @Override
    public void onPrepaidPayError(CitrusError error) {
        PPLogger.getInstance().d(TAG + " Could not process " + error.getMessage());
        walletResultModel = new ResultModel(error, null);
        walletPayCallComplete = true;
        if (isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Wallet and split results are stored by the presenter callbacks and handed to the
        // listener on resume, or at once when the screen is resumed already. The split result wins if both are present. The flag is cleared
        // first, so each result is delivered once.
        if (splitPaymentCallComplete && splitPaymentResultModel != null) {
            splitPaymentCallComplete = false;
            mListener.onWalletTransactionComplete(splitPaymentResultModel, false);
        } else if (walletPayCallComplete && walletResultModel != null) {
            walletPayCallComplete = false;
            mListener.onWalletTransactionComplete(walletResultModel, false);
        }
    }

    /**
     * Missing email, mobile or amount ends the whole activity after a toast.
     */
    @Override
    public void showInputValidError() {
        Toast.makeText(getActivity().getApplicationContext(), "Please Supply these feilds email, mobile, payAmount", Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    /**
     * A membership check that succeeds leads to the wallet fetch, whose answer comes back through
     * onGetWalletSuccess or onGetWalletError.
     */
    @Override
    public void onIsCitrusMemberSuccess(Boolean isCitrusMember) {
        if (isAdded()) {
            PPLogger.getInstance().d(TAG + " Link User success " + isCitrusMember);
            iQuickPayFragmentPresenter.getWallet();
            ((BaseActivity) getActivity()).isNewUser = false;
        }
    }

    /**
     * On failure the new-user flag is still cleared, and every section is disabled.
     */
    @Override
    public void onIsCitrusMemberError(CitrusError error) {
        if (isAdded()) {
            ((BaseActivity) getActivity()).isNewUser = false;
            PPLogger.getInstance().d(TAG + " Link User failure " + error.getMessage());
            disableCompleteViews(error);
        }
    }

    /**
     * The login state is kept only while attached; it decides the wallet header's tap action and
     * the pay path.
     */
    @Override
    public void setUserLoginStatus(boolean status) {
        if (isAdded() && !getActivity().isFinishing()) {
            isUserLoggedIn = status;
        }
    }

    @Override
    public void onSplitPaySuccess(TransactionResponse transactionResponse) {
        // A split result is stored only while attached and read back in onResume. A split
        // error is only shown as a toast and never stored.
        if (isAdded() && !getActivity().isFinishing()) {
            splitPaymentResultModel = new ResultModel(null, transactionResponse);
            splitPaymentCallComplete = true;
            if (isResumed()) {
                onResume();
            }
        }

    }

    @Override
    public void onSplitPayError(CitrusError error) {
        if (isAdded() && !getActivity().isFinishing()) {
            ToastUtils.showLong(getActivity(), error.getMessage(), true);
        }
    }

    /**
     * After a login the wallet is fetched again from scratch. resetViews zeroes the balance and
     * closes the sections first, so the new result is not added to the old one.
     */
    @Override
    public void onMagicLoginSuccess() {
        resetViews();
        iQuickPayFragmentPresenter.validateInputAndStartLogin(email, mobile, payAmount);
    }

    /**
     * Brings the wallet total, checkbox and all four expandable layouts back to their closed state
     * before a new wallet result arrives.
     */
    private void resetViews() {
        totalWalletBalance = 0;
        checkbox_citrus_wallet.setChecked(false);
        checkbox_citrus_wallet.setEnabled(false);
        if (expandableLayoutSavedCards.isExpanded()) {
            expandableLayoutSavedCards.toggle();
        }
        if (expandableLayoutSavedCards_header.isExpanded()) {
            expandableLayoutSavedCards_header.toggle();
        }
        if (expandableLayoutSavedNetBanks.isExpanded()) {
            expandableLayoutSavedNetBanks.toggle();
        }
        if (expandableLayoutSavedNetBanks_header.isExpanded()) {
            expandableLayoutSavedNetBanks_header.toggle();
        }
    }

    @Override
    public void onMagicLoginError(CitrusError error) {
        ToastUtils.showLong(getActivity(), error.getMessage(), true);
    }

    /**
     * The progress dialog is hidden and the cancel message shown 200 ms later, and only while
     * attached.
     */
    @Override
    public void onMagicLoginCancelled() {
        if (isAdded() && !getActivity().isFinishing()) {
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    ToastUtils.showLong(getActivity(), getString(R.string.error_msg_operation_canceled), true);
                }
            }, 200);
        }
    }

    /**
     * Both progress helpers pass through to the host and do nothing once the fragment is detached
     * or the activity is finishing.
     */
    @Override
    public void showProgress(int resId) {
        if (isAdded() && !getActivity().isFinishing()) {
            mListener.showProgressDialog(false, getString(resId));
        }
    }

    @Override
    public void hideProgress() {
        if (isAdded() && !getActivity().isFinishing()) {
            mListener.dismissProgressDialog();
        }
    }

    /**
     * Highlights the chosen pager page and records which card, if any, is selected. It is called
     * from the page listener and from the adapter's click callback.
     */
    @Override
    public void onSavedCardClick(int currentIndex, int lastSelectedIndex) {
        if (!isAdded() || getActivity().isFinishing()) {
            return;
        }
        // Page 0 is the add-new-card page, so page n maps to saved card n-1. Example: page 2
        // selects savedCardsList.get(1).
        int cardIndex = currentIndex - 1;
        if (viewPagerSavedCard != null) {
            // Pages are found by their Integer position tag. Only attached pages can be found, and
            // a missing page is skipped.
            if (lastSelectedIndex != -1) {
                RelativeLayout oldLayout = (RelativeLayout) viewPagerSavedCard.findViewWithTag(lastSelectedIndex);
                if (oldLayout != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        oldLayout.setBackground(Utils.getCustomDrawable(getActivity(), Utils.getColor(getActivity(), R.color.citrus_white), false, 1, 8, false));
                    } else {
                        oldLayout.setBackgroundDrawable(Utils.getCustomDrawable(getActivity(), Utils.getColor(getActivity(), R.color.citrus_white), false, 1, 8, false));
                    }
                }
            }
            final RelativeLayout layout = (RelativeLayout) viewPagerSavedCard.findViewWithTag(currentIndex);

            // Page 0 clears the card and sets isAddNewCard, so paying by card opens the add-card
            // screen.
            if (currentIndex != 0) {
                cardSelectedPaymentOption = savedCardsList.get(cardIndex);
                isAddNewCard = false;
            } else {
                cardSelectedPaymentOption = null;
                isAddNewCard = true;
            }

            if (layout != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    layout.setBackground(Utils.getCustomDrawable(getActivity(), Utils.getPrimaryColor(getActivity()), true, 1, 8, true));
                } else {
                    layout.setBackgroundDrawable(Utils.getCustomDrawable(getActivity(), Utils.getPrimaryColor(getActivity()), true, 1, 8, true));
                }
                // The 2-unit padding on every side keeps the card inside its highlighted border.
                layout.setPadding(Utils.getPixelSize(2, getActivity()), Utils.getPixelSize(2, getActivity()), Utils.getPixelSize(2, getActivity()), Utils.getPixelSize(2, getActivity()));
            }
        }
    }

    /**
     * Opens AddCardFragment with request code 2, passing the amount and whether the wallet should
     * take part in a split.
     */
    @Override
    public void onAddCardClick() {
        if (isAdded() && !getActivity().isFinishing()) {
            mListener.navigateTo(AddCardFragment.newInstance("trans_quick_pay", payAmount, false, false, getIsSplitPayEnable()), 2);
        }
    }


    /**
     * True only when a wallet balance exists and the checkbox is checked, since useCitrusWallet
     * follows the checkbox.
     */
    public boolean getIsSplitPayEnable(){
        return isCitrusWalletAvail && useCitrusWallet;

    }


}
