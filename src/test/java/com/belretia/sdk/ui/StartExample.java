package com.belretia.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belretia.mobile.Environment;
import com.belretia.sdk.ui.activities.CitrusUIActivity;
import com.belretia.sdk.ui.utils.CitrusFlowManager;
import com.belretia.standin.StandInBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The merchant app's part, run only when asked for:
 * {@code mvn test -Dtest=StartExample -Dflow=quickpay|wallet -Demail=... -Dmobile=... -Damount=...}.
 * It starts the backend stand-in with a user holding 1200 and a saved Visa card, starts the flow
 * through CitrusFlowManager, types the OTP the stand-in "sent" if the wallet asks for one, prints
 * the texts the screen shows and saves it as start-FLOW.png in the build directory.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws IOException {
        String flow = System.getProperty("flow", "quickpay");
        String email = System.getProperty("email", "asha@example.com");
        String mobile = System.getProperty("mobile", "9876543210");
        String amount = System.getProperty("amount", "500");

        StandInBackend backend = StandInBackend.start(0, "test-signup", "test-signup-secret", "test-signin", "test-signin-secret");
        String base = "http://127.0.0.1:" + backend.getPort();
        System.setProperty("belretia.url.sandbox", base);
        backend.addUser(email, mobile, "secret-1");
        backend.setBalance(email, 1200);
        backend.addSavedCard(email, "4111111111111111", "Asha Rao", "12/2030", "VISA");

        Activity merchant = Robolectric.buildActivity(Activity.class).setup().get();
        CitrusFlowManager.initCitrusConfig(merchant, "test-signup", "test-signup-secret", "test-signin",
                "test-signin-secret", "example", Environment.SANDBOX, base + "/billing/bill", base + "/billing/return");
        if ("wallet".equals(flow)) {
            CitrusFlowManager.startWalletFlow(merchant, email, mobile);
        } else {
            CitrusFlowManager.startShoppingFlow(merchant, email, mobile, amount);
        }
        CitrusUIActivity activity = Robolectric.buildActivity(CitrusUIActivity.class,
                shadowOf(merchant).getNextStartedActivityForResult().intent).setup().get();

        // The screen has loaded once no dialog (progress or OTP) has shown for 4 s.
        boolean otpTyped = false;
        long start = System.currentTimeMillis();
        long quiet = start;
        while (System.currentTimeMillis() - start < 30000 && System.currentTimeMillis() - quiet < 4000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            String otp = backend.lastOtp(mobile);
            if (!otpTyped && otp != null && dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                System.out.println("OTP from the stand-in's log, typed in: " + otp);
                ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(otp);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                otpTyped = true;
            }
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown.isShowing()) {
                    quiet = System.currentTimeMillis();
                }
            }
        }

        View screen = activity.getWindow().getDecorView();
        System.out.println("The screen shows:");
        print(screen);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("build.dir", "target"), "start-" + flow + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
        backend.stop();
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
