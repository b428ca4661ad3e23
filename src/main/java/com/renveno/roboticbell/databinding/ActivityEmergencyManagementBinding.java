/*
 * Gives typed, final references to every view the emergency management layout must contain, so
 * callers reach them without repeated id lookups. Instances come from inflate, which inflates the
 * layout and passes its root to bind, or from bind directly on a root inflated elsewhere. bind
 * resolves each required child in a fixed order. It either returns a fully populated binding or
 * throws naming the first id it could not find, so a constructed instance never holds a null view.
 * The root itself is not looked up; bind casts it to ConstraintLayout.
 */
package com.renveno.roboticbell.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renveno.roboticbell.R;

/**
 * The constructor is private, so bind is the single place where an instance is built and its null
 * checks cannot be skipped.
 */
public final class ActivityEmergencyManagementBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot; it is the view handed to bind, not a child found by id.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayout3;

  @NonNull
  public final ConstraintLayout constraintLayoutTop;

  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Field names follow the layout ids with underscores dropped and the next letter capitalised, so
   * id_activeshooter becomes idActiveshooter.
   */
  @NonNull
  public final ImageView idActiveshooter;

  @NonNull
  public final ImageView idBombthreat;

  @NonNull
  public final ImageView idEarthquake;

  @NonNull
  public final ImageView idEvacuation;

  @NonNull
  public final ImageView idExtremeweather;

  @NonNull
  public final ImageView idFire;

  @NonNull
  public final ImageView idGasleak;

  @NonNull
  public final ImageView idSuspackages;

  @NonNull
  public final ImageView idUtilityfailure;

  @NonNull
  public final LinearLayout leftColumn;

  @NonNull
  public final LinearLayout middleColumn;

  @NonNull
  public final LinearLayout rightColumn;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView txtEmergencyGuideLines;

  /**
   * Stores the references without checking them; bind has already rejected every null before
   * calling this.
   */
  private ActivityEmergencyManagementBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayout3, @NonNull ConstraintLayout constraintLayoutTop,
      @NonNull ConstraintLayout contentLayout, @NonNull ImageView idActiveshooter,
      @NonNull ImageView idBombthreat, @NonNull ImageView idEarthquake,
      @NonNull ImageView idEvacuation, @NonNull ImageView idExtremeweather,
      @NonNull ImageView idFire, @NonNull ImageView idGasleak, @NonNull ImageView idSuspackages,
      @NonNull ImageView idUtilityfailure, @NonNull LinearLayout leftColumn,
      @NonNull LinearLayout middleColumn, @NonNull LinearLayout rightColumn,
      @NonNull TextView textView, @NonNull TextView txtEmergencyGuideLines) {
    this.rootView = rootView;
    this.constraintLayout3 = constraintLayout3;
    this.constraintLayoutTop = constraintLayoutTop;
    this.contentLayout = contentLayout;
    this.idActiveshooter = idActiveshooter;
    this.idBombthreat = idBombthreat;
    this.idEarthquake = idEarthquake;
    this.idEvacuation = idEvacuation;
    this.idExtremeweather = idExtremeweather;
    this.idFire = idFire;
    this.idGasleak = idGasleak;
    this.idSuspackages = idSuspackages;
    this.idUtilityfailure = idUtilityfailure;
    this.leftColumn = leftColumn;
    this.middleColumn = middleColumn;
    this.rightColumn = rightColumn;
    this.textView = textView;
    this.txtEmergencyGuideLines = txtEmergencyGuideLines;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEmergencyManagementBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the returned root is not attached to any view group.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEmergencyManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always uses false here, even when attachToParent is true, so the call returns the
    // layout's own root rather than the parent; the parent is still passed so the inflater can
    // build layout params suited to it.
    View root = inflater.inflate(R.layout.activity_emergency_management, parent, false);
    // A true attachToParent needs a non-null parent; with a null parent this call ends in a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEmergencyManagementBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block, leaving its id for the error below.
    int id;
    // Lookups run in field order, so when several views are absent the error names the first; with
    // both id_fire and id_gasleak missing, the message reports id_fire.
    missingId: {
      id = R.id.constraintLayout3;
      // The generic result is cast to the declared type, so a view with this id but a different
      // class fails with ClassCastException rather than reaching the null check.
      ConstraintLayout constraintLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout3 == null) {
        break missingId;
      }

      id = R.id.constraintLayoutTop;
      ConstraintLayout constraintLayoutTop = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutTop == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.id_activeshooter;
      ImageView idActiveshooter = ViewBindings.findChildViewById(rootView, id);
      if (idActiveshooter == null) {
        break missingId;
      }

      id = R.id.id_bombthreat;
      ImageView idBombthreat = ViewBindings.findChildViewById(rootView, id);
      if (idBombthreat == null) {
        break missingId;
      }

      id = R.id.id_earthquake;
      ImageView idEarthquake = ViewBindings.findChildViewById(rootView, id);
      if (idEarthquake == null) {
        break missingId;
      }

      id = R.id.id_evacuation;
      ImageView idEvacuation = ViewBindings.findChildViewById(rootView, id);
      if (idEvacuation == null) {
        break missingId;
      }

      id = R.id.id_extremeweather;
      ImageView idExtremeweather = ViewBindings.findChildViewById(rootView, id);
      if (idExtremeweather == null) {
        break missingId;
      }

      id = R.id.id_fire;
      ImageView idFire = ViewBindings.findChildViewById(rootView, id);
      if (idFire == null) {
        break missingId;
      }

      id = R.id.id_gasleak;
      ImageView idGasleak = ViewBindings.findChildViewById(rootView, id);
      if (idGasleak == null) {
        break missingId;
      }

      id = R.id.id_suspackages;
      ImageView idSuspackages = ViewBindings.findChildViewById(rootView, id);
      if (idSuspackages == null) {
        break missingId;
      }

      id = R.id.id_utilityfailure;
      ImageView idUtilityfailure = ViewBindings.findChildViewById(rootView, id);
      if (idUtilityfailure == null) {
        break missingId;
      }

      id = R.id.leftColumn;
      LinearLayout leftColumn = ViewBindings.findChildViewById(rootView, id);
      if (leftColumn == null) {
        break missingId;
      }

      id = R.id.middleColumn;
      LinearLayout middleColumn = ViewBindings.findChildViewById(rootView, id);
      if (middleColumn == null) {
        break missingId;
      }

      id = R.id.rightColumn;
      LinearLayout rightColumn = ViewBindings.findChildViewById(rootView, id);
      if (rightColumn == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.txtEmergencyGuideLines;
      TextView txtEmergencyGuideLines = ViewBindings.findChildViewById(rootView, id);
      if (txtEmergencyGuideLines == null) {
        break missingId;
      }

      // The root cast happens only after every child is found, so a root that is not a
      // ConstraintLayout fails here with ClassCastException.
      return new ActivityEmergencyManagementBinding((ConstraintLayout) rootView, constraintLayout3,
          constraintLayoutTop, contentLayout, idActiveshooter, idBombthreat, idEarthquake,
          idEvacuation, idExtremeweather, idFire, idGasleak, idSuspackages, idUtilityfailure,
          leftColumn, middleColumn, rightColumn, textView, txtEmergencyGuideLines);
    }
    // getResourceName turns the numeric id back into its package:type/entry form, such as one
    // ending in id/id_fire, which makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means callers never receive a partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
