/*
 * Turns the dialog_numeric_password layout into a typed holder whose root is a CardView. inflate
 * builds the views and passes the root to bind, which looks up, by ID and in this order, the
 * confirm and delete buttons, the dialog layout, the number grid, the backup password notice, the
 * header and the EditText input. All seven must be found before a holder is built; the first
 * missing one ends bind with a NullPointerException that names it.
 */
package net.talrolor.hesabyarman.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import net.talrolor.hesabyarman.R;

import androidx.viewbinding.ViewBindings;

public final class DialogNumericPasswordBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final Button btnDelete;

  @NonNull
  public final LinearLayout dialogLayout;

  @NonNull
  public final GridLayout gridNumbers;

  @NonNull
  public final TextView tvBackupPasswordNotice;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final EditText tvInput;

  private DialogNumericPasswordBinding(@NonNull CardView rootView, @NonNull Button btnConfirm,
      @NonNull Button btnDelete, @NonNull LinearLayout dialogLayout,
      @NonNull GridLayout gridNumbers, @NonNull TextView tvBackupPasswordNotice,
      @NonNull TextView tvHeader, @NonNull EditText tvInput) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.btnDelete = btnDelete;
    this.dialogLayout = dialogLayout;
    this.gridNumbers = gridNumbers;
    this.tvBackupPasswordNotice = tvBackupPasswordNotice;
    this.tvHeader = tvHeader;
    this.tvInput = tvInput;
  }

  /**
   * Inflating without a parent leaves the root with no layout parameters from a container.
   */
  @NonNull
  public static DialogNumericPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public CardView getRootView() {
    return rootView;
  }

  @NonNull
  public static DialogNumericPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the view; a true attachToParent adds it afterwards and
    // therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_numeric_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNumericPasswordBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so a break carries the first failing ID out of the
    // block.
    missingId: {
      id = R.id.btn_confirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btn_delete;
      Button btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.dialog_layout;
      LinearLayout dialogLayout = ViewBindings.findChildViewById(rootView, id);
      if (dialogLayout == null) {
        break missingId;
      }

      id = R.id.grid_numbers;
      GridLayout gridNumbers = ViewBindings.findChildViewById(rootView, id);
      if (gridNumbers == null) {
        break missingId;
      }

      id = R.id.tv_backup_password_notice;
      TextView tvBackupPasswordNotice = ViewBindings.findChildViewById(rootView, id);
      if (tvBackupPasswordNotice == null) {
        break missingId;
      }

      id = R.id.tv_header;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tv_input;
      // tvInput is bound as an EditText, so the view with this ID must be an EditText or a
      // subclass of it.
      EditText tvInput = ViewBindings.findChildViewById(rootView, id);
      if (tvInput == null) {
        break missingId;
      }

      // The root is cast only after all seven lookups succeed, so a root that is not a CardView
      // fails with ClassCastException rather than the missing-view error.
      return new DialogNumericPasswordBinding((CardView) rootView, btnConfirm, btnDelete,
          dialogLayout, gridNumbers, tvBackupPasswordNotice, tvHeader, tvInput);
    }
    // For example, a layout without tv_header passes five lookups and breaks with id equal to
    // R.id.tv_header, whose resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
