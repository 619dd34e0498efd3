package com.amazon.whisperlink.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks an element for readers and tools; it has no effect at run time. */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Nullable {
}
