/*
 * Shows the account screen for a signed-in user whose email is not yet verified. From here the
 * user can recheck verification, resend the verification email, or log out from the toolbar menu.
 * onCreateView inflates the layout, looks up the widgets and installs the menu, then reads the
 * current Firebase user once and keeps it in a field that both link listeners use. Each link hides
 * the link row and shows the progress bar while its Firebase task runs, and its success and
 * failure paths both restore them. Leaving this state, by logout or by confirmed verification,
 * replaces the main container with MeFragment.
 */
package id.mimelio.sshtunnelmaker.ui.main.me.loggedinunverified;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.ui.me.MeFragment;

public class MeLoggedInUnverifiedFragment extends Fragment {
    private FirebaseAuth firebaseAuth;
    /**
     * The user read once in onCreateView; both click listeners act on this same object, so a
     * reload updates the state the check listener tests.
     */
    private FirebaseUser firebaseUser;
    private Toolbar toolbar;
    private TextView tvUnverifiedMessage, tvCheckVerificationStatus,
            tvResendVerificationEmail;
    private LinearLayout linkContainer;
    private ProgressBar progressBar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me_logged_in_unverified, container, false);

        initWidgets(view);
        initToolbar();

        firebaseAuth = FirebaseAuth.getInstance();
        firebaseUser = firebaseAuth.getCurrentUser();

        // The string resource is a format pattern whose placeholder receives the user's email
        // address.
        tvUnverifiedMessage.setText(String.format(
                getResources().getString(R.string.unverified_message),
                firebaseUser.getEmail()
        ));

        // OR-ing the underline flag into the current paint flags adds underlining and keeps any
        // flags already set, so both text views look like links.
        tvCheckVerificationStatus.setPaintFlags(tvCheckVerificationStatus.getPaintFlags() |
                Paint.UNDERLINE_TEXT_FLAG);

        tvResendVerificationEmail.setPaintFlags(tvResendVerificationEmail.getPaintFlags() |
                Paint.UNDERLINE_TEXT_FLAG);

        tvCheckVerificationStatus.setOnClickListener(tvCheckVerificationStatus_click);
        tvResendVerificationEmail.setOnClickListener(tvResendVerificationEmail_click);

        return view;
    }

    private void initWidgets(View view) {
        // Initialize widgets
        toolbar = view.findViewById(R.id.toolbar);
        tvUnverifiedMessage = view.findViewById(R.id.tv_unverified_message);
        linkContainer = view.findViewById(R.id.linkContainer);
        tvCheckVerificationStatus = view.findViewById(R.id.tvCheckVerificationStatus);
        tvResendVerificationEmail = view.findViewById(R.id.tvResendVerificationEmail);
        progressBar = view.findViewById(R.id.progressBar);
    }

    private void initToolbar() {
        // Only the logout item is handled; any other item returns false, leaving the event to
        // other handlers.
        toolbar.inflateMenu(R.menu.menu_me_loggedin_unverified);

        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_logout) {
                // Signing out before the swap means MeFragment, created next, finds no current
                // user.
                FirebaseAuth.getInstance().signOut();

                getActivity().getSupportFragmentManager()
                        .beginTransaction().replace(R.id.main_container, new MeFragment())
                        .commit();

                return true;
            } else {
                return false;
            }
        });
    }

    private View.OnClickListener tvCheckVerificationStatus_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Hiding the links while the task is in flight keeps the user from starting a second
            // request; both outcomes below undo this.
            linkContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // reload fetches fresh account data from the server, so isEmailVerified reflects a
            // verification made outside the app since the user was read.
            firebaseUser.reload().addOnSuccessListener(unused -> {
                linkContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                if (firebaseUser.isEmailVerified() && getActivity() != null) {
                    // The screen is swapped only once the email is verified; otherwise this screen
                    // stays with the links restored. getActivity() returns null once the user has
                    // left.
                    getActivity().getSupportFragmentManager()
                            .beginTransaction().replace(R.id.main_container, new MeFragment())
                            .commit();
                }
            }).addOnFailureListener(e -> {
                linkContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                Toast.makeText(getActivity(), "Failed to reload user details!",
                        Toast.LENGTH_LONG).show();
            });
        }
    };

    private View.OnClickListener tvResendVerificationEmail_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            linkContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // On success or failure the links come back, so the user can try again; only the toast
            // text differs.
            firebaseUser.sendEmailVerification().addOnSuccessListener(unused -> {
                linkContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                Toast.makeText(getContext(), "Verification Email has been sent!",
                        Toast.LENGTH_LONG).show();
            }).addOnFailureListener(e -> {
                linkContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                Toast.makeText(getContext(), "Failed to send verification email!",
                        Toast.LENGTH_LONG).show();
            });
        }
    };
}
