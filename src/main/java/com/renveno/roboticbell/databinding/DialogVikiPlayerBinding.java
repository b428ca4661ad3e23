/*
 * Gives typed access to the views of the dialog_viki_player layout, so callers use fields instead
 * of looking each view up. Both inflate methods end in bind, and bind can also be called directly
 * on a root that is already inflated. bind looks up nine child views by id in a fixed order and
 * throws at the first one that is absent, so an instance exists only when every field is set. The
 * root must be a RelativeLayout, because bind casts it to that type.
 */
package com.renveno.roboticbell.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renveno.roboticbell.R;

public final class DialogVikiPlayerBinding implements ViewBinding {
  /**
   * Root of the layout, returned by getRoot; it is private, so callers reach it only through that
   * method.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final RelativeLayout coreLayout;

  @NonNull
  public final ImageView coreOrb;

  @NonNull
  public final TextView filenameText;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final TextView progressText;

  /**
   * Typed as a plain View, so callers get no subclass methods without casting it.
   */
  @NonNull
  public final View pulseRing;

  @NonNull
  public final LinearLayout statusLayout;

  @NonNull
  public final TextView statusText;

  private DialogVikiPlayerBinding(@NonNull RelativeLayout rootView, @NonNull Button cancelButton,
      @NonNull RelativeLayout coreLayout, @NonNull ImageView coreOrb,
      @NonNull TextView filenameText, @NonNull LinearLayout headerLayout,
      @NonNull TextView progressText, @NonNull View pulseRing, @NonNull LinearLayout statusLayout,
      @NonNull TextView statusText) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.coreLayout = coreLayout;
    this.coreOrb = coreOrb;
    this.filenameText = filenameText;
    this.headerLayout = headerLayout;
    this.progressText = progressText;
    this.pulseRing = pulseRing;
    this.statusLayout = statusLayout;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVikiPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout parameters from, and the root
    // is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVikiPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always false here and is done below with addView, but the parent is still
    // passed so the inflater can give the root layout parameters that fit it.
    View root = inflater.inflate(R.layout.dialog_viki_player, parent, false);
    if (attachToParent) {
      // If attachToParent is true while parent is null, this call throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVikiPlayerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.coreLayout;
      RelativeLayout coreLayout = ViewBindings.findChildViewById(rootView, id);
      if (coreLayout == null) {
        break missingId;
      }

      id = R.id.coreOrb;
      ImageView coreOrb = ViewBindings.findChildViewById(rootView, id);
      if (coreOrb == null) {
        break missingId;
      }

      id = R.id.filenameText;
      TextView filenameText = ViewBindings.findChildViewById(rootView, id);
      if (filenameText == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.progressText;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.pulseRing;
      View pulseRing = ViewBindings.findChildViewById(rootView, id);
      if (pulseRing == null) {
        break missingId;
      }

      id = R.id.statusLayout;
      LinearLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed; the cast throws ClassCastException if the
      // root is not a RelativeLayout.
      return new DialogVikiPlayerBinding((RelativeLayout) rootView, cancelButton, coreLayout,
          coreOrb, filenameText, headerLayout, progressText, pulseRing, statusLayout, statusText);
    }
    // id still holds the value set just before the failed lookup, so the message names that view;
    // if statusText alone were absent, every earlier lookup would pass and the message would end
    // in the statusText resource name, in package:type/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
