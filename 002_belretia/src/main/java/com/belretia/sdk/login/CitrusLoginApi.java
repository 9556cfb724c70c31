package com.belretia.sdk.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belretia.sdk.response.CitrusError;

/**
 * A magic login for the user with this email and mobile, which CitrusClient.doMagicLogin runs:
 * LIMITED links the user, FULL then signs the user in with the OTP that linking sent, asked for in
 * a dialog. With showLoginDialog the user first confirms or corrects the email and mobile.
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
     * What the user typed into a dialog, in the order of its fields, or that it was cancelled.
     */
    public interface Answer {
        void onAnswer(String[] values);

        void onCancel();
    }

    private final Activity activity;
    private final String mobile;
    private final String email;
    private final AccessType accessType;
    private final boolean showLoginDialog;

    private CitrusLoginApi(Builder builder) {
        activity = builder.activity;
        mobile = builder.mobile;
        email = builder.email;
        accessType = builder.accessType;
        showLoginDialog = builder.showLoginDialog;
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

    public boolean isShowLoginDialog() {
        return showLoginDialog;
    }

    /**
     * Shows a dialog with one field per hint, filled with the given values. OK answers with the
     * trimmed texts; Cancel, back or a touch outside cancels.
     */
    public void ask(String title, String[] hints, String[] values, final Answer answer) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText[] fields = new EditText[hints.length];
        for (int i = 0; i < hints.length; i++) {
            fields[i] = new EditText(activity);
            fields[i].setHint(hints[i]);
            fields[i].setText(values[i]);
            layout.addView(fields[i]);
        }
        new AlertDialog.Builder(activity).setTitle(title).setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] typed = new String[fields.length];
                        for (int i = 0; i < fields.length; i++) {
                            typed[i] = fields[i].getText().toString().trim();
                        }
                        answer.onAnswer(typed);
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
        private boolean showLoginDialog;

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

        public Builder showLoginDialog(boolean showLoginDialog) {
            this.showLoginDialog = showLoginDialog;
            return this;
        }

        public CitrusLoginApi build() {
            return new CitrusLoginApi(this);
        }
    }
}
