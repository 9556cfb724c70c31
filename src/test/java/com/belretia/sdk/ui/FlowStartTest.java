package com.belretia.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belretia.mobile.Environment;
import com.belretia.sdk.testing.Await;
import com.belretia.sdk.ui.activities.CitrusUIActivity;
import com.belretia.sdk.ui.fragments.QuickPayFragment;
import com.belretia.sdk.ui.fragments.WalletViewFragment;
import com.belretia.sdk.ui.utils.CitrusFlowManager;
import com.belretia.standin.StandInBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        backend = StandInBackend.start(0, "test-signup", "test-signup-secret", "test-signin", "test-signin-secret");
        String base = "http://127.0.0.1:" + backend.getPort();
        System.setProperty("belretia.url.sandbox", base);
        backend.addUser(EMAIL, MOBILE, "secret-1");
        backend.setBalance(EMAIL, 1200);
        merchant = Robolectric.buildActivity(Activity.class).setup().get();
        CitrusFlowManager.initCitrusConfig(merchant, "test-signup", "test-signup-secret", "test-signin",
                "test-signin-secret", "testvanity", Environment.SANDBOX, base + "/billing/bill", base + "/billing/return");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void eachFlowOpensItsFirstScreen() {
        CitrusFlowManager.startShoppingFlow(merchant, EMAIL, MOBILE, "250");
        final CitrusUIActivity quickPay = open();
        assertTrue(first(quickPay) instanceof QuickPayFragment);
        assertTrue(text(quickPay, R.id.quick_pay_balance).contains("250"));
        // Linked by the limited magic login, the user's wallet balance shows.
        Await.until(() -> text(quickPay, R.id.citrus_balance).contains("1200"), 10000);

        CitrusFlowManager.startWalletFlow(merchant, EMAIL, MOBILE);
        final CitrusUIActivity wallet = open();
        // Unless an earlier test left a full sign-in, the wallet asks for the OTP the stand-in sent.
        Await.until(() -> first(wallet) != null || otpDialog() != null, 10000);
        if (first(wallet) == null) {
            AlertDialog dialog = otpDialog();
            EditText otp = (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
            otp.setText(backend.lastOtp(MOBILE));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Await.until(() -> first(wallet) instanceof WalletViewFragment, 10000);
        Await.until(() -> text(wallet, R.id.userBalance).contains("1200"), 10000);
    }

    /**
     * The activity the merchant's activity started for its result.
     */
    private CitrusUIActivity open() {
        ShadowActivity.IntentForResult started = shadowOf(merchant).getNextStartedActivityForResult();
        assertEquals(CitrusFlowManager.REQUEST_CODE, started.requestCode);
        Intent intent = started.intent;
        assertEquals(CitrusUIActivity.class.getName(), intent.getComponent().getClassName());
        CitrusUIActivity activity = Robolectric.buildActivity(CitrusUIActivity.class, intent).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    private static Fragment first(CitrusUIActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.citrus_ui_container);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The magic login's OTP dialog, once it shows.
     */
    private static AlertDialog otpDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }
}
