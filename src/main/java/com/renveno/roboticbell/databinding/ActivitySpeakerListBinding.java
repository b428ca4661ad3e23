/*
 * Binds the speaker-list layout to typed references to its eight child views and its
 * RelativeLayout root. `inflate` builds the tree from activity_speaker_list and passes the root to
 * `bind`. `bind` finds each child by id in a fixed order, then constructs the binding, or throws
 * naming the first id it could not find. Every instance therefore holds non-null views.
 */
package com.renveno.roboticbell.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renveno.roboticbell.R;

/**
 * Instances come only from `bind`, through either `inflate` overload or a direct call on an
 * existing tree.
 */
public final class ActivitySpeakerListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ToggleButton btnAddressNow;

  @NonNull
  public final Button btnRename;

  @NonNull
  public final Button btnStartAnnounce;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final Switch swMic;

  @NonNull
  public final TextView txtAddSpeaker;

  @NonNull
  public final TextView txtSelectNone;

  @NonNull
  public final TextView txtStatus;

  /**
   * Private so that every instance passes through the null checks in `bind`.
   */
  private ActivitySpeakerListBinding(@NonNull RelativeLayout rootView,
      @NonNull ToggleButton btnAddressNow, @NonNull Button btnRename,
      @NonNull Button btnStartAnnounce, @NonNull RecyclerView recyclerview, @NonNull Switch swMic,
      @NonNull TextView txtAddSpeaker, @NonNull TextView txtSelectNone,
      @NonNull TextView txtStatus) {
    this.rootView = rootView;
    this.btnAddressNow = btnAddressNow;
    this.btnRename = btnRename;
    this.btnStartAnnounce = btnStartAnnounce;
    this.recyclerview = recyclerview;
    this.swMic = swMic;
    this.txtAddSpeaker = txtAddSpeaker;
    this.txtSelectNone = txtSelectNone;
    this.txtStatus = txtStatus;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySpeakerListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; the caller attaches `getRoot` itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySpeakerListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. `parent` only provides layout params, so `bind` always
    // gets the layout's own root rather than the parent that LayoutInflater would return when
    // attaching.
    View root = inflater.inflate(R.layout.activity_speaker_list, parent, false);
    if (attachToParent) {
      // `parent` must be non-null when `attachToParent` is true. The root is attached before
      // `bind` checks the children.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySpeakerListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // `id` is updated before each lookup, so on `break` it names the failed view. For example, a
    // missing swMic leaves `id` as R.id.swMic, and the three views already found are dropped.
    missingId: {
      id = R.id.btnAddressNow;
      // A view with this id but of another class fails the assignment with ClassCastException
      // instead of reaching the null check.
      ToggleButton btnAddressNow = ViewBindings.findChildViewById(rootView, id);
      if (btnAddressNow == null) {
        break missingId;
      }

      id = R.id.btnRename;
      Button btnRename = ViewBindings.findChildViewById(rootView, id);
      if (btnRename == null) {
        break missingId;
      }

      id = R.id.btnStartAnnounce;
      Button btnStartAnnounce = ViewBindings.findChildViewById(rootView, id);
      if (btnStartAnnounce == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      id = R.id.swMic;
      Switch swMic = ViewBindings.findChildViewById(rootView, id);
      if (swMic == null) {
        break missingId;
      }

      id = R.id.txtAddSpeaker;
      TextView txtAddSpeaker = ViewBindings.findChildViewById(rootView, id);
      if (txtAddSpeaker == null) {
        break missingId;
      }

      id = R.id.txtSelectNone;
      TextView txtSelectNone = ViewBindings.findChildViewById(rootView, id);
      if (txtSelectNone == null) {
        break missingId;
      }

      id = R.id.txtStatus;
      TextView txtStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout, otherwise it throws
      // ClassCastException.
      return new ActivitySpeakerListBinding((RelativeLayout) rootView, btnAddressNow, btnRename,
          btnStartAnnounce, recyclerview, swMic, txtAddSpeaker, txtSelectNone, txtStatus);
    }
    // Reached only after a `break`. The resource name of the last id tried goes into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
