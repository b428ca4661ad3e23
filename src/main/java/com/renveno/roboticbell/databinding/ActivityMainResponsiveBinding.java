/*
 * Wraps the main screen's inflated layout in an object that exposes each required child view as a
 * typed, final field, so callers never look views up themselves. Control runs one way: either
 * inflate method inflates the layout and passes its root to bind, and bind looks up every required
 * id in a fixed order before calling the private constructor. Instances therefore exist only when
 * every lookup succeeded. If one is missing, bind throws and no binding is returned. Nothing is
 * shared between instances, and no order of calls is needed after construction.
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
import android.widget.ScrollView;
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
 * Holds one reference per required view of the layout plus the root. The private constructor means
 * bind, reached directly or through inflate, is the only way to get an instance.
 */
public final class ActivityMainResponsiveBinding implements ViewBinding {
  /**
   * The view bind received, typed as ScrollView after the cast in bind; it is kept private and
   * exposed through getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Switch amplifierSwitch;

  @NonNull
  public final CustomAnalogClock analogClock;

  @NonNull
  public final LinearLayout bellControlButtons;

  @NonNull
  public final LinearLayout bottomSection;

  @NonNull
  public final LinearLayout btnAbout;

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
  public final Button doublebell;

  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final ImageView imageView5;

  @NonNull
  public final ImageView imgApplifier;

  @NonNull
  public final ImageButton imgCloudSync;

  @NonNull
  public final ImageView imgOneTimeSchedules;

  @NonNull
  public final ImageView imgOts;

  @NonNull
  public final LinearLayout institutionHeader;

  @NonNull
  public final LinearLayout layoutOtp;

  @NonNull
  public final TextView lblInstitution;

  @NonNull
  public final Button longbell;

  @NonNull
  public final Button nextbell;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final LinearLayout scheduleSection;

  @NonNull
  public final CheckBox scheduleTitle;

  @NonNull
  public final Button singlebell;

  @NonNull
  public final Spinner spnSchedule;

  @NonNull
  public final Switch swApplifier;

  @NonNull
  public final LinearLayout switchSection;

  @NonNull
  public final LinearLayout topNavBar;

  @NonNull
  public final TextView txtBatInfo;

  @NonNull
  public final TextView txtMarquee;

  /**
   * Plain assignment with no checks, since bind has already rejected nulls. Many parameters share
   * a type, such as the LinearLayout and ImageView groups, so a swapped pair in the call from bind
   * would still compile but bind the wrong view; the argument order there must follow this list.
   */
  private ActivityMainResponsiveBinding(@NonNull ScrollView rootView, @NonNull Switch amplifierSwitch,
      @NonNull CustomAnalogClock analogClock, @NonNull LinearLayout bellControlButtons,
      @NonNull LinearLayout bottomSection, @NonNull LinearLayout btnAbout,
      @NonNull LinearLayout btnAnnounce, @NonNull LinearLayout btnEmergency,
      @NonNull LinearLayout btnHome, @NonNull LinearLayout btnListen,
      @NonNull LinearLayout btnSettings, @NonNull Button doublebell,
      @NonNull ImageView imageView1, @NonNull ImageView imageView3, @NonNull ImageView imageView4,
      @NonNull ImageView imageView5, @NonNull ImageView imgApplifier,
      @NonNull ImageButton imgCloudSync, @NonNull ImageView imgOneTimeSchedules,
      @NonNull ImageView imgOts, @NonNull LinearLayout institutionHeader,
      @NonNull LinearLayout layoutOtp, @NonNull TextView lblInstitution, @NonNull Button longbell,
      @NonNull Button nextbell, @NonNull RecyclerView recycler,
      @NonNull LinearLayout scheduleSection, @NonNull CheckBox scheduleTitle,
      @NonNull Button singlebell, @NonNull Spinner spnSchedule, @NonNull Switch swApplifier,
      @NonNull LinearLayout switchSection, @NonNull LinearLayout topNavBar,
      @NonNull TextView txtBatInfo, @NonNull TextView txtMarquee) {
    this.rootView = rootView;
    this.amplifierSwitch = amplifierSwitch;
    this.analogClock = analogClock;
    this.bellControlButtons = bellControlButtons;
    this.bottomSection = bottomSection;
    this.btnAbout = btnAbout;
    this.btnAnnounce = btnAnnounce;
    this.btnEmergency = btnEmergency;
    this.btnHome = btnHome;
    this.btnListen = btnListen;
    this.btnSettings = btnSettings;
    this.doublebell = doublebell;
    this.imageView1 = imageView1;
    this.imageView3 = imageView3;
    this.imageView4 = imageView4;
    this.imageView5 = imageView5;
    this.imgApplifier = imgApplifier;
    this.imgCloudSync = imgCloudSync;
    this.imgOneTimeSchedules = imgOneTimeSchedules;
    this.imgOts = imgOts;
    this.institutionHeader = institutionHeader;
    this.layoutOtp = layoutOtp;
    this.lblInstitution = lblInstitution;
    this.longbell = longbell;
    this.nextbell = nextbell;
    this.recycler = recycler;
    this.scheduleSection = scheduleSection;
    this.scheduleTitle = scheduleTitle;
    this.singlebell = singlebell;
    this.spnSchedule = spnSchedule;
    this.swApplifier = swApplifier;
    this.switchSection = switchSection;
    this.topNavBar = topNavBar;
    this.txtBatInfo = txtBatInfo;
    this.txtMarquee = txtMarquee;
  }

  /**
   * Narrows ViewBinding's View return type to ScrollView, so callers get the root with its real
   * type and need no cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static ActivityMainResponsiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates, optionally attaches, then binds; any missing view surfaces as the exception thrown
   * by bind.
   */
  @NonNull
  public static ActivityMainResponsiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets LayoutInflater build layout params from parent
    // while still returning the layout's own root, which bind needs; with attachToRoot true it
    // would return parent instead.
    View root = inflater.inflate(R.layout.activity_main_responsive, parent, false);
    // Attaching is done by hand after inflation, so parent must be non-null whenever
    // attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also usable on a view inflated elsewhere, as long as it is the root of this layout. The result
   * is either a complete binding or a NullPointerException naming the first id that could not be
   * found.
   */
  @NonNull
  public static ActivityMainResponsiveBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.amplifier_switch;
      // findChildViewById returns null when the id is absent under rootView. Its generic result is
      // cast to the declared type on assignment, so a view of another class with this id fails
      // with ClassCastException rather than reaching the null check.
      Switch amplifierSwitch = ViewBindings.findChildViewById(rootView, id);
      if (amplifierSwitch == null) {
        break missingId;
      }

      id = R.id.analogClock;
      CustomAnalogClock analogClock = ViewBindings.findChildViewById(rootView, id);
      if (analogClock == null) {
        break missingId;
      }

      id = R.id.bellControlButtons;
      LinearLayout bellControlButtons = ViewBindings.findChildViewById(rootView, id);
      if (bellControlButtons == null) {
        break missingId;
      }

      id = R.id.bottomSection;
      LinearLayout bottomSection = ViewBindings.findChildViewById(rootView, id);
      if (bottomSection == null) {
        break missingId;
      }

      id = R.id.btnAbout;
      LinearLayout btnAbout = ViewBindings.findChildViewById(rootView, id);
      if (btnAbout == null) {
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

      id = R.id.imageView4;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.id.imageView5;
      ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
      if (imageView5 == null) {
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

      id = R.id.institutionHeader;
      LinearLayout institutionHeader = ViewBindings.findChildViewById(rootView, id);
      if (institutionHeader == null) {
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
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.scheduleSection;
      LinearLayout scheduleSection = ViewBindings.findChildViewById(rootView, id);
      if (scheduleSection == null) {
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

      id = R.id.switchSection;
      LinearLayout switchSection = ViewBindings.findChildViewById(rootView, id);
      if (switchSection == null) {
        break missingId;
      }

      id = R.id.topNavBar;
      LinearLayout topNavBar = ViewBindings.findChildViewById(rootView, id);
      if (topNavBar == null) {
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

      // The cast needs rootView itself to be a ScrollView; any other root type throws
      // ClassCastException here, and only after all lookups have passed.
      return new ActivityMainResponsiveBinding((ScrollView) rootView, amplifierSwitch, analogClock,
          bellControlButtons, bottomSection, btnAbout, btnAnnounce, btnEmergency, btnHome,
          btnListen, btnSettings, doublebell, imageView1, imageView3, imageView4, imageView5,
          imgApplifier, imgCloudSync, imgOneTimeSchedules, imgOts, institutionHeader, layoutOtp,
          lblInstitution, longbell, nextbell, recycler, scheduleSection, scheduleTitle, singlebell,
          spnSchedule, swApplifier, switchSection, topNavBar, txtBatInfo, txtMarquee);
    }
    // id still holds the id that failed. For example, if btnAbout is absent, the four earlier
    // checks pass, id is R.id.btnAbout, and getResourceName yields a package:id/btnAbout style
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked and not caught here, so it reaches callers of bind and of both inflate methods.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
