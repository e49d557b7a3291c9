// Stand-in for Facebook AccountKit (a sign-in service, not served): the result the login screen
// returns under "account_kit_log_in_result": a() the access token, b() the error, c() cancelled.
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountKitLoginResult implements Parcelable {

    private final AccessToken accessToken;
    private final AccountKitError error;
    private final boolean cancelled;

    public AccountKitLoginResult(AccessToken accessToken, AccountKitError error, boolean cancelled) {
        this.accessToken = accessToken;
        this.error = error;
        this.cancelled = cancelled;
    }

    public AccessToken a() {
        return accessToken;
    }

    public AccountKitError b() {
        return error;
    }

    public boolean c() {
        return cancelled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accessToken == null ? null : accessToken.d());
        dest.writeString(error == null ? null : error.b().name());
        dest.writeInt(cancelled ? 1 : 0);
    }

    public static final Creator<AccountKitLoginResult> CREATOR = new Creator<AccountKitLoginResult>() {
        @Override
        public AccountKitLoginResult createFromParcel(Parcel in) {
            String token = in.readString();
            String errorType = in.readString();
            boolean cancelled = in.readInt() == 1;
            return new AccountKitLoginResult(token == null ? null : new AccessToken(token),
                    errorType == null ? null : new AccountKitError(AccountKitError.Type.valueOf(errorType)),
                    cancelled);
        }

        @Override
        public AccountKitLoginResult[] newArray(int size) {
            return new AccountKitLoginResult[size];
        }
    };
}
