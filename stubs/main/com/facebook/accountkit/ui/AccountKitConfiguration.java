// Stand-in for Facebook AccountKit (a sign-in service, not served): what the login screen is
// started with, built by AccountKitConfigurationBuilder (a(String) country code, a(int) theme,
// a(at) look, a() build).
package com.facebook.accountkit.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountKitConfiguration implements Parcelable {

    private final String defaultCountryCode;
    private final int themeId;

    AccountKitConfiguration(String defaultCountryCode, int themeId) {
        this.defaultCountryCode = defaultCountryCode;
        this.themeId = themeId;
    }

    public String getDefaultCountryCode() {
        return defaultCountryCode;
    }

    public int getThemeId() {
        return themeId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(defaultCountryCode);
        dest.writeInt(themeId);
    }

    public static final Creator<AccountKitConfiguration> CREATOR = new Creator<AccountKitConfiguration>() {
        @Override
        public AccountKitConfiguration createFromParcel(Parcel in) {
            return new AccountKitConfiguration(in.readString(), in.readInt());
        }

        @Override
        public AccountKitConfiguration[] newArray(int size) {
            return new AccountKitConfiguration[size];
        }
    };

    public static class AccountKitConfigurationBuilder {

        private String defaultCountryCode;
        private int themeId;

        /**
         * The phone login with a token as its result, the only kind this stand-in has.
         */
        public AccountKitConfigurationBuilder(LoginType loginType, AccountKitActivity.ResponseType responseType) {
        }

        /**
         * The country code the phone number is taken in, e.g. "SG".
         */
        public AccountKitConfigurationBuilder a(String defaultCountryCode) {
            this.defaultCountryCode = defaultCountryCode;
            return this;
        }

        /**
         * The theme of the login screen.
         */
        public AccountKitConfigurationBuilder a(int themeId) {
            this.themeId = themeId;
            return this;
        }

        /**
         * The look of the login screen; its theme replaces one given before.
         */
        public AccountKitConfigurationBuilder a(at uiManager) {
            if (uiManager != null && uiManager.getThemeId() != 0) {
                this.themeId = uiManager.getThemeId();
            }
            return this;
        }

        public AccountKitConfiguration a() {
            return new AccountKitConfiguration(defaultCountryCode, themeId);
        }
    }
}
