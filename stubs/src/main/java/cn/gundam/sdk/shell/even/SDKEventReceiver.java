/*
 * Stand-in for the UC game SDK (sign-in and billing service), which is not here. The game
 * subclasses it with @Subscribe methods that receive the SDK's events.
 */
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
