// Stand-in for Facebook AccountKit (a sign-in service, not served): how the user logs in.
package com.facebook.accountkit.ui;

public enum LoginType {
    PHONE
}
