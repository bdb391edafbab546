/*
 * Turns the activity_splish layout into a typed holder whose root is a ConstraintLayout. inflate
 * builds the views and hands the root to bind, which finds the title text, loading spinner,
 * loading text and logo image by ID, in that order. Only when all four are found is a holder
 * built; the first missing one ends bind with a NullPointerException naming it.
 */
package net.talrolor.hesabyarman.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import net.talrolor.hesabyarman.R;

import androidx.viewbinding.ViewBindings;

public final class ActivitySplishBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView appTitle;

  @NonNull
  public final ProgressBar loadingSpinner;

  @NonNull
  public final TextView loadingText;

  @NonNull
  public final ImageView logoImage;

  private ActivitySplishBinding(@NonNull ConstraintLayout rootView, @NonNull TextView appTitle,
      @NonNull ProgressBar loadingSpinner, @NonNull TextView loadingText,
      @NonNull ImageView logoImage) {
    this.rootView = rootView;
    this.appTitle = appTitle;
    this.loadingSpinner = loadingSpinner;
    this.loadingText = loadingText;
    this.logoImage = logoImage;
  }

  @NonNull
  public static ActivitySplishBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ActivitySplishBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the view; a true attachToParent adds it afterwards and so
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_splish, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplishBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup so that breaking out leaves the failing ID for the error
    // path.
    missingId: {
      id = R.id.appTitle;
      TextView appTitle = ViewBindings.findChildViewById(rootView, id);
      if (appTitle == null) {
        break missingId;
      }

      id = R.id.loadingSpinner;
      ProgressBar loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.loadingText;
      TextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      id = R.id.logoImage;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      // The root is cast here, so a root that is not a ConstraintLayout throws ClassCastException
      // even when every child was found.
      return new ActivitySplishBinding((ConstraintLayout) rootView, appTitle, loadingSpinner,
          loadingText, logoImage);
    }
    // For example, a layout lacking logoImage gets through three lookups and breaks with id equal
    // to R.id.logoImage, and that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
