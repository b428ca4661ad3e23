/*
 * Gives typed access to the one child text view in the onetimesschedule_listview layout, under a
 * LinearLayout root. The inflate methods and bind work as a chain: inflating without attaching,
 * attaching through addView only when asked, then looking the child up by id and failing with its
 * resource name if it is absent.
 */
package com.renveno.roboticbell.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renveno.roboticbell.R;

public final class OnetimesscheduleListviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textViewFileName;

  private OnetimesscheduleListviewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textViewFileName) {
    this.rootView = rootView;
    this.textViewFileName = textViewFileName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnetimesscheduleListviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnetimesscheduleListviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.onetimesschedule_listview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnetimesscheduleListviewBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so the code after the labelled block can name it in the error.
    int id;
    missingId: {
      id = R.id.textViewFileName;
      TextView textViewFileName = ViewBindings.findChildViewById(rootView, id);
      if (textViewFileName == null) {
        break missingId;
      }

      // Built only when the single lookup succeeds; the root must be a LinearLayout or the cast
      // throws.
      return new OnetimesscheduleListviewBinding((LinearLayout) rootView, textViewFileName);
    }
    // Reached only by the break above, so the message always names textViewFileName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
