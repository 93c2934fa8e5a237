/*
 * Collects an e-mail address, checks it locally, and asks Firebase Auth to send a password-reset
 * message to it. The constructor fetches the FirebaseAuth instance and builds the send click
 * handler, which onCreate later attaches to the send button. A valid address disables the button,
 * switches to the progress state through updateSendState and starts the request. Success returns
 * result 7301 with RESET set and finishes; failure shows a toast and restores the button. Views
 * are looked up through findCachedViewById, which keeps them in a map for the activity's life.
 */
package id.mimelio.sshtunnelmaker.ui.me.auth.resetpassword;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;


import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;

import id.mimelio.sshtunnelmaker.R;

import java.util.HashMap;

public final class ResetPasswordActivity extends AppCompatActivity {
    public FirebaseAuth auth;
    public HashMap viewCache;
    public View.OnClickListener sendClickListener;

    /**
     * State 1 shows the send button and hides the progress bar, state 2 does the reverse, and any
     * other value changes nothing; enabling or disabling the button is left to the callers.
     */
    public static final void updateSendState(ResetPasswordActivity activity, int state) {
        if (state != 1) {
            if (state == 2) {
                Button button = (Button) activity.findCachedViewById(R.id.btnSend);
                button.setVisibility(View.GONE);
                ProgressBar progressBar = (ProgressBar) activity.findCachedViewById(R.id.progressBar);
                progressBar.setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
        Button button = (Button) activity.findCachedViewById(R.id.btnSend);
        button.setVisibility(View.VISIBLE);
        ProgressBar progressBar = (ProgressBar) activity.findCachedViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ((Button) findCachedViewById(R.id.btnSend)).setOnClickListener(this.sendClickListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without setting a result, and the item is still passed on
        // to the superclass, whose answer is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public View findCachedViewById(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // The id is boxed as the map key; a null lookup is stored, but since get then returns
        // null, the next call looks it up again.
        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }

    /**
     * Runs before onCreate, so only view-free setup happens here; views are read only once the
     * click handler runs.
     */
    public ResetPasswordActivity() {
        this.auth = FirebaseAuth.getInstance();
        this.sendClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                String email = ((EditText) ResetPasswordActivity.this.findCachedViewById(R.id.txtEmail)).getText().toString();
                boolean valid = true;
                // Three cases: an empty field shows the blank error, a string matching the e-mail
                // pattern clears any error, and anything else, e.g. "name@", shows the invalid
                // error and blocks sending.
                if (email.length() == 0) {
                    TextInputLayout layout = (TextInputLayout) ResetPasswordActivity.this.findCachedViewById(R.id.txtInLayoutEmail);
                    layout.setError("Email cannot be blank!");
                    valid = false;
                } else if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    TextInputLayout layout = (TextInputLayout) ResetPasswordActivity.this.findCachedViewById(R.id.txtInLayoutEmail);
                    layout.setErrorEnabled(false);
                } else {
                    TextInputLayout layout = (TextInputLayout) ResetPasswordActivity.this.findCachedViewById(R.id.txtInLayoutEmail);
                    layout.setError("Email is invalid!");
                    valid = false;
                }
                if (valid) {
                    Button button = (Button) ResetPasswordActivity.this.findCachedViewById(R.id.btnSend);
                    // The button is disabled and then hidden before the request is made, so a
                    // second tap cannot start another one; the failure listener enables it again.
                    button.setEnabled(false);
                    updateSendState(ResetPasswordActivity.this, 2);
                    // Sends the password reset e-mail through the Firebase auth API
                    Task<Void> task = ResetPasswordActivity.this.auth.sendPasswordResetEmail(email);
                    OnSuccessListener<Void> successListener = new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            Intent intent = new Intent();
                            intent.putExtra("RESET", true);
                            // LoginFragment started this screen with request code 7301 and
                            // finishes its own activity when it sees RESET set to true.
                            ResetPasswordActivity.this.setResult(7301, intent);
                            // The context comes from the clicked view, not the activity.
                            Toast.makeText(view.getContext(),
                                    "An email with password reset instructions has been sent to your email address.", Toast.LENGTH_SHORT)
                                    .show();
                            ResetPasswordActivity.this.finish();
                        }
                    };
                    task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, successListener);
                    OnFailureListener failureListener = new OnFailureListener() {
                        @Override
                        public final void onFailure(Exception exception) {
                            // Every failure of the request gets this same message, whatever its
                            // cause, and the screen stays open for another try.
                            Toast.makeText(view.getContext(), "E-mail is invalid!", Toast.LENGTH_SHORT).show();
                            Button sendButton = (Button) ResetPasswordActivity.this.findCachedViewById(R.id.btnSend);
                            sendButton.setEnabled(true);
                            updateSendState(ResetPasswordActivity.this, 1);
                        }
                    };
                    task.addOnFailureListener(TaskExecutors.MAIN_THREAD, failureListener);
                }
            }
        };
    }
}
