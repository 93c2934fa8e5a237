/*
 * Shows the signed-out account screen with login and register buttons. Both buttons start
 * AuthActivity for a result under the same request code and differ only in the AUTH_ACTION extra.
 * When that activity returns with AUTHED set to true, the main container is replaced by MeFragment
 * so the screen reflects the new sign-in.
 */
package id.mimelio.sshtunnelmaker.ui.main.me.loggedout;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.SSHTMConstants;
import id.mimelio.sshtunnelmaker.ui.me.auth.AuthActivity;
import id.mimelio.sshtunnelmaker.ui.me.MeFragment;

public class MeLoggedOutFragment extends Fragment implements SSHTMConstants {
    public MeLoggedOutFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_me_logged_out, container, false);

        setHasOptionsMenu(true);

        // Initialize widgets
        Button btnLogin = v.findViewById(R.id.btnLogin);
        Button btnRegister = v.findViewById(R.id.btnRegister);

        // Set button's click listeners
        btnLogin.setOnClickListener(btnLogin_click);
        btnRegister.setOnClickListener(btnRegister_click);

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A missing result intent or a missing or false AUTHED extra leaves this screen in place,
        // for example after the user backs out of AuthActivity. The getActivity check skips the
        // swap when the fragment is no longer attached.
        if (requestCode == 7300 && data != null && data.getBooleanExtra("AUTHED", false) &&
                getActivity() != null) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction().replace(R.id.main_container, new MeFragment())
                    .commit();
        }
    }

    private View.OnClickListener btnLogin_click = view -> {
        Intent intent = new Intent(getActivity(), AuthActivity.class);
        // AuthActivity reads this extra to pick its mode; the register listener below sends
        // REGISTER instead.
        intent.putExtra("AUTH_ACTION", "LOGIN");
        startActivityForResult(intent, 7300);
    };

    private View.OnClickListener btnRegister_click = view -> {
        Intent intent = new Intent(getActivity(), AuthActivity.class);
        intent.putExtra("AUTH_ACTION", "REGISTER");
        startActivityForResult(intent, 7300);
    };
}
