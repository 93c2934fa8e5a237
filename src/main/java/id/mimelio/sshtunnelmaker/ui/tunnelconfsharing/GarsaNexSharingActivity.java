/*
 * Manages which users a tunnel configuration, identified by the CONF_ID intent extra, is shared
 * with. The activity registers itself as the view model's navigator, so results come back as
 * toasts. It observes the view model's user list and copies each update into a list that the
 * adapter reads directly. A toolbar action opens a username dialog whose input goes to the view
 * model, and removal starts from the adapter's rows.
 */
package id.mimelio.sshtunnelmaker.ui.tunnelconfsharing;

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

public class GarsaNexSharingActivity extends AppCompatActivity implements GarsaNexSharingNavigator {

    Toolbar toolbar;
    RecyclerView listUsers;

    /**
     * Activity-scoped, so the adapter obtains this same instance.
     */
    GarsaNexSharingViewModel viewModel;

    ConfSharingUserListAdapter userListAdapter;
    /**
     * Shared by reference with the adapter; each update clears and refills it in place.
     */
    ObservableArrayList<DocumentReference> users = new ObservableArrayList<>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tunnel_conf_sharing);

        // The navigator and configuration id must be set before initUsers, because getUsers
        // attaches its listener using confUid.
        viewModel = ViewModelProviders.of(this).get(GarsaNexSharingViewModel.class);
        viewModel.setModel(this);
        viewModel.setConfUid(getIntent().getStringExtra("CONF_ID"));

        initWidgets();
        initToolbar();

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        listUsers.setLayoutManager(layoutManager);
        listUsers.setItemAnimator(new DefaultItemAnimator());
        userListAdapter = new ConfSharingUserListAdapter(users);
        listUsers.setAdapter(userListAdapter);

        // Runs last so that the adapter exists before the first update calls notifyDataSetChanged.
        initUsers();
    }

    private void initWidgets() {
        toolbar = findViewById(R.id.toolbar);
        listUsers = findViewById(R.id.listUsers);
    }

    private void initToolbar() {
        //Initialize Toolbar
        toolbar.setNavigationIcon(R.drawable.ic_baseline_close_24);
        toolbar.setNavigationOnClickListener((view) -> finish());
        toolbar.inflateMenu(R.menu.menu_conf_sharing);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_add) {
                addUser();
                return true;
            }
            return false;
        });
    }

    private void initUsers() {
        viewModel.getUsers().observe(this, userList -> {
            // Clearing first avoids duplicates, since each update carries the whole shared_with
            // array; an empty or missing array leaves the list empty.
            users.clear();
            users.addAll(userList);
            userListAdapter.notifyDataSetChanged();
        });
    }

    private void addUser() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent because the dialog supplies the container.
        View userInputDialog = inflater.inflate(R.layout.user_input_dialog_box, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(userInputDialog);
        final EditText userInputEditText = userInputDialog.findViewById(R.id.userInputDialog);
        TextView dialogTitle = userInputDialog.findViewById(R.id.dialogTitle);
        dialogTitle.setText("Username");
        // Not cancelable, so the dialog closes only through Add or Cancel.
        builder.setCancelable(false);
        // The text is sent exactly as typed; the view model reports not found, self, duplicate or
        // failure through showToast.
        builder.setPositiveButton("Add", (dialog, which) ->
                viewModel.addUser(userInputEditText.getText().toString()));
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void showToast(String message) {
        // Called by the view model for every outcome of adding or removing a user.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
