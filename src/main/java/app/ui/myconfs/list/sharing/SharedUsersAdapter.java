/*
 * Lists the users a config is shared with; each row is backed by a Firestore user document
 * reference. Binding a row fetches that document, then fills in the name, the username and a
 * circular profile picture that Glide loads from Firebase Storage. The remove button opens a
 * confirmation whose yes action calls removeSharedUser on the SharingViewModel of the hosting
 * SharingActivity. The context and view model come from the parent when rows are created, so both
 * are set before any remove dialog can open.
 */
package app.ui.myconfs.list.sharing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.ui.me.loggedin.myconfs.sharing.SharingActivity;
import id.mimelio.sshtunnelmaker.utils.GlideRequest;
import id.mimelio.sshtunnelmaker.utils.GlideRequests;

import java.util.ArrayList;

public class SharedUsersAdapter extends RecyclerView.Adapter {

    /**
     * Set in onCreateViewHolder and used to build the remove dialog.
     */
    public Context context;

    /**
     * References to user documents; each bind fetches the one at its position instead of caching
     * the data.
     */
    public ArrayList<DocumentReference> users;


    /**
     * Obtained from a ViewModelProvider on the SharingActivity, so every row shares that
     * activity's one instance.
     */
    public SharingViewModel viewModel;

    public SharedUsersAdapter(ArrayList<DocumentReference> users) {
        super();
        this.users = users;
    }

    // Shows the user's name and loads the profile picture from the default storage bucket.
    public static void bindUser(UserViewHolder holder, DocumentSnapshot snapshot) {
        holder.nameText.setText(snapshot.getString("name"));
        holder.usernameText.setText(snapshot.getString("username"));

        StorageReference ref = FirebaseStorage.getInstance().getReference().child("profilepics/" + snapshot.getId() + ".jpg");

        // The cast requires the request manager for this context to be a GlideRequests.
        GlideRequests manager = (GlideRequests) Glide.with(holder.itemView.getContext());

        RequestBuilder<Drawable> request = manager.asDrawable();
        request.load(ref);

        ((GlideRequest) request)
                .apply(
                        new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.placeholder_people).circleCrop())
                .into(holder.photoView);
    }

    public final void showRemoveDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle("Remove User");
        builder.setMessage("Do you want to remove this user from the list?");

        // The reference is looked up when yes is pressed, using the position the row was bound
        // with, and the view model sends the removal.
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> SharedUsersAdapter.this.viewModel.removeSharedUser(SharedUsersAdapter.this.users.get(position)));

        builder.setNegativeButton(android.R.string.no, CancelRemoveListener.INSTANCE);
        builder.show();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_user, parent, false);

        // The cast requires the parent's context to be a SharingActivity; any other host throws
        // ClassCastException.
        this.viewModel = new ViewModelProvider((SharingActivity)parent.getContext()).get(SharingViewModel.class);
        this.context = parent.getContext();

        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        UserViewHolder holder = (UserViewHolder)viewHolder;

        // bindUser runs with the snapshot once the task delivers one, if the holder still shows
        // this position; until then the row keeps whatever it showed before.
        Task<DocumentSnapshot> task = users.get(position).get();

        OnSuccessListener<DocumentSnapshot> listener = (snapshot) -> {
            if (holder.getAdapterPosition() == position) bindUser(holder, snapshot);
        };

        // The main-thread executor makes bindUser touch views on the UI thread; only success is
        // handled, so a failed fetch leaves the row as it was.
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, listener);

        // The click handler captures the bind position; the next bind replaces it with the row's
        // new position.
        holder.removeButton.setOnClickListener((view) -> showRemoveDialog(position));

    }

    @Override
    public int getItemCount() {
        return this.users.size();
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {

        public ImageView removeButton;

        public TextView nameText;

        public TextView usernameText;

        public ImageView photoView;

        public UserViewHolder(View view) {
            super(view);

            // Each id must exist in list_row_user, since findViewById returns null for a missing
            // id and the field would then stay null.
            this.nameText = (TextView)view.findViewById(R.id.txtName);
            this.usernameText = (TextView)view.findViewById(R.id.txtUsername);
            this.photoView = (ImageView)view.findViewById(R.id.imgvPP);
            this.removeButton = (ImageView)view.findViewById(R.id.btnRemove);
        }
    }
}
