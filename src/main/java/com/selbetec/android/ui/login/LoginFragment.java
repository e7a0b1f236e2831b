/*
 * Shows the email/password form and a Facebook login button, and turns each into a call on the
 * hosting activity's Listener. Facebook login goes through the SDK's LoginManager: the button asks
 * for the "email" read permission, and the result comes back through onActivityResult into the
 * CallbackManager, which calls onSuccess, onCancel or onError here. Email login checks that both
 * fields are non-empty before passing them on. The listener is set in onAttach only when the
 * activity implements Listener and is cleared in onDetach, so each path checks it before calling.
 */
package com.selbetec.android.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.selbetec.android.MediaFireApp;
import com.selbetec.android.R;
import com.selbetec.android.api_responses.user.UserGetSessionTokenResponse;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.services.reporting.ErrorReportIntentService;
import com.selbetec.android.utils.ToastUtils;

import java.util.Arrays;
import java.util.Collections;

public class LoginFragment extends Fragment implements View.OnClickListener, FacebookCallback<LoginResult> {

    private static final String TAG = LoginFragment.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    private EditText editTextUserName;
    private EditText editTextPassword;

    /**
     * Null while detached, or when the host activity does not implement Listener.
     */
    private Listener fragmentListener;
    /**
     * Created in onCreate. It must exist before onCreateView registers it and before
     * onActivityResult forwards results to it.
     */
    private CallbackManager facebookCallbackManager;

    public interface Listener {
        void onLoginSuccess(UserGetSessionTokenResponse response);
        void onAuthenticateAccountWithEmail(String emailAddress, String password);
        void onAuthenticateAccountWithFacebook(String facebookToken);
    }

    /**
     * setRetainInstance(true) keeps this instance across activity recreation. onCreate, with its
     * SDK setup and logout, therefore runs once, while onCreateView runs again for each new view.
     * The arguments bundle is empty.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized with the application context before the CallbackManager is
        // created and before LoginManager is used.
        FacebookSdk.sdkInitialize(this.getActivity().getApplicationContext());
        facebookCallbackManager = CallbackManager.Factory.create();
        // forces a new authentication
        LoginManager.getInstance().logOut();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        // Ties LoginManager results to this fragment's callback manager. It runs again on each
        // view creation.
        LoginManager.getInstance().registerCallback(facebookCallbackManager, this);

        Button facebookLoginButton = (Button) view.findViewById(R.id.button_facebook_login);
        String facebookLoginText = getString(R.string.button_text_login_with_facebook);
        // The three leading spaces leave room for the icon. The span over index 0 to 1 draws the
        // icon in place of the first space, and the other two spaces separate it from the text.
        Spannable nonCroppedSpannable = new SpannableString("   " + facebookLoginText);
        ImageSpan image = new ImageSpan(getActivity(), R.drawable.com_facebook_button_icon, ImageSpan.ALIGN_BASELINE);
        nonCroppedSpannable.setSpan(image, 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        facebookLoginButton.setText(nonCroppedSpannable);
        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the fragment makes the SDK start its login from this fragment, so the
                // result arrives in this fragment's onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(LoginFragment.this, Collections.singletonList("email"));
            }
        });

        Button buttonEmailLogin = (Button) view.findViewById(R.id.button_login);
        buttonEmailLogin.setOnClickListener(this);

        editTextUserName = (EditText) view.findViewById(R.id.edit_text_email);
        editTextPassword = (EditText) view.findViewById(R.id.edit_text_password);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the CallbackManager never sees the Facebook result, and none of
        // the FacebookCallback methods would run.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checks the activity rather than the context parameter. If the host does not implement
        // Listener, the field stays null and clicks are ignored.
        if (getActivity() instanceof Listener) {
            fragmentListener = (Listener) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentListener = null;
    }

    @Override
    public void onClick(View view) {
        // Ignores clicks after detach. Of the ids this handler receives, only the email login
        // button has an action.
        if (view == null || fragmentListener == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.button_login:
                authenticateWithEmail();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        logger.verbose("FacebookCallback.onSuccess()");
        MediaFireApp.getAnalyticsSender().sendScreen("Facebook Login");
        AccessToken accessToken = loginResult.getAccessToken();
        // Proceeds only with a non-null token and an attached listener. The token becomes the
        // SDK's current access token before its string is handed to the activity.
        if (accessToken != null && accessToken.getToken() != null && fragmentListener != null) {
            AccessToken.setCurrentAccessToken(accessToken);
            if (fragmentListener != null) {
                fragmentListener.onAuthenticateAccountWithFacebook(accessToken.getToken());
            }
        }
    }

    @Override
    public void onCancel() {
        logger.verbose("FacebookCallback.onCancel()");
        // A cancelled Facebook login logs out so the next attempt starts clean. No error report is
        // sent.
        MediaFireApp.getAnalyticsSender().sendScreen("Facebook Login");
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
    }

    @Override
    public void onError(FacebookException e) {
        logger.verbose("FacebookCallback.onError()");
        MediaFireApp.getAnalyticsSender().sendScreen("Facebook Login");
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
        // Facebook errors are reported with the message and the stack trace, flattened into one
        // string by Arrays.deepToString.
        ErrorReportIntentService.sendErrorReport(getContext(),
                ErrorReportIntentService.ErrorClass.FACEBOOK,
                ErrorReportIntentService.ErrorNumber.FACEBOOK_EXCEPTION,
                e.getMessage(),
                Arrays.deepToString(e.getStackTrace()));
    }

    private void authenticateWithEmail() {
        logger.verbose("authenticateWithEmail()");
        if (editTextUserName == null || editTextPassword == null || fragmentListener == null) {
            return;
        }

        // TextUtils.isEmpty treats null and zero-length text the same. Whitespace-only input
        // passes, for example two spaces have length 2.
        if (TextUtils.isEmpty(editTextUserName.getText()) || TextUtils.isEmpty(editTextPassword.getText())) {
            ToastUtils.showShortToast(getActivity(), R.string.login_fields_empty_toast);
            return;
        }

        // The values are passed untrimmed, exactly as typed.
        String userName = editTextUserName.getText().toString();
        String password = editTextPassword.getText().toString();

        if (fragmentListener != null) {
            fragmentListener.onAuthenticateAccountWithEmail(userName, password);
        }
    }
}
