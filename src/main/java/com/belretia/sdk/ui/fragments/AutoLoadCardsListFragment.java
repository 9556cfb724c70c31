/*
 * Shows the cards eligible for auto load in a list and lets the user turn auto load on for one of
 * them. The cards and a flag for deactivating first arrive through the argument bundle, and each
 * card is bound by an adapter that calls back into enableAutoLoadForCard. That opens a
 * confirmation dialog. On continue, the dialog checks the threshold and load amounts and saves
 * them to preferences. The fragment then navigates to the CVV screen through the host's
 * FragmentCallbacks, passing the saved amounts read back from preferences. A tap on the banner
 * opens a popover describing which cards qualify.
 */
package com.belretia.sdk.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.payment.CreditCardOption;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.ui.R;
import com.belretia.sdk.ui.adapters.AutoLoadCardsAdapter;
import com.belretia.sdk.ui.events.FragmentCallbacks;
import com.belretia.sdk.ui.utils.PPLogger;
import com.belretia.sdk.ui.utils.PreferenceManager;
import com.belretia.sdk.ui.utils.Utils;
import com.belretia.sdk.ui.widgets.CustomDrawableTextView;
import com.belretia.sdk.ui.widgets.PopoverView;
import com.citruspay.graphics.AssetDownloadManager;
import com.citruspay.graphics.BitmapCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for Auto Load cards list
 */
public class AutoLoadCardsListFragment extends Fragment implements AutoLoadCardsAdapter.AutoLoadEnableListener, PopoverView.PopoverViewDelegate {

    /**
     * Null when the fragment was created without arguments; showCardList then leaves the list
     * without an adapter.
     */
    private List<PaymentOption> autoLoadCardOptionList;
    private RecyclerView autoLoad_card_list;
    private AutoLoadCardsAdapter autoLoadListAdapter;
    TextView autoLoad_eligible_cards_banner;
    /**
     * Auto load amount read back from preferences just before navigating to the CVV screen.
     */
    Amount higherLoadValue;
    /**
     * Threshold amount read back from preferences just before navigating to the CVV screen.
     */
    Amount higherThresholdValue;
    private RelativeLayout mReturnView;
    private FragmentCallbacks mListener;
    /**
     * Passed unchanged into the confirmation dialog and from there into the CVV screen's
     * arguments.
     */
    private boolean deactivateAutoLoadFirst;
    private ImageView autoLoadFooterBanner;
    private static final String AUTO_LOAD_ARRAY_LIST = "autoload_arraylist";
    private static final String AUTO_LOAD_DEACTIVATE_FIRST = "autoload_deactivate_first";
    private static final String TAG = "AutoLoadCardsListFragment";


    /**
     * Stores the list as a parcelable array list, so it is rebuilt from the bundle in onCreate,
     * including after the fragment is recreated.
     */
    public static AutoLoadCardsListFragment newInstance(ArrayList<PaymentOption> autoLoadCardList, boolean deactivateAutoLoadFirst) {
        AutoLoadCardsListFragment fragment = new AutoLoadCardsListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(AUTO_LOAD_ARRAY_LIST, autoLoadCardList);
        args.putBoolean(AUTO_LOAD_DEACTIVATE_FIRST, deactivateAutoLoadFirst);
        fragment.setArguments(args);
        return fragment;
    }

    public AutoLoadCardsListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields keep their defaults: a null list and false.
        if (getArguments() != null) {
            autoLoadCardOptionList = getArguments().getParcelableArrayList(AUTO_LOAD_ARRAY_LIST);
            deactivateAutoLoadFirst = getArguments().getBoolean(AUTO_LOAD_DEACTIVATE_FIRST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mReturnView = (RelativeLayout) inflater.inflate(R.layout.fragment_autoload_cardlist, container, false);
        // The order matters: initAllViews finds the views that the later steps use, and the layout
        // manager is set before showCardList attaches the adapter.
        initAllViews();
        initClickListeners();
        initAutoLoadList();
        showCardList();
        return mReturnView;
    }

    /**
     * initiate the onclick listeners
     */
    private void initClickListeners() {

        autoLoad_eligible_cards_banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopUpView(v);
            }
        });

    }

    /**
     * Show popup view custom dialog
     *
     * @param v view
     */
    private void showPopUpView(View v) {
        // The popover is inflated from its own layout, and its button and description are looked
        // up inside it below.
        final PopoverView popoverView = new PopoverView(getActivity(), R.layout.dialog_alert_autoload_eligible_cards);
        // Passes 310 by 195 through Utils.getPixelSize for the current activity to set the popover
        // content size.
        popoverView.setContentSizeForViewInPopover(new Point(Utils.getPixelSize(310, getActivity()), Utils.getPixelSize(195, getActivity())));
        popoverView.setDelegate(this);

        // Anchors the popover to the frame of the tapped banner within the fragment's root layout.
        popoverView.showPopoverFromRectInViewGroup(mReturnView, PopoverView.getFrameForView(v), 1, true);

        // Assembles the description from plain and bold segments, where each bold span covers its
        // whole segment.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("All");
        SpannableString creditCardsText = new SpannableString(" Master/Visa Credit Cards");
        creditCardsText.setSpan(new StyleSpan(Typeface.BOLD), 0, creditCardsText.length(), 0);
        builder.append(creditCardsText);
        builder.append(" and ");


        SpannableString debitCardsText = new SpannableString("ICICI Debit cards");
        debitCardsText.setSpan(new StyleSpan(Typeface.BOLD), 0, debitCardsText.length(), 0);
        builder.append(debitCardsText);

        builder.append(" are eligible for Autoload");

        CustomDrawableTextView ok_button = (CustomDrawableTextView) popoverView.findViewById(R.id.btn_ok_auto_load_popup);
        TextView description = (TextView) popoverView.findViewById(R.id.label_auto_load_eligibility_desc);
        description.setText(builder);

        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the OK button closes the popover here; the delegate callbacks below do
                // nothing.
                popoverView.dissmissPopover(true);
            }
        });
    }

    /**
     * A vertical, non-reversed list.
     */
    private void initAutoLoadList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL,
                false);

        autoLoad_card_list.setLayoutManager(layoutManager);
    }


    /**
     * Method to initiate all view holders in the fragment
     */
    private void initAllViews() {
        autoLoad_card_list = (RecyclerView) mReturnView.findViewById(R.id.autoLoad_card_list);
        autoLoad_eligible_cards_banner = (TextView) mReturnView.findViewById(R.id.auto_load_eligible_cards_banner);
        autoLoadFooterBanner = (ImageView) mReturnView.findViewById(R.id.citrus_promo_banner);

        SpannableString spannableString = new SpannableString(getString(R.string.label_eligible_cards_banner_2));
        // Underlines the first 14 characters, so the banner string must be at least 14 characters
        // long or setSpan throws.
        spannableString.setSpan(new UnderlineSpan(), 0, 14, 0);

        autoLoad_eligible_cards_banner.setText(spannableString);

        // The bitmap arrives asynchronously, possibly after the fragment has been detached.
        AssetDownloadManager.getInstance().getBrandingBitmap("footer_wallet_branding", new BitmapCallBack() {
            @Override
            public void onBitmapReceived(Bitmap bitmap) {
                // isAdded is tested first so that getActivity is not null when isFinishing is
                // called on it.
                if (isAdded() && !getActivity().isFinishing()) {
                    BitmapDrawable drawable = new BitmapDrawable(getActivity().getResources(), bitmap);
                    autoLoadFooterBanner.setImageDrawable(drawable);
                }
            }

            @Override
            public void onBitmapFailed(Bitmap bitmap) {
                // The failure callback also hands over a bitmap and shows it the same way as on
                // success.
                if (isAdded() && !getActivity().isFinishing()) {
                    BitmapDrawable drawable = new BitmapDrawable(getActivity().getResources(), bitmap);
                    autoLoadFooterBanner.setImageDrawable(drawable);
                }
            }
        });
    }

    /**
     * Load card list into adapter
     * and initiate the adapter
     */
    private void showCardList() {
        PPLogger.getInstance().d(TAG + " Show card list");
        // With a null or empty list, no adapter is set and the list stays blank.
        if (autoLoadCardOptionList == null || autoLoadCardOptionList.isEmpty()) {
            PPLogger.getInstance().d(TAG + " List Empty");
            return;
        }
        // Passes this fragment as the adapter's listener, which is how enableAutoLoadForCard gets
        // called.
        autoLoadListAdapter = new AutoLoadCardsAdapter(getActivity(), autoLoadCardOptionList, AutoLoadCardsListFragment.this);
        autoLoad_card_list.setAdapter(autoLoadListAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FragmentCallbacks; otherwise attaching fails with a
        // ClassCastException naming the context.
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
        // Cleared so the fragment holds no reference to the detached activity; showCvvFragment
        // uses it without a null check.
        mListener = null;
    }

    @Override
    public void enableAutoLoadForCard(PaymentOption option) {
        // Always opens the dialog as a new enable rather than an update, with a fixed load amount
        // of "3".
        showConfirmationDialog(option, false, "3", deactivateAutoLoadFirst);
    }

    /**
     * paymentOption must be a CreditCardOption, because continue casts it before opening the CVV
     * screen.
     */
    private void showConfirmationDialog(final PaymentOption paymentOption, final boolean isUpdateAutoLoad, final String loadAmount, final boolean deactivateAutoLoadFirst) {
        final Dialog confirmAutoLoadDialog = new Dialog(getActivity());
        confirmAutoLoadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View dialogView = View.inflate(getActivity(), R.layout.dialog_confirm_autoload_enable, null);
        TextView cancelButton = (TextView) dialogView.findViewById(R.id.btn_Cancel);
        TextView continueButton = (TextView) dialogView.findViewById(R.id.btn_Continue);
        TextView description = (TextView) dialogView.findViewById(R.id.auto_load_enable_desc);

        // The message is formatted with the literal "3", not with the loadAmount parameter.
        description.setText(String.format(getString(R.string.label_normal_autoload_enable_msg), "3"));
        // The limits set up here are kept where the CVV screen and its presenter read them.
        final TextView thresholdText = (TextView) dialogView.findViewById(R.id.edt_auto_load_threshold_amount);
        final TextView autoLoadText = (TextView) dialogView.findViewById(R.id.edt_auto_load_load_amount);
        confirmAutoLoadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling with back or outside touch, like the cancel button, refreshes every
                // row from the adapter's data.
                autoLoadListAdapter.notifyDataSetChanged();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmAutoLoadDialog.dismiss();
                autoLoadListAdapter.notifyDataSetChanged();
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Amount thresholdAmount = new Amount(thresholdText.getText().toString());
                Amount autoLoadAmount = new Amount(autoLoadText.getText().toString());
                // When validation fails the dialog stays open and nothing is saved.
                if (!Utils.validateDetails(getActivity(), autoLoadAmount, thresholdAmount)) {
                    return;
                }
                // Saved before dismissing because showCvvFragment reads these values back from
                // preferences, not from the dialog.
                PreferenceManager.getInstance().setAutoLoadThresholdAmount(thresholdAmount.getValue());
                PreferenceManager.getInstance().setAutoLoadAmount(autoLoadAmount.getValue());
                confirmAutoLoadDialog.dismiss();
                Handler handler = new Handler(Looper.getMainLooper());
                // Delays 400 ms after dismissing and then checks that the fragment is still added
                // before navigating, since it may have been detached meanwhile.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded() || getActivity().isFinishing())
                            return;
                        showCvvFragment((CreditCardOption) paymentOption, isUpdateAutoLoad, loadAmount, deactivateAutoLoadFirst);
                    }
                }, 400);

            }
        });
        // The transparent window background lets the custom background drawn on dialogView show as
        // the visible dialog shape.
        confirmAutoLoadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        confirmAutoLoadDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;

        Utils.setCustomBackground(Utils.getColor(getActivity(), R.color.citrus_white), dialogView, getActivity());
        confirmAutoLoadDialog.setContentView(dialogView);
        confirmAutoLoadDialog.show();
    }

    private void showCvvFragment(CreditCardOption creditCardOption, boolean isUpdateAutoLoad, String loadAmount, boolean deactivateAutoLoadFirst) {
        // Formats the load amount with the "#.##" pattern, which allows at most two decimal
        // places, for the load message.
        Amount addMoneyAmount = new Amount(loadAmount);
        String desiredFormat = "#.##";
        String formattedLoadValue = addMoneyAmount.getValueAsFormattedDouble(desiredFormat);
        String loadMessage = String.format(getString(R.string.load_amount_string), formattedLoadValue);
        higherLoadValue = new Amount(PreferenceManager.getInstance().getAutoLoadAmount());
        higherThresholdValue = new Amount(PreferenceManager.getInstance().getAutoLoadThresholdAmount());
        // Replaces the current screen with the CVV fragment through the host, passing 17 as the
        // second argument.
        mListener.navigateWithReplaceBackStack(GetCvvFragment.newInstance(creditCardOption, higherLoadValue, higherThresholdValue, addMoneyAmount, deactivateAutoLoadFirst, isUpdateAutoLoad, loadMessage), 17);
    }

    /**
     * Popover lifecycle callbacks required by PopoverViewDelegate; none of them does anything.
     */
    @Override
    public void popoverViewWillShow(PopoverView view) {

    }

    @Override
    public void popoverViewDidShow(PopoverView view) {

    }

    @Override
    public void popoverViewWillDismiss(PopoverView view) {

    }

    @Override
    public void popoverViewDidDismiss(PopoverView view) {

    }
}
