/*
 * Stand-in for the UC game SDK (sign-in and billing service), which is not here. Marks a
 * receiver method that gets the events with this number.
 */
package cn.gundam.sdk.shell.even;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    int event();
}
