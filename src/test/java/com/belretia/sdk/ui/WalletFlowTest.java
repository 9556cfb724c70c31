package com.belretia.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.RetrofitAPIWrapper;
import com.belretia.sdk.SubscriptionRequest;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.CashoutInfo;
import com.belretia.sdk.response.SubscriptionResponse;
import com.belretia.sdk.testing.Await;
import com.belretia.sdk.testing.Flows;
import com.belretia.sdk.ui.activities.CitrusUIActivity;
import com.belretia.sdk.ui.fragments.DialogBankListFragment;
import com.belretia.sdk.ui.utils.PreferenceManager;
import com.belretia.standin.StandInBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static com.belretia.sdk.testing.Flows.cards;
import static com.belretia.sdk.testing.Flows.first;
import static com.belretia.sdk.testing.Flows.merchantActivity;
import static com.belretia.sdk.testing.Flows.shown;
import static com.belretia.sdk.testing.Flows.startBackend;
import static com.belretia.sdk.testing.Flows.tap;
import static com.belretia.sdk.testing.Flows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet flow's jobs as a merchant's user meets them: started through CitrusFlowManager
 * against the backend stand-in, driven on the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletFlowTest {

    private static final String EMAIL = "wallet.user@example.com";
    private static final String MOBILE = "9811122233";
    private StandInBackend backend;
    private Activity merchant;
    private CitrusUIActivity wallet;

    @Before
    public void setUp() {
        backend = startBackend(EMAIL, MOBILE, 1500);
        backend.addSavedCard(EMAIL, "4111111111111111", "Asha Rao", "12/2030", "VISA");
        backend.addSavedCard(EMAIL, "5555555555554444", "Asha Rao", "11/2029", "MASTER_CARD");
        merchant = merchantActivity(backend, "testvanity");
        // The stand-in is new for each test: a subscription stored by an earlier one is dropped.
        PreferenceManager.getInstance(merchant).setAutoLoadSubscriptionResponse("");
        wallet = openWallet(EMAIL);
    }

    @After
    public void tearDown() {
        // Signed out, so that the next test's stand-in signs the user in afresh.
        Await.call(cb -> RetrofitAPIWrapper.getInstance(merchant).signOut(cb));
        backend.stop();
    }

    @Test
    public void walletScreenShowsProfileBalanceCardsAccountAndAutoLoad() {
        assertTrue(shown(wallet).contains("Rs. 1500"));
        assertTrue(shown(wallet).contains("1111"));
        assertTrue(shown(wallet).contains(wallet.getString(R.string.label_add_withdraw_account)));
        assertTrue(shown(wallet).contains(wallet.getString(R.string.label_setup_autoload)));

        // With a withdraw account and an auto-load subscription held, the screen shows them.
        CitrusClient client = CitrusClient.getInstance(wallet);
        Await.call(cb -> client.saveCashoutInfo(new CashoutInfo(new Amount(""), "50100012345678", "Asha Rao", "HDFC0001234"), cb)).get();
        String token = cards(merchant).get(0).getToken();
        Await.call(cb -> RetrofitAPIWrapper.getInstance(wallet).createAutoLoadSubscription(
                new SubscriptionRequest(token, new Amount("200"), new Amount("500")), cb)).get();
        // Started with the email as the merchant wrote it, the flow takes the user's from the profile.
        wallet = openWallet(EMAIL.toUpperCase());
        waitFor(() -> EMAIL.equals(wallet.getEmail()));
        assertTrue(shown(wallet).contains("50100012345678"));
        assertTrue(shown(wallet).contains("HDFC"));
        assertTrue(shown(wallet).contains("Rs. 500 is loaded when your balance falls below Rs. 200"));
    }

    @Test
    public void manageCardsListsDeletesAfterConfirmationAndAddsACard() {
        click(R.id.tvBtn_manage_cards);
        RecyclerView list = (RecyclerView) wallet.findViewById(R.id.manage_card_recycler_view);
        waitFor(() -> list.getChildCount() == 2);
        assertTrue(shown(list).contains("1111") && shown(list).contains("4444"));

        deleteCard("4444");
        assertFalse(shown(list).contains("4444"));
        assertEquals(1, cards(merchant).size());

        // Adding a card only: no CVV, no payment.
        click(R.id.btn_add_new_card);
        assertEquals(View.GONE, wallet.findViewById(R.id.add_card_cardCvv).getVisibility());
        addCard("4012888888881881");
        assertFalse(shown(wallet).contains("4444"));
        assertEquals(2, cards(merchant).size());
        assertEquals("XXXXXXXXXXXX1881", cards(merchant).get(1).getCardNumber());

        // A deleted card is no longer offered for auto-load.
        click(R.id.tvBtn_manage_cards);
        deleteCard("1111");
        wallet.onBackPressed();
        waitFor(() -> first(wallet).isVisible());
        click(R.id.setup_autoLoad_layout);
        assertNull(((RecyclerView) wallet.findViewById(R.id.autoLoad_card_list)).getAdapter());

        // With the last card deleted, a card added from the empty wallet shows.
        wallet.onBackPressed();
        waitFor(() -> first(wallet).isVisible() && shown(wallet).contains("1881"));
        click(R.id.tvBtn_manage_cards);
        deleteCard("1881");
        wallet.onBackPressed();
        waitFor(() -> first(wallet).isVisible() && wallet.findViewById(R.id.add_new_card).isShown());
        click(R.id.add_new_card);
        addCard("4111111111111111");
    }

    /** Deletes the card that shows the digits on the manage-cards screen, after its confirmation. */
    private void deleteCard(String digits) {
        RecyclerView list = (RecyclerView) wallet.findViewById(R.id.manage_card_recycler_view);
        waitFor(() -> shown(list).contains(digits));
        int rows = list.getChildCount();
        View row = list.getChildAt(0);
        if (!shown(row).contains(digits)) {
            row = list.getChildAt(1);
        }
        row.findViewById(R.id.img_delete_Card).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(shown(confirm.getWindow().getDecorView()).contains(digits));
        confirm.findViewById(R.id.btn_delete_saved_card).performClick();
        waitFor(() -> list.getChildCount() == rows - 1 && !busy());
    }

    /** Saves a new card on the add-card screen and waits for the wallet to show it. */
    private void addCard(String number) {
        type(R.id.add_card_cardNumber, number);
        type(R.id.add_card_cardExpiry, "1130");
        click(R.id.btn_pay_quick_pay);
        waitFor(() -> !busy() && shown(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(wallet.getString(R.string.add_card_success_header)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_withdraw_success).performClick();
        waitFor(() -> first(wallet).isVisible() && shown(wallet).contains(number.substring(12)));
    }

    @Test
    public void withdrawChecksConfirmsSavesAccountAsksOtpAndCashesOut() {
        click(R.id.add_new_withdrawBank);
        assertTrue(shown(wallet).contains("Balance: Rs. 1500"));
        type(R.id.edt_withdraw_amount, "2000");
        type(R.id.edt_withdraw_acct_holder_name, "Asha Rao");
        type(R.id.edt_withdraw_acct_number, "50100012345678");
        type(R.id.edt_withdraw_ifsc_code, "HDFC12");
        click(R.id.btn_proceed_withdraw_money);
        String overBalance = wallet.getString(R.string.err_withdraw_amount_balance);
        waitFor(() -> shown(wallet).contains(overBalance));
        // The next error's snackbar shows once this one has gone.
        waitFor(() -> !shown(wallet).contains(overBalance));
        type(R.id.edt_withdraw_amount, "300");
        click(R.id.btn_proceed_withdraw_money);
        waitFor(() -> shown(wallet).contains(wallet.getString(R.string.err_withdraw_ifsc)));
        type(R.id.edt_withdraw_ifsc_code, "HDFC0001234");
        ((CheckBox) wallet.findViewById(R.id.checkbox_save_account)).setChecked(true);
        click(R.id.btn_proceed_withdraw_money);

        // Confirmed, the account is saved and the OTP sent to the user's mobile is typed.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(shown(confirm.getWindow().getDecorView()).contains("50100012345678"));
        press(confirm.findViewById(R.id.btn_confirm_withdraw));
        waitFor(() -> !busy() && ShadowDialog.getLatestDialog() != confirm);
        Dialog otp = ShadowDialog.getLatestDialog();
        String sent = backend.lastOtp(MOBILE);
        int[] boxes = {R.id.otpEdit_box1, R.id.otpEdit_box2, R.id.otpEdit_box3, R.id.otpEdit_box4};
        for (int i = 0; i < 4; i++) {
            ((EditText) otp.findViewById(boxes[i])).setText(sent.substring(i, i + 1));
        }
        otp.findViewById(R.id.btn_confirm_otp).performClick();
        finishWithdrawal();
        assertTrue(shown(wallet).contains("Rs. 1200") && shown(wallet).contains("50100012345678"));
        assertEquals(1200, backend.balance(EMAIL), 0.001);
        CashoutInfo held = Await.call(cb -> CitrusClient.getInstance(wallet).getCashoutInfo(cb)).get();
        assertEquals("50100012345678", held.getAccountNo());

        // From the saved account, with the OTP filled in by the SMS broadcast.
        click(R.id.withdraw_money_with_existing_account);
        type(R.id.edt_withdraw_amount, "200");
        click(R.id.btn_proceed_withdraw_money);
        press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_withdraw));
        waitFor(() -> !busy() && ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_otp) != null);
        wallet.sendBroadcast(new Intent("OTP_SMS_RECEIVED").putExtra("OTP_VALUE", backend.lastOtp(MOBILE)));
        finishWithdrawal();
        assertTrue(shown(wallet).contains("Rs. 1000"));
        assertEquals(1000, backend.balance(EMAIL), 0.001);

        // Changing the withdraw account.
        click(R.id.withdraw_change_bank);
        assertEquals("50100012345678", text(wallet, R.id.edt_withdraw_acct_number));
        type(R.id.edt_withdraw_acct_number, "60200098765432");
        type(R.id.edt_withdraw_ifsc_code, "ICIC0004321");
        click(R.id.btn_proceed_withdraw_money);
        press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_withdraw));
        waitFor(() -> !busy() && shown(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(wallet.getString(R.string.withdraw_account_update)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnBackToWallet).performClick();
        // Left at once with the back key.
        wallet.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(first(wallet).isVisible());
        assertTrue(shown(wallet).contains("60200098765432"));
        held = Await.call(cb -> CitrusClient.getInstance(wallet).getCashoutInfo(cb)).get();
        assertEquals("ICIC0004321", held.getIfscCode());
    }

    @Test
    public void autoLoadSetUpWithAnEligibleCardChecksAmountsLoadsAndSubscribes() {
        Dialog confirm = pickAutoLoadCard("600", "550");
        press(confirm.findViewById(R.id.btn_Continue));
        assertEquals(wallet.getString(R.string.validation_autoload_should_not_less), ShadowToast.getTextOfLatestToast());
        ((EditText) confirm.findViewById(R.id.edt_auto_load_load_amount)).setText("1000");
        // Left at once after going on, the screen opens nothing; the card is picked again.
        confirm.findViewById(R.id.btn_Continue).performClick();
        wallet.onBackPressed();
        waitFor(() -> first(wallet).isVisible() && shown(wallet).contains("1111"));
        press(pickAutoLoadCard("600", "1000").findViewById(R.id.btn_Continue));

        typeCvv("123");
        click(R.id.payButton);
        waitFor(() -> !busy() && ShadowDialog.getLatestDialog().findViewById(R.id.auto_load_enable_success_desc) != null);
        press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        waitFor(() -> first(wallet).isVisible() && shown(wallet).contains("Auto Load : ON"));
        assertTrue(shown(wallet).contains("Rs. 1000 is loaded when your balance falls below Rs. 600"));
        assertEquals(1503, backend.balance(EMAIL), 0.001);
        SubscriptionResponse held = Await.call(cb -> CitrusClient.getInstance(wallet).getActiveSubscriptions(cb)).get();
        assertEquals("XXXXXXXXXXXX1111", held.getCard());
        assertEquals(600, held.getThresholdAmount(), 0.001);
        assertEquals(1000, held.getLoadAmount(), 0.001);
    }

    @Test
    public void autoLoadUpdatesToLowerAndHigherValuesAndDeactivates() {
        Await.call(cb -> RetrofitAPIWrapper.getInstance(wallet).createAutoLoadSubscription(
                new SubscriptionRequest(cards(merchant).get(0).getToken(), new Amount("600"), new Amount("1000")), cb)).get();
        wallet = openWallet(EMAIL);

        // Lower: sent as it is.
        setLimits("600", "800");
        press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_Continue));
        backToWallet();
        assertTrue(shown(wallet).contains("Rs. 800 is loaded when your balance falls below Rs. 600"));
        assertEquals(800, subscription().getLoadAmount(), 0.001);

        // Higher: Rs. 3 is loaded from the card with its CVV first.
        setLimits("700", "2000");
        press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_Continue));
        typeCvv("123");
        click(R.id.payButton);
        backToWallet();
        assertTrue(shown(wallet).contains("Rs. 2000 is loaded when your balance falls below Rs. 700"));
        assertEquals(700, subscription().getThresholdAmount(), 0.001);
        assertEquals(2000, subscription().getLoadAmount(), 0.001);
        assertEquals(1503, backend.balance(EMAIL), 0.001);

        // Another card: the subscription moves to it, with the limits set up for it.
        backend.addSavedCard(EMAIL, "5105105105105100", "Asha Rao", "10/2031", "MASTER_CARD");
        wallet = openWallet(EMAIL);
        // Left, a higher limit's CVV screen goes back to the update screen, built again.
        setLimits("700", "2500");
        press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_Continue));
        waitFor(() -> wallet.findViewById(R.id.payButton) != null);
        wallet.onBackPressed();
        waitFor(() -> wallet.findViewById(R.id.btn_change_card_auto_load) != null);
        assertTrue(wallet.findViewById(R.id.btn_change_card_auto_load).isShown());
        click(R.id.btn_change_card_auto_load);
        RecyclerView others = (RecyclerView) wallet.findViewById(R.id.autoLoad_card_list);
        waitFor(() -> others.getChildCount() == 1);
        press(others.getChildAt(0));
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.edt_auto_load_threshold_amount)).setText("800");
        ((EditText) confirm.findViewById(R.id.edt_auto_load_load_amount)).setText("1500");
        press(confirm.findViewById(R.id.btn_Continue));
        typeCvv("123");
        click(R.id.payButton);
        waitFor(() -> !busy() && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        waitFor(() -> first(wallet).isVisible() && shown(wallet).contains("Rs. 1500 is loaded when your balance falls below Rs. 800"));
        assertEquals("XXXXXXXXXXXX5100", subscription().getCard());

        // Deactivation, after its confirmation; left at once after it, nothing is deactivated.
        click(R.id.setup_autoLoad_layout);
        press(wallet.findViewById(R.id.autoLoadSwitch_cardView));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_Continue).performClick();
        wallet.onBackPressed();
        waitFor(() -> first(wallet).isVisible() && shown(wallet).contains("Auto Load : ON"));
        click(R.id.setup_autoLoad_layout);
        press(wallet.findViewById(R.id.autoLoadSwitch_cardView));
        press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_Continue));
        waitFor(() -> first(wallet).isVisible() && shown(wallet).contains(wallet.getString(R.string.label_setup_autoload)));
        assertEquals(wallet.getString(R.string.msg_deactivate_autoload), ShadowToast.getTextOfLatestToast());
        assertTrue(Await.call(cb -> CitrusClient.getInstance(wallet).getActiveSubscriptions(cb)).errorMessage()
                .contains("No active subscription"));
    }

    @Test
    public void addMoneyLoadsWithASavedCardABankOrANewCard() {
        click(R.id.btn_proceed_add_money);
        waitFor(() -> shown(wallet).contains("Rs. 1500"));
        type(R.id.add_money_amount, "0");
        click(R.id.btn_add_money_proceed);
        assertTrue(shown(wallet).contains(wallet.getString(R.string.add_money_error_invalid)));

        // With the saved Visa card and its CVV.
        chooseLoad("200", 0);
        typeCvv("123");
        click(R.id.payButton);
        waitFor(() -> first(wallet).isVisible() && shown(wallet).contains("Rs. 1700"));
        assertEquals(1700, backend.balance(EMAIL), 0.001);

        // With a new card, which is saved too.
        click(R.id.btn_proceed_add_money);
        chooseLoad("300", 2);
        type(R.id.add_card_cardNumber, "4012888888881881");
        type(R.id.add_card_cardExpiry, "1130");
        type(R.id.add_card_cardCvv, "123");
        click(R.id.btn_pay_quick_pay);
        waitFor(() -> first(wallet).isVisible() && shown(wallet).contains("Rs. 2000"));
        assertEquals(2000, backend.balance(EMAIL), 0.001);
        assertEquals(3, cards(merchant).size());

        // With a bank from the bank list.
        click(R.id.btn_proceed_add_money);
        chooseLoad("250", 4);
        RecyclerView banks = (RecyclerView) wallet.getSupportFragmentManager().findFragmentByTag(DialogBankListFragment.TAG)
                .getView().findViewById(R.id.enabled_bank_recycler_view);
        waitFor(() -> banks.getChildCount() > 0);
        tap(banks, banks.getChildAt(0));
        waitFor(() -> first(wallet).isVisible() && shown(wallet).contains("Rs. 2250"));
        assertEquals(2250, backend.balance(EMAIL), 0.001);
    }

    /** Opens the auto-load card list, picks the eligible card and types the limits into its dialog. */
    private Dialog pickAutoLoadCard(String threshold, String load) {
        click(R.id.setup_autoLoad_layout);
        RecyclerView list = (RecyclerView) wallet.findViewById(R.id.autoLoad_card_list);
        waitFor(() -> list.getChildCount() == 1);
        // Only the Visa credit card is eligible, not the MasterCard debit card.
        assertTrue(shown(list).contains("1111"));
        press(list.getChildAt(0));
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.edt_auto_load_threshold_amount)).setText(threshold);
        ((EditText) confirm.findViewById(R.id.edt_auto_load_load_amount)).setText(load);
        return confirm;
    }

    /** Types the amount on the add-money screen and picks the load option at the place given. */
    private void chooseLoad(String amount, int option) {
        waitFor(() -> wallet.findViewById(R.id.add_money_amount) != null);
        type(R.id.add_money_amount, amount);
        click(R.id.btn_add_money_proceed);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> !busy());
    }

    /** Opens the auto-load update screen from the wallet and saves the limits typed. */
    private void setLimits(String threshold, String load) {
        click(R.id.setup_autoLoad_layout);
        click(R.id.btn_edt_autoload_limits);
        type(R.id.edt_auto_load_threshold_amount, threshold);
        type(R.id.edt_auto_load_load_amount, load);
        click(R.id.btn_edt_autoload_limits);
    }

    /** Waits for the update's success dialog and goes back to the wallet screen with it. */
    private void backToWallet() {
        waitFor(() -> !busy() && ShadowDialog.getLatestDialog().findViewById(R.id.btnBackToWallet) != null);
        press(ShadowDialog.getLatestDialog().findViewById(R.id.btnBackToWallet));
        waitFor(() -> first(wallet).isVisible() && shown(wallet).contains("Auto Load : ON"));
    }

    private SubscriptionResponse subscription() {
        return Await.call(cb -> CitrusClient.getInstance(wallet).getActiveSubscriptions(cb)).get();
    }

    /** Types the CVV into the CVV screen's boxes. */
    private void typeCvv(String cvv) {
        waitFor(() -> wallet.findViewById(R.id.payButton) != null);
        int[] boxes = {R.id.otpEdit_box1, R.id.otpEdit_box2, R.id.otpEdit_box3, R.id.otpEdit_box4};
        for (int i = 0; i < cvv.length(); i++) {
            type(boxes[i], cvv.substring(i, i + 1));
        }
    }

    /** Waits for the withdrawal's success dialog and goes back to the wallet screen with it. */
    private void finishWithdrawal() {
        waitFor(() -> !busy() && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_withdraw_success) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_withdraw_success).performClick();
        waitFor(() -> first(wallet).isVisible());
    }

    /** Clicks the view on the wallet flow's screen and lets what it starts run. */
    private void click(int id) {
        press(wallet.findViewById(id));
    }

    /** Clicks the view and lets what it starts, the screens' delayed steps too, run. */
    private static void press(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> !busy());
    }

    private void type(int id, String text) {
        ((EditText) wallet.findViewById(id)).setText(text);
    }

    /**
     * Runs the main looper, its clock going on (for the screens' delayed steps), until the
     * condition holds; fails after 10 s.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Await.sleep(10);
            assertTrue("condition not met within 10 s", System.currentTimeMillis() < end);
        } while (!condition.getAsBoolean());
    }

    /**
     * Starts the wallet flow and waits for its screen, typing the sign-in OTP if it asks for one.
     */
    private CitrusUIActivity openWallet(String email) {
        CitrusUIActivity activity = Flows.openWallet(merchant, backend, email, MOBILE);
        Await.until(() -> !busy(), 10000);
        Await.until(() -> shown(activity).contains("Rs. "), 10000);
        return activity;
    }

    /** True while a progress dialog shows. */
    private static boolean busy() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }
}
