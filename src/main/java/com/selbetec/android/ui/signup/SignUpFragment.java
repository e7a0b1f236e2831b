/*
 * Shows the sign-up form and hands its results to the hosting activity through the Listener
 * interface. Clicks on the terms text and the submit button arrive in onClick and are dispatched
 * by view id. Submit runs SignUpValidation over all the form fields, and only when that passes
 * does it hide the keyboard and pass the typed values to onCreateAccountRequested. The listener is
 * bound in onAttach only if the activity implements it and is cleared in onDetach, so callbacks
 * are skipped while detached.
 */
package com.selbetec.android.ui.signup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.utils.ToastUtils;

public class SignUpFragment extends Fragment implements View.OnClickListener {

  /**
   * Implemented by the host activity; SignUpActivity uses it to show the terms dialog and to start
   * registration.
   */
  public interface Listener {
    void onTermsOfServiceClicked();

    void onCreateAccountRequested(String email, String confirmedPassword, String firstName,
                                  String lastName);
  }

  private static final String TAG = SignUpFragment.class.getSimpleName();
  private final AppLogger logger = new AppLogger(TAG);

  private EditText firstNameEditText;
  private EditText lastNameEditText;
  private EditText editTextEmail;
  private EditText editTextPassword;
  private EditText editTextPasswordConfirm;
  private CheckBox checkboxTerms;
  private TextView textViewTerms;
  private Listener fragmentListener;

  public static SignUpFragment newInstance() {
    SignUpFragment signUpFragment = new SignUpFragment();
    // A retained instance survives configuration changes, though onCreateView still runs again and
    // rebinds every view field.
    signUpFragment.setRetainInstance(true);
    return signUpFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRetainInstance(true);

    MediaFireApp.getAnalyticsSender().sendScreen("Sign Up");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_signup, container, false);

    Button createAccountButton = (Button) rootView.findViewById(R.id.button_submit);
    createAccountButton.setOnClickListener(this);

    textViewTerms = (TextView) rootView.findViewById(R.id.text_view_terms_of_service);
    textViewTerms.setOnClickListener(this);

    firstNameEditText = (EditText) rootView.findViewById(R.id.edit_text_first_name);
    lastNameEditText = (EditText) rootView.findViewById(R.id.edit_text_last_name);
    editTextEmail = (EditText) rootView.findViewById(R.id.edit_text_email);
    editTextPassword = (EditText) rootView.findViewById(R.id.edit_text_password);
    editTextPasswordConfirm = (EditText) rootView.findViewById(R.id.edit_text_password_confirm);
    checkboxTerms = (CheckBox) rootView.findViewById(R.id.checkbox_terms_of_service);
    // Toggling the box either way clears any error shown on the terms text.
    checkboxTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        textViewTerms.setError(null);
      }
    });

    return rootView;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // A host that does not implement Listener leaves the field null, and both click handlers then
    // do nothing.
    if (getActivity() instanceof Listener) {
      fragmentListener = (Listener) getActivity();
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    fragmentListener = null;
  }

  private void termsOfServiceTextViewClicked() {
    if (fragmentListener != null) {
      fragmentListener.onTermsOfServiceClicked();
    }
  }

  private void createAccountButtonClicked() {
    logger.debug("createAccountButtonClicked()");

    SignUpValidation signUpValidation = new SignUpValidation(firstNameEditText,
        lastNameEditText,
        editTextEmail,
        editTextPassword,
        editTextPasswordConfirm,
        checkboxTerms,
        textViewTerms);

    if (signUpValidation.isValid()) {
      InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context
          .INPUT_METHOD_SERVICE);

      Activity activity = getActivity();
      // With no focused view there is no window token to pass, so the keyboard is left as is;
      // HIDE_IMPLICIT_ONLY also leaves it open if the user opened it explicitly.
      if ((null != activity) && (null != activity.getCurrentFocus())) {
        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
      }

      String firstName = firstNameEditText.getText().toString();
      String lastName = lastNameEditText.getText().toString();
      String email = editTextEmail.getText().toString();
      // The password is read from the confirmation field, after validation has already run over
      // both password fields.
      String password = editTextPasswordConfirm.getText().toString();

      if (fragmentListener != null) {
        fragmentListener.onCreateAccountRequested(email, password, firstName, lastName);
      }
    } else {
      // On failure no listener callback fires; the toast tells the user to correct the fields.
      ToastUtils.showShortToast(getActivity(), R.string.account_creation_field_error);
    }
  }

  @Override
  public void onClick(View v) {
    // Clicks from other views, or a null view, fall through without effect.
    if (v != null) {
      switch (v.getId()) {
        case R.id.text_view_terms_of_service:
          termsOfServiceTextViewClicked();
          break;
        case R.id.button_submit:
          createAccountButtonClicked();
          break;
      }
    }
  }

}
