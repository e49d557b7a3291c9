// Stand-in for Facebook AccountKit (a sign-in service, not served): the phone login screen, built
// in code. "Log in" returns RESULT_OK with "account_kit_log_in_result" holding an access token
// "phone:" + the digits typed, which becomes the current token; back returns RESULT_CANCELED
// with a cancelled result. The phone field is android.R.id.edit, the button android.R.id.button1.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;

public class AccountKitActivity extends Activity {

    /**
     * The intent extra that holds the AccountKitConfiguration.
     */
    public static final String n = "AccountKitActivity.AccountKitConfiguration";

    private static final String EXTRA_RESULT = "account_kit_log_in_result";

    public enum ResponseType {
        TOKEN
    }

    private EditText phoneField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AccountKitConfiguration configuration = getIntent().getParcelableExtra(n);
        if (configuration != null && configuration.getThemeId() != 0) {
            setTheme(configuration.getThemeId());
        }
        super.onCreate(savedInstanceState);

        phoneField = new EditText(this);
        phoneField.setId(android.R.id.edit);
        phoneField.setInputType(InputType.TYPE_CLASS_PHONE);
        String countryCode = configuration == null ? null : configuration.getDefaultCountryCode();
        phoneField.setHint(TextUtils.isEmpty(countryCode) ? "Phone number" : "Phone number (" + countryCode + ")");

        Button logIn = new Button(this);
        logIn.setId(android.R.id.button1);
        logIn.setText("Log in");
        logIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(phoneField);
        layout.addView(logIn);
        setContentView(layout);
    }

    private void logIn() {
        String digits = phoneField.getText().toString().replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            phoneField.setError("Enter your phone number");
            return;
        }
        AccessToken token = new AccessToken("phone:" + digits);
        AccountKit.setCurrentAccessToken(this, token);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, new AccountKitLoginResult(token, null, false)));
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_RESULT, new AccountKitLoginResult(null, null, true)));
        super.onBackPressed();
    }
}
