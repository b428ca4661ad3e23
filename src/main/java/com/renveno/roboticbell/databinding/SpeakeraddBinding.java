/*
 * Gives typed access to the three child views of the speakeradd layout: a spinner, a label and an
 * edit field under a LinearLayout root. Both inflate methods feed the inflated root to bind. bind
 * checks the children in the order spinner, label, edit field and throws at the first one that is
 * absent. The exception message carries that child's resource name.
 */
package com.renveno.roboticbell.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renveno.roboticbell.R;

public final class SpeakeraddBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner spnSpeakerID;

  @NonNull
  public final TextView textView5;

  /**
   * An EditText, so callers can read what the user typed from this field without a cast.
   */
  @NonNull
  public final EditText txtSpeakerName;

  private SpeakeraddBinding(@NonNull LinearLayout rootView, @NonNull Spinner spnSpeakerID,
      @NonNull TextView textView5, @NonNull EditText txtSpeakerName) {
    this.rootView = rootView;
    this.spnSpeakerID = spnSpeakerID;
    this.textView5 = textView5;
    this.txtSpeakerName = txtSpeakerName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpeakeraddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpeakeraddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; it is added to only when attachToParent is
    // true, and it must then be non-null.
    View root = inflater.inflate(R.layout.speakeradd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpeakeraddBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each lookup sets id first, so a failed check leaves the id that the error message after
      // the block needs.
      id = R.id.spnSpeakerID;
      Spinner spnSpeakerID = ViewBindings.findChildViewById(rootView, id);
      if (spnSpeakerID == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.txtSpeakerName;
      EditText txtSpeakerName = ViewBindings.findChildViewById(rootView, id);
      if (txtSpeakerName == null) {
        break missingId;
      }

      // Reached only if all three children exist; a root that is not a LinearLayout throws
      // ClassCastException on this cast.
      return new SpeakeraddBinding((LinearLayout) rootView, spnSpeakerID, textView5, txtSpeakerName);
    }
    // If, say, txtSpeakerName were absent from the layout, the first two lookups would pass and
    // this would name the txtSpeakerName resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
