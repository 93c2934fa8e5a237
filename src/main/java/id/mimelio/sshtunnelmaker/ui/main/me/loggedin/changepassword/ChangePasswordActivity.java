/*
 * Lets a signed-in Firebase user change their password from a form with current, new and
 * confirmation fields. onCreate binds the widgets and the toolbar, takes the current user once,
 * and registers length and match rules with AwesomeValidation. The toolbar save item runs those
 * rules and calls updateUserPassword only when they all pass. That method reauthenticates with the
 * user's email and the current password and, only after that succeeds, sets the new password,
 * keeping the save item disabled while the requests are pending.
 */
package id.mimelio.sshtunnelmaker.ui.main.me.loggedin.changepassword;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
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

public class ChangePasswordActivity extends AppCompatActivity{

    Toolbar toolbar;
    /**
     * Kept from the inflated toolbar menu so updateUserPassword can disable saving during the
     * requests and enable it again after a failure.
     */
    MenuItem menuItemSave;
    EditText txtCurrentPassword;
    EditText txtNewPassword;
    EditText txtConfirmNewPassword;

    /**
     * Read once in onCreate, and used later by updateUserPassword for the email and for both
     * requests.
     */
    FirebaseUser user;
    AwesomeValidation awesomeValidation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        // bind widgets
        initWidgets();

        // init toolbar
        initToolbar();

        // get instances
        user = FirebaseAuth.getInstance().getCurrentUser();

        // form validation
        awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // Rules are checked together by validate(), and each field shows its own message; a field
        // can hold more than one rule.
        awesomeValidation.addValidation(
                txtCurrentPassword,
                (String password) -> password.length() >= 6,
                "min. 6 characters length"
        );
        awesomeValidation.addValidation(
                txtNewPassword,
                (String password) -> password.length() >= 6,
                "min. 6 characters length"
        );
        awesomeValidation.addValidation(
                txtConfirmNewPassword,
                (String password) -> password.length() >= 6,
                "min. 6 characters length"
        );
        // A second rule on the confirmation field: it passes when either field is empty, so an
        // empty field shows only the length message from the rule above. For example, "abcdef"
        // against "abcdeg" fails here, while "" passes here but fails the length rule.
        awesomeValidation.addValidation(
                txtConfirmNewPassword,
                (String password) -> {
                    // The new password is read each time validation runs, so the comparison uses
                    // the current text rather than the text at registration.
                    String newPassword = txtNewPassword.getText().toString();
                    if(password.equals("") || newPassword.equals("")){
                        return true;
                    }
                    return password.equals(newPassword);
                },
                "confirmation password not match"
        );
    }

    private void initWidgets(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        txtCurrentPassword = (EditText) findViewById(R.id.txtCurrentPassword);
        txtNewPassword = (EditText) findViewById(R.id.txtNewPassword);
        txtConfirmNewPassword = (EditText) findViewById(R.id.txtConfirmNewPassword);
    }

    private void initToolbar(){
        toolbar.setNavigationIcon(R.drawable.ic_baseline_close_24);
        toolbar.setNavigationOnClickListener((View view) -> {
            finish();
        });
        toolbar.inflateMenu(R.menu.menu_editx);
        menuItemSave = toolbar.getMenu().findItem(R.id.action_save);
        toolbar.setOnMenuItemClickListener((MenuItem item) -> {
            switch(item.getItemId()){
                case R.id.action_save:
                    // validate() returns false when any rule fails, and in that case no request is
                    // sent.
                    if(awesomeValidation.validate()){
                        // update user's password
                        updateUserPassword();
                    }
                    // The click counts as handled even when validation fails.
                    return true;
                default:
                    return false;
            }
        });
    }

    /**
     * The order matters: the password is updated only inside the reauthentication success
     * listener, and each failure path enables the save item again so the user can retry.
     */
    private void updateUserPassword() {
        // disable save button
        menuItemSave.setEnabled(false);

        // recreate credential to reauth
        AuthCredential credential = EmailAuthProvider.getCredential(user.getEmail(), txtCurrentPassword.getText().toString());
        // reauth
        user.reauthenticate(credential).addOnSuccessListener((Void aVoid2) -> {
            // update password
            user.updatePassword(txtNewPassword.getText().toString()).addOnSuccessListener((Void aVoid) -> {
                // On success the screen closes.
                Toast.makeText(getBaseContext(), "Password has been successfully updated!", Toast.LENGTH_LONG).show();
                finish();
            }).addOnFailureListener((Exception e) -> {
                Toast.makeText(getBaseContext(), "Failed to update password!", Toast.LENGTH_LONG).show();
                // After a failed update the save item is enabled again for another attempt.
                menuItemSave.setEnabled(true);
            });
        }).addOnFailureListener((Exception e) -> {
            // This message appears for any reauthentication failure.
            Toast.makeText(getBaseContext(), "Current password is wrong!", Toast.LENGTH_LONG).show();
            menuItemSave.setEnabled(true);
        });
    }
}
