/*
 * Runs RetrofitAPIWrapper over real HTTP against a StandInBackend on a local port, under
 * Robolectric. startBackend starts the backend once for the class and points the sandbox URL
 * property at it. setUp re-initialises the wrapper singleton with the same keys before each test.
 * The backend keeps its state across tests, so every test creates fresh users through the shared
 * counter. Each request goes through call, and the test reads either the success value with get or
 * the failure text with errorMessage; where the wrapper alone can't show an effect, it checks
 * balances and OTPs on the backend.
 */
package com.belretia.sdk;

import com.belretia.mobile.Environment;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.BinServiceResponse;
import com.belretia.sdk.classes.CashoutInfo;
import com.belretia.sdk.classes.LinkUserExtendedResponse;
import com.belretia.sdk.classes.CardBinDetails;
import com.belretia.sdk.classes.CitrusPrepaidBill;
import com.belretia.sdk.classes.MemberInfo;
import com.belretia.sdk.classes.PGHealthResponse;
import com.belretia.sdk.classes.StructResponsePOJO;
import com.belretia.sdk.response.BindUserResponse;
import com.belretia.sdk.response.CitrusResponse;
import com.belretia.sdk.classes.UpdateSubscriptionRequest;
import com.belretia.sdk.dynamicPricing.DynamicPricingRequestType;
import com.belretia.sdk.dynamicPricing.DynamicPricingResponse;
import com.belretia.sdk.otp.NetBankForOTP;
import com.belretia.sdk.payment.CardOption;
import com.belretia.sdk.payment.CitrusCash;
import com.belretia.sdk.payment.CreditCardOption;
import com.belretia.sdk.payment.MerchantPaymentOption;
import com.belretia.sdk.payment.NetbankingOption;
import com.belretia.sdk.payment.PaymentBill;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.payment.PaymentType;
import com.belretia.sdk.response.PaymentResponse;
import com.belretia.sdk.response.SubscriptionResponse;
import com.belretia.sdk.testing.Await;
import com.belretia.standin.StandInBackend;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.List;

import static com.belretia.sdk.testing.Await.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The core calls through RetrofitAPIWrapper against the backend stand-in, one group a test.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrofitAPIWrapperTest {

    /**
     * Started once and shared by every test. Its users, balances and saved cards persist, so no
     * two tests may reuse an email or mobile.
     */
    private static StandInBackend backend;
    /**
     * Tests also pass paths under this base as bill URLs, so billing requests reach the same
     * server.
     */
    private static String base;
    /**
     * This counter only grows, so every generated user is new to the backend whatever order JUnit
     * runs the tests in.
     */
    private static int users;
    private RetrofitAPIWrapper wrapper;

    @BeforeClass
    public static void startBackend() {
        // Port 0 lets the OS choose a free port, read back with getPort. The four credentials must
        // equal those that setUp passes to init.
        backend = StandInBackend.start(0, "test-signup", "test-signup-secret", "test-signin", "test-signin-secret");
        base = "http://127.0.0.1:" + backend.getPort();
        // BeforeClass runs before every @Before, so the property is already set when init is given
        // Environment.SANDBOX.
        System.setProperty("belretia.url.sandbox", base);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() {
        wrapper = RetrofitAPIWrapper.getInstance(RuntimeEnvironment.getApplication());
        // Runs before every test on the shared instance. The last argument picks the sandbox URL
        // set above, and the merchant name is the one paymentOptionsAndWallet expects back.
        wrapper.init("test-signup", "test-signup-secret", "test-signin", "test-signin-secret", "shop", Environment.SANDBOX);
    }

    /** A new user with that balance, signed in; returns its email. */
    private String signedInUser(double balance) {
        // Email and mobile take the same counter value, so each pair is unique together.
        String email = "user" + (++users) + "@example.com";
        backend.addUser(email, mobile(users), "secret");
        backend.setBalance(email, balance);
        // A failed sign-in fails the test here, so callers can rely on a live session.
        assertEquals("User Signed In Successfully.", call(cb -> wrapper.signIn(email, "secret", cb)).<CitrusResponse>get().getMessage());
        return email;
    }

    private static String mobile(int n) {
        // Adds n to a fixed ten-digit base, so distinct counters give distinct mobiles of the same
        // length.
        return String.valueOf(9800000000L + n);
    }

    @Test
    public void users() {
        String email = "new" + (++users) + "@example.com", mobile = mobile(users);
        call(cb -> wrapper.signUpUser(email, mobile, "pw1", "Ann", "Lee", "app", false, false, cb)).get();
        // The second sign-up reuses the email with a different mobile and must still be refused.
        assertEquals("User already exists", call(cb -> wrapper.signUp(email, "9700000000", "pw", cb)).errorMessage());
        assertEquals("Invalid username or password", call(cb -> wrapper.signInWithMobileNo(mobile, "bad", cb)).errorMessage());
        call(cb -> wrapper.signInWithMobileNo(mobile, "pw1", cb)).get();
        assertEquals("Ann", call(cb -> wrapper.getProfileInfo(cb)).<CitrusUser>get().getFirstName());
        call(cb -> wrapper.updateProfileInfo("Bo", "Lee", cb)).get();
        assertEquals("Bo", call(cb -> wrapper.getProfileInfo(cb)).<CitrusUser>get().getFirstName());
        // Changes pw1 to pw2. The sign-in with pw2 after signOut is what proves the change took,
        // since the reset calls below are only required to succeed.
        call(cb -> wrapper.changePassword("pw1", "pw2", cb)).get();
        call(cb -> wrapper.resetPassword(email, cb)).get();
        call(cb -> wrapper.resetUserPassword(mobile, cb)).get();
        call(cb -> wrapper.updateMobile("9811111111", cb)).get();
        // The backend keeps the last OTP it issued for each mobile, and the test reads it there.
        // Verifying makes this the account's mobile, which getMemberInfo confirms later.
        call(cb -> wrapper.verifyMobile(backend.lastOtp("9811111111"), cb)).get();
        call(cb -> wrapper.sendOneTimePassword("mobile", "app", email, cb)).get();
        // lastOtp is read after sendOneTimePassword, so the OTP used is the newer one.
        call(cb -> wrapper.signInWithOTP("9811111111", backend.lastOtp("9811111111"), cb)).get();
        call(cb -> wrapper.signOut(cb)).get();
        // With the session ended, a profile call must fail; only the presence of an error is
        // checked.
        assertFalse(call(cb -> wrapper.getProfileInfo(cb)).error == null);
        call(cb -> wrapper.signIn(email, "pw2", cb)).get();
        String other = "other" + (++users) + "@example.com";
        // signUp accepts a null mobile.
        call(cb -> wrapper.signUp(other, null, "pw", cb)).get();

        // Membership is true for the account built above and false for an email the backend never
        // saw.
        assertTrue(call(cb -> wrapper.isCitrusMember(email, null, cb)).get());
        assertFalse(call(cb -> wrapper.isCitrusMember("nobody@example.com", null, cb)).get());
        assertEquals("9811111111", call(cb -> wrapper.getMemberInfo(email, null, cb)).<MemberInfo>get().getMobileNo());
        assertEquals("bound@example.com", call(cb -> wrapper.bindUserByMobile("bound@example.com", "9822222222", cb)).<BindUserResponse>get().getUsername());
        call(cb -> wrapper.linkUserWithOTP("bound@example.com", "9822222222", true, cb)).get();
        // linkUserWithOTP is checked only by the backend having issued an OTP to that mobile.
        assertNotNull(backend.lastOtp("9822222222"));
        LinkUserExtendedResponse link = call(cb -> wrapper.linkUserExtended("linked@example.com", "9833333333", cb)).get();
        // The response from linkUserExtended goes back into the verify call. A wrong OTP is
        // refused before the right one, read from the backend, completes the link and sign-in.
        assertEquals("Invalid OTP", call(cb -> wrapper.linkUserExtendedVerifyMobileAndSignIn(link, "x", cb)).errorMessage());
        call(cb -> wrapper.linkUserExtendedVerifyMobileAndSignIn(link, backend.lastOtp("9833333333"), cb)).get();
        // A known user linked with a new mobile gets the OTP by email and then has that mobile.
        LinkUserExtendedResponse relink = call(cb -> wrapper.linkUserExtended(email, "9844444444", cb)).get();
        // lastOtp is keyed by the email here, because this OTP is sent by email.
        call(cb -> wrapper.linkUserExtendedVerifyEOTPAndUpdateMobile(email, "onetimepass", backend.lastOtp(email), relink, cb)).get();
        assertEquals("9844444444", call(cb -> wrapper.getProfileInfo(cb)).<CitrusUser>get().getMobileNo());
    }

    @Test
    public void prepaid() throws Exception {
        // This runs before anyone signs in within this test, so the first payment meets no valid
        // token and fails with the expired-cookie message instead of a balance check.
        wrapper.resetPrepaymentTokenValidity();
        // 500 is more than the 100 balance given below, so the same request fails later on balance
        // once a user is signed in.
        PaymentType.CitrusCash tooMuch = new PaymentType.CitrusCash(new Amount("500"), base + "/billing/bill");
        assertEquals("User's cookie has expired. Please signin.", call(cb -> wrapper.newPrepaidPay(tooMuch, cb)).errorMessage());
        String friend = "friend" + (++users) + "@example.com", friendMobile = mobile(users);
        // The friend is never signed in; it exists only to receive money.
        backend.addUser(friend, friendMobile, "pw");
        String email = signedInUser(100);
        assertEquals("100.00", call(cb -> wrapper.getBalance(cb)).<Amount>get().getValue());
        assertEquals("100.00", call(cb -> wrapper.activatePrepaidUser(cb)).<Amount>get().getValue());
        // The bill reports 25 formatted to two places.
        assertEquals("25.00", call(cb -> wrapper.getPrepaidBill(new Amount("25"), base + "/billing/return", cb))
                .<CitrusPrepaidBill>get().getAmount().getValue());
        assertTrue(call(cb -> wrapper.checkPrepaymentTokenValidity(cb)).get());
        assertEquals("The balance in your Citrus Cash account is insufficient. Please load money.",
                call(cb -> wrapper.newPrepaidPay(tooMuch, cb)).errorMessage());

        // The bill is fetched from the bill URL, and the response is posted to its return URL.
        String[] posted = new String[1];
        // A local server on a free port acts as the merchant's return URL and keeps the raw body
        // it is posted.
        HttpServer merchant = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        merchant.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            // Reads the request body a byte at a time until the stream ends.
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            posted[0] = body.toString("UTF-8");
            // A length of −1 sends the 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        merchant.start();
        String returnUrl = "http://127.0.0.1:" + merchant.getAddress().getPort() + "/return";
        PaymentType.CitrusCash cash = new PaymentType.CitrusCash(new Amount("40"),
                base + "/billing/bill?returnUrl=" + URLEncoder.encode(returnUrl, "UTF-8"));
        PaymentResponse paid = call(cb -> wrapper.newPrepaidPay(cash, cb)).get();
        // 100 − 40 = 60.
        assertEquals("60.00", paid.getBalanceAmount().getValue());
        // The post to the return URL isn't tied to the payment callback, so the test polls for it
        // with a limit of 5000 before checking.
        Await.until(() -> posted[0] != null, 5000);
        merchant.stop(0);
        // The body posted to the merchant must contain the payment's transaction id. The body is
        // also the failure message.
        assertTrue(posted[0], posted[0].contains(paid.getTransactionId()));

        // Balance trace: 60 after the payment, 50 after this 10, 45 after the 5 sent by mobile,
        // and 40 after the 5 cashed out. The friend ends with 10 + 5 = 15.
        call(cb -> wrapper.sendMoney(new Amount("10"), new CitrusUser(friend, null), "lunch", cb)).get();
        // The blank and zero amounts are refused before any money moves, as the final balances in
        // the trace show.
        assertEquals("Amount should be not null or blank.", call(cb -> wrapper.sendMoneyToMoblieNo(new Amount(""), friendMobile, "", cb)).errorMessage());
        assertEquals("Amount should be greater than 0", call(cb -> wrapper.sendMoneyToMoblieNo(new Amount("0"), friendMobile, "", cb)).errorMessage());
        call(cb -> wrapper.sendMoneyToMoblieNo(new Amount("5"), friendMobile, "", cb)).get();
        assertEquals(15, backend.balance(friend), 0.001);
        // An empty IFSC code alone fails the field check. The next call fills every field and
        // fails on the negative amount instead.
        assertEquals("Please make sure amount, accountNo, accountHolderName and ifscCode are not null or empty.",
                call(cb -> wrapper.cashout(new CashoutInfo(new Amount("5"), "123", "Ann", ""), cb)).errorMessage());
        assertEquals("Amount should be greater than 0",
                call(cb -> wrapper.cashout(new CashoutInfo(new Amount("-5"), "123", "Ann", "HDFC0001"), cb)).errorMessage());
        // 45 − 5 = 40.
        assertEquals("40.00", call(cb -> wrapper.cashout(new CashoutInfo(new Amount("5"), "123", "Ann", "HDFC0001"), cb))
                .<PaymentResponse>get().getBalanceAmount().getValue());
        // A null amount is accepted when only the account details are saved.
        call(cb -> wrapper.saveCashoutInfo(new CashoutInfo(null, "123", "Ann", "HDFC0001"), cb)).get();
        assertEquals("HDFC0001", call(cb -> wrapper.getCashoutInfo(cb)).<CashoutInfo>get().getIfscCode());
        // The backend's own balance matches the 40 the wrapper last reported.
        assertEquals(40, backend.balance(email), 0.001);
    }

    @Test
    public void paymentOptionsAndWallet() throws Exception {
        // getPaymentOption(null) must return this same object, so the wrapper keeps the merchant
        // options it last fetched.
        MerchantPaymentOption merchant = call(cb -> wrapper.getMerchantPaymentOptions(cb)).get();
        assertSame(merchant, wrapper.getPaymentOption(null));
        // Load-money options are kept separately: a LoadMoney payment type gets this list object.
        // Its bank comes from the merchant list fetched above.
        MerchantPaymentOption load = call(cb -> wrapper.getLoadMoneyPaymentOptions(cb)).get();
        assertSame(load, wrapper.getPaymentOption(new PaymentType.LoadMoney(new Amount("1"), base,
                merchant.getNetbankingOptionList().get(0))));
        assertEquals("shop", call(cb -> wrapper.getMerchantName(cb)).get());

        String email = signedInUser(20);
        // The card is added straight into the backend, so the first getWallet already includes it.
        backend.addSavedCard(email, "4111111111111111", "Ann Lee", "12/2030", "VISA");
        List<PaymentOption> wallet = call(cb -> wrapper.getWallet(cb)).get();
        // getWallet also sets the wrapper's current user.
        assertEquals(email, wrapper.getCitrusUser().getEmailId());
        // Index 0 is the cash entry with balance 20, and index 1 is the saved card, masked except
        // for its last four digits.
        assertEquals("20.00", ((CitrusCash) wallet.get(0)).getMaxBalanceRounded().getValue());
        assertEquals("XXXXXXXXXXXX1111", ((CardOption) wallet.get(1)).getCardNumber());
        // This number differs from the saved card's only in the last digit and is refused; the
        // card saved next is accepted.
        assertEquals("Invalid card number.", call(cb -> wrapper.savePaymentOption(
                new CreditCardOption("Ann", "4111111111111112", null, "12", "2030"), cb)).errorMessage());
        call(cb -> wrapper.savePaymentOption(new CreditCardOption("Ann", "5105105105105100", null, "12", "2030"), cb)).get();
        // saveCard also accepts a netbanking option and answers with a token.
        assertNotNull(call(cb -> wrapper.saveCard(new NetbankingOption("HDFC Bank", "CID016"), cb)).<AddCardResponse>get().getToken());
        // Four entries are expected here: cash, the first card, the new card and the netbanking
        // option. Index 3 is made the default and index 1 is deleted, leaving three, with the
        // default netbanking entry expected at index 1.
        List<PaymentOption> saved = call(cb -> wrapper.getWalletWithDefaultBank(cb, null)).get();
        call(cb -> wrapper.setDefaultPaymentOption(saved.get(3), cb)).get();
        call(cb -> wrapper.deletePaymentOption(saved.get(1), cb)).get();
        List<PaymentOption> after = call(cb -> wrapper.fetchConsumerProfile(cb)).get();
        assertEquals(3, after.size());
        assertEquals("HDFC Bank", ((NetbankingOption) after.get(1)).getBankName());
    }

    @Test
    public void cards() {
        // A zero balance is enough here; only the saved card matters.
        String email = signedInUser(0);
        backend.addSavedCard(email, "5105105105105100", "Ann Lee", "12/2030", "MASTER_CARD");
        // A successful BIN lookup also records its bank as the bank for OTP, which the next assert
        // reads.
        assertEquals("HDFC Bank", call(cb -> wrapper.getBINDetails(new CreditCardOption("Ann", "4111111111111111", null, "12", "2030"), cb))
                .<BinServiceResponse>get().getIssuingBank());
        assertEquals(NetBankForOTP.HDFC, wrapper.getNetBankForOTP());
        List<PaymentOption> wallet = call(cb -> wrapper.getWallet(cb)).get();
        // The saved card, passed as a CardOption, gives a different bank, and that replaces the
        // recorded one.
        assertEquals("ICICI Bank", call(cb -> wrapper.getBINDetails((CardOption) wallet.get(1), cb)).<BinServiceResponse>get().getIssuingBank());
        assertEquals(NetBankForOTP.ICICI, wrapper.getNetBankForOTP());
        // Both numbers fail with the same message and leave the recorded bank unchanged, until
        // resetNetBankForOTP clears it to UNKNOWN.
        for (String number : new String[]{"9999999999999995", "411111"}) {
            assertEquals("Unable to get BIN Details", call(cb -> wrapper.getBINDetails(
                    new CreditCardOption("Ann", number, null, "12", "2030"), cb)).errorMessage());
        }
        assertEquals(NetBankForOTP.ICICI, wrapper.getNetBankForOTP());
        wrapper.resetNetBankForOTP();
        assertEquals(NetBankForOTP.UNKNOWN, wrapper.getNetBankForOTP());
        // getCardType takes a six-digit prefix on its own, not a card option.
        assertEquals("DEBIT", call(cb -> wrapper.getCardType("401288", cb)).<CardBinDetails>get().getCardType());
    }

    @Test
    public void billsAndPayments() {
        PaymentBill bill = call(cb -> wrapper.getBill(base + "/billing/bill", new Amount("100"), null, cb)).get();
        assertEquals("100.00", bill.getAmount().getValue());
        NetbankingOption canara = new NetbankingOption("Canara Bank", "CID006");
        // Canara reports BAD both on a single lookup and after fetchPGHealthForAllBanks, so the
        // bulk fetch leaves that answer as it was.
        assertEquals(PGHealthResponse.HealthType.BAD, call(cb -> wrapper.getPGHealth(canara, cb)).<PGHealthResponse>get().getHealth());
        wrapper.fetchPGHealthForAllBanks();
        assertEquals(PGHealthResponse.HealthType.BAD, call(cb -> wrapper.getPGHealth(canara, cb)).<PGHealthResponse>get().getHealth());

        // This is pricing by bill URL: DISCOUNT10 turns 100 into an altered 90, while the fetched
        // bill still carries 100.
        DynamicPricingResponse priced = call(cb -> wrapper.performDynamicPricing(
                new DynamicPricingRequestType(new Amount("100"), canara, "DISCOUNT10"), base + "/billing/bill", cb)).get();
        assertEquals("90.00", priced.getAlteredAmount().getValue());
        assertEquals("100.00", priced.getPaymentBill().getAmount().getValue());
        // The unknown-rule case uses the overload that takes a fetched bill, and the error echoes
        // the rule name.
        assertEquals("Unknown rule NONE", call(cb -> wrapper.performDynamicPricing(
                new DynamicPricingRequestType(new Amount("100"), canara, "NONE"), bill, cb)).errorMessage());

        // The payment JSON embeds the bill as Gson serialises it, so the backend sees the bill
        // fetched above.
        String payment = "{\"bill\":" + new Gson().toJson(bill) + ",\"paymentOption\":{\"type\":\"netbanking\"}}";
        assertEquals("200", call(cb -> wrapper.makeMOTOPayment(payment, cb)).<StructResponsePOJO>get().getResponseCode());
        // The MOTO payment settled this bill, so paying it again fails.
        assertTrue(call(cb -> wrapper.newMakePayment(payment, cb)).errorMessage().endsWith("is already paid"));
        PaymentBill other = call(cb -> wrapper.getBill(base + "/billing/bill", new Amount("5"), null, cb)).get();
        // A fresh bill of 5 pays normally. newMakePayment returns raw JSON, checked only for a
        // transactionId key.
        assertTrue(call(cb -> wrapper.newMakePayment("{\"bill\":" + new Gson().toJson(other) + "}", cb)).<String>get()
                .contains("\"transactionId\""));

        String email = signedInUser(50);
        // The full 30 comes from the prepaid balance: 50 − 30 = 20 on the backend.
        call(cb -> wrapper.makeWalletPGPayment("{\"amount\":{\"value\":\"30\"},\"paymentOptions\":"
                + "[{\"type\":\"prepaid\",\"amount\":{\"value\":\"30\"}}]}", cb)).get();
        assertEquals(20, backend.balance(email), 0.001);
    }

    @Test
    public void subscriptions() {
        String email = signedInUser(0);
        backend.addSavedCard(email, "4111111111111111", "Ann Lee", "12/2030", "VISA");
        // The subscription needs a saved card's token. Index 1 is that card, as index 0 is the
        // cash entry.
        List<PaymentOption> wallet = call(cb -> wrapper.getWallet(cb)).get();
        SubscriptionResponse created = call(cb -> wrapper.createAutoLoadSubscription(
                new SubscriptionRequest(wallet.get(1).getToken(), new Amount("100"), new Amount("500")), cb)).get();
        // The created subscription names its card in masked form.
        assertEquals("XXXXXXXXXXXX1111", created.getCard());
        String id = call(cb -> wrapper.getActiveSubscriptions(cb)).<SubscriptionResponse>get().getSubscriptionId();
        assertEquals(created.getSubscriptionId(), id);
        // Lowering the load amount from 500 to 300 succeeds. 400 is then refused because it isn't
        // below the stored 300, which also proves the first update was kept.
        assertEquals(300, call(cb -> wrapper.updateSubScriptiontoLowerValue(new UpdateSubscriptionRequest(id,
                new Amount("100"), new Amount("300")), cb)).<SubscriptionResponse>get().getLoadAmount(), 0.001);
        assertTrue(call(cb -> wrapper.updateSubScriptiontoLowerValue(new UpdateSubscriptionRequest(id,
                new Amount("100"), new Amount("400")), cb)).errorMessage().startsWith("The load amount must be lower"));
        // The higher-value call raises 300 to 600.
        assertEquals(600, call(cb -> wrapper.updateSubScriptiontoHigherValue(new UpdateSubscriptionRequest(id,
                new Amount("100"), new Amount("600")), cb)).<SubscriptionResponse>get().getLoadAmount(), 0.001);
        assertEquals("Inactive", call(cb -> wrapper.deActivateSubscription(id, cb)).<SubscriptionResponse>get().getStatus());
        // After deactivation, no active subscription is left to fetch.
        assertEquals("No active subscription", call(cb -> wrapper.getActiveSubscriptions(cb)).errorMessage());
    }

    @Test
    public void cancelAllRequestsStopsQueuedRequests() {
        // The result is used directly as the callback, so done can be read without waiting on it.
        Await.Result cancelled = new Await.Result();
        wrapper.getMerchantName(cancelled);
        // Cancels the getMerchantName request still queued from the line above.
        wrapper.cancelAllRequests();
        // A request made after it still answers; by then the cancelled one would have too.
        call(cb -> wrapper.getMerchantName(cb)).get();
        assertFalse(cancelled.done);
    }
}
