/*
 * Lists configs in a RecyclerView, one row per map in configs, showing its name and setting two
 * click listeners on each bind. A row tap and the menu's load item both go through showLoadDialog;
 * the menu also leads to delete, edit and sharing. The listener classes reach the list, the
 * context and the one repository through this adapter.
 */
package app.ui.myconfs.list;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.sshtunnel.ui.ConfigRepository;

import id.mimelio.sshtunnelmaker.R;

import java.util.ArrayList;
import java.util.Map;

public final class MyConfsAdapter extends RecyclerView.Adapter {

    /**
     * Each map is read by key: id for actions and name for display and dialog text.
     */
    public final ArrayList<Map<String, Object>> configs;

    /**
     * Null until onCreateViewHolder first runs; dialogs and activity starts made from row clicks
     * depend on it.
     */
    public Context context;

    public final ConfigRepository repository;

    /**
     * The position is fixed when the dialog is built and handed to LoadConfListener, which loads
     * the config at that index on yes.
     */
    public static final void showLoadDialog(MyConfsAdapter adapter, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        builder.setTitle("Load Configuration");

        StringBuilder sb = new StringBuilder();
        sb.append("Are you sure you want to load \"");
        sb.append(String.valueOf(adapter.configs.get(position).get("name")));
        sb.append("\"?");

        builder.setMessage(sb.toString());

        builder.setPositiveButton(android.R.string.yes, new LoadConfListener(adapter, position));

        builder.setNegativeButton(android.R.string.no, LoadCancelListener.INSTANCE);

        builder.show();
    }

    @Override
    public int getItemCount() {
        return this.configs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder myViewHolder, final int position) {
        final MyConfsAdapter.ConfViewHolder holder = (MyConfsAdapter.ConfViewHolder)myViewHolder;

        holder.titleText.setText(String.valueOf(this.configs.get(position).get("name")));

        // Fresh listeners are set on every bind; they keep the holder, not the position, and read
        // the position when clicked.
        holder.itemView.setOnClickListener(new LoadClickListener(this, holder));

        holder.moreButton.setOnClickListener(new ConfMenuClickListener(this, holder));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row, viewGroup, false);
        // Set whenever a row is created, so it is in place before any row can be clicked.
        this.context = viewGroup.getContext();
        return new MyConfsAdapter.ConfViewHolder(itemView);
    }

    /**
     * list must not be null.
     */
    public MyConfsAdapter(ArrayList<Map<String, Object>> list) {
        Intrinsics.checkNotNullParameter(list, "list");
        this.configs = list;
        this.repository = new ConfigRepository();
    }

    public final class ConfViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;

        public AppCompatImageView moreButton;

        public ConfViewHolder(View view) {
            super(view);

            View textView = view.findViewById(R.id.txtTitle);
            Intrinsics.checkExpressionValueIsNotNull(textView, "view.findViewById(R.id.txtTitle)");
            this.titleText = (TextView)textView;

            View imageButton = view.findViewById(R.id.btnMore);
            Intrinsics.checkExpressionValueIsNotNull(imageButton, "view.findViewById(R.id.btnMore)");
            this.moreButton = (AppCompatImageView)imageButton;
        }
    }
}
