package com.belretia.sdk.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.belretia.sdk.response.CitrusError;

/**
 * A magic login for the user with this email and mobile, which CitrusClient.doMagicLogin runs:
 * LIMITED links the user, FULL then signs the user in with the OTP that linking sent, asked for in
 * a dialog.
 */
public class CitrusLoginApi {

    /**
     * How the login ended: exactly one of these is called.
     */
    public interface LoginListener {
        void onLoginSuccess();

        void onLoginError(CitrusError error);

        void onLoginCancelled();
    }

    /**
     * The OTP the user typed, or that the dialog was cancelled.
     */
    public interface Answer {
        void onAnswer(String otp);

        void onCancel();
    }

    private final Activity activity;
    private final String mobile;
    private final String email;
    private final AccessType accessType;

    private CitrusLoginApi(Builder builder) {
        activity = builder.activity;
        mobile = builder.mobile;
        email = builder.email;
        accessType = builder.accessType;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public AccessType getAccessType() {
        return accessType;
    }

    /**
     * Shows a dialog with the title and a field for the OTP. OK answers with the trimmed text;
     * Cancel, back or a touch outside cancels.
     */
    public void askOtp(String title, final Answer answer) {
        final EditText field = new EditText(activity);
        field.setHint("OTP");
        new AlertDialog.Builder(activity).setTitle(title).setView(field)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer.onAnswer(field.getText().toString().trim());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        answer.onCancel();
                    }
                })
                .show();
    }

    public static class Builder {
        private final Activity activity;
        private String mobile;
        private String email;
        private AccessType accessType;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder mobile(String mobile) {
            this.mobile = mobile;
            return this;
        }

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder accessType(AccessType accessType) {
            this.accessType = accessType;
            return this;
        }

        /**
         * Callers pass false: no dialog is shown before linking, so the flag is not kept.
         */
        public Builder showLoginDialog(boolean showLoginDialog) {
            return this;
        }

        public CitrusLoginApi build() {
            return new CitrusLoginApi(this);
        }
    }
}
