/*
 * Turns the activity_transaction layout into a typed holder: inflate builds the views and passes
 * the root to bind, which looks up a close button, five line views, a loading layout and the
 * transaction_app WebView by ID. The FrameLayout root is stored as both rootView and rootLayout,
 * so the two fields point to one object. If any lookup returns null, bind builds nothing and
 * throws a NullPointerException that names the first missing ID.
 */
package net.talrolor.hesabyarman.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.talrolor.hesabyarman.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityTransactionBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnClose;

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

  @NonNull
  public final WebView transactionApp;

  private ActivityTransactionBinding(@NonNull FrameLayout rootView, @NonNull Button btnClose,
      @NonNull View line1, @NonNull View line2, @NonNull View line3, @NonNull View line4,
      @NonNull View line5, @NonNull LinearLayout loadingLayout, @NonNull FrameLayout rootLayout,
      @NonNull WebView transactionApp) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.line1 = line1;
    this.line2 = line2;
    this.line3 = line3;
    this.line4 = line4;
    this.line5 = line5;
    this.loadingLayout = loadingLayout;
    this.rootLayout = rootLayout;
    this.transactionApp = transactionApp;
  }

  /**
   * Inflating with no parent leaves the root without layout parameters from a container.
   */
  @NonNull
  public static ActivityTransactionBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static ActivityTransactionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand after inflation, so a true attachToParent needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_transaction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTransactionBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its ID in id, so a break reaches the error path with the ID that
    // failed.
    missingId: {
      id = R.id.btnClose;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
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

      // rootLayout is taken from the root between the lookups; a root that is not a FrameLayout
      // fails here with ClassCastException rather than the missing-view error.
      FrameLayout rootLayout = (FrameLayout) rootView;

      // id is set again here because the rootLayout step above did not change it; the WebView is
      // checked last.
      id = R.id.transaction_app;
      WebView transactionApp = ViewBindings.findChildViewById(rootView, id);
      if (transactionApp == null) {
        break missingId;
      }

      return new ActivityTransactionBinding((FrameLayout) rootView, btnClose, line1, line2, line3,
          line4, line5, loadingLayout, rootLayout, transactionApp);
    }
    // For example, if only transaction_app is missing, every earlier check passes and the message
    // carries the resource name of R.id.transaction_app.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
