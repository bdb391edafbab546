/*
 * Turns the activity_login layout into a typed holder: inflate builds the views and hands the root
 * to bind, which finds the fingerprint button and the image by ID and keeps them with the root. A
 * holder is created only when both children are found; otherwise bind throws naming the missing
 * ID.
 */
package net.talrolor.hesabyarman.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.talrolor.hesabyarman.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityLoginBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button BtnFingerprint;

  @NonNull
  public final ImageView image;

  private ActivityLoginBinding(@NonNull LinearLayout rootView, @NonNull Button BtnFingerprint,
      @NonNull ImageView image) {
    this.rootView = rootView;
    this.BtnFingerprint = BtnFingerprint;
    this.image = image;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself and parent only supplies layout parameters. A
    // true attachToParent adds the root by hand, so it needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still set to the ID that was not found,
    // reaching the shared error path.
    missingId: {
      id = R.id.Btn_Fingerprint;
      Button BtnFingerprint = ViewBindings.findChildViewById(rootView, id);
      if (BtnFingerprint == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      return new ActivityLoginBinding((LinearLayout) rootView, BtnFingerprint, image);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
