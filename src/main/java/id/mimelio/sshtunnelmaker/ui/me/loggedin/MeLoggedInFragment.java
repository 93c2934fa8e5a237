/*
 * Shows the signed-in user's area: a toolbar with a menu, and a ViewPager with two tabs holding
 * the user's own configurations and the ones shared with them. When the view is created, it reads
 * the current Firebase user and subscribes to that user's document in the "stm_users" collection.
 * Each snapshot rewrites the toolbar title. The listener registration is kept in a field so that
 * onDestroyView can remove it. The view lookup cache is cleared at the same point, because its
 * entries belong to the view being destroyed.
 */
package id.mimelio.sshtunnelmaker.ui.me.loggedin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;

import app.me.menu.MeMenuClickListener;

import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.ui.me.loggedin.myconfs.MyConfsFragment;
import id.mimelio.sshtunnelmaker.ui.me.loggedin.sharedwithme.ConfsSharedWithMeFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MeLoggedInFragment extends Fragment {
    public FirebaseUser currentUser;
    public FirebaseFirestore firestore;
    public String userId;
    /**
     * Maps layout ids to views inside the current view. findCachedViewById fills it lazily and
     * onDestroyView empties it.
     */
    public HashMap viewCache;
    public FirebaseAuth auth;
    /**
     * Handle for the snapshot listener on the user's document. It is set in onViewCreated and
     * removed in onDestroyView.
     */
    private ListenerRegistration titleRegistration;

    public MeLoggedInFragment() {
        auth = FirebaseAuth.getInstance();
    }

    /**
     * Looks up a view once in the fragment's view and remembers it. When the fragment has no view
     * yet, it returns null and caches nothing. A lookup that finds nothing stores null, so the
     * next call for that id searches again.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses attachToRoot false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_me_logged_in, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the Firestore listener so snapshots no longer try to set the title on a toolbar
        // that has been destroyed.
        titleRegistration.remove();
        // The cached views belong to the destroyed view. Clearing them lets the next view's
        // lookups find fresh instances.
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((Toolbar) findCachedViewById(R.id.toolbar)).inflateMenu(R.menu.menu_me_loggedin);
        ((Toolbar) findCachedViewById(R.id.toolbar)).setOnMenuItemClickListener(new MeMenuClickListener(this));
        ViewPager viewPager = (ViewPager) findCachedViewById(R.id.viewPager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible tab is resumed and the
        // others stay started.
        TabsAdapter adapter = new TabsAdapter(getChildFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Page order follows the order of addFragment calls: position 0 is "My Confs" and position
        // 1 is "Shared with Me".
        adapter.addFragment(new MyConfsFragment(), "My Confs");
        adapter.addFragment(new ConfsSharedWithMeFragment(), "Shared with Me");
        viewPager.setAdapter(adapter);
        ((TabLayout) findCachedViewById(R.id.tabLayout)).setupWithViewPager((ViewPager) findCachedViewById(R.id.viewPager));
        currentUser = auth.getCurrentUser();
        firestore = FirebaseFirestore.getInstance();
        userId = currentUser.getUid();
        // The user's document is keyed by the same uid that is stored in userId.
        DocumentReference documentReference = firestore.collection("stm_users").document(currentUser.getUid());
        // Toolbar title is "username (name)", falling back to the account's display name
        titleRegistration = documentReference.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(DocumentSnapshot documentSnapshot, FirebaseFirestoreException firebaseFirestoreException) {
                // On a listener error or a missing snapshot, the title keeps whatever it showed
                // before.
                if (firebaseFirestoreException != null || documentSnapshot == null) {
                    return;
                }
                String cachedName;
                // The document's "name" field is preferred. Only when it is absent does the title
                // fall back to the account's display name, or to an empty string if no user is
                // signed in.
                if (documentSnapshot.get("name") != null) {
                    cachedName = String.valueOf(documentSnapshot.get("name"));
                } else {
                    FirebaseUser user = auth.getCurrentUser();
                    cachedName = user != null ? String.valueOf(user.getDisplayName()) : "";
                }
                // String.valueOf turns a missing field into the text "null". For example, an
                // absent username with name "x" gives the title "null (x)".
                String username = String.valueOf(documentSnapshot.get("username"));
                Toolbar toolbar = (Toolbar) findCachedViewById(R.id.toolbar);
                toolbar.setTitle(username + " (" + cachedName + ")");
            }
        });
    }

    /**
     * Pager adapter backed by two parallel lists, where index i of fragments and index i of titles
     * describe the same page.
     */
    public final class TabsAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public TabsAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Appends to both lists together so they stay the same length and getPageTitle(i) matches
         * getItem(i).
         */
        public final void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
