/*
 * Shows who a configuration is shared with and lets the user add someone by username. The
 * "CONF_ID" extra goes into SharingViewModel. A snapshot listener on that configuration's document
 * hands each change to viewModel.onSharedUsersChanged, and sharedUsersLiveData then delivers lists
 * to updateUsers, which refills the list the adapter renders. The add dialog forwards the typed
 * name to viewModel.findUserByUsername. Messages sent through the MessageSink interface appear as
 * long toasts.
 */
package id.mimelio.sshtunnelmaker.ui.me.loggedin.myconfs.sharing;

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
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.ListenerRegistration;

import app.ui.myconfs.list.sharing.MessageSink;
import app.ui.myconfs.list.sharing.SharedUsersAdapter;
import app.ui.myconfs.list.sharing.SharingViewModel;

import id.mimelio.sshtunnelmaker.R;

import java.util.ArrayList;

public class SharingActivity extends AppCompatActivity implements MessageSink {

    public Toolbar toolbar;
    public RecyclerView usersRecyclerView;
    /**
     * The adapter keeps this exact instance, so updates change its contents in place instead of
     * assigning a new list.
     */
    public ObservableArrayList<DocumentReference> users = new ObservableArrayList<>();

    public SharingViewModel viewModel;
    public SharedUsersAdapter adapter;
    private ListenerRegistration usersRegistration;

    @SuppressWarnings("unchecked")
    public void updateUsers(final ArrayList users) {
        // Clear then addAll fully replaces the rows; notifyDataSetChanged then redraws every row
        // rather than animating single changes.
        this.users.clear();
        this.users.addAll(users);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tunnel_conf_sharing);

        // The view model is scoped to this activity, but confId is reassigned from the intent on
        // every onCreate.
        viewModel = new ViewModelProvider(this).get(SharingViewModel.class);
        viewModel.setModel(this);
        viewModel.confId = getIntent().getStringExtra("CONF_ID");
        toolbar = findViewById(R.id.toolbar);
        usersRecyclerView = findViewById(R.id.listUsers);

        toolbar.setNavigationIcon(R.drawable.ic_baseline_close_24);
        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.inflateMenu(R.menu.menu_conf_sharing);
        toolbar.setOnMenuItemClickListener(item -> {
            // Only action_add is handled and reported as consumed; any other item returns false.
            switch (item.getItemId()){
                case R.id.action_add:{
                    showAddUserDialog();
                    return true;
                }
            }
            return false;
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        usersRecyclerView.setLayoutManager(linearLayoutManager);
        usersRecyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new SharedUsersAdapter(users);
        usersRecyclerView.setAdapter(adapter);

        // Snapshots and errors pass through unchanged; turning them into a user list is left to
        // the view model.
        usersRegistration = viewModel.repository.getConfigDocument(viewModel.confId)
                .addSnapshotListener((snapshot, error) -> viewModel.onSharedUsersChanged(snapshot, error));
        // Bound to the activity lifecycle, so lists are delivered only while it is started, and
        // the observer goes away on destroy.
        viewModel.sharedUsersLiveData.observe(this, this::updateUsers);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops document snapshots; without this the listener would keep running after the
        // activity is gone.
        usersRegistration.remove();
    }

    public final void showAddUserDialog() {
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.user_input_dialog_box, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(textEntryView);

        EditText usernameEditText = textEntryView.findViewById(R.id.userInputDialog);
        TextView dialogTitle = textEntryView.findViewById(R.id.dialogTitle);
        dialogTitle.setText("Username");

        // Not cancelable: back presses and outside taps do nothing, so only Add or Cancel closes
        // the dialog.
        builder.setCancelable(false)
                .setPositiveButton("Add", (dialog, id) -> {
                    // Read when Add is tapped; the text is passed untrimmed, even when empty.
                    String username = usernameEditText.getText().toString();
                    viewModel.findUserByUsername(username);
                })
                .setNegativeButton("Cancel", (dialog, id) -> dialog.cancel());

        AlertDialog usernameDialog = builder.create();
        usernameDialog.show();
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
