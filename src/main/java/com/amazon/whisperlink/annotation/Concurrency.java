/*
 * Holds three documentation annotations with the default class-file retention, so reflection
 * cannot see them at run time; GuardedBy carries one string value and the other two carry none.
 */
package com.amazon.whisperlink.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public class Concurrency {
    @Documented
    @Target({ElementType.FIELD, ElementType.LOCAL_VARIABLE, ElementType.PARAMETER})
    public @interface GuardedBy {
        String value();
    }

    @Documented
    @Target({ElementType.METHOD, ElementType.TYPE})
    public @interface NotThreadSafe {
    }

    @Documented
    @Target({ElementType.METHOD, ElementType.TYPE})
    public @interface ThreadSafe {
    }
}
