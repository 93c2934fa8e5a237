package app.ui.myconfs.list.sharing;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppRequestBuilder;
import app.util.AppRequestManager;

import com.google.firebase.firestore.DocumentSnapshot;

import i.a0.t;
import i.q.z;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.ui.me.loggedin.myconfs.sharing.SharingActivity;

import j.c.a.l.p.i_2;
import j.c.a.p.e;
import j.e.b.b.l.h0;
import j.e.b.b.l.j_2;
import j.e.e.c;
import j.e.e.m.g_2;
import j.e.e.t.b;
import j.e.e.t.f_2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Lists the users a config is shared with; each row fetches its user document, then shows name,
 * username and photo.
 */
public class SharedUsersAdapter extends RecyclerView.g_2 {

    /**
     * Set when a holder is created, together with viewModel; showRemoveDialog needs both.
     */
    public Context context;

    public ArrayList<g_2> users;


    public SharingViewModel viewModel;

    public SharedUsersAdapter(ArrayList<g_2> users) {
        super();
        this.users = users;
    }

    // Shows the user's name and loads the profile picture from the default storage bucket.
    public static void bindUser(UserViewHolder holder, DocumentSnapshot snapshot) {
        holder.nameText.setText(snapshot.e("name"));
        holder.usernameText.setText(snapshot.e("username"));

        f_2 ref;

        c app = c.c();
        t.c(true, "You must call FirebaseApp.initialize() first.");

        // Example: a document id abc gives the relative path profilepics/abc.jpg.
        String path = new StringBuilder()
                .append("profilepics/")
                .append(snapshot.d())
                .append(".jpg")
                .toString();

        t.c(true, "Null is not a valid value for the FirebaseApp.");
        app.a();

        String url = app.c_3.f;
        b storage;

        if (url == null) {
            storage = b.a(app, null);
        } else {
            try {
                app.a();
                storage = b.a(app, j.e.e.t.e0.b.J0(app, "gs://" + app.c_3.f));
            } catch (UnsupportedEncodingException exception) {
                Log.e("FirebaseStorage", "Unable to parse bucket:" + url, exception);
                throw new IllegalArgumentException("The storage Uri could not be parsed.");
            }
        }

        // The path is relative and non-empty, so these checks pass; a full URL would be rejected.
        t.c(!TextUtils.isEmpty(path), "location must not be null or empty");

        String lowerCaseLocation = path.toLowerCase();
        if (lowerCaseLocation.startsWith("gs://") || lowerCaseLocation.startsWith("https://") || lowerCaseLocation.startsWith("http://")) {
            throw new IllegalArgumentException("location should not be a full URL.");
        }

        if (TextUtils.isEmpty(storage.c)) {
            throw new IllegalStateException("FirebaseApp was not initialized with a bucket name.");
        }

        Uri uri = new Uri.Builder().scheme("gs").authority(storage.c).path("/").build();
        t.j(uri, "uri must not be null");

        String bucket = storage.c;

        // The authority was built from this same bucket, so this check always holds here.
        t.c(TextUtils.isEmpty(bucket) || uri.getAuthority().equalsIgnoreCase(bucket),
                "The supplied bucketname does not match the storage bucket of the current instance.");

        f_2 storageReference = new f_2(uri, storage);

        t.c(!TextUtils.isEmpty(path), "childName cannot be null or empty");

        // The child URI is the root URI with the processed path appended.
        String childPath = j.e.e.t.e0.b.K0(path);
        Uri childUri = storageReference.e.buildUpon().appendEncodedPath(j.e.e.t.e0.b.O0(childPath)).build();

        ref = new f_2(childUri, storageReference.f);

        // The cast requires the request manager for this context to be an AppRequestManager.
        AppRequestManager manager = (AppRequestManager) j.c.a.c.d(holder.a_5.getContext());

        j.c.a.g_2 request = manager.k();
        // Loads the storage reference into photoView; the options include placeholder_people.
        request.I(ref);

        ((AppRequestBuilder) request)
                .M(
                        new e()
                                .g(i_2.a)
                                .q(R.drawable.placeholder_people).h())
                .G(holder.photoView);
    }

    /**
     * Confirms removal; the user at position is read only when yes is pressed.
     */
    public final void showRemoveDialog(final int position) {
        i.b.k.i_2.a builder = new i.b.k.i_2.a(this.context);
        AlertController.b params = builder.a;
        params.f = "Remove User";
        params.h = "Do you want to remove this user from the list?";

        // Removal goes through the view model, which updates the stored config; this adapter's
        // list is not edited here.
        builder.d(android.R.string.yes, (dialog, which) -> SharedUsersAdapter.this.viewModel.removeSharedUser(SharedUsersAdapter.this.users.get(position)));

        builder.b(android.R.string.no, CancelRemoveListener.INSTANCE);
        builder.f();
    }

    @Override
    public RecyclerView.c0 e(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_user, parent, false);

        // The cast requires the parent's context to be a SharingActivity.
        this.viewModel = new z((SharingActivity)parent.getContext()).a(SharingViewModel.class);
        this.context = parent.getContext();

        return new UserViewHolder(view);
    }

    @Override
    public void d( RecyclerView.c0 viewHolder, final int position) {
        UserViewHolder holder = (UserViewHolder)viewHolder;

        // bindUser runs with the snapshot once the task delivers one; until then the row keeps
        // whatever it showed before.
        j.e.b.b.l.h_2<DocumentSnapshot> task = users.get(position).c();

        j.e.b.b.l.f_2<DocumentSnapshot> listener = (snapshot) -> bindUser(holder, snapshot);

        ((h0)task).g(j_2.a, listener);

        // Removal uses the bind-time position.
        holder.removeButton.setOnClickListener((view) -> showRemoveDialog(position));

    }

    @Override
    public int a() {
        return this.users.size();
    }

    public class UserViewHolder extends RecyclerView.c0 {

        public ImageView removeButton;

        public TextView nameText;

        public TextView usernameText;

        public ImageView photoView;

        public UserViewHolder(View view) {
            super(view);

            // Views are looked up once per holder; all four ids must exist in list_row_user.
            this.nameText = (TextView)view.findViewById(R.id.txtName);
            this.usernameText = (TextView)view.findViewById(R.id.txtUsername);
            this.photoView = (ImageView)view.findViewById(R.id.imgvPP);
            this.removeButton = (ImageView)view.findViewById(R.id.btnRemove);
        }
    }
}
