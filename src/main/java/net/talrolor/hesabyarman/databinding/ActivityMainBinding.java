/*
 * Turns the activity_main layout into a typed holder: inflate builds the views and passes the root
 * to bind, which looks up a WebView, five line views and a loading layout by ID, in that order.
 * The root must be a FrameLayout and is stored twice, as rootView and as rootLayout, so both refer
 * to one object. If any lookup returns null, no holder is built and a NullPointerException names
 * that ID.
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

public final class ActivityMainBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WebView hesabyarman;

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
  public final FrameLayout rootLayout;

  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull WebView hesabyarman,
      @NonNull View line1, @NonNull View line2, @NonNull View line3, @NonNull View line4,
      @NonNull View line5, @NonNull LinearLayout loadingLayout, @NonNull FrameLayout rootLayout) {
    this.rootView = rootView;
    this.hesabyarman = hesabyarman;
    this.line1 = line1;
    this.line2 = line2;
    this.line3 = line3;
    this.line4 = line4;
    this.line5 = line5;
    this.loadingLayout = loadingLayout;
    this.rootLayout = rootLayout;
  }

  /**
   * With a null parent and no attachment, the root gets no layout parameters from a parent.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand after inflation, so attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves the ID of the first missing view for the
    // message after the block.
    missingId: {
      id = R.id.hesabyarman;
      WebView hesabyarman = ViewBindings.findChildViewById(rootView, id);
      if (hesabyarman == null) {
        break missingId;
      }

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

      // rootLayout needs no lookup because it is the root itself; a root of another type throws
      // ClassCastException here.
      FrameLayout rootLayout = (FrameLayout) rootView;

      return new ActivityMainBinding((FrameLayout) rootView, hesabyarman, line1, line2, line3, line4,
          line5, loadingLayout, rootLayout);
    }
    // For example, with line3 absent, id still holds R.id.line3 and getResourceName expands it to
    // its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
