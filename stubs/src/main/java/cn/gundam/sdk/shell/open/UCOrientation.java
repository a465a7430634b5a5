/*
 * Stand-in for the UC game SDK (sign-in and billing service), which is not here. The screen
 * orientation the SDK's pages use.
 */
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    PORTRAIT, LANDSCAPE
}
