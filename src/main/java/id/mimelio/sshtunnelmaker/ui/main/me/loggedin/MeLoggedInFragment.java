/*
 * Shows the signed-in user's profile header and two tabs of configuration lists, and keeps the
 * name and username in step with the user's document in the stm_users collection. The toolbar menu
 * opens profile editing or password change, or signs out and swaps a fresh MeFragment into the
 * activity's main container. Tapping the photo opens an image chooser. onActivityResult stores the
 * picked URI, and the upload copies it into app storage, resizes it to JPEG, uploads it under the
 * user's uid and sets its download URL as the account photo. firebaseUser is captured in
 * onCreateView and read by every later upload step.
 */
package id.mimelio.sshtunnelmaker.ui.main.me.loggedin;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.SSHTMConstants;
import id.mimelio.sshtunnelmaker.ui.main.me.MeFragment;
import id.mimelio.sshtunnelmaker.ui.main.me.loggedin.changepassword.ChangePasswordActivity;
import id.mimelio.sshtunnelmaker.ui.main.me.loggedin.editprofile.EditProfileActivity;
import id.mimelio.sshtunnelmaker.ui.main.me.loggedin.myconfs.MyConfsFragment;
import id.mimelio.sshtunnelmaker.ui.main.me.loggedin.sharedwithme.ConfsSharedWithMeFragment;
import id.mimelio.sshtunnelmaker.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import me.echodev.resizer.Resizer;

public class MeLoggedInFragment extends Fragment implements SSHTMConstants {

    private AppCompatImageView imgvPP;
    private TextView tvMyName, tvMyUsername;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Set by onActivityResult just before the upload starts, then read for both the MIME lookup
     * and the stream copy.
     */
    private Uri uriProfilePicture;
    private FirebaseAuth firebaseAuth;
    private FirebaseFirestore db;
    /**
     * Captured once in onCreateView; later photo uploads and profile updates act on this object,
     * not on a fresh getCurrentUser call.
     */
    private FirebaseUser firebaseUser;
    private String userID;
    private Toolbar toolbar;

    public MeLoggedInFragment() {

    }

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(
                R.layout.fragment_me_logged_in, container, false);
        initWidgets(v);
        initToolbar();
        // The adapter has to be attached before setupWithViewPager, so the tabs take their titles
        // from getPageTitle.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        firebaseAuth = FirebaseAuth.getInstance();
        firebaseUser = firebaseAuth.getCurrentUser();
        db = FirebaseFirestore.getInstance();
        // Precondition: a user is signed in. getUid on a null user would throw here.
        userID = firebaseUser.getUid();

        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.placeholder_people);

        // The placeholder stands in until the photo loads. ALL keeps both the fetched and the
        // transformed image in the disk cache.
        Glide.with(v).load(firebaseUser.getPhotoUrl()).apply(options).dontAnimate().into(imgvPP);

        // Runs on every change to the user's document. A null snapshot comes with an error and
        // leaves the header unchanged.
        db.collection("stm_users").document(firebaseUser.getUid()).addSnapshotListener((snapshot, e) -> {
            if (snapshot == null)
                return;
            // If the document has no name, the account's display name is used. If the user has
            // signed out meanwhile, the name is left as it was. The username is set even when the
            // field is absent.
            if (snapshot.getString("name") != null)
                tvMyName.setText(snapshot.getString("name"));
            else if (firebaseAuth.getCurrentUser() != null) {
                tvMyName.setText(firebaseAuth.getCurrentUser().getDisplayName());
            }
            tvMyUsername.setText(snapshot.getString("username"));
        });


        imgvPP.setOnClickListener(v1 -> {
            showImageChooser();
        });

        return v;
    }

    private void initWidgets(View v) {
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        imgvPP = (AppCompatImageView) v.findViewById(R.id.imgvPP);
        tvMyName = (TextView) v.findViewById(R.id.tvMyName);
        tvMyUsername = (TextView) v.findViewById(R.id.tvMyUsername);
        tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        viewPager = (ViewPager) v.findViewById(R.id.child_container);
    }

    /**
     * Two parallel lists kept the same length by addFragment, so position i pairs fragment i with
     * title i. Here index 0 is My Confs and index 1 is Shared with Me.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager, int behavior) {
            super(manager, behavior);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager ties the pages to this fragment's lifecycle. With this
        // behavior only the page on screen is resumed, and the other stays at started.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        adapter.addFragment(new MyConfsFragment(), "My Confs");
        adapter.addFragment(new ConfsSharedWithMeFragment(), "Shared with Me");
        viewPager.setAdapter(adapter);
    }

    private void initToolbar() {
        toolbar.inflateMenu(R.menu.menu_me_loggedin);
        toolbar.setOnMenuItemClickListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.menu_edit_profile:
                    // Request code 9001 is matched in onActivityResult to refresh the shown name.
                    startActivityForResult(new Intent(getActivity(), EditProfileActivity.class), 9001);
                    return true;
                case R.id.menu_change_password:
                    Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
                    startActivity(intent);
                    return true;
                // After sign-out, a new MeFragment's model finds no current user and shows the
                // logged-out screen. When the config source preference is cloud (unset counts as
                // local), the tunnel configuration is reset too.
                case R.id.menu_logout:
                    FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                    firebaseAuth.signOut();
                    FragmentTransaction transaction =
                            getActivity().getSupportFragmentManager().beginTransaction();

                    transaction.replace(R.id.main_container, new MeFragment());

                    transaction.commit();

                    SharedPreferences sharedPreferences =
                            PreferenceManager.getDefaultSharedPreferences(getActivity());
                    if (sharedPreferences.getString("pref_tunnel_conf_source", "local").equals("cloud"))
                        Utils.resetConfig(getActivity());
                    return true;
                default:
                    return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("REQCODE", String.valueOf(requestCode));
        // 7302 is the chooser's request code. A null data URI is skipped, since the copy needs a
        // stream to read.
        if (requestCode == 7302 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            uriProfilePicture = data.getData();
            // The picked image shows right away. The failure paths below reload the account's
            // current photo to undo this.
            Glide.with(this).load(uriProfilePicture).into(imgvPP);

            uploadImageToFirebaseStorage();
        }

        if (requestCode == 9001 && resultCode == Activity.RESULT_OK && data != null){
            Log.d("ONRESULT", "PASSED");
            // A missing UPDATED extra counts as true, so NAME is shown in that case as well.
            if (data.getBooleanExtra("UPDATED", true)) {
                tvMyName.setText(data.getStringExtra("NAME"));
            }
        }
    }

    private void uploadImageToFirebaseStorage() {
        // The name comes from the MIME type: image/png gives imgForUpload.png. An unknown type
        // makes the extension null, so the name becomes imgForUpload.null.
        final String FILENAME = "imgForUpload." + getFileExtension(uriProfilePicture);

        File fileSource = new File(getContext().getFilesDir(), FILENAME);
        InputStream inputStream;
        FileOutputStream fileOutputStream;
        try {
            inputStream = getContext().getContentResolver().openInputStream(uriProfilePicture);
            fileOutputStream = new FileOutputStream(fileSource);
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int byteread = 0;
            while ((byteread = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, byteread);
            }
            fileOutputStream.close();
            inputStream.close();
        } catch (Exception e) {
        }

        // Exceptions from the copy are swallowed, so this existence check is the only failure
        // signal for that step.
        if (!fileSource.exists()) {
            Toast.makeText(getContext(), "Failed to update Profile Picture!", Toast.LENGTH_LONG).show();
        } else {
            try {
                final Resizer resizer = new Resizer(getContext());
                resizer
                        .setTargetLength(360)
                        .setQuality(80)
                        .setOutputFormat("JPEG")
                        .setOutputFilename("imgForUpload")
                        .setOutputDirPath(getContext().getFilesDir().getAbsolutePath())
                        .setSourceImage(fileSource);
                File fileResized = resizer.getResizedFile();

                // The path depends only on the uid, so each upload writes to the same
                // profilepics/<uid>.jpg object.
                StorageReference storageReference = FirebaseStorage.getInstance().getReference("profilepics/" + firebaseUser.getUid() + ".jpg");

                Uri uri = Uri.fromFile(fileResized);

                if (uri != null) {
                    StorageTask storageTask = storageReference.putFile(uri);
                    // A failed upload or URL request says so and shows the current picture again.
                    OnFailureListener uploadFailed = e -> {
                        Toast.makeText(getContext(), "Failed to update Profile Picture!", Toast.LENGTH_SHORT).show();
                        Glide.with(this).load(firebaseUser.getPhotoUrl()).dontAnimate().into(imgvPP);
                    };

                    storageTask.addOnSuccessListener((OnSuccessListener<UploadTask.TaskSnapshot>) taskSnapshot -> {
                        // The download URL is requested only after the upload succeeds, and it
                        // becomes the account's photo URI. The local copy is deleted only on this
                        // success path.
                        storageReference.getDownloadUrl().addOnSuccessListener(uri1 -> {
                            updatePPInformation(uri1);
                            fileSource.delete();
                        }).addOnFailureListener(uploadFailed);

                    });
                    // The same handler covers the upload failing and the URL request failing.
                    storageTask.addOnFailureListener(uploadFailed);
                }
            } catch (Exception e) {
            }
        }
    }

    private String getFileExtension(Uri uri) {
        ContentResolver contentResolver = getActivity().getContentResolver();
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // Returns null when the resolver has no MIME type for the URI.
        return mimeTypeMap.getExtensionFromMimeType(contentResolver.getType(uri));
    }

    private void updatePPInformation(Uri uri) {
        UserProfileChangeRequest.Builder uBuilder = new UserProfileChangeRequest.Builder();
        uBuilder.setPhotoUri(uri);
        UserProfileChangeRequest profileChangeRequest = uBuilder.build();
        // Success needs no work, because imgvPP already shows the chosen image from
        // onActivityResult. Failure reloads the photo URL that firebaseUser still holds.
        firebaseUser.updateProfile(profileChangeRequest).addOnSuccessListener(aVoid -> {
        }).addOnFailureListener(e -> {
            Toast.makeText(getContext(), "Failed to update Profile Picture!", Toast.LENGTH_SHORT).show();
            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(this).load(firebaseUser.getPhotoUrl()).apply(requestOptions).dontAnimate()
                    .into(imgvPP);
        });
    }

    private void showImageChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE limits picks to content that openInputStream can read, which the copy
        // step needs.
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(Intent.createChooser(intent, "Select Profile Picture"), 7302);
    }
}
