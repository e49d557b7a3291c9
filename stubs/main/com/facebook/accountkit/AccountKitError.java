// Stand-in for Facebook AccountKit (a sign-in service, not served): a login error; b() gives its
// type, whose getMessage() is the text shown to the user.
package com.facebook.accountkit;

public class AccountKitError {

    public enum Type {
        NETWORK_CONNECTION_ERROR("No network connection"),
        INTERNAL_ERROR("An internal error occurred");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Type type;

    public AccountKitError(Type type) {
        this.type = type;
    }

    public Type b() {
        return type;
    }
}
