package com.amazon.whisperplay.thrift;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of a remotely callable Java interface: the wire ids of its arguments, the result-field ids
 * of the exceptions it declares, and whether it is one-way (no reply).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TFunctionMetadata {
    short[] ids() default {};

    short[] exceptionIds() default {};

    boolean oneway() default false;
}
