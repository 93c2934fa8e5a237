/*
 * Shows a signed-in user whose e-mail address is not yet verified a message naming that address.
 * It adds two underlined links: one checks the status again, the other resends the verification
 * e-mail. Both click listeners are built once in the constructor and bound in onCreateView, and
 * they read the user and view fields at click time. Each click hides the links, shows the progress
 * bar and starts an auth Task whose success or failure is handled on the main thread, restoring
 * the links either way. A confirmed verification swaps the viewPager container to MeFragment;
 * toolbar menu clicks go to LogoutMenuListener.
 */
package id.mimelio.sshtunnelmaker.ui.me.loggedinunverified;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import app.me.loggedin.menu.LogoutMenuListener;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.ui.me.MeFragment;

import kotlin.jvm.internal.Intrinsics;

public final class MeLoggedInUnverifiedFragment extends Fragment {
    public Toolbar toolbar;

    public TextView messageView;
    public LinearLayout linkContainer;
    public TextView checkStatusView;
    public TextView resendEmailView;
    public ProgressBar progressBar;
    /**
     * Obtained once in the constructor; onCreateView reads the current user from it.
     */
    public FirebaseAuth auth;
    /**
     * Set in onCreateView. Both listeners read it when tapped and throw NullPointerException if it
     * is still null.
     */
    public FirebaseUser user;

    /**
     * Built once per fragment instance and reused when the view is recreated. It reads the view
     * fields when tapped, so it acts on whichever views were bound last.
     */
    public final View.OnClickListener checkStatusClickListener;

    public final View.OnClickListener resendEmailClickListener;

    public MeLoggedInUnverifiedFragment() {
        this.auth = FirebaseAuth.getInstance();


        checkStatusClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Hiding the links while the reload runs means they cannot be tapped again before
                // the result arrives.
                linkContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                FirebaseUser firebaseUser = user;
                if (firebaseUser == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                // reload refetches the user's profile, so isEmailVerified below reflects a
                // verification completed after sign-in.
                Task<Void> task = firebaseUser.reload();

                OnSuccessListener<Void> onSuccess = new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        // The links come back before the verification check, so an unverified
                        // result leaves the user able to try again.
                        linkContainer.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        if (user == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        // Only when this check on the freshly reloaded user passes is the page
                        // replaced with MeFragment inside the viewPager container. Otherwise the
                        // user stays here with the links restored. getActivity() returns null once
                        // the fragment is detached (the user left before the reload answered).
                        if (user.isEmailVerified() && MeLoggedInUnverifiedFragment.this.getActivity() != null) {
                            FragmentManager manager =
                                    MeLoggedInUnverifiedFragment.this.getParentFragmentManager();
                            FragmentTransaction transaction = manager.beginTransaction();
                            transaction.replace(R.id.viewPager,
                                    new MeFragment());
                            transaction.commit();
                        }
                    }
                };
                // With the main-thread executor, the callbacks touch views on the UI thread.
                task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, onSuccess);
                OnFailureListener onFailure = new OnFailureListener() {
                    @Override
                    public final void onFailure(Exception e) {
                        Intrinsics.checkNotNullParameter(e, "it");
                        linkContainer.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        // A failed reload keeps the current page and reports the failure with a
                        // long toast.
                        Toast.makeText(MeLoggedInUnverifiedFragment.this.getContext(), "Failed to reload user details!", Toast.LENGTH_LONG).show();
                    }
                };

                task.addOnFailureListener(TaskExecutors.MAIN_THREAD, onFailure);
            }
        };

        resendEmailClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                linkContainer.setVisibility(View.GONE);
                // As with the status check, the links are hidden while the send request is
                // pending.
                progressBar.setVisibility(View.VISIBLE);
                FirebaseUser currentUser = user;
                if (currentUser == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                // Requests a new verification e-mail for the same user. The rest mirrors the
                // status check, with a toast for each outcome.
                Task<Void> task = currentUser.sendEmailVerification();

                OnSuccessListener<Void> onSuccess = new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        linkContainer.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(MeLoggedInUnverifiedFragment.this.getContext(), "Verification Email has been sent!", Toast.LENGTH_LONG).show();
                    }
                };
                task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, onSuccess);
                OnFailureListener onFailure = new OnFailureListener() {
                    @Override
                    public final void onFailure(Exception e) {
                        Intrinsics.checkNotNullParameter(e, "it");
                        linkContainer.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(MeLoggedInUnverifiedFragment.this.getContext(), "Failed to send verification email!", Toast.LENGTH_LONG).show();
                    }
                };

                task.addOnFailureListener(TaskExecutors.MAIN_THREAD, onFailure);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_me_logged_in_unverified, container, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        this.messageView = (TextView) view.findViewById(R.id.tv_unverified_message);

        linkContainer = (LinearLayout) view.findViewById(R.id.linkContainer);
        checkStatusView = (TextView) view.findViewById(R.id.tvCheckVerificationStatus);
        this.resendEmailView = (TextView) view.findViewById(R.id.tvResendVerificationEmail);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        Toolbar toolbar = this.toolbar;
        // Each view field is checked before use; an id missing from the layout leaves the field
        // null and throws here.
        if (toolbar == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        toolbar.inflateMenu(R.menu.menu_me_loggedin_unverified);
        toolbar = this.toolbar;
        if (toolbar == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // The handler receives this fragment, and clicks on the toolbar's menu items go to it.
        toolbar.setOnMenuItemClickListener(new LogoutMenuListener(this));
        // Read once per view creation. The e-mail below assumes a non-null user; without one this
        // throws before the message is set.
        this.user = this.auth.getCurrentUser();
        TextView message = this.messageView;
        if (message == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        String template = getResources().getString(R.string.unverified_message);
        // String.format fills the template's format specifier with the user's e-mail address.
        String text = String.format(template, this.user.getEmail());
        message.setText(text);
        TextView link = this.checkStatusView;
        if (link == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        // OR-ing the underline flag keeps the existing flags and makes the text look like a link.
        link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        link = this.resendEmailView;
        if (link == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        // The resend link gets the same underline treatment.
        link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        link = this.checkStatusView;
        if (link == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        // The constructor's listeners are attached to the freshly found views; on a recreated view
        // the same listener objects are reused.
        link.setOnClickListener(this.checkStatusClickListener);
        link = this.resendEmailView;
        if (link == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        link.setOnClickListener(this.resendEmailClickListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
