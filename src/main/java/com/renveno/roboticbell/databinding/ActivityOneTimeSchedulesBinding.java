/*
 * Binds the one-time schedules screen, a RelativeLayout root holding three buttons and a list, to
 * typed final fields. Either inflate method inflates the layout and hands its root to bind. bind
 * looks up each required id in turn, then constructs, or throws naming the first id it could not
 * find.
 */
package com.renveno.roboticbell.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renveno.roboticbell.R;

/**
 * Instances come only from bind, because the constructor is private.
 */
public final class ActivityOneTimeSchedulesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnOpenCloud;

  @NonNull
  public final Button btnRefresh;

  @NonNull
  public final Button btnSyncNow;

  @NonNull
  public final ListView listViewOTS;

  private ActivityOneTimeSchedulesBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnOpenCloud, @NonNull Button btnRefresh, @NonNull Button btnSyncNow,
      @NonNull ListView listViewOTS) {
    this.rootView = rootView;
    this.btnOpenCloud = btnOpenCloud;
    this.btnRefresh = btnRefresh;
    this.btnSyncNow = btnSyncNow;
    this.listViewOTS = listViewOTS;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOneTimeSchedulesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOneTimeSchedulesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; the layout's own root is returned so it can be
    // bound. Attaching happens below and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_one_time_schedules, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOneTimeSchedulesBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.btnOpenCloud;
      Button btnOpenCloud = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenCloud == null) {
        break missingId;
      }

      id = R.id.btnRefresh;
      Button btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.btnSyncNow;
      Button btnSyncNow = ViewBindings.findChildViewById(rootView, id);
      if (btnSyncNow == null) {
        break missingId;
      }

      id = R.id.listViewOTS;
      ListView listViewOTS = ViewBindings.findChildViewById(rootView, id);
      if (listViewOTS == null) {
        break missingId;
      }

      // The cast requires rootView itself to be a RelativeLayout. The three Button arguments share
      // a type, so their order must match the constructor's.
      return new ActivityOneTimeSchedulesBinding((RelativeLayout) rootView, btnOpenCloud, btnRefresh,
          btnSyncNow, listViewOTS);
    }
    // The name of the failed id, in package:type/entry form, is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
