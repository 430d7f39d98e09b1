/*
 * Names each stage a login sequence can be in.
 */
package com.cydavan.modules.login.v2;

public enum LoginSequenceState {
    NONE,
    APP_LOGIN,
    APP_LAUNCHING,
    LOCATING,
    OPEN_LOGIN_PAGE,
    OPEN_LANDING_PAGE,
    LOGOUT,
    LOBBY_LOADED
}
