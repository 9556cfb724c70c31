package com.belretia.sdk.ui.events;

import android.support.v4.app.Fragment;

import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.CashoutInfo;
import com.belretia.sdk.payment.CardOption;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.ui.utils.ResultModel;

/**
 * What every screen asks of the activity hosting it. Request codes passed to the navigation
 * methods become the back-stack tags that popBackStackTillTag returns to.
 */
public interface FragmentCallbacks {

    /**
     * Shows the fragment over the current one, which is kept.
     */
    void navigateTo(Fragment fragment, int requestCode);

    /**
     * Shows the fragment in place of the current one, which comes back on back press.
     */
    void navigateWithReplaceBackStack(Fragment fragment, int requestCode);

    /**
     * Pops every screen down to and including the one navigated to with this tag.
     */
    void popBackStackTillTag(String tag);

    void showProgressDialog(boolean cancelable, String message);

    void updateProgressMsg(String message);

    void dismissProgressDialog();

    /**
     * Pays the flow's amount with a net-banking option.
     */
    void makePayment(PaymentOption paymentOption);

    /**
     * Pays the flow's amount with a card whose CVV, if it needs one, is set.
     */
    void makeCardPayment(CardOption cardOption);

    /**
     * A payment or a wallet load has finished; fromSubScreen is set when it finished on a screen
     * navigated to from the first one.
     */
    void onWalletTransactionComplete(ResultModel resultModel, boolean fromSubScreen);

    void onSavedCardAdded(PaymentOption paymentOption);

    void onSavedCardDeleted(PaymentOption paymentOption, int position);

    void onCashOutInfoChanged(CashoutInfo cashoutInfo);

    void onBalanceChanged(Amount balance);

    /**
     * The amount the flow was started with.
     */
    String getAmount();
}
