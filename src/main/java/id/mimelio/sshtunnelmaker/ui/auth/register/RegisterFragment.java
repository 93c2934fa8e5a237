/*
 * Shows the registration form, validates name, username, email, password and its confirmation, and
 * passes the first four to RegisterViewModel. An input filter turns the username to lower case as
 * it is typed. The view model reports back through the RegisterNavigator methods implemented here.
 * While the view model's loading flag is true, the register button gives way to a progress bar.
 * Success sets result 7300 with AUTHED true on the host activity and finishes it.
 */
package id.mimelio.sshtunnelmaker.ui.auth.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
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

public class RegisterFragment extends Fragment implements SSHTMConstants, RegisterNavigator {

    private EditText txtName;
    private EditText txtUsername;
    private EditText txtEmail;
    private EditText txtPassword;
    private EditText txtConfirmPassword;
    private Button btnRegister;
    private ProgressBar progressBar;

    private RegisterViewModel viewModel;
    private AwesomeValidation awesomeValidation;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auth_register, container, false);

        // The view model is scoped to this fragment and survives view recreation; setModel hands
        // it this fragment as the navigator its callbacks reach through getModel().
        viewModel = ViewModelProviders.of(this).get(RegisterViewModel.class);
        viewModel.setModel(this);

        viewModel.loading.addOnPropertyChangedCallback(isLoadingOnPropertyChangedCallback);

        initWidgets(view);

        awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // This requires at least one non-whitespace character, so "   " fails.
        awesomeValidation.addValidation(txtName, "^(?!\\s*$).+", "this field is required");
        // Both username rules apply. The pattern uses *, so on its own it accepts an empty string;
        // the length rule below is what rejects it. "a.b" passes both, "ab" fails only the length
        // rule, and "a-b" fails the pattern.
        awesomeValidation.addValidation(txtUsername, "^[a-zA-Z0-9_.]*$", "Please use only alphanumeric, underscore, and dot.");
        awesomeValidation.addValidation(txtUsername, (String rule) -> rule.length() >= 3, "min. 3 characters length");
        awesomeValidation.addValidation(txtEmail, Patterns.EMAIL_ADDRESS, "Please enter valid email address.");
        awesomeValidation.addValidation(txtPassword, (String rule) -> rule.length() >= 6, "min. 6 characters length");
        // The confirmation also gets its own length rule, so an empty confirmation is reported
        // here rather than by the match rule.
        awesomeValidation.addValidation(txtConfirmPassword, (String rule) -> rule.length() >= 6, "min. 6 characters length");
        // This rule passes whenever either field is empty, leaving empty fields to the length
        // rules so the same field doesn't get a second error. With "secret1" and "secret2" it
        // returns false, and with equal non-empty values it returns true.
        awesomeValidation.addValidation(txtConfirmPassword, (String rule) -> {
            String txtPasswordStr = txtPassword.getText().toString();
            if (rule.equals("") || txtPasswordStr.equals("")) {
                return true;
            }
            return rule.equals(txtPasswordStr);
        }, "Confirmation password is not match");

        // Usernames are always stored in lower case
        txtUsername.setFilters(new InputFilter[]{
                new InputFilter.AllCaps() {
                    // This extends AllCaps but overrides filter, so typed or pasted text is
                    // lower-cased instead, keeping its spans (an input method's composing text).
                    // "Ab_C" becomes "ab_c".
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        String lower = String.valueOf(source.subSequence(start, end)).toLowerCase();
                        // A plain String is returned when the source carries no spans, or when
                        // lower-casing changed the length: 'İ', for instance, becomes two chars,
                        // so the old span offsets would no longer line up.
                        if (!(source instanceof Spanned) || lower.length() != end - start) return lower;
                        SpannableString spannable = new SpannableString(lower);
                        // The spans in source from start to end are copied to offset 0 of the
                        // lower-cased copy; a null type copies spans of every type.
                        TextUtils.copySpansFrom((Spanned) source, start, end, null, spannable, 0);
                        return spannable;
                    }
                }
        });

        btnRegister.setOnClickListener(btnRegister_click);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view model outlives this view (rotation); stop it updating this view's widgets.
        viewModel.loading.removeOnPropertyChangedCallback(isLoadingOnPropertyChangedCallback);
    }

    private void initWidgets(View view) {
        txtName = view.findViewById(R.id.txtName);
        txtUsername = view.findViewById(R.id.txtUsername);
        txtEmail = view.findViewById(R.id.txtEmail);
        txtPassword = view.findViewById(R.id.txtPassword);
        txtConfirmPassword = view.findViewById(R.id.txtConfirmPassword);
        btnRegister = view.findViewById(R.id.btnRegister);
        progressBar = view.findViewById(R.id.progressBar);
    }

    /**
     * The confirmation is read only by the validation rules; it is never passed to the view model.
     */
    public void register() {
        String name = txtName.getText().toString();
        String username = txtUsername.getText().toString();
        String email = txtEmail.getText().toString();
        String password = txtPassword.getText().toString();

        if (awesomeValidation.validate()) {
            // The username is already lower case here because of the input filter.
            viewModel.register(name, username, email, password);
        }
    }

    private View.OnClickListener btnRegister_click = view -> register();

    private Observable.OnPropertyChangedCallback isLoadingOnPropertyChangedCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // The cast holds because this callback is registered only on viewModel.loading.
            if ( ((ObservableBoolean) sender).get() ) {
                btnRegister.setEnabled(false);
                btnRegister.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
            else {
                btnRegister.setEnabled(true);
                btnRegister.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void registerSuccessAndCloseActivity() {
        Intent intent = new Intent();
        intent.putExtra("AUTHED", true);
        // getActivity() returns null once the fragment is detached, for example when registration
        // finishes after the user has left.
        if (getActivity() != null) {
            // The result code and extra match a successful login, so the host's caller handles
            // registration and login alike.
            getActivity().setResult(7300, intent);
            getActivity().finish();
        }
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

}
