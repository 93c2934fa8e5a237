/*
 * Binds Firestore documents, mapped to STMConf, to cards in the public feed list.
 * FirestoreRecyclerAdapter supplies each item and its position, onCreateViewHolder inflates a
 * card, and FeedHolder caches the card's views. onBindViewHolder loads the sharer's profile
 * picture from Firebase Storage by user id. It also subscribes to the sharer's user document for
 * the username and fills in the sharing text, times, conf name and country code. Holders are
 * reused for other items, so each one keeps its username listener and the next bind can remove it.
 */
package id.mimelio.sshtunnelmaker.ui.main.publicfeed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.utils.GlideApp;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class PublicFeedAdapter extends FirestoreRecyclerAdapter<STMConf, PublicFeedAdapter.FeedHolder> {

    public PublicFeedAdapter(FirestoreRecyclerOptions<STMConf> options) {
        super(options);
    }

    class FeedHolder extends RecyclerView.ViewHolder {
        AppCompatImageView imgPP, btnMore;
        TextView txtUserName, txtTime, txtTxt, txtConfName,
                txtCountryCode, txtExpire;
        CardView cardFile;
        /**
         * The live username subscription for the item currently bound to this holder; it is null
         * until the first bind.
         */
        ListenerRegistration userRegistration;

        FeedHolder(@NonNull View itemView) {
            super(itemView);
            imgPP = itemView.findViewById(R.id.imgPP);
            btnMore = itemView.findViewById(R.id.btnMore);
            txtUserName = itemView.findViewById(R.id.txtUserName);
            txtTime = itemView.findViewById(R.id.txtTime);
            txtTxt = itemView.findViewById(R.id.txtTxt);
            txtConfName = itemView.findViewById(R.id.txtConfName);
            txtCountryCode = itemView.findViewById(R.id.txtCountryCode);
            txtExpire = itemView.findViewById(R.id.txtExpire);
            cardFile = itemView.findViewById(R.id.cardFile);
        }
    }

    @NonNull
    @Override
    public FeedHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.public_feed_item, parent, false);
        return new FeedHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull FeedHolder feedHolder, int position,
                                    @NonNull STMConf stmConf) {
        // Built on each bind with the device locale; it formats both timestamps as year-month-day
        // followed by a 24-hour hour:minute time.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        // set user's profile picture
        StorageReference ppRef = FirebaseStorage.getInstance()
                .getReference("profilepics/" + stmConf.user.getId() + ".jpg");
        // The picture path comes from the user document's id, so each user has one image at
        // profilepics/<id>.jpg. Caching everything on disk avoids a refetch each time a card is
        // rebound. The placeholder shows until the image loads, and dontAnimate stops a recycled
        // view from fading between two users' pictures.
        GlideApp.with(feedHolder.itemView.getContext())
                .load(ppRef)
                .apply(
                        new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.placeholder_people)
                                .centerCrop()
                                .dontAnimate()
                )
                .into(feedHolder.imgPP);

        // set user's username; the listener of the holder's previous item is removed first
        if (feedHolder.userRegistration != null) feedHolder.userRegistration.remove();
        // The listener fires with the current user document and again on each later change,
        // updating the name in place while this holder stays bound to the item.
        feedHolder.userRegistration = stmConf.user.addSnapshotListener((value, error) -> {
            // no snapshot is delivered when the listener reports an error
            if (value == null) {
                return;
            }
            feedHolder.txtUserName.setText(value.get("username").toString());
        });

        // menu button click listener
        feedHolder.btnMore.setOnClickListener(v -> {
            // Anchoring the popup to the more button makes it open next to that button.
            PopupMenu popupMenu = new PopupMenu(v.getContext(), feedHolder.btnMore);
            popupMenu.inflate(R.menu.menu_popup_public_feed);

            popupMenu.setOnMenuItemClickListener(item -> {
                item.getItemId();
                return false;
            });

            popupMenu.show();
        });

        // set shared time
        feedHolder.txtTime.setText(
                dateFormat.format(stmConf.publicSharing.sharedAt.toDate()));

        // set shared txt
        feedHolder.txtTxt.setText(stmConf.publicSharing.text);

        // set conf name
        feedHolder.txtConfName.setText(stmConf.name);

        // set country code
        feedHolder.txtCountryCode.setText(stmConf.publicSharing.countryCode);

        // set expiration time of the shared conf
        feedHolder.txtExpire.setText(
                dateFormat.format(stmConf.publicSharing.expirationTime.toDate()));

        // listen click on cardFile
        feedHolder.cardFile.setOnClickListener(v -> {
        });
    }
}
