/*
 * Declares an empty class, open to subclassing, with no fields or methods.
 */
package com.ixtanix.bixin.interfaces;

public class PlaceholderSpare {
}
