package com.belretia.sdk.ui;

import android.app.Activity;

import com.belretia.sdk.testing.Await;
import com.belretia.sdk.ui.activities.CitrusUIActivity;
import com.belretia.sdk.ui.fragments.QuickPayFragment;
import com.belretia.sdk.ui.utils.CitrusFlowManager;
import com.belretia.standin.StandInBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.belretia.sdk.testing.Flows.first;
import static com.belretia.sdk.testing.Flows.merchantActivity;
import static com.belretia.sdk.testing.Flows.open;
import static com.belretia.sdk.testing.Flows.openWallet;
import static com.belretia.sdk.testing.Flows.startBackend;
import static com.belretia.sdk.testing.Flows.text;
import static org.junit.Assert.assertTrue;

/**
 * Each flow, started through CitrusFlowManager from a merchant's activity, opens its first screen
 * in CitrusUIActivity and fills it from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowStartTest {

    private static final String EMAIL = "flow.start@example.com";
    private static final String MOBILE = "9812345670";
    private StandInBackend backend;
    private Activity merchant;

    @Before
    public void setUp() {
        backend = startBackend(EMAIL, MOBILE, 1200);
        merchant = merchantActivity(backend, "testvanity");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void eachFlowOpensItsFirstScreen() {
        CitrusFlowManager.startShoppingFlow(merchant, EMAIL, MOBILE, "250");
        final CitrusUIActivity quickPay = open(merchant);
        assertTrue(first(quickPay) instanceof QuickPayFragment);
        assertTrue(text(quickPay, R.id.quick_pay_balance).contains("250"));
        // Linked by the limited magic login, the user's wallet balance shows.
        Await.until(() -> text(quickPay, R.id.citrus_balance).contains("1200"), 10000);

        // Unless an earlier test left a full sign-in, the wallet asks for the OTP the stand-in sent.
        final CitrusUIActivity wallet = openWallet(merchant, backend, EMAIL, MOBILE);
        Await.until(() -> text(wallet, R.id.userBalance).contains("1200"), 10000);
    }
}
