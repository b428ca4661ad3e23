/*
 * Gives typed access to the views of the new_list_item layout, which has an image, two relative
 * layouts and six text views under a LinearLayout root. Both inflate methods pass the root to
 * bind, which resolves each child by id in the order the fields are declared. A missing child
 * stops the lookups at once and leads to an exception that names its resource, so callers either
 * get a binding with every field filled or get no binding at all.
 */
package com.renveno.roboticbell.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renveno.roboticbell.R;

public final class NewListItemBinding implements ViewBinding {
  /**
   * The LinearLayout that bind casts the root to; getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgNotification;

  @NonNull
  public final RelativeLayout relativeLayout1;

  @NonNull
  public final RelativeLayout relativeLayout3;

  @NonNull
  public final TextView serialNo;

  @NonNull
  public final TextView textBelltype;

  @NonNull
  public final TextView textDays;

  @NonNull
  public final TextView textDesc;

  /**
   * Resolved from the textOptionDigit id, one of the ids that is already camelCase in the layout,
   * unlike serial_no and the other text_ ids.
   */
  @NonNull
  public final TextView textOptionDigit;

  @NonNull
  public final TextView textTime;

  private NewListItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgNotification,
      @NonNull RelativeLayout relativeLayout1, @NonNull RelativeLayout relativeLayout3,
      @NonNull TextView serialNo, @NonNull TextView textBelltype, @NonNull TextView textDays,
      @NonNull TextView textDesc, @NonNull TextView textOptionDigit, @NonNull TextView textTime) {
    this.rootView = rootView;
    this.imgNotification = imgNotification;
    this.relativeLayout1 = relativeLayout1;
    this.relativeLayout3 = relativeLayout3;
    this.serialNo = serialNo;
    this.textBelltype = textBelltype;
    this.textDays = textDays;
    this.textDesc = textDesc;
    this.textOptionDigit = textOptionDigit;
    this.textTime = textTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the parent out and the root unattached; the caller must add the view to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false gives the root layout parameters that suit the parent without
    // adding it; addView below does the attaching.
    View root = inflater.inflate(R.layout.new_list_item, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.imgNotification;
      ImageView imgNotification = ViewBindings.findChildViewById(rootView, id);
      if (imgNotification == null) {
        break missingId;
      }

      id = R.id.relativeLayout1;
      RelativeLayout relativeLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout1 == null) {
        break missingId;
      }

      id = R.id.relativeLayout3;
      RelativeLayout relativeLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout3 == null) {
        break missingId;
      }

      // The layout ids use snake_case here (serial_no, text_belltype, text_days, text_desc,
      // text_time), while the fields use camelCase; renaming an id in the layout means changing
      // the R.id reference here as well.
      id = R.id.serial_no;
      TextView serialNo = ViewBindings.findChildViewById(rootView, id);
      if (serialNo == null) {
        break missingId;
      }

      id = R.id.text_belltype;
      TextView textBelltype = ViewBindings.findChildViewById(rootView, id);
      if (textBelltype == null) {
        break missingId;
      }

      id = R.id.text_days;
      TextView textDays = ViewBindings.findChildViewById(rootView, id);
      if (textDays == null) {
        break missingId;
      }

      id = R.id.text_desc;
      TextView textDesc = ViewBindings.findChildViewById(rootView, id);
      if (textDesc == null) {
        break missingId;
      }

      id = R.id.textOptionDigit;
      TextView textOptionDigit = ViewBindings.findChildViewById(rootView, id);
      if (textOptionDigit == null) {
        break missingId;
      }

      id = R.id.text_time;
      TextView textTime = ViewBindings.findChildViewById(rootView, id);
      if (textTime == null) {
        break missingId;
      }

      // The cast assumes the inflated root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new NewListItemBinding((LinearLayout) rootView, imgNotification, relativeLayout1,
          relativeLayout3, serialNo, textBelltype, textDays, textDesc, textOptionDigit, textTime);
    }
    // id holds the value of the lookup that failed; for example, if only text_time were absent,
    // the first eight lookups would pass and the message would name text_time.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
