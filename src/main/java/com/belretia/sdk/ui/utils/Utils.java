/*
 * Static helpers for the SDK's UI screens. They format card numbers, amounts and names; validate
 * email, phone, IFSC and amount input; show and hide the soft keyboard; build outline or filled
 * background drawables and selectors tinted with the theme's primary color; load fonts and a
 * bundled JSON asset; and save or clear the auto-load subscription settings. The methods keep no
 * mutable state of their own, so calls are independent. The drawable builders use getPixelSize and
 * getPrimaryColor, and saveSubscriptionValue writes through the PreferenceManager singleton. The
 * keyboard helpers that create a Handler or post to a view need a thread with a Looper, normally
 * the main thread.
 */
package com.belretia.sdk.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.belretia.sdk.Callback;
import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.payment.CardOption;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.SubscriptionResponse;
import com.belretia.sdk.ui.R;
import com.belretia.sdk.ui.widgets.OtpEditText;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class contains few utility functions.
 */
public class Utils {
    /**
     * Prefix for the debug lines logged by getBalance.
     */
    private static final String TAG = "Utils$";
    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * Exactly ten digits whose first digit is 9, 8 or 7. For example "9876543210" matches, while
     * "+919876543210" fails because of the anchors and the leading plus.
     */
    private static final String PHONE_PATTERN = "^[987]\\d{9}$";
    /**
     * Four letters, a literal zero, then six word characters, checked with matches() against the
     * whole string. For example "ABCD0123456" matches.
     */
    private static final String IFSC_PATTERN = "[A-Z|a-z]{4}[0][\\d|\\w]{6}$";

    /**
     * Only a 16-character string is split into four space-separated blocks, e.g.
     * "1234567812345678" becomes "1234 5678 1234 5678". Null, empty or any other length is
     * returned unchanged.
     */
    public static String getFormattedCardNumber(String no) {
        if (!TextUtils.isEmpty(no)) {
            if (no.length() == 16) {
                String processedNo = "";
                for (int i = 0; i < 4; i++) {
                    // Each pass appends a four-character block plus a space, and the trim below
                    // removes the final space.
                    processedNo += no.substring(4 * i, 4 * (i + 1)) + " ";
                }
                return processedNo.trim();
            }
        }
        return no;
    }


    /**
     * True only when the text has zero length; a field holding only spaces counts as non-empty.
     */
    public static boolean isEmpty(EditText editText) {
        String input = editText.getText().toString();

        return input.isEmpty();
    }


    /**
     * Uses the platform email pattern, unlike validate, which uses EMAIL_PATTERN. A null argument
     * returns false instead of reaching the matcher.
     */
    static boolean isValidEmail(String email) {
        if (email == null) return false;
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Inserts a space after every four characters unless those four end the string, so
     * "1234567890" becomes "1234 5678 90" and "12345678" becomes "1234 5678". A null argument
     * throws.
     */
    public static String getProcessedNumber(String number) {
        return number.replaceAll("....(?!$)", "$0 ");
    }

    /**
     * Compiles EMAIL_PATTERN on every call, and a null argument makes the matcher throw.
     */
    public static boolean validate(String emailStr) {
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(emailStr);
        return matcher.matches();
    }


    /**
     * Any exception here, including one from a null context, is logged and swallowed, so the
     * caller never sees a failure.
     */
    public static void hideKeyBoard(Context context, IBinder pToken) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(pToken, 0);
        } catch (Exception e) {
            PPLogger.getInstance().e("Exception", e);
        }
    }

    /**
     * Floors before formatting, so 12.99 gives "12" and -1.5 gives "-2"; the "#.##" pattern then
     * has no fraction left to print.
     */
    public static String getFlooredDisplayAmount(double amt) {
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(Math.floor(amt)); //stripping off decimal
    }

    /**
     * Fills the view with a solid rounded rectangle of a 10 dp corner radius. setBackground exists
     * only from API 16, so older devices use the older setter.
     */
    public static void setCustomBackground(int color, View button, Context context) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(Utils.getPixelSize(10, context));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(gradientDrawable);
        } else {
            button.setBackgroundDrawable(gradientDrawable);
        }
    }

    /**
     * Converts dp to pixels, rounding by adding 0.5 before truncating. For example, 1 dp at
     * density 2.625 gives 2.625 + 0.5 = 3.125, which becomes 3.
     */
    public static int getPixelSize(int size, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (0.5f + (size * scale));
    }

    /**
     * Fires an asynchronous balance request whose result is only logged; nothing is returned to
     * the caller or stored.
     */
    public static void getBalance(final Context context) {
        CitrusClient citrusClient = CitrusClient.getInstance(context);

        citrusClient.getBalance(new Callback<Amount>() {
            @Override
            public void success(Amount amount) {
                PPLogger.getInstance().d(TAG + " get Balance success " + amount.getValue());
            }

            @Override
            public void error(CitrusError error) {
                PPLogger.getInstance().d(TAG + " get Balance failure " + error.getMessage());
            }
        });

    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param context Context to get resources and device specific display metrics
     * @param dp      A value in dp (density independent pixels) units.
     * @return An int value to represent px equivalent to dp depending on device density
     */
    public static int dipToPixel(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Same rounding as getPixelSize, but it takes a float dp, so fractional values such as 1.5
        // dp are allowed.
        return (int) (dp * metrics.density + 0.5f);
    }

    /**
     * Splits on single spaces, upper-cases the first character of each trimmed word and leaves the
     * rest as is. Every word is followed by a space, so "hello world" gives "Hello World " with a
     * trailing space. Repeated spaces give empty words that still add a space.
     */
    public static String capitalizeWords(String str) {
        StringBuilder stringBuilder = new StringBuilder();
        String[] words = str.split(" ");
        for (String word : words) {
            char[] stringArray = word.trim().toCharArray();
            if (stringArray.length > 0) {
                stringArray[0] = Character.toUpperCase(stringArray[0]);
            }
            stringBuilder.append(new String(stringArray)).append(" ");
        }
        return stringBuilder.toString();
    }

    public static void hideKeyBoard(Activity activity) {
        // When no view has focus, nothing is done.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns "Card Name" when the option is null or its type is neither debit nor credit.
     * Otherwise the card number must be non-null with at least four characters, or the substring
     * calls throw.
     */
    public static String getTempCardName(CardOption cardOption, Context context) {
        String tempCardName = "Card Name";
        if (cardOption != null) {
            String cardNumber = cardOption.getCardNumber();
            String lastFourDigits;
            // For AMEX the last three characters are taken; for every other scheme, the last four.
            if (cardOption.getCardScheme() == CardOption.CardScheme.AMEX)
                lastFourDigits = cardNumber.substring(cardNumber.length() - 3, cardNumber.length());
            else
                lastFourDigits = cardNumber.substring(cardNumber.length() - 4, cardNumber.length());
            // Compares the option's type string with the enum's string form, so a null card type
            // throws here.
            if (cardOption.getCardType().equals(CardOption.CardType.DEBIT.getCardType())) {
                tempCardName = context.getString(R.string.temp_card_name, "Debit Card", lastFourDigits);
            } else if (cardOption.getCardType().equals(CardOption.CardType.CREDIT.getCardType())) {
                tempCardName = context.getString(R.string.temp_card_name, "Credit Card", lastFourDigits);
            }
        }
        return tempCardName;
    }

    // call this method to open keyboard from outside
    public static void openKeyBoard(final EditText editText) {
        // simulate action down and action up in the edit text
        final Handler handler = new Handler();
        // After a 100 ms delay, a synthetic down and up touch at the view's origin is sent, so the
        // EditText handles it like a tap.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, 100);
    }

    /**
     * Removes every occurrence of the exact text "+91- ", including its trailing space;
     * "+91-9876543210" is left unchanged.
     */
    public static String formatPhoneNumber(String phoneNumber) {
        return phoneNumber.replace("+91- ", "");
    }

    /**
     * Compiles IFSC_PATTERN on each call, and a null argument makes the matcher throw.
     */
    public static boolean isValidIFSC(String ifsc) {
        Pattern pattern = Pattern.compile(IFSC_PATTERN);
        Matcher matcher = pattern.matcher(ifsc);
        return matcher.matches();
    }

    /**
     * Valid range is 1 to 5000 inclusive. Input without a dot is parsed as int, and input with a
     * dot as float. For example, "5000" passes, "5000.5" fails, "0.5" fails, and "abc" or an int
     * overflow such as "99999999999" throws NumberFormatException, which is caught, so the result
     * is false.
     */
    public static boolean isValidWithdrawAmount(String amount) {
        boolean isValid = false;
        if (!TextUtils.isEmpty(amount)) {
            try {
                if (!amount.contains(".")) {
                    int amt = Integer.parseInt(amount);
                    if (amt <= 5000 && amt >= 1) {
                        isValid = true;
                    }
                } else {
                    float amt = Float.parseFloat(amount);
                    if (amt <= 5000.0f && amt >= 1.0f) {
                        isValid = true;
                    }
                }
            } catch (NumberFormatException e) {
                // not a number, treated as invalid
            }
        }
        return isValid;
    }

    /**
     * Package-private, like isValidEmail; a null argument makes the matcher throw.
     */
    static boolean isValidPhone(String phone) {
        Pattern pattern = Pattern.compile(PHONE_PATTERN);
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    /**
     * Drops trailing zeros and shows at most two decimals, so "12.50" gives "12.5" and "100.00"
     * gives "100". Non-numeric input throws NumberFormatException.
     */
    public static String getFormattedPriceValueOptionalTwoDecimal(String amount) {
        Double amountValue = Double.parseDouble(amount);
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(amountValue);
    }

    /**
     * A non-null response turns auto-load on and stores the response as Gson JSON along with its
     * load and threshold amounts as strings. A null response clears all three values to empty
     * strings and turns auto-load off.
     */
    public static void saveSubscriptionValue(SubscriptionResponse response) {
        if (response != null) {
            PreferenceManager.getInstance().setAutoLoadEnable(true);
            String subscriptionResponse = new Gson().toJson(response);
            PPLogger.getInstance().d("Subscription Value :" + subscriptionResponse);
            PreferenceManager.getInstance().setAutoLoadSubscriptionResponse(subscriptionResponse);
            PreferenceManager.getInstance().setAutoLoadAmount(String.valueOf(response.getLoadAmount()));
            PreferenceManager.getInstance().setAutoLoadThresholdAmount(String.valueOf(response.getThresholdAmount()));
        } else {
            PreferenceManager.getInstance().setAutoLoadSubscriptionResponse("");
            PreferenceManager.getInstance().setAutoLoadAmount("");
            PreferenceManager.getInstance().setAutoLoadThresholdAmount("");
            PreferenceManager.getInstance().setAutoLoadEnable(false);
        }

    }

    /**
     * Maps 1 to bold, 2 to light, 3 to regular and 4 to thin, with any other value falling back to
     * regular. Each call creates a new Typeface from the assets folder, and a missing font file
     * makes createFromAsset throw.
     */
    public static Typeface getThisTypeface(Context context, int which) {
        Typeface typeface = null;
        switch (which) {
            case 1:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
                break;

            case 2:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
                break;

            case 3:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                break;

            case 4:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
                break;

            default:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                break;

        }
        return typeface;
    }

    /**
     * Checks run in a fixed order, and the first one that fails shows a long toast and returns
     * false. For example, threshold 600 with load 550 fails the load-below-threshold check.
     * Threshold 400 with load 1000 passes that check but fails the threshold-at-least-500 check.
     * To pass, the load must be between 500 and 5000 and not below the threshold, which must
     * itself be at least 500.
     */
    public static boolean validateDetails(Activity activity, Amount loadAmount, Amount thresHoldLimitVal) {
        if (thresHoldLimitVal == null) {
            ToastUtils.showLong(activity, activity.getString(R.string.validation_threshold_not_null), true);
            return false;
        } else if (loadAmount == null) {
            ToastUtils.showLong(activity, activity.getString(R.string.validation_autoload_not_null), true);
            return false;
        } else if (loadAmount.compareTo(thresHoldLimitVal) < 0) {
            ToastUtils.showLong(activity, activity.getString(R.string.validation_autoload_should_not_less), true);
            return false;
        } else if (thresHoldLimitVal.getValueAsDouble() < Double.valueOf("500")) {
            ToastUtils.showLong(activity, activity.getString(R.string.validation_threshold_amt_notless_than_500), true);
            return false;
        } else if (loadAmount.getValueAsDouble() < Double.valueOf("500")) {
            ToastUtils.showLong(activity, activity.getString(R.string.validation_autoload_amt_notless_than_500), true);
            return false;
        } else if (loadAmount.getValueAsDouble() > Double.valueOf("5000")) {
            ToastUtils.showLong(activity, activity.getString(R.string.validation_autoload_amt_notmore_than_5000), true);
            return false;
        } else
            return true;

    }

    /**
     * The view is made focusable first, since requestFocus does nothing on a non-focusable view.
     * Any keyboard already shown is then hidden before focus is requested and the keyboard is
     * shown again for this field.
     */
    public static void showKeyBoard(FragmentActivity activity, final OtpEditText otpEditText) {
        otpEditText.setFocusableInTouchMode(true);
        otpEditText.setFocusable(true);
        InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(otpEditText.getWindowToken(), 0);
        otpEditText.requestFocus();
        mgr.showSoftInput(otpEditText, 0);
    }

    public static void openKeyBoard(final Activity activity, final OtpEditText otpEditText) {
        // Posting to the view's queue runs the request on the UI thread after the work already
        // queued there.
        otpEditText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager mgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(otpEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }


    /**
     * Sizes are in dp. With strokeVisible, the shape is transparent with an outline of strokeWidth
     * in the given color; without it, the shape is filled solid and strokeWidth is ignored. The
     * radius is applied only when isRounded is true.
     */
    public static Drawable getCustomDrawable(Context context, int color, boolean strokeVisible, int strokeWidth, int radius, boolean isRounded) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);

        if (strokeVisible) {
            gradientDrawable.setColor(Color.TRANSPARENT);
            gradientDrawable.setStroke(Utils.getPixelSize(strokeWidth, context), color);
        } else {
            gradientDrawable.setColor(color);
        }

        if (isRounded) {
            gradientDrawable.setCornerRadius(Utils.getPixelSize(radius, context));
        }

        return gradientDrawable;
    }

    /**
     * A StateListDrawable uses the first entry whose state set matches, and the empty set matches
     * every state, so the default entry must be added last. The checked state draws a 1 dp outline
     * in the theme's primary color; every other state draws it in the given color.
     */
    public static StateListDrawable makeSelector(Context context, int color) {

        StateListDrawable res = new StateListDrawable();
        res.addState(new int[]{android.R.attr.state_checked}, getCustomDrawable(context, getPrimaryColor(context), true, 1, 0, false));
        res.addState(new int[]{}, getCustomDrawable(context, color, true, 1, 0, false));
        return res;
    }

    public static StateListDrawable makeSelectorStaticBankItem(Context context, int color) {

        StateListDrawable res = new StateListDrawable();
        // Selected and checked each get the primary-color outline, and the catch-all entry comes
        // last for the same reason as in makeSelector.
        res.addState(new int[]{android.R.attr.state_selected}, getCustomDrawable(context, getPrimaryColor(context), true, 1, 0, false));
        res.addState(new int[]{android.R.attr.state_checked}, getCustomDrawable(context, getPrimaryColor(context), true, 1, 0, false));
        res.addState(new int[]{}, getCustomDrawable(context, color, true, 1, 0, false));
        return res;
    }

    public static int getPrimaryColor(Context context) {
        TypedValue typedValue = new TypedValue();
        // The boolean result of resolveAttribute is ignored, so the returned data is used whether
        // or not the attribute resolved.
        context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }

    public static int getColor(Context context, int colorId) {
        // ContextCompat gives the same color lookup on old and new API levels.
        return ContextCompat.getColor(context, colorId);
    }

    public static String loadJSONFromAsset(Context context) {
        String json = null;
        InputStream inputStream = null;
        try {

            // Reads the whole asset into one buffer sized by available(), then decodes it as
            // UTF-8. On an IOException the error is logged and null is returned.
            inputStream = context.getAssets().open("config-ifsc.json");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            PPLogger.getInstance().e("JsonReadException", ex);
            return null;
        }
        return json;
    }

    /**
     * Matches the full bank name case-insensitively against a fixed list and returns its short
     * code, checking from top to bottom. Several names share the same code. A null name or a name
     * not in the list gives "BANK", since equalsIgnoreCase returns false for null.
     */
    public static String getBankShortName(String bankName) {
        if ("AXIS Bank".equalsIgnoreCase(bankName)) {
            return "AXIS";
        } else if ("Andhra Bank".equalsIgnoreCase(bankName)) {
            return "Andhra";
        } else if ("Bank of India".equalsIgnoreCase(bankName)) {
            return "BOI";
        } else if ("Bank Of Baroda".equalsIgnoreCase(bankName)) {
            return "BOB";
        } else if ("Bank of Maharashtra".equalsIgnoreCase(bankName)) {
            return "BOM";
        } else if ("Catholic Syrian Bank".equalsIgnoreCase(bankName)) {
            return "Catholic";
        } else if ("Central Bank of India".equalsIgnoreCase(bankName)) {
            return "CBI";
        } else if ("Citibank".equalsIgnoreCase(bankName)) {
            return "Citibank";
        } else if ("CITI Bank".equalsIgnoreCase(bankName)) {
            return "CITI";
        } else if ("Corporation Bank".equalsIgnoreCase(bankName)) {
            return "AXIS";
        } else if ("City Union Bank".equalsIgnoreCase(bankName)) {
            return "AXIS";
        } else if ("Canara Bank".equalsIgnoreCase(bankName)) {
            return "Canara";
        } else if ("Cosmos Bank".equalsIgnoreCase(bankName)) {
            return "Cosmos";
        } else if ("DEUTSCHE Bank".equalsIgnoreCase(bankName)) {
            return "DEUTSCHE";
        } else if ("DCB Bank Personal".equalsIgnoreCase(bankName)) {
            return "DCB";
        } else if ("Federal Bank".equalsIgnoreCase(bankName)) {
            return "Federal";
        } else if ("HDFC Bank".equalsIgnoreCase(bankName)) {
            return "HDFC";
        } else if ("IDBI Bank".equalsIgnoreCase(bankName)) {
            return "IDBI";
        } else if ("Indian Bank".equalsIgnoreCase(bankName)) {
            return "Indian";
        } else if ("Indian Overseas Bank".equalsIgnoreCase(bankName)) {
            return "AXIS";
        } else if ("IndusInd Bank".equalsIgnoreCase(bankName)) {
            return "IndusInd";
        } else if ("ING VYSA".equalsIgnoreCase(bankName)) {
            return "ING VYSA";
        } else if ("Kotak Mahindra Bank".equalsIgnoreCase(bankName)) {
            return "Kotak";
        } else if ("ING Vysya Bank (now Kotak)".equalsIgnoreCase(bankName)) {
            return "ING Vysya";
        } else if ("Karur Vysya Bank".equalsIgnoreCase(bankName)) {
            return "Karur Vysya";
        } else if ("Karnataka Bank".equalsIgnoreCase(bankName)) {
            return "Karnataka";
        } else if ("PNB Retail".equalsIgnoreCase(bankName)) {
            return "PNB";
        } else if ("PNB Corporate".equalsIgnoreCase(bankName)) {
            return "PNB";
        } else if ("SBI Bank".equalsIgnoreCase(bankName)) {
            return "SBI";
        } else if ("State Bank of Bikaner and Jaipur".equalsIgnoreCase(bankName)) {
            return "SBBJ";
        } else if ("State Bank of Hyderabad".equalsIgnoreCase(bankName)) {
            return "SBH";
        } else if ("State Bank of Mysore".equalsIgnoreCase(bankName)) {
            return "SBM";
        } else if ("State Bank of Travancore".equalsIgnoreCase(bankName)) {
            return "SBT";
        } else if ("State Bank of Patiala".equalsIgnoreCase(bankName)) {
            return "SBP";
        } else if ("South Indian Bank".equalsIgnoreCase(bankName)) {
            return "AXIS";
        } else if ("Union Bank Of India".equalsIgnoreCase(bankName)) {
            return "Union";
        } else if ("Union Bank".equalsIgnoreCase(bankName)) {
            return "Union";
        } else if ("UCO Bank".equalsIgnoreCase(bankName)) {
            return "UCO";
        } else if ("United Bank of India".equalsIgnoreCase(bankName)) {
            return "UBI";
        } else if ("Vijaya Bank".equalsIgnoreCase(bankName)) {
            return "Vijaya";
        } else if ("YES Bank".equalsIgnoreCase(bankName)) {
            return "YES";
        } else if ("ICICI Bank".equalsIgnoreCase(bankName)) {
            return "ICICI";
        }else{
            return "BANK";
        }
    }

}
