/*
 * Binds the views of a layout holding a text input, three buttons, a progress bar, a scroll view
 * and a response text view, exposing each as a final typed field. inflate inflates the layout and
 * forwards the root to bind. bind checks all seven children in turn and throws with the first
 * missing id, so every field of a built instance is non-null. The root must be a LinearLayout,
 * since bind casts it.
 */
package com.renveno.roboticbell.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renveno.roboticbell.R;

public final class ActivityGeminiTtsactivityBinding implements ViewBinding {
  /**
   * Returned by getRoot as a LinearLayout; bind takes it as given rather than finding it by id.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final EditText promptInput;

  @NonNull
  public final TextView responseText;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final Button sendButton;

  @NonNull
  public final Button settingsButton;

  @NonNull
  public final Button ttsButton;

  private ActivityGeminiTtsactivityBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull EditText promptInput,
      @NonNull TextView responseText, @NonNull ScrollView scrollView, @NonNull Button sendButton,
      @NonNull Button settingsButton, @NonNull Button ttsButton) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.promptInput = promptInput;
    this.responseText = responseText;
    this.scrollView = scrollView;
    this.sendButton = sendButton;
    this.settingsButton = settingsButton;
    this.ttsButton = ttsButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGeminiTtsactivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGeminiTtsactivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching, so the layout root, not the parent, reaches bind; the
    // parent only shapes the inflated layout params.
    View root = inflater.inflate(R.layout.activity_gemini_ttsactivity, parent, false);
    // Attaching with a null parent ends in a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGeminiTtsactivityBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block, leaving its id for the error below.
    int id;
    // The seven lookups run in field order; if promptInput and sendButton are both absent, the
    // error names promptInput.
    missingId: {
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.promptInput;
      EditText promptInput = ViewBindings.findChildViewById(rootView, id);
      if (promptInput == null) {
        break missingId;
      }

      id = R.id.responseText;
      TextView responseText = ViewBindings.findChildViewById(rootView, id);
      if (responseText == null) {
        break missingId;
      }

      id = R.id.scrollView;
      // A view with this id that is not a ScrollView makes the implicit cast fail with
      // ClassCastException.
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.sendButton;
      Button sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.settingsButton;
      Button settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.ttsButton;
      Button ttsButton = ViewBindings.findChildViewById(rootView, id);
      if (ttsButton == null) {
        break missingId;
      }

      // Reached only when all seven lookups have succeeded; the root cast fails here if the layout
      // root is not a LinearLayout.
      return new ActivityGeminiTtsactivityBinding((LinearLayout) rootView, progressBar, promptInput,
          responseText, scrollView, sendButton, settingsButton, ttsButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
