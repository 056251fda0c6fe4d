/*
 * Declares an empty final class with no fields, methods or explicit constructors.
 */
package com.ixtanix.bixin.interfaces;

public final class PlaceholderSkeleton {
}
