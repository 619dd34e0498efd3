/*
 * Stand-in for com.gu:option 1.3's function without result (see Option).
 */
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}
