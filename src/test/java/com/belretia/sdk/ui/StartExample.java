/*
 * Runs one flow from a merchant activity against a StandInBackend so that the result can be looked
 * at rather than asserted. Flow, user and amount come from system properties; the Flows helpers
 * start the backend and the flow. It then pumps the main looper until dialogs have stayed away for
 * a while, answering the OTP dialog once if it appears. Finally it prints the visible texts and
 * any toast and writes the window as a PNG, drawn natively at the size the Config qualifiers give.
 */
package com.belretia.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.belretia.sdk.testing.Await;
import com.belretia.sdk.ui.activities.CitrusUIActivity;
import com.belretia.sdk.ui.utils.CitrusFlowManager;
import com.belretia.standin.StandInBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static com.belretia.sdk.testing.Flows.answer;
import static com.belretia.sdk.testing.Flows.merchantActivity;
import static com.belretia.sdk.testing.Flows.open;
import static com.belretia.sdk.testing.Flows.otpDialog;
import static com.belretia.sdk.testing.Flows.shown;
import static com.belretia.sdk.testing.Flows.startBackend;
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
        // Each property falls back to its default when absent; the amount is used only by the
        // quick-pay flow.
        String flow = System.getProperty("flow", "quickpay");
        String email = System.getProperty("email", "asha@example.com");
        String mobile = System.getProperty("mobile", "9876543210");
        String amount = System.getProperty("amount", "500");

        StandInBackend backend = startBackend(email, mobile, 1200);
        backend.addSavedCard(email, "4111111111111111", "Asha Rao", "12/2030", "VISA");

        Activity merchant = merchantActivity(backend, "example");
        // Any flow value other than wallet starts the shopping flow.
        if ("wallet".equals(flow)) {
            CitrusFlowManager.startWalletFlow(merchant, email, mobile);
        } else {
            CitrusFlowManager.startShoppingFlow(merchant, email, mobile, amount);
        }
        CitrusUIActivity activity = open(merchant);

        // The screen has loaded once no dialog (progress or OTP) has shown for 4 s.
        boolean otpTyped = false;
        // The loop ends after 30 s at most, or once 4 s pass since a dialog last showed; quiet
        // begins at start, so the loop always runs at least 4 s.
        long start = System.currentTimeMillis();
        long quiet = start;
        while (System.currentTimeMillis() - start < 30000 && System.currentTimeMillis() - quiet < 4000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Await.sleep(10);
            AlertDialog dialog = otpDialog();
            // lastOtp is read on each pass because it stays null until the backend has sent an
            // OTP; the flag limits typing to once.
            String otp = backend.lastOtp(mobile);
            if (!otpTyped && otp != null && dialog != null) {
                System.out.println("OTP from the stand-in's log, typed in: " + otp);
                answer(dialog, otp);
                otpTyped = true;
            }
            // Any dialog still showing, progress dialogs included, restarts the 4 s quiet period.
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown.isShowing()) {
                    quiet = System.currentTimeMillis();
                }
            }
        }

        View screen = activity.getWindow().getDecorView();
        System.out.println("The screen shows:");
        for (String line : shown(screen).split("\n")) {
            if (!line.isEmpty()) {
                System.out.println("  " + line);
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The bitmap takes the decor view's laid-out size, and drawing it relies on the native
        // graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The file goes to the directory in build.dir, or to target when that property is unset.
        File png = new File(System.getProperty("build.dir", "target"), "start-" + flow + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
        backend.stop();
    }
}
