// Stand-in for Facebook AccountKit (a sign-in service, not served): the class the app reaches as
// com.facebook.accountkit.b; its c() logs out like AccountKit.c().
package com.facebook.accountkit;

public class b {

    public static void c() {
        AccountKit.c();
    }
}
