/*
 * Wraps an ImageView's image matrix as an android.util.Property so animators can read and write
 * it.
 */
package com.ixtanix.bixin.interfaces;

import android.graphics.Matrix;
import android.util.Property;
import android.widget.ImageView;

public class ImageMatrixProperty extends Property<ImageView, Matrix> {
   private final Matrix matrix = new Matrix();

   public ImageMatrixProperty() {
      super(Matrix.class, "imageMatrixProperty");
   }

   @Override
   public Matrix get(ImageView object) {
      // Copies into one reused Matrix, so every get returns the same instance; a caller that keeps
      // it must copy it.
      this.matrix.set(object.getImageMatrix());
      return this.matrix;
   }

   @Override
   public void set(ImageView object, Matrix value) {
      object.setImageMatrix(value);
   }
}
