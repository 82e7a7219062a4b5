/*
 * Binds the five view fields of a KeyboardActivity by their ids in a source view and clears them
 * again in unbind. Each lookup goes through Utils.findRequiredViewAsType, which fails if the view
 * is missing or has another type.
 */
package com.ixtedex.slide.show.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.petarljubic.keyboardcontroller.KeyboardController;
import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.customComponents.MyTextView;
import com.ixtedex.slide.show.customComponents.SquareImageView;

public class KeyboardActivity_ViewBinding implements Unbinder {
  private KeyboardActivity target;

  public KeyboardActivity_ViewBinding(KeyboardActivity target) {
    // Without a source view, the search runs in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public KeyboardActivity_ViewBinding(KeyboardActivity target, View source) {
    this.target = target;

    target.keyboardController = Utils.findRequiredViewAsType(source, R.id.keyboardController, "field 'keyboardController'", KeyboardController.class);
    target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", SquareImageView.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", MyTextView.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
    target.check = Utils.findRequiredViewAsType(source, R.id.check, "field 'check'", ImageView.class);
  }

  @Override
  public void unbind() {
    KeyboardActivity target = this.target;
    // unbind works only once; a second call throws because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.keyboardController = null;
    target.preview = null;
    target.editText = null;
    target.back = null;
    target.check = null;
  }
}
