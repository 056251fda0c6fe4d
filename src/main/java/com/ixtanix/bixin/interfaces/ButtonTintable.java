/*
 * Declares paired getters and setters for a button's tint ColorStateList and its PorterDuff tint
 * mode.
 */
package com.ixtanix.bixin.interfaces;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public interface ButtonTintable {
    void setSupportButtonTintList(ColorStateList tint);
    ColorStateList getSupportButtonTintList();

    void setSupportButtonTintMode(PorterDuff.Mode tintMode);
    PorterDuff.Mode getSupportButtonTintMode();
}
