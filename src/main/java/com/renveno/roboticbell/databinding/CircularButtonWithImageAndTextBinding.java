/*
 * Wraps the circular_button_with_image_and_text layout, whose root must be a LinearLayout. It
 * exposes no child fields, so callers reach inner views through `getRoot`. `bind` only checks the
 * root for null and casts it.
 */
package com.renveno.roboticbell.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.renveno.roboticbell.R;

public final class CircularButtonWithImageAndTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private CircularButtonWithImageAndTextBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CircularButtonWithImageAndTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CircularButtonWithImageAndTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.circular_button_with_image_and_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CircularButtonWithImageAndTextBinding bind(@NonNull View rootView) {
    // With no child views to look up, this null check is the only validation, and its message is
    // just "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a LinearLayout.
    return new CircularButtonWithImageAndTextBinding((LinearLayout) rootView);
  }
}
