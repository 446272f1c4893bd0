/*
 * Declares the abstract binding for an edit dialog: a text input, confirm, cancel and close
 * buttons, a root layout and a nested header binding, with an AuthViewModel slot that nothing here
 * assigns. The constructor only stores the final view references.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.puk.callbacks.AuthViewModel;

public abstract class EditDialogBinding extends W.p {
   public AuthViewModel mViewModel;
   public final EditText input;
   public final Button confirmButton;
   public final ConstraintLayout root;
   public final HeaderBinding content;
   public final Button cancelButton;
   public final Button closeButton;

   public EditDialogBinding(Object bindingComponent, View view, EditText input, Button confirmButton, ConstraintLayout root, HeaderBinding content, Button cancelButton, Button closeButton) {
      super(bindingComponent, view, 4);
      this.input = input;
      this.confirmButton = confirmButton;
      this.root = root;
      this.content = content;
      this.cancelButton = cancelButton;
      this.closeButton = closeButton;
   }
}
