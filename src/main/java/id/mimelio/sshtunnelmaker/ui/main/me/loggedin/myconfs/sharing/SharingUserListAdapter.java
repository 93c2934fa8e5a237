package id.mimelio.sshtunnelmaker.ui.main.me.loggedin.myconfs.sharing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.utils.GlideApp;

import java.util.ArrayList;

public class SharingUserListAdapter extends RecyclerView.Adapter<SharingUserListAdapter.MyViewHolder> {

    /**
     * The same list object that SharingActivity clears and refills, so changes there show up here
     * after notifyDataSetChanged.
     */
    private ArrayList<DocumentReference> list;
    /**
     * viewModel and context are set in onCreateViewHolder, so they are available once any row
     * exists.
     */
    private SharingViewModel viewModel;
    private Context context;

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtName, txtUsername;
        ImageView imgvPP,
                btnRemove;

        MyViewHolder(View view) {
            super(view);

            txtName = view.findViewById(R.id.txtName);
            txtUsername = view.findViewById(R.id.txtUsername);
            imgvPP = view.findViewById(R.id.imgvPP);
            btnRemove = view.findViewById(R.id.btnRemove);
        }
    }

    SharingUserListAdapter(ArrayList<DocumentReference> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_user, parent, false);
        // The parent's context must be a SharingActivity. The cast lets the adapter reach that
        // activity's ViewModel instance.
        viewModel = ViewModelProviders.of((SharingActivity)parent.getContext()).get(SharingViewModel.class);
        context = parent.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Every bind starts a new read. Name and username are filled only on success, and only if
        // the holder still shows this position.
        list.get(position).get()
                .addOnSuccessListener(snapshot -> {
                    if (holder.getAdapterPosition() != position) return;
                    String name = snapshot.getString("name");
                    String username = snapshot.getString("username");

                    holder.txtName.setText(name);
                    holder.txtUsername.setText(username);

                    // The picture path comes from the user document's id. For example, id abc
                    // gives profilepics/abc.jpg.
                    StorageReference storageReference = FirebaseStorage.getInstance().getReference("profilepics/" + snapshot.getId() + ".jpg");

                    // The placeholder shows while the image loads or if it cannot be loaded.
                    // DiskCacheStrategy.ALL caches both the original and the resized image.
                    GlideApp.with(holder.itemView.getContext())
                            .load(storageReference)
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(R.drawable.placeholder_people)
                                    .dontAnimate()
                            )
                            .into(holder.imgvPP);
                });

        // The position is captured when the row is bound, and removeUser looks up the reference at
        // that index only when the user confirms.
        holder.btnRemove.setOnClickListener(v -> removeUser(position));

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private void removeUser(int pos){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Remove User");
        builder.setMessage("Do you want to remove this user from the list?");
        // Nothing is removed from the local list here. The row goes away when the listener
        // delivers the updated shared_with array.
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> viewModel.removeUser(list.get(pos)));
        builder.setNegativeButton(android.R.string.no, (dialog, which) -> dialog.cancel());
        builder.show();
    }

}
