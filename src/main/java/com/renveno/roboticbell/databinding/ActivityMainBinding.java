/*
 * Collects the views of the main screen layout into one object of final, typed fields. These cover
 * btn-prefixed containers, four bell buttons, two switches, a schedule spinner and list, status
 * texts and a custom clock view. inflate inflates the layout, attaches it by hand if asked, and
 * passes the root to bind. bind resolves each of the thirty-two required children in a fixed order
 * and throws with the first id it cannot find, so a built instance never holds a null view. A view
 * whose class differs from the type declared here makes bind fail with ClassCastException.
 */
package com.renveno.roboticbell.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renveno.customanalogclockview.CustomAnalogClock;
import com.renveno.roboticbell.R;

/**
 * Only bind calls the private constructor, so its per-view null checks guard every instance.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * The root is a RelativeLayout, returned by getRoot and taken from bind's argument, not looked
   * up by id.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Bound from the snake-case id amplifier_switch; every other field has the same name as its id.
   */
  @NonNull
  public final Switch amplifierSwitch;

  /**
   * The btn-prefixed fields are LinearLayout containers, not Button widgets, so only View and
   * LinearLayout methods apply to them; the Button type is used by the four bell fields.
   */
  @NonNull
  public final LinearLayout btnAI;

  @NonNull
  public final LinearLayout btnAnnounce;

  @NonNull
  public final LinearLayout btnEmergency;

  @NonNull
  public final LinearLayout btnHome;

  @NonNull
  public final LinearLayout btnListen;

  @NonNull
  public final LinearLayout btnSettings;

  @NonNull
  public final LinearLayout btnYoutube;

  /**
   * doublebell, longbell, nextbell and singlebell are the four Button fields, each bound from the
   * id of the same name.
   */
  @NonNull
  public final Button doublebell;

  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageView imageView5;

  @NonNull
  public final ImageView imgAI;

  @NonNull
  public final ImageView imgApplifier;

  /**
   * Unlike the other img-prefixed fields this is an ImageButton, so a layout that turns it into a
   * plain ImageView makes bind fail.
   */
  @NonNull
  public final ImageButton imgCloudSync;

  @NonNull
  public final ImageView imgOneTimeSchedules;

  @NonNull
  public final ImageView imgOts;

  @NonNull
  public final ImageView imgYoutube;

  @NonNull
  public final LinearLayout layoutOtp;

  @NonNull
  public final TextView lblInstitution;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final Button longbell;

  @NonNull
  public final Button nextbell;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final RelativeLayout scheduleLayout;

  /**
   * Despite its name this is a CheckBox, so it carries a checked state as well as text.
   */
  @NonNull
  public final CheckBox scheduleTitle;

  @NonNull
  public final Button singlebell;

  @NonNull
  public final Spinner spnSchedule;

  /**
   * A second Switch besides amplifierSwitch; each is bound from its own id.
   */
  @NonNull
  public final Switch swApplifier;

  /**
   * The type comes from the com.renveno.customanalogclockview package, so the layout must
   * declare that class for bind to succeed.
   */
  @NonNull
  public final CustomAnalogClock theclock;

  /**
   * txtBatInfo and txtMarquee are the last two lookups in bind, so they are searched only once
   * every other view has been found.
   */
  @NonNull
  public final TextView txtBatInfo;

  @NonNull
  public final TextView txtMarquee;

  /**
   * Thirty-two view parameters follow the root, in the same order bind passes them; because many
   * share a type, swapping two arguments still compiles but binds the wrong view.
   */
  private ActivityMainBinding(@NonNull RelativeLayout rootView, @NonNull Switch amplifierSwitch,
      @NonNull LinearLayout btnAI, @NonNull LinearLayout btnAnnounce,
      @NonNull LinearLayout btnEmergency, @NonNull LinearLayout btnHome,
      @NonNull LinearLayout btnListen, @NonNull LinearLayout btnSettings,
      @NonNull LinearLayout btnYoutube, @NonNull Button doublebell, @NonNull ImageView imageView1,
      @NonNull ImageView imageView3, @NonNull ImageView imageView5, @NonNull ImageView imgAI,
      @NonNull ImageView imgApplifier, @NonNull ImageButton imgCloudSync,
      @NonNull ImageView imgOneTimeSchedules, @NonNull ImageView imgOts,
      @NonNull ImageView imgYoutube, @NonNull LinearLayout layoutOtp,
      @NonNull TextView lblInstitution, @NonNull LinearLayout linearLayout, @NonNull Button longbell,
      @NonNull Button nextbell, @NonNull RecyclerView recycler,
      @NonNull RelativeLayout scheduleLayout, @NonNull CheckBox scheduleTitle,
      @NonNull Button singlebell, @NonNull Spinner spnSchedule, @NonNull Switch swApplifier,
      @NonNull CustomAnalogClock theclock, @NonNull TextView txtBatInfo,
      @NonNull TextView txtMarquee) {
    this.rootView = rootView;
    this.amplifierSwitch = amplifierSwitch;
    this.btnAI = btnAI;
    this.btnAnnounce = btnAnnounce;
    this.btnEmergency = btnEmergency;
    this.btnHome = btnHome;
    this.btnListen = btnListen;
    this.btnSettings = btnSettings;
    this.btnYoutube = btnYoutube;
    this.doublebell = doublebell;
    this.imageView1 = imageView1;
    this.imageView3 = imageView3;
    this.imageView5 = imageView5;
    this.imgAI = imgAI;
    this.imgApplifier = imgApplifier;
    this.imgCloudSync = imgCloudSync;
    this.imgOneTimeSchedules = imgOneTimeSchedules;
    this.imgOts = imgOts;
    this.imgYoutube = imgYoutube;
    this.layoutOtp = layoutOtp;
    this.lblInstitution = lblInstitution;
    this.linearLayout = linearLayout;
    this.longbell = longbell;
    this.nextbell = nextbell;
    this.recycler = recycler;
    this.scheduleLayout = scheduleLayout;
    this.scheduleTitle = scheduleTitle;
    this.singlebell = singlebell;
    this.spnSchedule = spnSchedule;
    this.swApplifier = swApplifier;
    this.theclock = theclock;
    this.txtBatInfo = txtBatInfo;
    this.txtMarquee = txtMarquee;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower RelativeLayout return type, so callers need no
   * cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the call returns the layout's own root, which bind and
    // getRoot need; passing parent still lets the layout params match the parent's type.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // attachToParent set to true with a null parent throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block, leaving its id for the error below.
    int id;
    // Lookups follow field order, so with both btnHome and recycler absent the message names
    // btnHome, and later views are never searched.
    missingId: {
      id = R.id.amplifier_switch;
      // The found view is cast to Switch through the generic return, so a different widget under
      // this id throws ClassCastException instead of reaching the null check.
      Switch amplifierSwitch = ViewBindings.findChildViewById(rootView, id);
      if (amplifierSwitch == null) {
        break missingId;
      }

      id = R.id.btnAI;
      LinearLayout btnAI = ViewBindings.findChildViewById(rootView, id);
      if (btnAI == null) {
        break missingId;
      }

      id = R.id.btnAnnounce;
      LinearLayout btnAnnounce = ViewBindings.findChildViewById(rootView, id);
      if (btnAnnounce == null) {
        break missingId;
      }

      id = R.id.btnEmergency;
      LinearLayout btnEmergency = ViewBindings.findChildViewById(rootView, id);
      if (btnEmergency == null) {
        break missingId;
      }

      id = R.id.btnHome;
      LinearLayout btnHome = ViewBindings.findChildViewById(rootView, id);
      if (btnHome == null) {
        break missingId;
      }

      id = R.id.btnListen;
      LinearLayout btnListen = ViewBindings.findChildViewById(rootView, id);
      if (btnListen == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      LinearLayout btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btnYoutube;
      LinearLayout btnYoutube = ViewBindings.findChildViewById(rootView, id);
      if (btnYoutube == null) {
        break missingId;
      }

      id = R.id.doublebell;
      Button doublebell = ViewBindings.findChildViewById(rootView, id);
      if (doublebell == null) {
        break missingId;
      }

      id = R.id.imageView1;
      ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
      if (imageView1 == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.imageView5;
      ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
      if (imageView5 == null) {
        break missingId;
      }

      id = R.id.imgAI;
      ImageView imgAI = ViewBindings.findChildViewById(rootView, id);
      if (imgAI == null) {
        break missingId;
      }

      id = R.id.imgApplifier;
      ImageView imgApplifier = ViewBindings.findChildViewById(rootView, id);
      if (imgApplifier == null) {
        break missingId;
      }

      id = R.id.imgCloudSync;
      ImageButton imgCloudSync = ViewBindings.findChildViewById(rootView, id);
      if (imgCloudSync == null) {
        break missingId;
      }

      id = R.id.imgOneTimeSchedules;
      ImageView imgOneTimeSchedules = ViewBindings.findChildViewById(rootView, id);
      if (imgOneTimeSchedules == null) {
        break missingId;
      }

      id = R.id.imgOts;
      ImageView imgOts = ViewBindings.findChildViewById(rootView, id);
      if (imgOts == null) {
        break missingId;
      }

      id = R.id.imgYoutube;
      ImageView imgYoutube = ViewBindings.findChildViewById(rootView, id);
      if (imgYoutube == null) {
        break missingId;
      }

      id = R.id.layoutOtp;
      LinearLayout layoutOtp = ViewBindings.findChildViewById(rootView, id);
      if (layoutOtp == null) {
        break missingId;
      }

      id = R.id.lblInstitution;
      TextView lblInstitution = ViewBindings.findChildViewById(rootView, id);
      if (lblInstitution == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.longbell;
      Button longbell = ViewBindings.findChildViewById(rootView, id);
      if (longbell == null) {
        break missingId;
      }

      id = R.id.nextbell;
      Button nextbell = ViewBindings.findChildViewById(rootView, id);
      if (nextbell == null) {
        break missingId;
      }

      id = R.id.recycler;
      // RecyclerView here is the androidx class, so the layout must use that class for this cast
      // to hold.
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.scheduleLayout;
      RelativeLayout scheduleLayout = ViewBindings.findChildViewById(rootView, id);
      if (scheduleLayout == null) {
        break missingId;
      }

      id = R.id.scheduleTitle;
      CheckBox scheduleTitle = ViewBindings.findChildViewById(rootView, id);
      if (scheduleTitle == null) {
        break missingId;
      }

      id = R.id.singlebell;
      Button singlebell = ViewBindings.findChildViewById(rootView, id);
      if (singlebell == null) {
        break missingId;
      }

      id = R.id.spnSchedule;
      Spinner spnSchedule = ViewBindings.findChildViewById(rootView, id);
      if (spnSchedule == null) {
        break missingId;
      }

      id = R.id.swApplifier;
      Switch swApplifier = ViewBindings.findChildViewById(rootView, id);
      if (swApplifier == null) {
        break missingId;
      }

      id = R.id.theclock;
      // The search covers only views below rootView; a clock placed elsewhere in the window is not
      // found and triggers the error.
      CustomAnalogClock theclock = ViewBindings.findChildViewById(rootView, id);
      if (theclock == null) {
        break missingId;
      }

      id = R.id.txtBatInfo;
      TextView txtBatInfo = ViewBindings.findChildViewById(rootView, id);
      if (txtBatInfo == null) {
        break missingId;
      }

      id = R.id.txtMarquee;
      TextView txtMarquee = ViewBindings.findChildViewById(rootView, id);
      if (txtMarquee == null) {
        break missingId;
      }

      // Reached only after all thirty-two lookups succeed; the root cast to RelativeLayout fails
      // here if the layout root has another type.
      return new ActivityMainBinding((RelativeLayout) rootView, amplifierSwitch, btnAI, btnAnnounce,
          btnEmergency, btnHome, btnListen, btnSettings, btnYoutube, doublebell, imageView1,
          imageView3, imageView5, imgAI, imgApplifier, imgCloudSync, imgOneTimeSchedules, imgOts,
          imgYoutube, layoutOtp, lblInstitution, linearLayout, longbell, nextbell, recycler,
          scheduleLayout, scheduleTitle, singlebell, spnSchedule, swApplifier, theclock, txtBatInfo,
          txtMarquee);
    }
    // Converts the id of the first missing view into its resource name so the message shows a
    // readable id, for example one ending in id/txtMarquee.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is NullPointerException, so code catching a missing-view failure must
    // catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
