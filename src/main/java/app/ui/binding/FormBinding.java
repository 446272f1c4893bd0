/*
 * Abstract holder for a form's views: a header LoadingBinding, a name EditText, three autocomplete
 * fields, a TextInputLayout and two buttons. It also carries the TalveVanViewModel that a concrete
 * binding reads.
 */
package app.ui.binding;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputLayout;

import androidx.databinding.ViewDataBinding;
import app.talvevan.TalveVanViewModel;

/**
 * Abstract holder for a form bound to TalveVanViewModel. It sets no listeners and binds
 * nothing itself.
 */
public abstract class FormBinding  extends ViewDataBinding {
    public TalveVanViewModel viewModel;
    public final ConstraintLayout rootLayout;
    public final AutoCompleteTextView regionField;
    public final LoadingBinding headerLayout;
    public final Button cancelButton;
    public final Button submitButton;
    public final EditText nameEditText;
    public final AutoCompleteTextView cityField;
    public final AutoCompleteTextView countryField;
    public final TextInputLayout textField;
    public FormBinding(Object localObject, View paramView, ConstraintLayout paramConstraintLayout, Button paramButton1, AutoCompleteTextView paramAutoCompleteTextView1, TextInputLayout paramTextInputLayout, Button paramButton2, AutoCompleteTextView paramAutoCompleteTextView2, LoadingBinding paramHeaderBinding, EditText paramEditText, AutoCompleteTextView paramAutoCompleteTextView3) {
        // The 11 is the ViewDataBinding count of observable local fields the concrete binding
        // tracks.
        super(localObject, paramView, 11);
        this.rootLayout = paramConstraintLayout;
        // Same-typed parameters go by position: button 1 is submit and button 2 cancel;
        // autocomplete field 1 is country, 2 region and 3 city. Reordering the arguments at a call
        // site would silently swap these views.
        this.submitButton = paramButton1;
        this.countryField = paramAutoCompleteTextView1;
        this.textField = paramTextInputLayout;
        this.cancelButton = paramButton2;
        this.regionField = paramAutoCompleteTextView2;
        this.headerLayout = paramHeaderBinding;
        this.nameEditText = paramEditText;
        this.cityField = paramAutoCompleteTextView3;
    }
}
