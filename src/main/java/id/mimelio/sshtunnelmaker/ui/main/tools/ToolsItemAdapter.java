/*
 * Binds a list of ToolsItem entries to grid rows that show each item's name and icon. Clicking a
 * row replaces the fragment in toolsContainer with a tool screen: position 0 opens
 * ToolsSpeedtestFragment, position 1 opens ToolsPortCheckFragment, and higher positions do
 * nothing. The list order built by ToolsMainFragment therefore decides which tool each entry
 * opens.
 */
package id.mimelio.sshtunnelmaker.ui.main.tools;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import id.mimelio.sshtunnelmaker.R;

import java.util.List;

public class ToolsItemAdapter extends RecyclerView.Adapter<ToolsItemAdapter.ItemHolder> {

    private List<ToolsItem> toolsList;

    public ToolsItemAdapter(List<ToolsItem> toolsList) {
        this.toolsList = toolsList;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tools_list_row, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, final int position) {
        /* Declare FragmentManager for changing fragment when user click a row item. */
        FragmentManager fm = ((AppCompatActivity)holder.itemView.getContext()).getSupportFragmentManager();
        holder.name.setText(toolsList.get(position).getName());
        // Passing an Integer makes Glide treat the value as a drawable resource id.
        Glide.with(holder.itemView.getContext()).load(Integer.valueOf(toolsList.get(position).getIcon())).into(holder.img);
        holder.itemView.setOnClickListener(view -> {
            // Switches on the position captured when this row was bound.
            switch (position) {
                case 0:
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.toolsContainer, new ToolsSpeedtestFragment());
                    ft.commit();
                    break;
                case 1:
                    FragmentTransaction ft2 = fm.beginTransaction();
                    ft2.replace(R.id.toolsContainer, new ToolsPortCheckFragment());
                    ft2.commit();
                    break;
            }
        });
    }

    @Override
    public int getItemCount() {
        return toolsList.size();
    }

    /**
     * Looks up the icon and name views once per holder, so binding does not search the row again.
     */
    class ItemHolder extends RecyclerView.ViewHolder {

        AppCompatImageView img;
        TextView name;

        ItemHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            name = itemView.findViewById(R.id.name);
        }
    }
}
