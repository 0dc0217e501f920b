/*
 * Callback for the return from login, plus a shared string constant under which that event can be
 * keyed.
 */
package com.jalrarix.bdecoration.interfaces;

public interface OnPageReturnListener {
    final static String LOGIN_RETURN = "login_return";

    void loginReturn();
}
