/*
 * Binds each shared configuration map to a list row and handles the row's actions. Tapping a row
 * asks to load the configuration. The overflow menu offers load, load and connect, or removing the
 * user from the configuration's sharing list in Firestore. Each action opens a yes/no dialog and
 * does its work only on yes, reading the configuration's id and name from the map at that
 * position. The list belongs to the fragment and is not changed here.
 */
package id.mimelio.sshtunnelmaker.ui.main.me.loggedin.sharedwithme;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.service.SSHTMService;
import id.mimelio.sshtunnelmaker.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfsSharedWithMeListAdapter extends RecyclerView.Adapter<ConfsSharedWithMeListAdapter.MyViewHolder> {

    /**
     * Context, user and Firestore instance are filled in by onCreateViewHolder, which runs before
     * any row is bound, so the dialogs and the delete call can use them.
     */
    private Context context;
    private FirebaseUser firebaseUser;
    private FirebaseFirestore db;

    /**
     * Each map must carry non-null id and name entries, because both are read with toString.
     */
    private List<Map<String, Object>> list;

    public ConfsSharedWithMeListAdapter(List<Map<String, Object>> list) {
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
            .from(parent.getContext())
            .inflate(R.layout.list_row, parent, false);

        context = parent.getContext();

        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        db = FirebaseFirestore.getInstance();

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.txtTitle.setText(list.get(position).get("name").toString());

        // getAdapterPosition reads the row's position when it is tapped, not when it was bound.
        holder.itemView.setOnClickListener(v -> loadMyConf(holder.getAdapterPosition()));

        holder.btnMore.setOnClickListener(v -> {
            // The menu is anchored to the overflow icon and built again on every tap.
            PopupMenu popup = new PopupMenu(v.getContext(), holder.btnMore);
            popup.inflate(R.menu.menu_context_conf_shared);
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.menu_context_conf_shared_load_conf:
                        loadMyConf(position);
                        return true;
                    case R.id.menu_context_conf_shared_load_n_connect:
                        loadMyConfAndConnect(position);
                        return false;
                    case R.id.menu_context_conf_shared_delete:
                        deleteMyConf(position);
                        return false;
                    default:
                        return false;
                }
            });
            popup.show();
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private void loadMyConf(final int position) {
        final Map<String, Object> myConf = list.get(position);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setTitle("Load Configuration");

        alertDialog.setMessage("Are you sure you want to load \"" + myConf.get("name").toString() + "\"?");

        // The load itself is done by Utils.loadConfigFromCloud with the document id. False is
        // passed here, and true in the load-and-connect path.
        alertDialog.setPositiveButton(android.R.string.yes, (dialog, which) ->
            Utils.loadConfigFromCloud(context, myConf.get("id").toString(), false)
        );

        alertDialog.setNegativeButton(android.R.string.no, (dialog, which) ->
            dialog.cancel()
        );

        alertDialog.show();
    }

    private void loadMyConfAndConnect(final int position) {
        final Map<String, Object> myConf = list.get(position);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setTitle("Load Configuration");

        alertDialog.setMessage("Are you sure you want to load \"" + myConf.get("name").toString() + "\" and then connect?");

        alertDialog.setPositiveButton(android.R.string.yes, (dialog, which) -> {
            // After loading, a stop action and then a start action are sent to SSHTMService
            // through one Intent whose action is changed between the calls, so the service is
            // asked to stop before it is asked to start.
            Utils.loadConfigFromCloud(context, myConf.get("id").toString(), true);

            // Service
            Intent serviceIntent = new Intent(context, SSHTMService.class);

            // Stop Service (Stop tunneling)
            serviceIntent.setAction("stop");
            context.startService(serviceIntent);

            // Start Service (Start tunneling)
            serviceIntent.setAction("start");
            context.startService(serviceIntent);
        });

        alertDialog.setNegativeButton(android.R.string.no, (dialog, which) ->
            dialog.cancel()
        );

        alertDialog.show();
    }

    private void deleteMyConf(final int position) {
        Map<String, Object> myConf = list.get(position);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setTitle("Remove Configuration");

        alertDialog.setMessage("Do you want to remove \"" + myConf.get("name").toString() + "\" from your list?");

        alertDialog.setPositiveButton(android.R.string.yes, (dialog, which) -> {
            // arrayRemove takes only the current user's stm_users document reference out of
            // shared_with. Other users and the rest of the document are left as they are, and the
            // configuration itself is not deleted.
            Map<String, Object> data = new HashMap<>();
            data.put(
                "shared_with",
                FieldValue.arrayRemove(db.collection("stm_users").document(firebaseUser.getUid()))
            );

            // The adapter's list is not edited here; the row changes only when the fragment's
            // observer supplies a new list.
            db.collection("stm_confs")
                .document(list.get(position).get("id").toString())
                .update(data)
                .addOnSuccessListener(aVoid ->
                    Toast.makeText(
                        context,
                        "Configuration has been removed from your list.",
                        Toast.LENGTH_LONG
                    ).show())
                .addOnFailureListener(e ->
                    Toast.makeText(
                        context,
                        "Failed to remove configuration from your list!",
                        Toast.LENGTH_LONG
                    ).show());
        });

        alertDialog.setNegativeButton(android.R.string.no, (dialog, which) ->
            dialog.cancel()
        );

        alertDialog.show();
    }

    /**
     * Holds the title view and the overflow icon, looked up once for each inflated row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtTitle;
        AppCompatImageView btnMore;

        MyViewHolder(View itemView) {
            super(itemView);

            txtTitle = itemView.findViewById(R.id.txtTitle);
            btnMore = itemView.findViewById(R.id.btnMore);
        }
    }

}
