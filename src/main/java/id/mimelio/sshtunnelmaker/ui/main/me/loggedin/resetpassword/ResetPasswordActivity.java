/*
 * Lets a signed-in user request a password reset email through Firebase Authentication. onCreate
 * binds the widgets, gets the FirebaseAuth instance and attaches btnSend_click. The click handler
 * checks the typed address, swaps the button for a progress bar and sends the request. On success
 * the activity returns result code 7301 with a RESET extra and closes. On failure it shows a toast
 * and restores the button so the user can try again.
 */
package id.mimelio.sshtunnelmaker.ui.main.me.loggedin.resetpassword;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.SSHTMConstants;

public class ResetPasswordActivity extends AppCompatActivity implements SSHTMConstants {

    FirebaseAuth firebaseAuth;

    EditText txtEmail;
    TextInputLayout txtInLayoutEmail;
    Button btnSend;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        // Widgets must be bound before the listener is attached below, since btnSend stays null
        // until then.
        initWidgets();

        // Firebase Authentication
        firebaseAuth = FirebaseAuth.getInstance();

        btnSend.setOnClickListener(btnSend_click);
    }

    private void initWidgets() {
        txtInLayoutEmail = findViewById(R.id.txtInLayoutEmail);
        txtEmail = findViewById(R.id.txtEmail);
        btnSend = findViewById(R.id.btnSend);
        progressBar = findViewById(R.id.progressBar);
    }

    /**
     * Mode 1 shows the button and hides the progress bar, and mode 2 does the reverse; any other
     * value leaves both unchanged.
     */
    private void setWidgetsVisibility(int action) {
        switch (action) {
            case 1:
                btnSend.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
            case 2:
                btnSend.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    View.OnClickListener btnSend_click = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            String email = txtEmail.getText().toString();
            // Either failed check sets this, and the request is sent only while it stays false.
            boolean error = false;

            if (email.isEmpty()) {
                txtInLayoutEmail.setError("Email cannot be blank!");
                error = true;
            } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                txtInLayoutEmail.setError("Email is invalid!");
                error = true;
            } else {
                // Clears any message left by an earlier failed check.
                txtInLayoutEmail.setErrorEnabled(false);
            }

            if (!error) {
                // Disabling as well as hiding the button keeps a second tap from sending a
                // duplicate request while one is pending.
                btnSend.setEnabled(false);
                setWidgetsVisibility(2);

                firebaseAuth.sendPasswordResetEmail(email)
                        .addOnSuccessListener(aVoid -> {
                            Intent intent = new Intent();
                            intent.putExtra("RESET", true);
                            // The result is set before finish so the calling screen receives it
                            // together with the RESET extra.
                            setResult(7301, intent);

                            Toast.makeText(
                                view.getContext(),
                                "An email with password reset instructions has been sent to your email address.",
                                Toast.LENGTH_SHORT
                            ).show();
                            finish();
                        })
                        .addOnFailureListener(e -> {
                            Toast.makeText(view.getContext(), "E-mail is invalid!", Toast.LENGTH_SHORT).show();

                            // Undoes both steps taken before the request so the form can be used
                            // again.
                            btnSend.setEnabled(true);
                            setWidgetsVisibility(1);
                        });
            }
        }
    };

}
