/*
 * Binds the views of the win_layout_dialog layout to typed fields, so callers reach two buttons,
 * two images and two text views without their own lookups. Callers either go through inflate,
 * which inflates the layout and passes its root to bind, or call bind on a view that is already
 * inflated. bind looks up each required child by ID in a fixed order and stops at the first one
 * that is absent, throwing an exception that names that ID. getRoot returns the layout's root as a
 * ConstraintLayout.
 */
package net.talrolor.hesabyarman.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import net.talrolor.hesabyarman.R;

import androidx.viewbinding.ViewBindings;

public final class WinLayoutDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button bnCancel;

  @NonNull
  public final Button btnExit;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final ImageView imageViewClose;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView3;

  private WinLayoutDialogBinding(@NonNull ConstraintLayout rootView, @NonNull Button bnCancel,
      @NonNull Button btnExit, @NonNull ImageView imageView4, @NonNull ImageView imageViewClose,
      @NonNull TextView textView, @NonNull TextView textView3) {
    this.rootView = rootView;
    this.bnCancel = bnCancel;
    this.btnExit = btnExit;
    this.imageView4 = imageView4;
    this.imageViewClose = imageViewClose;
    this.textView = textView;
    this.textView3 = textView3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WinLayoutDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root is returned detached and is not added to any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WinLayoutDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and attached separately, so when attachToParent is
    // true, parent must be non-null.
    View root = inflater.inflate(R.layout.win_layout_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WinLayoutDialogBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump out while id still holds the ID that failed,
    // so the error after the block names exactly that view.
    missingId: {
      id = R.id.bn_cancel;
      Button bnCancel = ViewBindings.findChildViewById(rootView, id);
      if (bnCancel == null) {
        break missingId;
      }

      id = R.id.btn_exit;
      Button btnExit = ViewBindings.findChildViewById(rootView, id);
      if (btnExit == null) {
        break missingId;
      }

      id = R.id.imageView4;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.id.imageView_close;
      ImageView imageViewClose = ViewBindings.findChildViewById(rootView, id);
      if (imageViewClose == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      // This is reached only when all six lookups succeed, and the cast assumes the given root is
      // a ConstraintLayout.
      return new WinLayoutDialogBinding((ConstraintLayout) rootView, bnCancel, btnExit, imageView4,
          imageViewClose, textView, textView3);
    }
    // getResourceName turns the numeric ID into its resource name for the message, so a missing
    // btn_exit is reported by that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
