/*
 * Sends a password reset email for the address typed by the user. Clicking send checks the email:
 * blank and badly formed addresses get separate errors on the input layout, and a valid address
 * clears the error. For a valid address, the button is disabled and swapped for a progress bar. On
 * success it sets result code 7301 with a RESET extra of true, shows a toast and finishes. On
 * failure the button returns.
 */
package id.mimelio.sshtunnelmaker.activities;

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

    TextInputLayout txtInLayoutEmail;
    EditText txtEmail;
    Button btnSend;
    FirebaseAuth firebaseAuth;
    ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        initWidgets();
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
     * Sets validForm only in the last branch, so the request is sent only for a non-empty address
     * that matches Patterns.EMAIL_ADDRESS.
     */
    View.OnClickListener btnSend_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String email = txtEmail.getText().toString();
            boolean validForm = false;

            if (email.isEmpty()) {
                txtInLayoutEmail.setError("Email cannot be blank!");
            } else if (! Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                txtInLayoutEmail.setError("Email is invalid!");
            } else {
                txtInLayoutEmail.setErrorEnabled(false);
                validForm = true;
            }


            if (validForm) {
                // Disabling the button as well as hiding it keeps a second request from starting
                // while this one is pending.
                btnSend.setEnabled(false);
                setWidgetsVisibility(2);


                firebaseAuth.sendPasswordResetEmail(email)
                        .addOnSuccessListener(aVoid -> {
                            Intent intent = new Intent();
                            intent.putExtra("RESET", true);
                            // The caller receives result code 7301 with RESET set to true.
                            setResult(7301, intent);
                            Toast.makeText(v.getContext(),
                                    "An email with password reset instructions has been sent to your email address.",
                                    Toast.LENGTH_SHORT).show();
                            ResetPasswordActivity.this.finish();
                        })
                        .addOnFailureListener(e -> {
                            // Every failure from the reset call shows the same invalid-email
                            // message, whatever the cause, then brings the button back.
                            Toast.makeText(v.getContext(), "E-mail is invalid!", Toast.LENGTH_SHORT).show();
                            btnSend.setEnabled(true);
                            setWidgetsVisibility(1);

                        });
            }
        }
    };

    // 1 shows the send button, 2 shows the progress bar instead
    private void setWidgetsVisibility(int visible) {

        // Values other than 1 and 2 match no case and change nothing.
        switch (visible) {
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


}
