// Stand-in for Facebook AccountKit (a sign-in service, not served): a login error; b() gives its
// type, whose getMessage() is the text shown to the user. The login screen stand-in makes none.
package com.facebook.accountkit;

public class AccountKitError {

    /**
     * No type is given: the login screen stand-in makes no errors.
     */
    public enum Type {
        ;

        public String getMessage() {
            return name();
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
