/*
 * Binds the widgets of the portrait main-screen layout to typed, final fields so callers can reach
 * each one without repeated id lookups. Either inflate overload builds
 * R.layout.activity_main_portrait, attaches it to a parent if asked, and passes the root to bind.
 * bind looks up every required child by id and then either calls the private constructor or
 * throws, naming the first id it could not find. getRoot hands back the root view, which bind has
 * cast to RelativeLayout. Instances hold only view references and are created only through bind.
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
 * Implementing ViewBinding lets generic code call getRoot without knowing the concrete layout;
 * every public field is guaranteed non-null because bind throws before construction if any lookup
 * fails.
 */
public final class ActivityMainPortraitBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot; bind casts the incoming view to RelativeLayout, so a
   * root of another type fails with ClassCastException only after all child lookups have
   * succeeded.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Both this field and swApplifier are Switch views with separate ids, so each one needs its own
   * lookup in bind.
   */
  @NonNull
  public final Switch amplifierSwitch;

  /**
   * Comes from the separate com.renveno.customanalogclockview package, so the layout must declare
   * that exact class under this id or the lookup in bind fails.
   */
  @NonNull
  public final CustomAnalogClock analogClock;

  @NonNull
  public final LinearLayout bottomSection;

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

  @NonNull
  public final RelativeLayout clockContainer;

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

  /**
   * The only image field declared as ImageButton rather than ImageView, so the view with this id
   * must be an ImageButton or a subclass of it.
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
  public final LinearLayout institutionHeader;

  @NonNull
  public final LinearLayout layoutOtp;

  @NonNull
  public final TextView lblInstitution;

  @NonNull
  public final Button longbell;

  @NonNull
  public final Button nextbell;

  /**
   * An androidx RecyclerView; binding only finds it, and nothing here sets its adapter or layout
   * manager.
   */
  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final LinearLayout scheduleSection;

  /**
   * Declared as a CheckBox rather than a TextView, so callers can read and set its checked state.
   */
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
   * Private so that bind is the only way in, which keeps the non-null guarantee on every field.
   * The argument order must match the call in bind exactly; many neighbouring parameters share a
   * type (LinearLayout, ImageView, Button), so swapping two of them would still compile but bind
   * the wrong widgets.
   */
  private ActivityMainPortraitBinding(@NonNull RelativeLayout rootView,
      @NonNull Switch amplifierSwitch, @NonNull CustomAnalogClock analogClock,
      @NonNull LinearLayout bottomSection, @NonNull LinearLayout btnAI,
      @NonNull LinearLayout btnAnnounce, @NonNull LinearLayout btnEmergency,
      @NonNull LinearLayout btnHome, @NonNull LinearLayout btnListen,
      @NonNull LinearLayout btnSettings, @NonNull LinearLayout btnYoutube,
      @NonNull RelativeLayout clockContainer, @NonNull Button doublebell,
      @NonNull ImageView imageView1, @NonNull ImageView imageView3, @NonNull ImageView imageView4,
      @NonNull ImageView imageView5, @NonNull ImageView imgApplifier,
      @NonNull ImageButton imgCloudSync, @NonNull ImageView imgOneTimeSchedules,
      @NonNull ImageView imgOts, @NonNull ImageView imgYoutube,
      @NonNull LinearLayout institutionHeader, @NonNull LinearLayout layoutOtp,
      @NonNull TextView lblInstitution, @NonNull Button longbell, @NonNull Button nextbell,
      @NonNull RecyclerView recycler, @NonNull LinearLayout scheduleSection,
      @NonNull CheckBox scheduleTitle, @NonNull Button singlebell, @NonNull Spinner spnSchedule,
      @NonNull Switch swApplifier, @NonNull LinearLayout switchSection,
      @NonNull LinearLayout topNavBar, @NonNull TextView txtBatInfo, @NonNull TextView txtMarquee) {
    this.rootView = rootView;
    this.amplifierSwitch = amplifierSwitch;
    this.analogClock = analogClock;
    this.bottomSection = bottomSection;
    this.btnAI = btnAI;
    this.btnAnnounce = btnAnnounce;
    this.btnEmergency = btnEmergency;
    this.btnHome = btnHome;
    this.btnListen = btnListen;
    this.btnSettings = btnSettings;
    this.btnYoutube = btnYoutube;
    this.clockContainer = clockContainer;
    this.doublebell = doublebell;
    this.imageView1 = imageView1;
    this.imageView3 = imageView3;
    this.imageView4 = imageView4;
    this.imageView5 = imageView5;
    this.imgApplifier = imgApplifier;
    this.imgCloudSync = imgCloudSync;
    this.imgOneTimeSchedules = imgOneTimeSchedules;
    this.imgOts = imgOts;
    this.imgYoutube = imgYoutube;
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
   * The covariant RelativeLayout return type narrows ViewBinding's View, so callers need no cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainPortraitBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflater has no parent to build layout params from for the root
    // element; use the three-argument form when those params matter.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainPortraitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, because with true the inflater would return the
    // parent instead of the layout's root and bind would search the wrong tree; the view is
    // attached by hand afterwards when requested.
    View root = inflater.inflate(R.layout.activity_main_portrait, parent, false);
    // Calling with attachToParent true and a null parent reaches parent.addView on null and throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookups happen after attaching, so a missing view still throws even though the root is
    // already in the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityMainPortraitBinding bind(@NonNull View rootView) {
    // The first required view that is missing breaks out with its id.
    int id;
    // A full success returns from inside the labeled block, so the code after the block runs only
    // when a lookup breaks out. For example, if amplifier_switch is found but analogClock is not,
    // the break leaves id holding R.id.analogClock.
    missingId: {
      // id is set before each lookup rather than after, which is what makes the break carry the id
      // that failed.
      id = R.id.amplifier_switch;
      Switch amplifierSwitch = ViewBindings.findChildViewById(rootView, id);
      if (amplifierSwitch == null) {
        break missingId;
      }

      id = R.id.analogClock;
      CustomAnalogClock analogClock = ViewBindings.findChildViewById(rootView, id);
      if (analogClock == null) {
        break missingId;
      }

      id = R.id.bottomSection;
      LinearLayout bottomSection = ViewBindings.findChildViewById(rootView, id);
      if (bottomSection == null) {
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

      id = R.id.clockContainer;
      RelativeLayout clockContainer = ViewBindings.findChildViewById(rootView, id);
      if (clockContainer == null) {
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
      // The target type here is ImageButton, so an ImageView under imgCloudSync would fail the
      // cast even though the other img ids accept plain ImageView.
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
      // A plain TextView under scheduleTitle would fail here, since the lookup casts to CheckBox.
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

      // The last lookup; reaching the return below means all 36 children were found.
      id = R.id.txtMarquee;
      TextView txtMarquee = ViewBindings.findChildViewById(rootView, id);
      if (txtMarquee == null) {
        break missingId;
      }

      // The cast of rootView happens only here, after every child lookup, so a non-RelativeLayout
      // root is reported as ClassCastException rather than as a missing view.
      return new ActivityMainPortraitBinding((RelativeLayout) rootView, amplifierSwitch,
          analogClock, bottomSection, btnAI, btnAnnounce, btnEmergency, btnHome, btnListen,
          btnSettings, btnYoutube, clockContainer, doublebell, imageView1, imageView3, imageView4,
          imageView5, imgApplifier, imgCloudSync, imgOneTimeSchedules, imgOts, imgYoutube,
          institutionHeader, layoutOtp, lblInstitution, longbell, nextbell, recycler,
          scheduleSection, scheduleTitle, singlebell, spnSchedule, swApplifier, switchSection,
          topNavBar, txtBatInfo, txtMarquee);
    }
    // getResourceName gives the full "package:type/entry" form. For example, a missing txtMarquee
    // would be reported as "com.renveno.roboticbell:id/txtMarquee".
    String missingId = rootView.getResources().getResourceName(id);
    // A missing layout view is reported as NullPointerException even though nothing was
    // dereferenced; the message carries the resolved resource name so the failing id can be read
    // from a stack trace.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
