/*
 * Drives the quick-pay screens of CitrusUIActivity through Robolectric, against a StandInBackend
 * that setUp seeds with a user holding 1200 and two saved cards. Each test starts the flow with
 * start, which opens the activity the merchant started and waits for the wallet balance. Then
 * signIn, pay, openNetBanking, typeCvv and the bank list act on the screens, each followed by
 * settle so that delayed UI steps run on the paused main looper. assertPaid checks what the
 * merchant activity gets back, and backend.balance checks the ledger. A full sign-in made earlier
 * in a test still holds for that test's later starts, and the second halves of the wallet and
 * split-pay tests rely on this.
 */
package com.belretia.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.RetrofitAPIWrapper;
import com.belretia.sdk.TransactionResponse;
import com.belretia.sdk.testing.Await;
import com.belretia.sdk.ui.activities.CitrusUIActivity;
import com.belretia.sdk.ui.fragments.DialogBankListFragment;
import com.belretia.sdk.ui.utils.CitrusFlowManager;
import com.belretia.standin.StandInBackend;
import com.citruspay.graphics.AssetDownloadManager;
import com.citruspay.graphics.BitmapCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.belretia.sdk.testing.Flows.answer;
import static com.belretia.sdk.testing.Flows.cards;
import static com.belretia.sdk.testing.Flows.merchantActivity;
import static com.belretia.sdk.testing.Flows.open;
import static com.belretia.sdk.testing.Flows.otpDialog;
import static com.belretia.sdk.testing.Flows.shown;
import static com.belretia.sdk.testing.Flows.startBackend;
import static com.belretia.sdk.testing.Flows.tap;
import static com.belretia.sdk.testing.Flows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The quick-pay flow as a merchant's user meets it: started through CitrusFlowManager against the
 * backend stand-in, each payment job driven on the screens, its result checked in what the
 * merchant app gets back and in the stand-in's ledger.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickPayFlowTest {

    /**
     * start(amount) passes this email and mobile to every flow; setUp seeds this user, and
     * signIn(quickPay) reads the OTP the backend sent to MOBILE.
     */
    private static final String EMAIL = "quick.pay@example.com";
    private static final String MOBILE = "9876501234";
    private StandInBackend backend;
    /**
     * Every startShoppingFlow call starts from this activity, and open reads the next activity it
     * started for a result, so each start is followed by exactly one open.
     */
    private Activity merchant;

    @Before
    public void setUp() {
        // A balance of 1200 lets the wallet alone cover 250 and leaves 950, the figure the wallet
        // test checks afterwards.
        backend = startBackend(EMAIL, MOBILE, 1200);
        // Added in this order, the VISA card becomes page 1 and the AMEX card page 2 of the
        // saved-card pager, after the add-card page 0; the CVV test picks them by these positions.
        backend.addSavedCard(EMAIL, "4111111111111111", "Asha Rao", "12/2030", "VISA");
        backend.addSavedCard(EMAIL, "378282246310005", "Asha Rao", "11/2031", "AMEX");
        merchant = merchantActivity(backend, "testvanity");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void quickPayShowsWalletCardsAndBanks() {
        // signIn is needed before the wallet checkbox is enabled and checked.
        CitrusUIActivity quickPay = start("250");
        signIn(quickPay);
        assertEquals("Amount to pay: Rs. 250", text(quickPay, R.id.quick_pay_balance));
        assertEquals("Rs. 1200", text(quickPay, R.id.citrus_balance));
        CheckBox wallet = (CheckBox) quickPay.findViewById(R.id.checkbox_citrus_wallet);
        assertTrue(wallet.isEnabled() && wallet.isChecked());
        assertEquals("Use wallet (Rs. 1200)", wallet.getText().toString());
        // Page 0 adds a card; the saved cards follow, masked as the stand-in keeps them.
        ViewPager cards = (ViewPager) quickPay.findViewById(R.id.viewpager_saved_card);
        assertEquals(3, cards.getAdapter().getCount());
        // shown joins the pager's visible texts, one per line, so only the masked form with the
        // last four digits can match.
        assertTrue(shown(cards).contains("XXXX XXXX XXXX 1111"));
        // Seven banks and "view more", shown once net banking opens.
        RecyclerView banks = (RecyclerView) quickPay.findViewById(R.id.recycler_view);
        assertEquals(8, banks.getAdapter().getItemCount());
        openNetBanking(quickPay);
        // SBI is row 0, the bank the split-pay test taps by position.
        assertTrue(shown(banks).startsWith("SBI\n"));
        assertTrue(shown(banks).contains("\nHDFC\n"));

        // An empty email or mobile closes the screen with the code's toast.
        for (String[] input : new String[][]{{"", MOBILE}, {EMAIL, ""}}) {
            // Each pass starts a new flow from the same merchant, and open takes the activity that
            // this call started.
            CitrusFlowManager.startShoppingFlow(merchant, input[0], input[1], "250");
            CitrusUIActivity refused = open(merchant);
            // Lets the activity's input check run before the toast and the finishing state are
            // read.
            settle();
            // The text must match the SDK's toast character for character.
            assertEquals("Please Supply these feilds email, mobile, payAmount", ShadowToast.getTextOfLatestToast());
            assertTrue(refused.isFinishing());
        }
    }

    @Test
    public void magicLoginLinksThenLogsInFully() {
        // Not signed in: linked by email and mobile, the wallet shows but can't be used yet.
        CitrusUIActivity quickPay = start("250");
        assertEquals("Rs. 1200", text(quickPay, R.id.citrus_balance));
        assertFalse(quickPay.findViewById(R.id.checkbox_citrus_wallet).isEnabled());

        // A wrong OTP shows the sign-in's error.
        quickPay.findViewById(R.id.layout_wallet_view_user_balance_header).performClick();
        // The backend never sent this OTP, so the full login is refused with the toast below.
        answer(waitForOtpDialog(), "000000");
        Await.until(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Still disabled, because the failed OTP didn't complete the full login.
        assertFalse(quickPay.findViewById(R.id.checkbox_citrus_wallet).isEnabled());

        // Tapping the header again requests a fresh OTP, and signIn answers with the last one sent
        // to MOBILE.
        signIn(quickPay);
        assertTrue(((CheckBox) quickPay.findViewById(R.id.checkbox_citrus_wallet)).isChecked());

        // A user known under another mobile gets the OTP by email; signing in with it gives the user that mobile.
        Await.call(cb -> RetrofitAPIWrapper.getInstance(merchant).signOut(cb));
        // After the sign-out above, the next flow starts without a full login; this second user is
        // registered under a different mobile from the one the flow below is started with.
        backend.addUser("meera.n@example.net", "9000011122", null);
        backend.setBalance("meera.n@example.net", 500);
        // The mobile given here isn't the one the backend holds for this email, so the sign-in OTP
        // goes to the email instead.
        quickPay = start("meera.n@example.net", "9000099999", "250");
        assertFalse(quickPay.findViewById(R.id.checkbox_citrus_wallet).isEnabled());
        // otpTo is the email, so the answer is the OTP the backend logged for that address.
        signIn(quickPay, "meera.n@example.net");
        // The profile read after the sign-in carries the mobile the flow was started with, not the
        // registered one.
        CitrusUser user = Await.call(cb -> CitrusClient.getInstance(merchant).getProfileInfo(cb)).get();
        assertEquals("9000099999", user.getMobileNo());
    }

    @Test
    public void walletPaysAloneUnlessItHoldsNoMoreThanTheAmount() {
        CitrusUIActivity quickPay = start("250");
        signIn(quickPay);
        // Signed in, the wallet pays 250 out of 1200 alone, with no card or bank screen opening,
        // which leaves 950.
        pay(quickPay);
        assertPaid(quickPay);
        assertEquals(950, backend.balance(EMAIL), 0.001);

        // 950 in the wallet doesn't exceed 950 due: refused, nothing moves.
        quickPay = start("950");
        // No signIn here: the earlier full sign-in still holds, so the wallet is chosen and then
        // refused.
        pay(quickPay);
        assertEquals("Wallet Doesn't have sufficient balance to pay", ShadowToast.getTextOfLatestToast());
        // After the refusal the screen stays open and the ledger is untouched.
        assertFalse(quickPay.isFinishing());
        assertEquals(950, backend.balance(EMAIL), 0.001);
    }

    @Test
    public void savedCardPaysThroughTheCvvScreen() {
        // Not signed in, the saved cards open with the first one, the VISA card, chosen.
        CitrusUIActivity quickPay = start("250");
        // Paying with a saved card opens the CVV screen (fragment tag 17) instead of paying at
        // once.
        pay(quickPay);
        View cvv = cvvScreen(quickPay);
        // VISA takes three CVV digits, so the fourth box is hidden.
        assertEquals(View.GONE, cvv.findViewById(R.id.otpEdit_box4).getVisibility());
        cvv.findViewById(R.id.payButton).performClick();
        assertEquals("Please enter CVV", ShadowToast.getTextOfLatestToast());
        // typeCvv taps pay itself; two digits fail the length check.
        typeCvv(cvv, "12");
        assertEquals("Invalid CVV", ShadowToast.getTextOfLatestToast());
        // Back leaves the CVV screen for the quick-pay screen, and settle lets that screen show
        // again.
        quickPay.onBackPressed();
        settle();

        ((ViewPager) quickPay.findViewById(R.id.viewpager_saved_card)).setCurrentItem(2);
        // Page 2 is the AMEX card; settle lets the pager select it before pay.
        settle();
        pay(quickPay);
        cvv = cvvScreen(quickPay);
        typeCvv(cvv, "123");
        // Three digits pass for VISA but not for AMEX, which needs four.
        assertEquals("Invalid AMEX CVV", ShadowToast.getTextOfLatestToast());
        // typeCvv overwrites every box, so the four digits replace the three.
        typeCvv(cvv, "1234");
        assertPaid(quickPay);
    }

    @Test
    public void netBankingPaysFromTheQuickListOrTheBankDialog() {
        CitrusUIActivity quickPay = start("250");
        openNetBanking(quickPay);
        // Tapped twice, the second time before the rows are bound again.
        View bank = bankItem(quickPay, 3).findViewById(R.id.static_bank_item_layout);
        // The payment below must still go through after the second click on the same row.
        bank.performClick();
        bank.performClick();
        pay(quickPay);
        assertPaid(quickPay);

        quickPay = start("250");
        openNetBanking(quickPay);
        // Position 7 is the last of the eight rows, the view-more item, which opens
        // DialogBankListFragment.
        bankItem(quickPay, 7).findViewById(R.id.view_more_bank).performClick();
        settle();
        Fragment dialog = quickPay.getSupportFragmentManager().findFragmentByTag(DialogBankListFragment.TAG);
        final RecyclerView list = (RecyclerView) dialog.getView().findViewById(R.id.enabled_bank_recycler_view);
        // The dialog fills its list asynchronously and lists ten banks before any filter.
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10, 10000);
        ((SearchView) dialog.getView().findViewById(R.id.bank_filter_search_view)).setQuery("yes", false);
        // setQuery with false filters without submitting, and only one bank matches.
        Await.until(() -> list.getAdapter().getItemCount() == 1, 10000);
        settle();
        assertEquals("YES Bank", shown(list).trim());
        // Tapping a bank in the dialog pays at once, without a pay-button click.
        tap(list, list.getChildAt(0));
        settle();
        assertPaid(quickPay);
    }

    @Test
    public void splitPayTakesTheWalletAndACardOrABank() {
        // 100 is less than 250, so the wallet can't pay alone.
        backend.setBalance(EMAIL, 100);
        CitrusUIActivity quickPay = start("250");
        signIn(quickPay);
        // The wallet falls short, so the cards open and the chosen card pays the rest.
        pay(quickPay);
        // The CVV screen opens for the default VISA card, and its three digits finish the payment.
        typeCvv(cvvScreen(quickPay), "123");
        assertPaid(quickPay);
        // The wallet's whole 100 went into the payment.
        assertEquals(0, backend.balance(EMAIL), 0.001);

        // Balance reset; there is no signIn here, so the earlier full login is what lets the
        // wallet take part.
        backend.setBalance(EMAIL, 100);
        quickPay = start("250");
        openNetBanking(quickPay);
        // Row 0 is SBI, and clicking it picks the bank for the part the wallet doesn't cover.
        bankItem(quickPay, 0).findViewById(R.id.static_bank_item_layout).performClick();
        pay(quickPay);
        assertPaid(quickPay);
        assertEquals(0, backend.balance(EMAIL), 0.001);
    }

    @Test
    public void newCardIsCheckedSavedAndPays() {
        CitrusUIActivity quickPay = start("250");
        ((ViewPager) quickPay.findViewById(R.id.viewpager_saved_card)).setCurrentItem(0);
        // Page 0 is the add-card page, so pay opens the add-card form under fragment tag 2.
        settle();
        pay(quickPay);
        View addCard = quickPay.getSupportFragmentManager().findFragmentByTag("2").getView();
        final EditText number = (EditText) addCard.findViewById(R.id.add_card_cardNumber);
        // Digits are appended one at a time, with settle after each, so the field's per-keystroke
        // formatting and lookups run as they would while typing.
        for (char digit : "4111111111111112".toCharArray()) {
            number.append(String.valueOf(digit));
            settle();
        }
        // The spaces every four digits come from that formatting.
        assertEquals("4111 1111 1111 1112", number.getText().toString());
        // The bank name arrives from the backend after the digits; waiting for it means the logos
        // are in place before they are compared.
        Await.until(() -> "HDFC Bank".equals(text(addCard, R.id.add_card_bankname)), 10000);
        settle();
        // Each image view is compared with the art the asset manager returns for the same key.
        assertTrue(shows(addCard, R.id.add_card_cardType_image, "VISA"));
        assertTrue(shows(addCard, R.id.add_bank_logo, "CID016"));

        EditText expiry = (EditText) addCard.findViewById(R.id.add_card_cardExpiry);
        EditText cvv = (EditText) addCard.findViewById(R.id.add_card_cardCvv);
        View payButton = addCard.findViewById(R.id.btn_pay_quick_pay);
        expiry.setText("1230");
        cvv.setText("123");
        // With this expiry and CVV, the card number ending 1112 is the field that is refused.
        payButton.performClick();
        assertEquals("Invalid card number", text(addCard, R.id.tv_error_card_number));
        // The number is replaced with one that passes, and the expiry now holds a value that
        // fails.
        number.setText("4111111111111111");
        expiry.setText("1320");
        payButton.performClick();
        assertEquals("Invalid or past expiry date", text(addCard, R.id.tv_error_expiry_date));
        expiry.setText("1230");
        // The expiry goes back to the value that passed, so only the two-digit CVV fails.
        cvv.setText("12");
        payButton.performClick();
        assertEquals("Invalid CVV", text(addCard, R.id.tv_error_cvv));
        cvv.setText("123");
        payButton.performClick();
        assertPaid(quickPay);
        // The new card was saved along with the payment: the two seeded cards plus this one.
        assertEquals(3, cards(merchant).size());
    }

    /**
     * Starts the quick-pay flow for the amount and waits until the wallet is shown.
     */
    private CitrusUIActivity start(String amount) {
        return start(EMAIL, MOBILE, amount);
    }

    private CitrusUIActivity start(String email, String mobile, String amount) {
        CitrusFlowManager.startShoppingFlow(merchant, email, mobile, amount);
        final CitrusUIActivity activity = open(merchant);
        // Lets the activity add its first screen before the wait below reads it.
        settle();
        // A non-empty wallet balance means the backend's answer has arrived; the second settle
        // runs the remaining delayed steps before the test taps anything.
        Await.until(() -> !text(activity, R.id.citrus_balance).isEmpty(), 10000);
        settle();
        return activity;
    }

    private void signIn(CitrusUIActivity quickPay) {
        signIn(quickPay, MOBILE);
    }

    /**
     * Taps the wallet header and answers the full login's OTP dialog with the OTP sent to the mobile or email.
     */
    private void signIn(final CitrusUIActivity quickPay, String otpTo) {
        // Tapping the wallet header starts the full login, which shows the OTP dialog.
        quickPay.findViewById(R.id.layout_wallet_view_user_balance_header).performClick();
        // The OTP is read only after the dialog shows, since it is sent when the login starts.
        answer(waitForOtpDialog(), backend.lastOtp(otpTo));
        // An enabled wallet checkbox marks the login as done.
        Await.until(() -> quickPay.findViewById(R.id.checkbox_citrus_wallet).isEnabled(), 10000);
        settle();
    }

    private static AlertDialog waitForOtpDialog() {
        // otpDialog skips progress dialogs and hidden ones, so this waits for the OTP prompt
        // itself.
        Await.until(() -> otpDialog() != null, 10000);
        return otpDialog();
    }

    private static void pay(CitrusUIActivity quickPay) {
        quickPay.findViewById(R.id.btn_pay_quick_pay).performClick();
        settle();
    }

    private static void openNetBanking(CitrusUIActivity quickPay) {
        quickPay.findViewById(R.id.layout_netBankView_header).performClick();
        settle();
    }

    private static View bankItem(CitrusUIActivity quickPay, int position) {
        RecyclerView banks = (RecyclerView) quickPay.findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition gives null for a row that isn't laid out, so only rows
        // already bound on screen can be used.
        return banks.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View cvvScreen(CitrusUIActivity quickPay) {
        // The CVV fragment is added under tag 17.
        Fragment cvv = quickPay.getSupportFragmentManager().findFragmentByTag("17");
        assertNotNull(cvv);
        return cvv.getView();
    }

    /**
     * Types the digits box by box and taps pay.
     */
    private static void typeCvv(View cvv, String digits) {
        // Boxes past the digits are cleared, so a shorter CVV typed after a longer one keeps no
        // old digits; with 2 digits, boxes 3 and 4 are emptied.
        int[] boxes = {R.id.otpEdit_box1, R.id.otpEdit_box2, R.id.otpEdit_box3, R.id.otpEdit_box4};
        for (int i = 0; i < 4; i++) {
            ((EditText) cvv.findViewById(boxes[i])).setText(i < digits.length() ? digits.substring(i, i + 1) : "");
        }
        cvv.findViewById(R.id.payButton).performClick();
        settle();
    }

    /**
     * The flow went back to the merchant app with RESULT_OK and the stand-in's transaction.
     */
    private static void assertPaid(final CitrusUIActivity quickPay) {
        // Finishing is the sign that the flow handed its result back to the merchant activity.
        Await.until(quickPay::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(quickPay).getResultCode());
        TransactionResponse response = shadowOf(quickPay).getResultIntent()
                .getParcelableExtra(CitrusUIActivity.INTENT_EXTRA_TRANSACTION_RESPONSE);
        // The transaction id also serves as the failure message; the backend's payment ids start
        // with PAY.
        assertTrue(response.getTransactionId(), response.getTransactionId().startsWith("PAY"));
    }

    /**
     * Whether the image view shows the stand-in's art for the card scheme or bank.
     */
    private static boolean shows(View parent, int id, String logo) {
        // A one-element array lets the anonymous callback store the bitmap.
        final Bitmap[] art = new Bitmap[1];
        BitmapCallBack callBack = new BitmapCallBack() {
            @Override
            public void onBitmapReceived(Bitmap bitmap) {
                art[0] = bitmap;
            }

            @Override
            public void onBitmapFailed(Bitmap bitmap) {
            }
        };
        // Bank codes start with CID and get the bank art; any other key is treated as a card
        // scheme.
        if (logo.startsWith("CID")) {
            AssetDownloadManager.getInstance().getBankBitmap(logo, callBack);
        } else {
            AssetDownloadManager.getInstance().getCardBitmap(logo, callBack);
        }
        // art[0] is read right after the request, so this relies on the callback having run by
        // then; sameAs compares pixels, not identity.
        return ((BitmapDrawable) ((ImageView) parent.findViewById(id)).getDrawable()).getBitmap().sameAs(art[0]);
    }

    /**
     * Lets the screens' delayed steps (100 to 400 ms) run.
     */
    private static void settle() {
        // Advances the paused main looper's clock by one second and runs whatever falls due,
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }
}
