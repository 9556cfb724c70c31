package com.belretia.sdk.classes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.belretia.sdk.response.PaymentResponse;
import com.google.gson.Gson;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Helpers of the core: posting a payment's result to the merchant and the network state.
 */
public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Posts the payment response as JSON to the bill's return URL on a background thread, as the
     * merchant's server learns of the payment there. Failures are only logged.
     */
    public static void sendResponseToReturnUrlAsync(Context context, final String returnUrl, PaymentResponse paymentResponse) {
        final String json = new Gson().toJson(paymentResponse);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(returnUrl).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(json.getBytes("UTF-8"));
                    out.close();
                    Log.i(TAG, "Return URL answered " + connection.getResponseCode());
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e(TAG, "Could not post the response to " + returnUrl, e);
                }
            }
        }).start();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
