/*
 * Lets the signed-in user edit their profile document in the Firestore collection "stm_users",
 * whose document id is the user's uid. onCreate builds the widgets and toolbar and registers the
 * validation rules, then initForm starts a snapshot listener that fills the form. Saving runs as a
 * chain of callbacks: validate locally, query for another user holding the username, read the
 * reserved-name list, then write name, username and gender and return RESULT_OK with the UPDATED
 * and NAME extras. The listener stays attached until onDestroy removes it.
 */
package id.mimelio.sshtunnelmaker.ui.editprofile;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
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
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.SSHTMConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditProfileActivity extends AppCompatActivity
        implements SSHTMConstants {
    Toolbar toolbar;
    EditText txtName;
    EditText txtUsername;
    Spinner spinGender;

    FirebaseFirestore db;
    FirebaseAuth firebaseAuth;
    FirebaseUser firebaseUser;

    AwesomeValidation awesomeValidation;

    /**
     * Set in initForm and used by the save handler; initForm runs in onCreate, so it is assigned
     * before any menu click can reach the save path.
     */
    DocumentReference docRefSTMUser;
    /**
     * Held so onDestroy can detach the snapshot listener.
     */
    private ListenerRegistration profileRegistration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_profile);
        initWidgets();
        initToolbar();

        firebaseAuth = FirebaseAuth.getInstance();
        // Read once; initForm and the save path call getUid on it without a null check, so this
        // screen expects a user to be signed in when it opens.
        firebaseUser = firebaseAuth.getCurrentUser();

        db = FirebaseFirestore.getInstance();

        awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // The negative lookahead rejects empty or whitespace-only input: "   " fails, while " a"
        // passes.
        awesomeValidation.addValidation(txtName, "^(?!\\s*$).+", "this field is required");
        // The "*" also accepts an empty string, so an empty username is caught by the length rule
        // below; "a.b_1" passes, "a-b" fails.
        awesomeValidation.addValidation(txtUsername, "^[a-zA-Z0-9_.]*$", "Please use only alphanumeric, underscore, and dot.");
        // Checked together with the rules above when validate() runs on save: "ab" fails, "abc"
        // passes.
        awesomeValidation.addValidation(txtUsername, s -> {
            return s.length() >= 3;
        }, "min. 3 characters length");
        // Force usernames to lower case while typing
        txtUsername.setFilters(new InputFilter[]{new InputFilter.AllCaps() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning the inserted range lowercased, with its spans (an input method's
                // composing text), replaces what AllCaps would do, so typing "AbC" stores "abc" and
                // the username rules only ever see lowercase.
                String lower = String.valueOf(source.subSequence(start, end)).toLowerCase();
                // Plain text needs no spans, and if lowercasing changed the length, span offsets
                // from the source would no longer line up with the new text, so the bare string is
                // returned.
                if (!(source instanceof Spanned) || lower.length() != end - start) return lower;
                SpannableString spannable = new SpannableString(lower);
                // Spans in source[start, end) are copied onto the new text starting at offset 0,
                // which matches because both have the same length.
                TextUtils.copySpansFrom((Spanned) source, start, end, null, spannable, 0);
                return spannable;
            }
        }});

        initForm();
    }

    private void initWidgets() {
        toolbar = findViewById(R.id.toolbar);
        txtName = findViewById(R.id.txtName);
        txtUsername = findViewById(R.id.txtUsername);
        spinGender = findViewById(R.id.spinGender);
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_baseline_close_24);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult gives the caller RESULT_CANCELED, so closing
                // discards edits.
                finish();
            }
        });

        toolbar.inflateMenu(R.menu.menu_editx);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_save) {
                // On failure validate() marks the failing fields with their messages and nothing
                // is sent; the click is still reported as handled below.
                if (awesomeValidation.validate()) {
                    CollectionReference collectionRef = db.collection("stm_users");
                    Query query = collectionRef.whereEqualTo("username", txtUsername.getText().toString());
                    query.get().addOnSuccessListener(queryDocumentSnapshots -> {
                        List<DocumentSnapshot> documentSnapshots = queryDocumentSnapshots.getDocuments();
                        // A match is only a clash when it belongs to someone else, so keeping
                        // one's own current username passes; only the first returned document is
                        // compared.
                        if (documentSnapshots.size() > 0) {
                            if (!documentSnapshots.get(0).getId().equals(firebaseUser.getUid())) {
                                Toast.makeText(getBaseContext(), "Username already exist!", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }

                        // Reserved usernames that nobody may take
                        DocumentReference docRefException = db.collection("stm_exceptions").document("username");
                        docRefException.get().addOnSuccessListener(documentSnapshot -> {
                            // The reserved names are the "username" array field of the
                            // stm_exceptions/username document; contains is an exact,
                            // case-sensitive match.
                            ArrayList<String> listArray = (ArrayList<String>) documentSnapshot.get("username");
                            if (listArray.contains(txtUsername.getText().toString())) {
                                Toast.makeText(getBaseContext(), "Username already exist!", Toast.LENGTH_LONG).show();
                                return;
                            }

                            Map<String, Object> updateMap = new HashMap<>();
                            updateMap.put("name", txtName.getText().toString());
                            updateMap.put("username", txtUsername.getText().toString());

                            // Spinner position 1 stores "m", 2 stores "f", and any other position,
                            // including 0, stores "-"; initForm applies the reverse mapping.
                            switch (spinGender.getSelectedItemPosition()) {
                                case 1:
                                    updateMap.put("gender", "m");
                                    break;
                                case 2:
                                    updateMap.put("gender", "f");
                                    break;
                                default:
                                    updateMap.put("gender", "-");
                                    break;
                            }
                            // The write is not awaited: the result is set and the activity
                            // finishes right after starting it.
                            docRefSTMUser.update(updateMap);

                            Intent intent = new Intent();
                            // The NAME extra lets the caller show the new name without reading the
                            // document again.
                            intent.putExtra("UPDATED", true);
                            intent.putExtra("NAME", txtName.getText().toString());
                            setResult(RESULT_OK, intent);
                            finish();
                        }).addOnFailureListener(e -> {
                            // Either read failing shows the same message and leaves the screen
                            // open, so the user can try saving again.
                            Toast.makeText(getBaseContext(), "Failed to update profile!", Toast.LENGTH_LONG).show();
                        });
                    }).addOnFailureListener(e -> {
                        Toast.makeText(getBaseContext(), "Failed to update profile!", Toast.LENGTH_LONG).show();
                    });
                }
                // Save is reported as handled even when validation fails; any other item returns
                // false for default handling.
                return true;
            }
            return false;
        });
    }

    /**
     * Needs db and firebaseUser, so it runs last in onCreate. The listener fires on every change
     * to the document, so the form is refilled whenever the document changes, until onDestroy.
     */
    private void initForm() {
        docRefSTMUser = db.collection("stm_users").document(firebaseUser.getUid());
        profileRegistration = docRefSTMUser.addSnapshotListener((snapshot, e) -> {
            // Errors and empty snapshots are ignored, so the form keeps whatever it already shows.
            if (e != null || snapshot == null) {
                return;
            }
            // When the document has no name, the display name from the auth account is used
            // instead, and if there is no current user the field is left unchanged.
            if (snapshot.getString("name") != null) {
                txtName.setText(snapshot.getString("name"));
            } else if (firebaseAuth.getCurrentUser() != null) {
                txtName.setText(firebaseAuth.getCurrentUser().getDisplayName());
            }

            // A missing username gives null, and setText(null) clears the field.
            txtUsername.setText(snapshot.getString("username"));

            // With no gender field the spinner keeps its current selection; any value other than
            // "m" or "f" selects position 0, which saving writes back as "-".
            if (snapshot.getString("gender") != null) {
                switch (snapshot.getString("gender")) {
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
        if (profileRegistration != null) {
            // Stops snapshot callbacks from writing into this destroyed activity's views.
            profileRegistration.remove();
        }
    }
}
