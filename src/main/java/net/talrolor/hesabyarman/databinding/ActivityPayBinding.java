/*
 * Turns the activity_pay layout into a typed holder: inflate builds the views and passes the root
 * to bind, which looks up five line views, a loading layout and the pay_web WebView by ID, in that
 * order. The FrameLayout root fills both rootView and rootLayout, so the two fields name one
 * object. Any missing view stops bind with a NullPointerException that names its ID, and no holder
 * is returned.
 */
package net.talrolor.hesabyarman.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.talrolor.hesabyarman.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityPayBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View line1;

  @NonNull
  public final View line2;

  @NonNull
  public final View line3;

  @NonNull
  public final View line4;

  @NonNull
  public final View line5;

  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final WebView payWeb;

  @NonNull
  public final FrameLayout rootLayout;

  private ActivityPayBinding(@NonNull FrameLayout rootView, @NonNull View line1,
      @NonNull View line2, @NonNull View line3, @NonNull View line4, @NonNull View line5,
      @NonNull LinearLayout loadingLayout, @NonNull WebView payWeb,
      @NonNull FrameLayout rootLayout) {
    this.rootView = rootView;
    this.line1 = line1;
    this.line2 = line2;
    this.line3 = line3;
    this.line4 = line4;
    this.line5 = line5;
    this.loadingLayout = loadingLayout;
    this.payWeb = payWeb;
    this.rootLayout = rootLayout;
  }

  /**
   * The one-argument form inflates with no parent, so the root's layout parameters are not taken
   * from a container.
   */
  @NonNull
  public static ActivityPayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public FrameLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ActivityPayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is attached here by hand rather than by the inflater, so a true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_pay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPayBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order; since id is reassigned before each one, a break carries the
    // first failing ID to the message below.
    missingId: {
      id = R.id.line1;
      View line1 = ViewBindings.findChildViewById(rootView, id);
      if (line1 == null) {
        break missingId;
      }

      id = R.id.line2;
      View line2 = ViewBindings.findChildViewById(rootView, id);
      if (line2 == null) {
        break missingId;
      }

      id = R.id.line3;
      View line3 = ViewBindings.findChildViewById(rootView, id);
      if (line3 == null) {
        break missingId;
      }

      id = R.id.line4;
      View line4 = ViewBindings.findChildViewById(rootView, id);
      if (line4 == null) {
        break missingId;
      }

      id = R.id.line5;
      View line5 = ViewBindings.findChildViewById(rootView, id);
      if (line5 == null) {
        break missingId;
      }

      id = R.id.loadingLayout;
      LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.pay_web;
      WebView payWeb = ViewBindings.findChildViewById(rootView, id);
      if (payWeb == null) {
        break missingId;
      }

      // Taken straight from the root instead of by lookup, this cast needs the root to be a
      // FrameLayout.
      FrameLayout rootLayout = (FrameLayout) rootView;

      return new ActivityPayBinding((FrameLayout) rootView, line1, line2, line3, line4, line5,
          loadingLayout, payWeb, rootLayout);
    }
    // If pay_web alone is absent, all earlier lookups pass and the message holds the resource name
    // of R.id.pay_web.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
