/*
 * Declares an empty generic interface with one type parameter and no methods.
 */
package com.ixtanix.bixin.interfaces;

public interface PlaceholderTyped<T> {
}
