/*
 * Stand-in for the UC game SDK (sign-in and billing service), which is not here. The order an
 * order event is about.
 */
package cn.gundam.sdk.shell.open;

public class OrderInfo {
}
