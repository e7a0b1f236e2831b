/*
 * Checks the sign-up form in one pass over views handed in once. isValid reads each field's
 * current content and passes a verdict to check, which sets or clears that view's error and
 * returns the verdict. The form is valid only if all six checks pass. Calling isValid again after
 * edits checks every field anew and clears errors that no longer apply.
 */
package com.selbetec.android.ui.signup;

import android.text.TextUtils;
import android.util.Patterns;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selbetec.android.R;

/**
 * Checks the sign-up form: both names filled in, an e-mail address of the usual form, a password
 * repeated in the confirmation field, and the terms box ticked. Every field that fails gets its
 * error set; valid fields have theirs cleared.
 */
class SignUpValidation {
    private final EditText firstName;
    private final EditText lastName;
    private final EditText email;
    private final EditText password;
    private final EditText passwordConfirm;
    private final CheckBox terms;
    /**
     * The terms error is shown on this label, because the verdict comes from the check box but the
     * message appears on the text.
     */
    private final TextView termsText;

    SignUpValidation(EditText firstName, EditText lastName, EditText email, EditText password,
                     EditText passwordConfirm, CheckBox terms, TextView termsText) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.password = password;
        this.passwordConfirm = passwordConfirm;
        this.terms = terms;
        this.termsText = termsText;
    }

    boolean isValid() {
        // The password is compared untrimmed and needs only one character: a single space passes
        // and must be repeated exactly in the confirmation.
        String pass = password.getText().toString();
        // & rather than && so that every invalid field shows its error at once
        return check(firstName, firstName.getText().toString().trim().length() > 0, R.string.signup_error_first_name)
                & check(lastName, lastName.getText().toString().trim().length() > 0, R.string.signup_error_last_name)
                & check(email, Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches(), R.string.signup_error_email)
                & check(password, pass.length() > 0, R.string.signup_error_password)
                & check(passwordConfirm, TextUtils.equals(pass, passwordConfirm.getText()), R.string.signup_error_password_confirm)
                & check(termsText, terms.isChecked(), R.string.signup_error_terms);
    }

    /**
     * Accepts any TextView; a null error removes the message and icon from the view.
     */
    private static boolean check(TextView view, boolean valid, int errorResId) {
        view.setError(valid ? null : view.getContext().getString(errorResId));
        return valid;
    }
}
