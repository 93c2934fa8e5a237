/*
 * Binds a list of Firestore user document references to rows that show a name, a username and a
 * profile picture, each with a remove button. The list is the hosting activity's own list object,
 * so the activity changes it in place and calls notifyDataSetChanged rather than passing new data
 * in. Each bind fetches the user document asynchronously. Removal goes through a confirmation
 * dialog to the shared view model, whose snapshot listener then refreshes the list.
 */
package id.mimelio.sshtunnelmaker.ui.tunnelconfsharing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

public class ConfSharingUserListAdapter extends RecyclerView.Adapter<ConfSharingUserListAdapter.MyViewHolder> {

    /**
     * Same list instance that the activity fills; the adapter only reads it.
     */
    private ArrayList<DocumentReference> list;
    /**
     * Set in onCreateViewHolder. removeUser depends on it, which works because a remove button
     * exists only after a holder has been created.
     */
    private GarsaNexSharingViewModel viewModel;
    /**
     * Also taken from the parent in onCreateViewHolder, and used to build the confirmation dialog.
     */
    private Context context;

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtName;
        TextView txtUsername;
        ImageView imgvPP;
        ImageView btnRemove;

        MyViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txtName);
            txtUsername = view.findViewById(R.id.txtUsername);
            imgvPP = view.findViewById(R.id.imgvPP);
            btnRemove = view.findViewById(R.id.btnRemove);
        }
    }

    ConfSharingUserListAdapter(ArrayList<DocumentReference> documentReferences) {
        this.list = documentReferences;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_row_user,
                parent,
                false
        );

        // The cast means this adapter works only inside GarsaNexSharingActivity. The view model
        // is scoped to that activity, so this is the same instance the activity uses.
        viewModel = ViewModelProviders
                .of(((GarsaNexSharingActivity) parent.getContext()))
                .get(GarsaNexSharingViewModel.class);

        this.context = parent.getContext();

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The user document is read again on every bind, and text and image are set only when the
        // read succeeds; on failure the row keeps whatever it showed before.
        list.get(position).get().addOnSuccessListener(documentSnapshot -> {
            holder.txtName.setText(documentSnapshot.getString("name"));
            holder.txtUsername.setText(documentSnapshot.getString("username"));

            // The storage path is built from the document id, so id abc gives profilepics/abc.jpg.
            StorageReference profilePicRef = FirebaseStorage.getInstance()
                    .getReference("profilepics/" + documentSnapshot.getId() + ".jpg");

            // Glide keeps both the original and the resized image in its disk cache and shows the
            // placeholder until the picture arrives.
            GlideApp.with(holder.itemView.getContext())
                    .load(profilePicRef)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.placeholder_people)
                            .dontAnimate())
                    .into(holder.imgvPP);
        });

        // The position is captured at bind time and later used to look up the reference to remove.
        holder.btnRemove.setOnClickListener(v -> removeUser(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Nothing is removed here: the row disappears only after the view model's listener delivers
     * the updated shared_with array.
     */
    private void removeUser(final int position) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Remove User");
        alertDialog.setMessage("Do you want to remove this user from the list?");
        alertDialog.setPositiveButton(android.R.string.yes,
                (dialog, which) -> viewModel.removeUser(list.get(position)));

        alertDialog.setNegativeButton(android.R.string.no,
                (dialog, which) -> dialog.cancel());

        alertDialog.show();
    }
}
