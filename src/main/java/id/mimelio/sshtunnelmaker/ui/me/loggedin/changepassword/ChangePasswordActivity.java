/*
 * Screen for changing the signed-in user's password. The toolbar's close icon and save item
 * delegate to separate listener classes, which receive this activity. onCreate sets the layout,
 * wires the toolbar, requires a signed-in Firebase user and registers the AwesomeValidation rules.
 * Each of the three fields needs at least six characters, and the confirmation must equal the new
 * password.
 */
package id.mimelio.sshtunnelmaker.ui.me.loggedin.changepassword;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.basgeekball.awesomevalidation.utility.custom.SimpleCustomValidation;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import app.ui.changepassword.listeners.BackClickListener;
import app.ui.changepassword.listeners.SaveMenuListener;

import id.mimelio.sshtunnelmaker.R;

import java.util.HashMap;

public final class ChangePasswordActivity extends AppCompatActivity {
    public FirebaseUser currentUser;
    public AwesomeValidation awesomeValidation;
    public MenuItem saveMenuItem;
    public HashMap viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findCachedViewById call, because the views only exist
        // afterwards.
        setContentView(R.layout.activity_change_password);
        ((Toolbar) findCachedViewById(R.id.toolbar)).setNavigationIcon(R.drawable.ic_baseline_close_24);
        ((Toolbar) findCachedViewById(R.id.toolbar)).setNavigationOnClickListener(new BackClickListener(this));
        ((Toolbar) findCachedViewById(R.id.toolbar)).inflateMenu(R.menu.menu_editx);
        // The save item can only be found after inflateMenu has added menu_editx to the toolbar.
        saveMenuItem = ((Toolbar) findCachedViewById(R.id.toolbar)).getMenu().findItem(R.id.action_save);
        ((Toolbar) findCachedViewById(R.id.toolbar)).setOnMenuItemClickListener(new SaveMenuListener(this));
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user, creation ends with a NullPointerException rather than leaving
        // currentUser null.
        if (user == null) {
            throw new NullPointerException();
        }
        currentUser = user;
        (awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC))
                .addValidation((EditText) findCachedViewById(R.id.txtCurrentPassword),
                        PasswordLengthValidation.CURRENT_PASSWORD, "min. 6 characters length");
        // The same shared length rule is used for the new password. It is a separate instance only
        // by fieldIndex.
        awesomeValidation.addValidation((EditText) findCachedViewById(R.id.txtNewPassword),
                PasswordLengthValidation.NEW_PASSWORD, "min. 6 characters length");
        awesomeValidation.addValidation((EditText) findCachedViewById(R.id.txtConfirmNewPassword),
                PasswordLengthValidation.CONFIRM_PASSWORD, "min. 6 characters length");
        // Only compared once both fields are filled in
        awesomeValidation.addValidation((EditText) findCachedViewById(R.id.txtConfirmNewPassword), new SimpleCustomValidation() {
            @Override
            public final boolean compare(String s) {
                String newPassword = ((EditText) findCachedViewById(R.id.txtNewPassword)).getText().toString();
                // If either field is empty this rule passes, so the mismatch message appears only
                // when both fields hold text. For example, new "abcdef" with an empty confirm
                // passes here, while the length rule still flags the empty confirm.
                if (!s.equals("") && !newPassword.equals("")) {
                    return s.equals(newPassword);
                }
                return true;
            }
        }, "confirmation password not match");
    }

    /**
     * Searches the activity's content view and remembers each result. A null result is stored and
     * searched again on the next call.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
