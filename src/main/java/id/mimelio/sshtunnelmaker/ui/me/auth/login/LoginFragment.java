package id.mimelio.sshtunnelmaker.ui.me.auth.login;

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

import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.sshtunnel.ui.ViewIds;
import app.login.signin.LoginCallback;
import app.login.signin.LoginErrorListener;
import app.login.signin.LoginUserSaver;
import app.sshtunnel.ui.screens.me.auth.login.LoginViewModel;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import i.a0.t;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.ui.me.auth.resetpassword.ResetPasswordActivity;

import j.e.b.b.l.h0;
import j.e.b.b.l.h_2;
import j.e.b.b.l.j_2;

import java.util.HashMap;

public final class LoginFragment extends Fragment implements LoginCallback {
    public AwesomeValidation awesomeValidation;
    public LoginViewModel viewModel;
    public HashMap viewCache;

    // Swaps the login button for the progress bar while a login is running
    public final Observable.OnPropertyChangedCallback loadingObserver = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // Disabling as well as hiding keeps the button inert until loading turns false again.
            // The two branches must stay mirror images.
            if (((ObservableBoolean) sender).f) {
                Button button = (Button) findCachedViewById(ViewIds.btnLogin);
                button.setEnabled(false);
                Button button1 = (Button) findCachedViewById(ViewIds.btnLogin);
                button1.setVisibility(8);
                ProgressBar progressBar = (ProgressBar) findCachedViewById(ViewIds.progressBar);
                progressBar.setVisibility(0);
            } else {
                Button button = (Button) findCachedViewById(ViewIds.btnLogin);
                button.setEnabled(true);
                Button button1 = (Button) findCachedViewById(ViewIds.btnLogin);
                button1.setVisibility(0);
                ProgressBar progressBar = (ProgressBar) findCachedViewById(ViewIds.progressBar);
                progressBar.setVisibility(8);
            }
        }
    };
    public final View.OnClickListener loginClick = view -> loginClickListener();
    public final View.OnClickListener forgotPasswordClick = view -> forgotPasswordClickListener();

    /**
     * 7301 must match the request code checked in onActivityResult and the result code that
     * ResetPasswordActivity sets.
     */
    private void forgotPasswordClickListener() {
        Intent intent = new Intent(s(), ResetPasswordActivity.class);
        H0(intent, 7301);
    }

    private void loginClickListener() {
        String email = ((EditText) findCachedViewById(ViewIds.txtEmail)).getText().toString();
        String pass = ((EditText) findCachedViewById(ViewIds.txtPassword)).getText().toString();
        // Both fields are read first, but nothing is sent unless every registered rule passes.
        if (this.awesomeValidation.validate()) {
            LoginViewModel loginViewModel = this.viewModel;
            // Loading goes true before the request starts, so loadingObserver shows the spinner
            // for the whole round trip.
            loginViewModel.setLoading(true);
            FirebaseAuth auth = loginViewModel.auth;
            t.h(email);
            t.h(pass);
            // Signs in with e-mail and password through the Firebase auth API
            h_2<AuthResult> task = auth.e.f(auth.a_5, email, pass, auth.h, auth.new c());
            LoginUserSaver userSaver = new LoginUserSaver<>(loginViewModel);
            h0 taskImpl = (h0) task;
            // Success and failure each hand the view model to their own listener.
            taskImpl.g(j_2.a, userSaver);
            LoginErrorListener errorListener = new LoginErrorListener(loginViewModel);
            taskImpl.e(j_2.a, errorListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LoginViewModel loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        this.viewModel = loginViewModel;
        loginViewModel.setListener(this);
        LoginViewModel loginViewModel2 = this.viewModel;
        // The observer is registered here, after the view exists, because it looks up views
        // through findCachedViewById.
        loginViewModel2.loading.a(loadingObserver);
        this.awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        this.awesomeValidation.addValidation((EditText) findCachedViewById(ViewIds.txtEmail), Patterns.EMAIL_ADDRESS, "Please enter valid email address.");
        AwesomeValidation validation = this.awesomeValidation;
        // This rejects empty or whitespace-only input: "" and "   " fail, while " a" passes.
        validation.addValidation((EditText) findCachedViewById(ViewIds.txtPassword), "^(?!\\s*$).+", "Password field is required");
        ((Button) findCachedViewById(ViewIds.btnLogin)).setOnClickListener(loginClick);
        ((TextView) findCachedViewById(ViewIds.tvForgotPassword)).setOnClickListener(forgotPasswordClick);
    }

    @Override
    public void showError(String error) {
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(s(), error, 1).show();
    }

    @Override
    public void onLoginSuccess() {
        // Result code 7300 with AUTHED=true is the success signal, and whoever reads this result
        // must check both.
        Intent intent = new Intent();
        intent.putExtra("AUTHED", true);
        t0().setResult(7300, intent);
        t0().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; only the RESET extra counts. Leaving the reset screen by back
        // or up returns null data, so the login stays open.
        if (requestCode == 7301 && data != null && data.getBooleanExtra("RESET", false)) {
            t0().finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing drops views of the destroyed layout, so a recreated view is looked up afresh.
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Lookups are cached by id. With no root view this returns null and caches nothing. A null
     * lookup is stored, but it reads as a miss and is looked up again next time.
     */
    public View findCachedViewById(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            View rootView = this.J;
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }
        return view;
    }
}
