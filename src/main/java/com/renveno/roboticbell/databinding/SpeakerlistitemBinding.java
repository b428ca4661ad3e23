/*
 * Gives typed access to the views of the speakerlistitem layout, with a RelativeLayout root. The
 * inflate methods inflate without attaching, add the root to the parent only on request, and then
 * call bind. bind resolves six children by id in declaration order: a checkbox, two image views,
 * an inner RelativeLayout and two text views. It stops at the first missing one and throws an
 * exception naming its resource, so no binding is built with a missing field.
 */
package com.renveno.roboticbell.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renveno.roboticbell.R;

public final class SpeakerlistitemBinding implements ViewBinding {
  /**
   * The RelativeLayout returned by getRoot; it is distinct from itemlayout, which bind finds as a
   * child.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox chkSelect;

  @NonNull
  public final ImageView imgDeleteSpeaker;

  @NonNull
  public final ImageView imgOneTimeSchedules;

  /**
   * A child RelativeLayout found by id below the root, not the root itself.
   */
  @NonNull
  public final RelativeLayout itemlayout;

  @NonNull
  public final TextView textviewClassname;

  /**
   * Resolved from the textview_speakerid id; the snake_case layout ids map to the camelCase field
   * names.
   */
  @NonNull
  public final TextView textviewSpeakerid;

  private SpeakerlistitemBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox chkSelect,
      @NonNull ImageView imgDeleteSpeaker, @NonNull ImageView imgOneTimeSchedules,
      @NonNull RelativeLayout itemlayout, @NonNull TextView textviewClassname,
      @NonNull TextView textviewSpeakerid) {
    this.rootView = rootView;
    this.chkSelect = chkSelect;
    this.imgDeleteSpeaker = imgDeleteSpeaker;
    this.imgOneTimeSchedules = imgOneTimeSchedules;
    this.itemlayout = itemlayout;
    this.textviewClassname = textviewClassname;
    this.textviewSpeakerid = textviewSpeakerid;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpeakerlistitemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the caller must attach the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpeakerlistitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a parent given and false passed, the root gets layout parameters suited to that parent;
    // addView then attaches it only when asked.
    View root = inflater.inflate(R.layout.speakerlistitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpeakerlistitemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The lookups run in the order the fields are declared, so when several views are missing
      // the error names the first one in that order.
      id = R.id.chkSelect;
      CheckBox chkSelect = ViewBindings.findChildViewById(rootView, id);
      if (chkSelect == null) {
        break missingId;
      }

      id = R.id.imgDeleteSpeaker;
      ImageView imgDeleteSpeaker = ViewBindings.findChildViewById(rootView, id);
      if (imgDeleteSpeaker == null) {
        break missingId;
      }

      id = R.id.imgOneTimeSchedules;
      ImageView imgOneTimeSchedules = ViewBindings.findChildViewById(rootView, id);
      if (imgOneTimeSchedules == null) {
        break missingId;
      }

      id = R.id.itemlayout;
      RelativeLayout itemlayout = ViewBindings.findChildViewById(rootView, id);
      if (itemlayout == null) {
        break missingId;
      }

      id = R.id.textview_classname;
      TextView textviewClassname = ViewBindings.findChildViewById(rootView, id);
      if (textviewClassname == null) {
        break missingId;
      }

      id = R.id.textview_speakerid;
      TextView textviewSpeakerid = ViewBindings.findChildViewById(rootView, id);
      if (textviewSpeakerid == null) {
        break missingId;
      }

      // All six lookups passed; the cast throws ClassCastException if the root is not a
      // RelativeLayout.
      return new SpeakerlistitemBinding((RelativeLayout) rootView, chkSelect, imgDeleteSpeaker,
          imgOneTimeSchedules, itemlayout, textviewClassname, textviewSpeakerid);
    }
    // id holds the failed lookup's value; for example, with only textview_speakerid absent, the
    // first five pass and the message names textview_speakerid.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
