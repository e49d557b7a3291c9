// Stand-in for Facebook AccountKit (a sign-in service, not served): a login-screen look given by a
// theme (AccountKit's theme UI manager, reached by the app as com.facebook.accountkit.ui.ar).
package com.facebook.accountkit.ui;

public class ar implements at {

    private final int themeId;

    public ar(int themeId) {
        this.themeId = themeId;
    }

    @Override
    public int getThemeId() {
        return themeId;
    }
}
