/*
 * Shows the login form, checks that the email is well formed and the password is not blank, and
 * passes the credentials to LoginViewModel. The view model reports back through the LoginNavigator
 * methods this fragment implements. While the view model's loading flag is true, the login button
 * is disabled and hidden and a progress bar shows in its place. A successful login sets result
 * code 7300 with AUTHED true on the host activity and finishes it. The forgot-password link opens
 * ResetPasswordActivity for a result, and a reported reset also finishes the host activity.
 */
package id.mimelio.sshtunnelmaker.ui.auth.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.SSHTMConstants;
import id.mimelio.sshtunnelmaker.ui.me.auth.resetpassword.ResetPasswordActivity;

public class LoginFragment extends Fragment implements SSHTMConstants, LoginNavigator {

    private EditText txtEmail;
    private EditText txtPassword;
    private Button btnLogin;
    private ProgressBar progressBar;
    private TextView tvForgotPassword;

    private LoginViewModel viewModel;
    private AwesomeValidation awesomeValidation;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auth_login, container, false);

        // Widgets are bound first because the loading callback and the validations below use these
        // fields.
        initWidgets(view);

        // ViewModelProviders.of(this) scopes the view model to this fragment, so a recreated view
        // gets the same instance; setModel hands it this fragment as the navigator it later
        // reaches through getModel().
        viewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        viewModel.setModel(this);

        viewModel.loading.addOnPropertyChangedCallback(isLoadingOnPropertyChangedCallback);

        awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        awesomeValidation.addValidation(txtEmail, Patterns.EMAIL_ADDRESS, "Please enter valid email address.");
        // The pattern accepts any text with at least one non-whitespace character: "" and "   "
        // fail, while " a" passes.
        awesomeValidation.addValidation(txtPassword, "^(?!\\s*$).+", "Password field is required");

        btnLogin.setOnClickListener(btnLoginOnClickListener);
        tvForgotPassword.setOnClickListener(tvForgotPasswordOnClickListener);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view model outlives this view (rotation); stop it updating this view's widgets.
        viewModel.loading.removeOnPropertyChangedCallback(isLoadingOnPropertyChangedCallback);
    }

    private void initWidgets(View view) {
        txtEmail = view.findViewById(R.id.txtEmail);
        txtPassword = view.findViewById(R.id.txtPassword);
        btnLogin = view.findViewById(R.id.btnLogin);
        progressBar = view.findViewById(R.id.progressBar);
        tvForgotPassword = view.findViewById(R.id.tvForgotPassword);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 7301 is the request code the forgot-password listener uses. Data is null when the reset
        // screen sets no result intent, and a missing RESET extra reads as false, so only an
        // explicit true closes the host activity.
        if (requestCode == 7301) {
            if (data != null) {
                boolean isPasswordReset = data.getBooleanExtra("RESET", false);
                if (isPasswordReset && getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    }

    public void login() {
        String email = txtEmail.getText().toString();
        String password = txtPassword.getText().toString();

        // validate() checks every rule added in onCreateView, and the credentials reach the view
        // model only when all of them pass.
        if (awesomeValidation.validate()) {
            viewModel.login(email, password);
        }
    }

    private Observable.OnPropertyChangedCallback isLoadingOnPropertyChangedCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // The cast holds because this callback is registered only on viewModel.loading.
            if ( ((ObservableBoolean) sender).get() ) {
                btnLogin.setEnabled(false);
                btnLogin.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
            else {
                btnLogin.setEnabled(true);
                btnLogin.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    private View.OnClickListener btnLoginOnClickListener = view -> login();

    private View.OnClickListener tvForgotPasswordOnClickListener = (view) -> {
        Intent intent = new Intent(getContext(), ResetPasswordActivity.class);
        startActivityForResult(intent, 7301);
    };

    @Override
    public void loginSuccessAndCloseActivity() {
        // RegisterFragment sets the same result code and extra, so the host activity returns one
        // result to its caller for either way of signing in.
        Intent intent = new Intent();
        intent.putExtra("AUTHED", true);

        if (getActivity() != null) {
            getActivity().setResult(7300, intent);
            getActivity().finish();
        }
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

}
