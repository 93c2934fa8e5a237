/*
 * Shows the users that one configuration is shared with and lets the owner add more by username.
 * The ViewModel gets the CONF_ID extra and this activity as its navigator for toasts. Its live
 * user list is copied into an observable list that the adapter also holds. The add action opens a
 * dialog whose text goes to the ViewModel, and removal is started from the adapter through the
 * same ViewModel.
 */
package id.mimelio.sshtunnelmaker.ui.main.me.loggedin.myconfs.sharing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ObservableArrayList;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentReference;

import id.mimelio.sshtunnelmaker.R;

public class SharingActivity extends AppCompatActivity implements SharingNavigator {

    Toolbar toolbar;
    RecyclerView listUsers;
    SharingViewModel viewModel;

    /**
     * The adapter holds this same list object, so clearing and refilling it here changes what the
     * RecyclerView shows.
     */
    ObservableArrayList<DocumentReference> users = new ObservableArrayList<>();
    SharingUserListAdapter userListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tunnel_conf_sharing);

        // The adapter fetches the ViewModel through the same activity, so both work on this one
        // instance.
        viewModel = ViewModelProviders.of(this).get(SharingViewModel.class);
        viewModel.setModel(this);
        // This must run before initUsers, because getUsers reads confUid to choose the document to
        // listen to.
        viewModel.setConfUid(getIntent().getStringExtra("CONF_ID"));

        initWidgets();
        initToolbar();

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        listUsers.setLayoutManager(mLayoutManager);
        listUsers.setItemAnimator(new DefaultItemAnimator());
        userListAdapter = new SharingUserListAdapter(users);
        listUsers.setAdapter(userListAdapter);
        // This runs after the adapter is set, because the observer calls notifyDataSetChanged on
        // it.
        initUsers();
    }

    private void initWidgets() {
        toolbar = findViewById(R.id.toolbar);
        listUsers = findViewById(R.id.listUsers);
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_baseline_close_24);
        toolbar.setNavigationOnClickListener(v -> finish());

        toolbar.inflateMenu(R.menu.menu_conf_sharing);
        toolbar.setOnMenuItemClickListener(item -> {

            int id = item.getItemId();

            if (id == R.id.action_add) {
                addUser();
                return true;
            }

            return false;
        });
    }

    private void initUsers(){
        // The observer is tied to this activity's lifecycle. getUsers also starts a fresh
        // Firestore listener and removes any earlier one.
        viewModel.getUsers().observe(this, list -> {
            // The whole list is replaced and redrawn on every update, rather than updated with
            // per-item changes.
            users.clear();
            users.addAll(list);
            userListAdapter.notifyDataSetChanged();
        });
    }

    private void addUser() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.user_input_dialog_box, null);
        final AlertDialog.Builder addUserDialog = new AlertDialog.Builder(this);
        addUserDialog.setView(dialogView);

        final EditText edittext = dialogView.findViewById(R.id.userInputDialog);
        TextView dialogTitle = dialogView.findViewById(R.id.dialogTitle);

        dialogTitle.setText("Username");

        // Only the Add or Cancel button can close the dialog.
        addUserDialog.setCancelable(false);

        // The entered text goes to the ViewModel unchanged. Lookup, self-checks and duplicate
        // checks all happen there.
        addUserDialog.setPositiveButton("Add", (dialog, id) ->
                viewModel.addUser(edittext.getText().toString())
        );

        addUserDialog.setNegativeButton("Cancel", (dialog, id) -> {
            dialog.cancel();
        });

        AlertDialog alertDialog = addUserDialog.create();
        alertDialog.show();

    }

    @Override
    public void showToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_LONG).show();
    }
}
