// Stand-in for the IM SDK: marks a content class with its object name (value) and whether
// its messages are stored and counted as unread (flag).
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    // Not stored (transient).
    int NONE = 0;
    // Stored, not counted as unread.
    int ISPERSISTED = 1;
    // Stored and counted as unread.
    int ISCOUNTED = 3;

    String value();

    int flag() default NONE;
}
