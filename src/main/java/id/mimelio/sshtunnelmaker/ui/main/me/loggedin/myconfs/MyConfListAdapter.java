/*
 * Binds a list of configuration maps, read by their "id" and "name" keys, to RecyclerView rows,
 * and turns row taps and a per-row popup menu into actions. The actions load a configuration, load
 * one and restart the tunnel service, open the sharing or edit screen, or delete the configuration
 * document in "stm_confs". The list is held by reference, so its owner changes the contents and
 * notifies the adapter. The context and Firestore instance are captured in onCreateViewHolder, and
 * the action methods rely on them. Loading, loading and connecting, and deleting each ask for
 * confirmation in an AlertDialog first.
 */
package id.mimelio.sshtunnelmaker.ui.main.me.loggedin.myconfs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.service.SSHTMService;
import id.mimelio.sshtunnelmaker.ui.main.me.loggedin.myconfs.sharing.SharingActivity;
import id.mimelio.sshtunnelmaker.ui.main.me.loggedin.myconfs.garsanex.GarsaNexActivity;
import id.mimelio.sshtunnelmaker.utils.Utils;

import java.util.List;
import java.util.Map;

public class MyConfListAdapter extends RecyclerView.Adapter<MyConfListAdapter.MyViewHolder> {

    /**
     * The same list object that MyConfsFragment fills; the adapter never modifies it.
     */
    private List<Map<String, Object>> list;
    private Context context;
    private FirebaseFirestore db;

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;
        AppCompatImageView btnMore;
        MyViewHolder(View view) {
            super(view);
            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            btnMore = (AppCompatImageView) view.findViewById(R.id.btnMore);
        }
    }

    MyConfListAdapter(List<Map<String, Object>> list) {
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row, parent, false);
        // Overwritten on every holder creation with the context of the RecyclerView's parent, and
        // used later for dialogs, intents and the service.
        context = parent.getContext();
        db = FirebaseFirestore.getInstance();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The row shows only the "name" value; "id" is read when an action runs.
        holder.txtTitle.setText(list.get(position).get("name").toString());

        holder.itemView.setOnClickListener((View v) -> {
            // The position is read when the row is tapped, so it reflects any change to the list
            // since binding.
            loadMyConf(holder.getAdapterPosition());
        });
        holder.btnMore.setOnClickListener((View v) -> {
            PopupMenu menu = new PopupMenu(v.getContext(), holder.btnMore);
            menu.inflate(R.menu.menu_context_myconf);
            menu.setOnMenuItemClickListener((MenuItem item) -> {
                // The position is looked up when the item is picked, not when the row was bound.
                int current = holder.getAdapterPosition();
                // NO_POSITION means the row is no longer in the adapter's data, so the menu action
                // is dropped.
                if (current == RecyclerView.NO_POSITION) return false;
                switch (item.getItemId()) {
                    case R.id.menu_context_myconf_load_conf:
                        loadMyConf(current);
                        return true;
                    case R.id.menu_context_myconf_load_n_connect:
                        loadMyConfAndConnect(current);
                        return true;
                    case R.id.menu_context_myconf_private_sharing:
                        Intent intent = new Intent(context, SharingActivity.class);
                        // SharingActivity and GarsaNexActivity both identify the configuration
                        // by the "CONF_ID" extra.
                        intent.putExtra("CONF_ID", list.get(current).get("id").toString());
                        context.startActivity(intent);
                        return true;
                    case R.id.menu_context_myconf_edit:
                        Intent editIntent = new Intent(context, GarsaNexActivity.class);
                        editIntent.setAction("EDIT");
                        editIntent.putExtra("CONF_ID", list.get(current).get("id").toString());
                        context.startActivity(editIntent);
                        return true;
                    case R.id.menu_context_myconf_delete:
                        deleteMyConf(current);
                        return false;
                    default:
                        return false;
                }
            });
            menu.show();
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The map is captured when the dialog is built, so confirming acts on the configuration shown
     * in the message even if the list changes meanwhile.
     */
    private void loadMyConf(int position){
        Map<String, Object> data = list.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Load Configuration");
        builder.setMessage("Are you sure you want to load \"" + data.get("name").toString() + "\"?");
        builder.setPositiveButton(android.R.string.yes, (DialogInterface dialog, int which) -> {
            Utils.loadConfigFromCloud(context, data.get("id").toString(), true);
        });
        builder.setNegativeButton(android.R.string.no, (DialogInterface dialog, int which) -> {
            dialog.cancel();
        });
        builder.show();
    }

    private void loadMyConfAndConnect(int position){
        Map<String, Object> data = list.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Load Configuration");
        builder.setMessage("Are you sure you want to load \"" + data.get("name").toString() + "\" and then connect?");
        builder.setPositiveButton(android.R.string.yes, (DialogInterface dialog, int which) -> {
            // The configuration id from the row is passed to the shared loader in Utils.
            Utils.loadConfigFromCloud(context, data.get("id").toString(), true);
            // init intent
            Intent intent = new Intent(context, SSHTMService.class);
            // The same Intent is sent first with "stop" and then with "start", so a running tunnel
            // is restarted and a stopped one is started.
            intent.setAction("stop");
            // stop service
            context.startService(intent);
            // start service again
            intent.setAction("start");
            context.startService(intent);
        });
        builder.setNegativeButton(android.R.string.no, (DialogInterface dialog, int which) -> {
            dialog.cancel();
        });
        builder.show();
    }

    /**
     * The row is not removed here; the list changes only when its owner replaces the contents and
     * notifies the adapter.
     */
    private void deleteMyConf(int position){
        Map<String, Object> data = list.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Delete Configuration");
        builder.setMessage("Are you sure you want to delete \"" + data.get("name").toString() + "\"?");
        builder.setPositiveButton(android.R.string.yes, (DialogInterface dialog, int which) -> {
            // delete conf from server
            db.collection("stm_confs").document(data.get("id").toString()).delete();
        });
        builder.setNegativeButton(android.R.string.no, (DialogInterface dialog, int which) -> {
            dialog.cancel();
        });
        builder.show();
    }
}
