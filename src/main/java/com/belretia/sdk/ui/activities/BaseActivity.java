package com.belretia.sdk.ui.activities;

import android.support.v7.app.AppCompatActivity;

import com.belretia.sdk.ui.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user a flow runs for, and the IFSC prefix table that names the withdraw account's bank.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * True until the quick-pay screen has learnt whether the user is a member.
     */
    public boolean isNewUser = true;
    protected String email;
    protected String mobile;

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Maps the first four letters of an IFSC code to an array whose first entry is the bank's CID.
     */
    public JSONObject getBankIFSCJson() throws JSONException {
        return new JSONObject(Utils.loadJSONFromAsset(this));
    }
}
