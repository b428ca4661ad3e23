/*
 * Wraps the tooltip_layout layout, whose root is itself a TextView, so there are no child views to
 * look up. The inflate methods inflate it, attach it only when asked and pass it to bind, which
 * returns the same view as both the root and txtTooltip.
 */
package com.renveno.roboticbell.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.renveno.roboticbell.R;

public final class TooltipLayoutBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView txtTooltip;

  private TooltipLayoutBinding(@NonNull TextView rootView, @NonNull TextView txtTooltip) {
    this.rootView = rootView;
    this.txtTooltip = txtTooltip;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static TooltipLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TooltipLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tooltip_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TooltipLayoutBinding bind(@NonNull View rootView) {
    // bind checks for a null root explicitly, since it does no lookup that would otherwise fail
    // with a named view.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is cast to a TextView rather than searched; a root of any other type throws
    // ClassCastException.
    TextView txtTooltip = (TextView) rootView;

    // rootView and txtTooltip refer to the same object, so getRoot and txtTooltip can be used
    // interchangeably.
    return new TooltipLayoutBinding((TextView) rootView, txtTooltip);
  }
}
