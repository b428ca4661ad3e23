/*
 * Binds the settings screen's layout to typed view references. `inflate` builds the view tree from
 * the activity_settings layout and passes its root to `bind`. `bind` looks up each of the
 * thirty-three child views by id and hands them all to the private constructor. Because `bind`
 * throws before construction if any lookup fails, every public field of an instance is set exactly
 * once and is non-null. The root must be a ScrollView, and `getRoot` returns it with that type.
 */
package com.renveno.roboticbell.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.renveno.roboticbell.R;

/**
 * Implementing ViewBinding lets code that only knows the interface still reach the tree through
 * `getRoot`.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Top of the inflated tree. It is kept private and exposed only through `getRoot`, whose return
   * type narrows ViewBinding's View to ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ListView bleDeviceList;

  @NonNull
  public final Button btnDemoEng;

  @NonNull
  public final Button btnDemoMal;

  @NonNull
  public final Button btnGetApiKey;

  @NonNull
  public final Button btnScan;

  @NonNull
  public final Button btnSetTime;

  @NonNull
  public final Button btnSetTimeTable;

  @NonNull
  public final Button btnUpdateApp;

  @NonNull
  public final CardView cardBluetooth;

  @NonNull
  public final CardView cardDemo;

  @NonNull
  public final CardView cardRegistration;

  @NonNull
  public final CardView cardTimeControls;

  @NonNull
  public final RadioButton rbLandscape;

  @NonNull
  public final RadioButton rbPortrait;

  @NonNull
  public final RadioGroup rgOrientation;

  @NonNull
  public final Spinner spnSchedule;

  @NonNull
  public final Switch swBluetoothOnOff;

  @NonNull
  public final Switch swExtAmp;

  @NonNull
  public final Switch swIntAmp;

  @NonNull
  public final Switch swManualButtons;

  @NonNull
  public final Switch swMetallicClock;

  @NonNull
  public final Switch swUsePublicrbRegular;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  /**
   * Declared as TextInputEditText, unlike the plain TextView fields near it, so `getText` here
   * returns an Editable without a cast.
   */
  @NonNull
  public final TextInputEditText txtApiKey;

  @NonNull
  public final TextView txtInstCode;

  @NonNull
  public final TextView txtInstitution;

  @NonNull
  public final TextInputEditText txtLicenceKey;

  @NonNull
  public final TextView txtNoOfSchedules;

  @NonNull
  public final TextView txtSerialNo;

  /**
   * A plain EditText rather than TextInputEditText; this field type has to match the widget class
   * used in the layout for this id.
   */
  @NonNull
  public final EditText txtTime;

  private ActivitySettingsBinding(@NonNull ScrollView rootView, @NonNull ListView bleDeviceList,
      @NonNull Button btnDemoEng, @NonNull Button btnDemoMal, @NonNull Button btnGetApiKey,
      @NonNull Button btnScan, @NonNull Button btnSetTime, @NonNull Button btnSetTimeTable,
      @NonNull Button btnUpdateApp, @NonNull CardView cardBluetooth, @NonNull CardView cardDemo,
      @NonNull CardView cardRegistration, @NonNull CardView cardTimeControls,
      @NonNull RadioButton rbLandscape, @NonNull RadioButton rbPortrait,
      @NonNull RadioGroup rgOrientation, @NonNull Spinner spnSchedule,
      @NonNull Switch swBluetoothOnOff, @NonNull Switch swExtAmp, @NonNull Switch swIntAmp,
      @NonNull Switch swManualButtons, @NonNull Switch swMetallicClock,
      @NonNull Switch swUsePublicrbRegular, @NonNull TextView textView, @NonNull TextView textView2,
      @NonNull TextView textView3, @NonNull TextView textView4, @NonNull TextInputEditText txtApiKey,
      @NonNull TextView txtInstCode, @NonNull TextView txtInstitution,
      @NonNull TextInputEditText txtLicenceKey, @NonNull TextView txtNoOfSchedules,
      @NonNull TextView txtSerialNo, @NonNull EditText txtTime) {
    this.rootView = rootView;
    this.bleDeviceList = bleDeviceList;
    this.btnDemoEng = btnDemoEng;
    this.btnDemoMal = btnDemoMal;
    this.btnGetApiKey = btnGetApiKey;
    this.btnScan = btnScan;
    this.btnSetTime = btnSetTime;
    this.btnSetTimeTable = btnSetTimeTable;
    this.btnUpdateApp = btnUpdateApp;
    this.cardBluetooth = cardBluetooth;
    this.cardDemo = cardDemo;
    this.cardRegistration = cardRegistration;
    this.cardTimeControls = cardTimeControls;
    this.rbLandscape = rbLandscape;
    this.rbPortrait = rbPortrait;
    this.rgOrientation = rgOrientation;
    this.spnSchedule = spnSchedule;
    this.swBluetoothOnOff = swBluetoothOnOff;
    this.swExtAmp = swExtAmp;
    this.swIntAmp = swIntAmp;
    this.swManualButtons = swManualButtons;
    this.swMetallicClock = swMetallicClock;
    this.swUsePublicrbRegular = swUsePublicrbRegular;
    this.textView = textView;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.txtApiKey = txtApiKey;
    this.txtInstCode = txtInstCode;
    this.txtInstitution = txtInstitution;
    this.txtLicenceKey = txtLicenceKey;
    this.txtNoOfSchedules = txtNoOfSchedules;
    this.txtSerialNo = txtSerialNo;
    this.txtTime = txtTime;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the same ScrollView that `bind` received. After the one-argument `inflate`, the tree
    // is still detached and the caller must attach it, for example with an activity's
    // `setContentView`.
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and false, the root gets no layout params from a parent and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // `attachToRoot` is always false here, even when the caller asked to attach. A given parent
    // only supplies layout params for the root. Attaching is done below with `addView` because
    // LayoutInflater returns the parent, not the layout's root, when it attaches itself, and
    // `bind` needs the layout's own root.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // Precondition: when `attachToParent` is true, `parent` must be non-null, or the `addView`
    // call throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // `bind` runs after attaching. If a view is missing, the root is already a child of `parent`
    // when the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step writes the id into `id` before searching, so after a `break` it holds exactly the
    // id that failed. Lookups stop at the first miss, and views already found are discarded.
    // Example: if both btnScan and txtTime are absent from the layout, the block exits at
    // R.id.btnScan, and only btnScan is named in the exception.
    missingId: {
      id = R.id.bleDeviceList;
      // `findChildViewById` is generic and its result is typed to the receiving variable. If the
      // layout's view with this id is of another class, this assignment throws ClassCastException
      // rather than yielding null.
      ListView bleDeviceList = ViewBindings.findChildViewById(rootView, id);
      if (bleDeviceList == null) {
        break missingId;
      }

      id = R.id.btnDemoEng;
      Button btnDemoEng = ViewBindings.findChildViewById(rootView, id);
      if (btnDemoEng == null) {
        break missingId;
      }

      id = R.id.btnDemoMal;
      Button btnDemoMal = ViewBindings.findChildViewById(rootView, id);
      if (btnDemoMal == null) {
        break missingId;
      }

      id = R.id.btnGetApiKey;
      Button btnGetApiKey = ViewBindings.findChildViewById(rootView, id);
      if (btnGetApiKey == null) {
        break missingId;
      }

      id = R.id.btnScan;
      Button btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.btnSetTime;
      Button btnSetTime = ViewBindings.findChildViewById(rootView, id);
      if (btnSetTime == null) {
        break missingId;
      }

      id = R.id.btnSetTimeTable;
      Button btnSetTimeTable = ViewBindings.findChildViewById(rootView, id);
      if (btnSetTimeTable == null) {
        break missingId;
      }

      id = R.id.btnUpdateApp;
      Button btnUpdateApp = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateApp == null) {
        break missingId;
      }

      id = R.id.cardBluetooth;
      CardView cardBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (cardBluetooth == null) {
        break missingId;
      }

      id = R.id.cardDemo;
      CardView cardDemo = ViewBindings.findChildViewById(rootView, id);
      if (cardDemo == null) {
        break missingId;
      }

      id = R.id.cardRegistration;
      CardView cardRegistration = ViewBindings.findChildViewById(rootView, id);
      if (cardRegistration == null) {
        break missingId;
      }

      id = R.id.cardTimeControls;
      CardView cardTimeControls = ViewBindings.findChildViewById(rootView, id);
      if (cardTimeControls == null) {
        break missingId;
      }

      id = R.id.rbLandscape;
      RadioButton rbLandscape = ViewBindings.findChildViewById(rootView, id);
      if (rbLandscape == null) {
        break missingId;
      }

      id = R.id.rbPortrait;
      RadioButton rbPortrait = ViewBindings.findChildViewById(rootView, id);
      if (rbPortrait == null) {
        break missingId;
      }

      id = R.id.rgOrientation;
      RadioGroup rgOrientation = ViewBindings.findChildViewById(rootView, id);
      if (rgOrientation == null) {
        break missingId;
      }

      id = R.id.spnSchedule;
      Spinner spnSchedule = ViewBindings.findChildViewById(rootView, id);
      if (spnSchedule == null) {
        break missingId;
      }

      id = R.id.swBluetoothOnOff;
      Switch swBluetoothOnOff = ViewBindings.findChildViewById(rootView, id);
      if (swBluetoothOnOff == null) {
        break missingId;
      }

      id = R.id.swExtAmp;
      Switch swExtAmp = ViewBindings.findChildViewById(rootView, id);
      if (swExtAmp == null) {
        break missingId;
      }

      id = R.id.swIntAmp;
      Switch swIntAmp = ViewBindings.findChildViewById(rootView, id);
      if (swIntAmp == null) {
        break missingId;
      }

      id = R.id.swManualButtons;
      Switch swManualButtons = ViewBindings.findChildViewById(rootView, id);
      if (swManualButtons == null) {
        break missingId;
      }

      id = R.id.swMetallicClock;
      Switch swMetallicClock = ViewBindings.findChildViewById(rootView, id);
      if (swMetallicClock == null) {
        break missingId;
      }

      // The resource id keeps the underscore as written in the layout, while the field uses the
      // camel-cased form. A rename in the layout must match this R.id name.
      id = R.id.swUsePublicrb_regular;
      Switch swUsePublicrbRegular = ViewBindings.findChildViewById(rootView, id);
      if (swUsePublicrbRegular == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.txtApiKey;
      TextInputEditText txtApiKey = ViewBindings.findChildViewById(rootView, id);
      if (txtApiKey == null) {
        break missingId;
      }

      id = R.id.txtInstCode;
      TextView txtInstCode = ViewBindings.findChildViewById(rootView, id);
      if (txtInstCode == null) {
        break missingId;
      }

      id = R.id.txtInstitution;
      TextView txtInstitution = ViewBindings.findChildViewById(rootView, id);
      if (txtInstitution == null) {
        break missingId;
      }

      id = R.id.txtLicenceKey;
      TextInputEditText txtLicenceKey = ViewBindings.findChildViewById(rootView, id);
      if (txtLicenceKey == null) {
        break missingId;
      }

      id = R.id.txtNoOfSchedules;
      TextView txtNoOfSchedules = ViewBindings.findChildViewById(rootView, id);
      if (txtNoOfSchedules == null) {
        break missingId;
      }

      id = R.id.txtSerialNo;
      TextView txtSerialNo = ViewBindings.findChildViewById(rootView, id);
      if (txtSerialNo == null) {
        break missingId;
      }

      id = R.id.txtTime;
      EditText txtTime = ViewBindings.findChildViewById(rootView, id);
      if (txtTime == null) {
        break missingId;
      }

      // Reached only when all thirty-three lookups succeeded. The cast still requires the layout
      // root to be a ScrollView and throws ClassCastException for any other root class.
      return new ActivitySettingsBinding((ScrollView) rootView, bleDeviceList, btnDemoEng,
          btnDemoMal, btnGetApiKey, btnScan, btnSetTime, btnSetTimeTable, btnUpdateApp,
          cardBluetooth, cardDemo, cardRegistration, cardTimeControls, rbLandscape, rbPortrait,
          rgOrientation, spnSchedule, swBluetoothOnOff, swExtAmp, swIntAmp, swManualButtons,
          swMetallicClock, swUsePublicrbRegular, textView, textView2, textView3, textView4,
          txtApiKey, txtInstCode, txtInstitution, txtLicenceKey, txtNoOfSchedules, txtSerialNo,
          txtTime);
    }
    // getResourceName returns package:type/entry. A missing txtTime, for example, is reported as
    // "com.renveno.roboticbell:id/txtTime".
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a `break`. The message carries the resource name of the failing id
    // rather than the Java field name, so for the switch above it ends in swUsePublicrb_regular.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
