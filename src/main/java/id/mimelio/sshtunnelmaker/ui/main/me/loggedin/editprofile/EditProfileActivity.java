/*
 * Edits the signed-in user's profile document in the Firestore "stm_users" collection: a name, a
 * lowercase username and a gender picked from a spinner. initForm attaches a snapshot listener to
 * that document, which fills the form each time the document changes, and onDestroy removes it.
 * Save runs the form rules, then checks the username against other users' documents and against a
 * reserved list in "stm_exceptions". Only when both checks pass does it write the fields and
 * finish with RESULT_OK, returning the new name. The document reference and the listener
 * registration are shared fields that initForm sets and that the save handler and onDestroy use.
 */
package id.mimelio.sshtunnelmaker.ui.main.me.loggedin.editprofile;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.SSHTMConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditProfileActivity extends AppCompatActivity implements SSHTMConstants {

    Toolbar toolbar;
    EditText txtName;
    EditText txtUsername;
    Spinner spinGender;

    FirebaseAuth firebaseAuth;
    FirebaseFirestore db;
    FirebaseUser firebaseUser;
    /**
     * Set by initForm at the end of onCreate, before any toolbar click can happen, and used by the
     * save handler for the update.
     */
    DocumentReference docRefSTMUser;
    /**
     * Kept so onDestroy can stop the listener.
     */
    private ListenerRegistration profileRegistration;

    AwesomeValidation awesomeValidation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // bind widgets
        initWidgets();

        // init toolbar
        initToolbar();

        // get current user
        firebaseAuth = FirebaseAuth.getInstance();
        // Its uid names the profile document in initForm and tells the save handler which username
        // match belongs to this user.
        firebaseUser  = firebaseAuth.getCurrentUser();
        // get db instance
        db = FirebaseFirestore.getInstance();

        // form validation
        awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // name must not be empty or whitespace only
        awesomeValidation.addValidation(txtName, "^(?!\\s*$).+", "this field is required");
        // The pattern also accepts an empty string, so the length rule below is what rejects short
        // names. For example, "a.b" passes both rules, "ab" fails the length rule and "a-b" fails
        // this pattern.
        awesomeValidation.addValidation(
                txtUsername,
                "^[a-zA-Z0-9_.]*$",
                "Please use only alphanumeric, underscore, and dot."
        );
        awesomeValidation.addValidation(
                txtUsername,
                (String username) -> username.length() >= 3,
                "min. 3 characters length"
        );

        // auto change value to lowercase for username
        txtUsername.setFilters(new InputFilter[]{ new InputFilter.AllCaps(){
            // Swaps the inserted text for a lowercase copy, keeping its spans (an input method's
            // composing text), so typing or pasting "John" yields "john". The inherited
            // upper-casing never runs because this override replaces it.
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){
                // The lowercasing uses the default locale.
                String lower = String.valueOf(source.subSequence(start, end)).toLowerCase();
                // When lowercasing changes the length, span offsets from the source would no
                // longer line up, so plain text is returned.
                if (!(source instanceof Spanned) || lower.length() != end - start) return lower;
                SpannableString spannable = new SpannableString(lower);
                // Copies the spans from the source range start..end onto the lowercase copy,
                // starting at offset 0.
                TextUtils.copySpansFrom((Spanned) source, start, end, null, spannable, 0);
                return spannable;
            }
        }});

        // init form
        initForm();
    }

    private void initWidgets(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        txtName = (EditText) findViewById(R.id.txtName);
        txtUsername = (EditText) findViewById(R.id.txtUsername);
        spinGender = (Spinner) findViewById(R.id.spinGender);
    }

    private void initToolbar(){
        toolbar.setNavigationIcon(R.drawable.ic_baseline_close_24);
        toolbar.setNavigationOnClickListener((View view) -> {
            finish();
        });
        toolbar.inflateMenu(R.menu.menu_editx);
        toolbar.setOnMenuItemClickListener((MenuItem item) -> {
            switch(item.getItemId()){
                case R.id.action_save:
                    if(awesomeValidation.validate()){
                        // Looks for any profile that already uses the entered username.
                        db.collection("stm_users").whereEqualTo("username", txtUsername.getText().toString()).get()
                                .addOnSuccessListener((QuerySnapshot queryDocumentSnapshots) -> {
                                    List<DocumentSnapshot> snapshots = queryDocumentSnapshots.getDocuments();
                                    // A match is rejected only when it is another user's document,
                                    // so saving with an unchanged username is allowed. For
                                    // example, if user "u1" keeps "john", the match has id "u1"
                                    // and the save continues. Only the first matching document is
                                    // compared.
                                    if(snapshots.size() > 0 && !snapshots.get(0).getId().equals(firebaseUser.getUid())) {
                                        Toast.makeText(getBaseContext(), "Username already exist!", Toast.LENGTH_LONG).show();
                                    }
                                    else{
                                        // The "username" document in "stm_exceptions" holds the
                                        // list of reserved usernames in its "username" field.
                                        db.collection("stm_exceptions").document("username").get().addOnSuccessListener((DocumentSnapshot documentSnapshot) -> {
                                            List<String> exceptions = (ArrayList<String>) documentSnapshot.get("username");
                                            // This is an exact, case-sensitive match, but the
                                            // input filter has already lowercased the username.
                                            if(exceptions.contains(txtUsername.getText().toString())){
                                                Toast.makeText(getBaseContext(), "Username already exist!", Toast.LENGTH_LONG).show();
                                            }
                                            else {
                                                Map<String, Object> updateData = new HashMap<>();
                                                updateData.put("name", txtName.getText().toString());
                                                updateData.put("username", txtUsername.getText().toString());
                                                // process gender
                                                switch(spinGender.getSelectedItemPosition()){
                                                    case 1:
                                                        updateData.put("gender", "m");
                                                        break;
                                                    case 2:
                                                        updateData.put("gender", "f");
                                                        break;
                                                    default:
                                                        updateData.put("gender", "-");
                                                        break;
                                                }
                                                // The activity does not wait for this write before
                                                // it returns its result and closes.
                                                docRefSTMUser.update(updateData);

                                                // The caller receives "UPDATED" set to true and the
                                                // new "NAME" in the result Intent.
                                                Intent intent = new Intent();
                                                intent.putExtra("UPDATED", true);
                                                intent.putExtra("NAME", txtName.getText().toString());
                                                setResult(RESULT_OK, intent);

                                                finish();
                                            }
                                        }).addOnFailureListener((Exception e) -> {
                                            // Reached when reading the reserved-username document
                                            // fails.
                                            Toast.makeText(getBaseContext(), "Failed to update profile!", Toast.LENGTH_LONG).show();
                                        });
                                    }
                                })
                                .addOnFailureListener((Exception e) -> {
                                    // Reached when the username query fails; nothing is written in
                                    // that case.
                                    Toast.makeText(getBaseContext(), "Failed to update profile!", Toast.LENGTH_LONG).show();
                                });
                    }
                    return true;
                default:
                    return false;
            }
        });
    }

    private void initForm(){
        // The document id is the user's uid, so the same document is read here and updated by the
        // save handler.
        docRefSTMUser = db.collection("stm_users").document(firebaseUser.getUid());
        // check if data was changed, until onDestroy
        profileRegistration = docRefSTMUser.addSnapshotListener((DocumentSnapshot snapshot, FirebaseFirestoreException e) -> {
            // no snapshot is delivered when the listener fails
            if(snapshot == null){
                // A null snapshot leaves the form unchanged.
                return;
            }
            // retrieved data
            // name
            if(snapshot.getString("name") != null){
                // Each delivered snapshot overwrites the field with the stored name.
                txtName.setText(snapshot.getString("name"));
            }
            else{
                // When the document has no name, the display name from Firebase Auth is used if a
                // user is still signed in.
                if(firebaseAuth.getCurrentUser() != null){
                    txtName.setText(firebaseAuth.getCurrentUser().getDisplayName());
                }
            }
            // username
            txtUsername.setText(snapshot.getString("username"));
            // gender
            if(snapshot.getString("gender") != null){
                // Known codes select spinner position 1 or 2, and any other code selects 0. When
                // the document has no gender field, the spinner is left as it is.
                switch(snapshot.getString("gender")){
                    case "m":
                        spinGender.setSelection(1);
                        break;
                    case "f":
                        spinGender.setSelection(2);
                        break;
                    default:
                        spinGender.setSelection(0);
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the registration stops snapshot callbacks from writing into the views of a
        // destroyed activity.
        if (profileRegistration != null) {
            profileRegistration.remove();
        }
    }
}
