/*
 * Handles e-mail and password sign-in inside a host activity and reports the outcome to whatever
 * started that activity. onViewCreated wires a LoginPresenter view model, a loading observer and
 * field validation. A login click validates the fields, flags loading, and hands the success and
 * failure of the Firebase sign-in task to LoginUserSaver and LoginErrorListener, both built with
 * the presenter. onLoginSuccess finishes the host activity with result 7300 and AUTHED set. The
 * forgot-password link starts ResetPasswordActivity for request 7301, and a RESET result from it
 * also finishes the host activity.
 */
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

import app.login.signin.LoginCallback;
import app.login.signin.LoginErrorListener;
import app.login.signin.LoginUserSaver;
import app.login.signin.LoginPresenter;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.auth.AuthResult;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.ui.me.auth.resetpassword.ResetPasswordActivity;

import java.util.HashMap;

public final class LoginFragment extends Fragment implements LoginCallback {
    public AwesomeValidation awesomeValidation;
    public LoginPresenter viewModel;
    /**
     * Raw map from view id to looked-up view, filled lazily by findCachedViewById and emptied in
     * onDestroyView so that a recreated view is looked up afresh.
     */
    public HashMap viewCache;

    // Swaps the login button for the progress bar while a login is running
    public final Observable.OnPropertyChangedCallback loadingObserver = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // The sender is the presenter's loading flag registered in onViewCreated, so the cast
            // to ObservableBoolean holds; true disables and hides the button and shows the
            // progress bar, false restores it.
            if (((ObservableBoolean) sender).get()) {
                ((Button) findCachedViewById(R.id.btnLogin)).setEnabled(false);
                ((Button) findCachedViewById(R.id.btnLogin)).setVisibility(View.GONE);
                ((ProgressBar) findCachedViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
            } else {
                ((Button) findCachedViewById(R.id.btnLogin)).setEnabled(true);
                ((Button) findCachedViewById(R.id.btnLogin)).setVisibility(View.VISIBLE);
                ((ProgressBar) findCachedViewById(R.id.progressBar)).setVisibility(View.GONE);
            }
        }
    };
    public final View.OnClickListener loginClick = view -> loginClickListener();
    public final View.OnClickListener forgotPasswordClick = view -> forgotPasswordClickListener();

    private void forgotPasswordClickListener() {
        Intent intent = new Intent(getContext(), ResetPasswordActivity.class);
        // Starting from the fragment routes the result to this fragment's onActivityResult, which
        // checks this same request code 7301.
        startActivityForResult(intent, 7301);
    }

    private void loginClickListener() {
        String email = ((EditText) findCachedViewById(R.id.txtEmail)).getText().toString();
        String pass = ((EditText) findCachedViewById(R.id.txtPassword)).getText().toString();
        // validate() checks both rules registered in onViewCreated and shows their errors; if
        // either fails, nothing is sent and loading is left unchanged.
        if (this.awesomeValidation.validate()) {
            viewModel.setLoading(true);
            // Signs in with e-mail and password through the Firebase auth API
            Task<AuthResult> task = viewModel.auth.signInWithEmailAndPassword(email, pass);
            LoginUserSaver userSaver = new LoginUserSaver(viewModel);
            // Both listeners run on the main thread, so whatever they trigger may touch views.
            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, userSaver);
            LoginErrorListener errorListener = new LoginErrorListener(viewModel);
            task.addOnFailureListener(TaskExecutors.MAIN_THREAD, errorListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LoginPresenter loginViewModel = new ViewModelProvider(this).get(LoginPresenter.class);
        this.viewModel = loginViewModel;
        loginViewModel.setModel(this);
        loginViewModel.loading.addOnPropertyChangedCallback(loadingObserver);
        this.awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        this.awesomeValidation.addValidation((EditText) findCachedViewById(R.id.txtEmail), Patterns.EMAIL_ADDRESS, "Please enter valid email address.");
        // The pattern rejects an empty password or one made only of whitespace, so "   " fails
        // while " a" passes.
        this.awesomeValidation.addValidation((EditText) findCachedViewById(R.id.txtPassword), "^(?!\\s*$).+", "Password field is required");
        ((Button) findCachedViewById(R.id.btnLogin)).setOnClickListener(loginClick);
        ((TextView) findCachedViewById(R.id.tvForgotPassword)).setOnClickListener(forgotPasswordClick);
    }

    @Override
    public void showError(String error) {
        Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLoginSuccess() {
        Intent intent = new Intent();
        intent.putExtra("AUTHED", true);
        // Result code 7300 with AUTHED true tells the caller of the host activity that sign-in
        // succeeded; the activity is then closed.
        requireActivity().setResult(7300, intent);
        requireActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is null when the reset screen closes without setting a result, such as through its
        // up button, so this activity stays open then; a successful reset closes it.
        if (requestCode == 7301 && data != null && data.getBooleanExtra("RESET", false)) {
            requireActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view model outlives this view (rotation), so its loading flag must not keep calling
        // loadingObserver, which looks up views of this fragment.
        this.viewModel.loading.removeOnPropertyChangedCallback(loadingObserver);
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    public View findCachedViewById(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // The id is boxed as the map key; on a miss, the view is looked up through the fragment's
        // root view.
        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            View rootView = getView();
            // Before the view exists or after it is gone there is no root, so null is returned and
            // nothing is cached.
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }
}
