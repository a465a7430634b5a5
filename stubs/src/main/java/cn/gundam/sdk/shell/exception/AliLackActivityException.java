/*
 * Stand-in for the UC game SDK (sign-in and billing service), which is not here. Thrown when
 * a call is given no activity.
 */
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
    public AliLackActivityException() {
        super("no activity given");
    }
}
