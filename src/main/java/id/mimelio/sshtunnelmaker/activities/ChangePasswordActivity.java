/*
 * Lets a signed-in email user change their password. The save menu item first runs the form rules:
 * each field needs at least six characters, and the confirmation must equal the new password. If
 * they pass, the user re-authenticates with the current password, and only on success is the new
 * password applied. The save item stays disabled while the calls are pending and is re-enabled on
 * either failure. On success a toast is shown and the screen closes.
 */
package id.mimelio.sshtunnelmaker.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import id.mimelio.sshtunnelmaker.R;

public class ChangePasswordActivity extends AppCompatActivity {

    EditText txtCurrentPassword, txtNewPassword, txtConfirmNewPassword;
    Toolbar toolbar;
    MenuItem menuItemSave;
    AwesomeValidation awesomeValidation;
    FirebaseUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        initWidgets();
        initToolbar();

        // Assumes a signed-in user whose email is non-null, since updateUserPassword builds an
        // email credential from it.
        user = FirebaseAuth.getInstance().getCurrentUser();

        awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);

        awesomeValidation.addValidation(txtCurrentPassword,
                s -> s.length() >= 6,
                "min. 6 characters length");
        awesomeValidation.addValidation(txtNewPassword,
                s -> s.length() >= 6,
                "min. 6 characters length");
        awesomeValidation.addValidation(txtConfirmNewPassword,
                s -> s.length() >= 6,
                "min. 6 characters length");

        // Skips the match check when either field is empty, because the length rule already
        // reports it. For example, new "abcdef" with confirmation "abcdeg" fails, while an empty
        // confirmation passes this rule.
        awesomeValidation.addValidation(txtConfirmNewPassword,
                s -> {
                    String newPassword = txtNewPassword.getText().toString();
                    if (!s.equals("") && !newPassword.equals(""))
                        return s.equals(newPassword);
                    return true;
                },
                "confirmation password not match");
    }

    private void initWidgets() {
        toolbar = findViewById(R.id.toolbar);
        txtCurrentPassword = findViewById(R.id.txtCurrentPassword);
        txtNewPassword = findViewById(R.id.txtNewPassword);
        txtConfirmNewPassword = findViewById(R.id.txtConfirmNewPassword);

    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_baseline_close_24);
        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.inflateMenu(R.menu.menu_editx);
        menuItemSave = toolbar.getMenu().findItem(R.id.action_save);

        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_save) {

                // validate() runs every rule added in onCreate and shows their errors; the update
                // starts only if all pass.
                if (awesomeValidation.validate())
                    updateUserPassword();

                return true;
            }
            return false;
        });
    }

    private void updateUserPassword() {
        // Disabling save blocks a second submit while the tasks are in flight; only the two
        // failure listeners turn it back on.
        menuItemSave.setEnabled(false);

        // Firebase requires a recent sign-in before updatePassword, so the current password is
        // checked through re-authentication first.
        AuthCredential authCredential =
                EmailAuthProvider.getCredential(
                        user.getEmail(),
                        txtCurrentPassword.getText().toString()
                );

        // The password update is nested inside the re-authentication success listener, so it never
        // runs after a failed check. A failed check shows the wrong-password toast instead.
        user.reauthenticate(authCredential)
                .addOnSuccessListener(x ->
                        user.updatePassword(txtNewPassword.getText().toString())
                                .addOnSuccessListener(y -> {
                                    Toast.makeText(getBaseContext(), "Password has been successfully updated!", Toast.LENGTH_LONG).show();
                                    finish();
                                })
                                .addOnFailureListener(y -> {
                                    Toast.makeText(getBaseContext(), "Failed to update password!", Toast.LENGTH_LONG).show();
                                    menuItemSave.setEnabled(true);
                                })
                ).addOnFailureListener(x -> {
            Toast.makeText(getBaseContext(), "Current password is wrong!", Toast.LENGTH_LONG).show();
            menuItemSave.setEnabled(true);
        });

    }


}
