// Stand-in for Facebook AccountKit (a sign-in service, not served): the look of the login screen
// (AccountKit's UI manager, reached by the app as com.facebook.accountkit.ui.at).
package com.facebook.accountkit.ui;

public interface at {

    /**
     * The theme the login screen is drawn with; 0 for none.
     */
    int getThemeId();
}
