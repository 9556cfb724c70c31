package com.belretia.sdk.testing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belretia.mobile.Environment;
import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.payment.CardOption;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.ui.activities.CitrusUIActivity;
import com.belretia.sdk.ui.fragments.WalletViewFragment;
import com.belretia.sdk.ui.utils.CitrusFlowManager;
import com.belretia.standin.StandInBackend;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screen tests' steps: a merchant app started against the backend stand-in, and the flow's screens.
 */
public final class Flows {

    private Flows() {
    }

    /**
     * Starts the backend stand-in on a free port, points the sandbox at it and seeds the user with the balance.
     */
    public static StandInBackend startBackend(String email, String mobile, double balance) {
        StandInBackend backend = StandInBackend.start(0, "test-signup", "test-signup-secret", "test-signin", "test-signin-secret");
        System.setProperty("belretia.url.sandbox", "http://127.0.0.1:" + backend.getPort());
        backend.addUser(email, mobile, "secret-1");
        backend.setBalance(email, balance);
        return backend;
    }

    /**
     * A merchant's activity, with CitrusFlowManager set up for the stand-in.
     */
    public static Activity merchantActivity(StandInBackend backend, String vanity) {
        String base = "http://127.0.0.1:" + backend.getPort();
        Activity merchant = Robolectric.buildActivity(Activity.class).setup().get();
        CitrusFlowManager.initCitrusConfig(merchant, "test-signup", "test-signup-secret", "test-signin",
                "test-signin-secret", vanity, Environment.SANDBOX, base + "/billing/bill", base + "/billing/return");
        return merchant;
    }

    /**
     * The activity the merchant's activity started for its result.
     */
    public static CitrusUIActivity open(Activity merchant) {
        ShadowActivity.IntentForResult started = shadowOf(merchant).getNextStartedActivityForResult();
        assertEquals(CitrusFlowManager.REQUEST_CODE, started.requestCode);
        assertEquals(CitrusUIActivity.class.getName(), started.intent.getComponent().getClassName());
        CitrusUIActivity activity = Robolectric.buildActivity(CitrusUIActivity.class, started.intent).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    /**
     * Starts the wallet flow and waits for its screen, typing the sign-in OTP if it asks for one.
     */
    public static CitrusUIActivity openWallet(Activity merchant, StandInBackend backend, String email, String mobile) {
        CitrusFlowManager.startWalletFlow(merchant, email, mobile);
        final CitrusUIActivity activity = open(merchant);
        Await.until(() -> first(activity) != null || otpDialog() != null, 10000);
        if (first(activity) == null) {
            answer(otpDialog(), backend.lastOtp(mobile));
        }
        Await.until(() -> first(activity) instanceof WalletViewFragment, 10000);
        return activity;
    }

    /**
     * The flow's first screen.
     */
    public static Fragment first(CitrusUIActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("first");
    }

    /**
     * The sign-in's OTP dialog while it shows, else null.
     */
    public static AlertDialog otpDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    /**
     * Types the OTP into the dialog and confirms it.
     */
    public static void answer(AlertDialog dialog, String otp) {
        ((EditText) shadowOf(dialog).getView()).setText(otp);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The user's saved cards, as the stand-in holds them.
     */
    public static List<CardOption> cards(Context context) {
        List<PaymentOption> options = Await.call(cb -> CitrusClient.getInstance(context).getWallet(cb)).get();
        List<CardOption> cards = new ArrayList<>();
        for (PaymentOption option : options) {
            if (option instanceof CardOption) {
                cards.add((CardOption) option);
            }
        }
        return cards;
    }

    /**
     * A tap (down and up) on the child of the list.
     */
    public static void tap(RecyclerView list, View child) {
        long now = SystemClock.uptimeMillis();
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The texts the activity's screen shows, one a line.
     */
    public static String shown(Activity activity) {
        return shown(activity.getWindow().getDecorView());
    }

    /**
     * The texts of the visible TextViews under the view, one a line.
     */
    public static String shown(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        } else if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
