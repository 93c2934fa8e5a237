/*
 * Builds the tab pages in a fixed order, attaches them to a ViewPager and TabLayout, then opens
 * the page that matches the stored active profile location. Positions 0, 1 and 2 must stay in step
 * with that order. Views are looked up through a small id cache, and closing the screen plays a
 * slide-down animation.
 */
package id.mimelio.sshtunnelmaker.ui.sshtunnel.profilechooser;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;


import app.ui.sshtunnel.profilechooser.ProfileChooserBackListener;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import id.mimelio.sshtunnelmaker.App;
import id.mimelio.sshtunnelmaker.R;
import id.mimelio.sshtunnelmaker.ui.sshtunnel.profilechooser.local.LocalFragment;
import id.mimelio.sshtunnelmaker.ui.sshtunnel.profilechooser.myaccount.MyAccountFragment;
import id.mimelio.sshtunnelmaker.ui.sshtunnel.profilechooser.sharedwithme.SharedWithMeFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Profile picker with a Local tab always. The My Account and Shared with Me tabs are added only
 * when a user is signed in.
 */
public final class ProfileChooserActivity extends AppCompatActivity {

    public final FirebaseAuth auth = FirebaseAuth.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_chooser);
        Toolbar toolbar = (Toolbar) findCachedView(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);

        Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon != null) {
            navigationIcon.setTint(ContextCompat.getColor(this, R.color.dark_grey));
        }
        toolbar.setNavigationOnClickListener(new ProfileChooserBackListener(this));

        // Only the visible page is moved to the resumed state.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(),FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        adapter.addFragment(new LocalFragment(),"Local");

        TabLayout tabLayout = (TabLayout) findCachedView(R.id.tabLayout);
        // Hidden by default, since a single page has nothing to switch between; it is shown again
        // only for a signed-in user.
        tabLayout.setVisibility(View.GONE);
        if (this.auth.getCurrentUser() != null) {

            tabLayout.setVisibility(View.VISIBLE);

            adapter.addFragment(new MyAccountFragment(),"My Account");
            adapter.addFragment(new SharedWithMeFragment(),"Shared with Me");
        }

        // Every page is added before setAdapter, so the page count is already complete when the
        // pager first reads it.
        ViewPager viewPager = (ViewPager) findCachedView(R.id.viewPager);
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);

        // Example: "shared_with_me" opens page 2 and "my_account" opens page 1, while an empty or
        // unknown value falls through to page 0. When signed out only page 0 exists, and ViewPager
        // clamps a larger index to the last page.
        String location = App.getDefaultPreferences().getString("active_profile_location", "");
        if (location != null) {
            int hashCode = location.hashCode();
            if (hashCode != -1123163689) {
                if (hashCode == 1577112218 && location.equals("my_account")) {
                    viewPager.setCurrentItem(1);
                    return;
                }
            } else if (location.equals("shared_with_me")) {
                viewPager.setCurrentItem(2);
                return;
            }
        }
        viewPager.setCurrentItem(0);
    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation for the screen underneath; this one leaves with slide_down.
        overridePendingTransition(0, R.anim.slide_down);
    }

    /**
     * Titles and fragments are parallel lists. addFragment appends to both, so a position picks
     * the same page in each.
     */
    public final class TabPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments = new ArrayList();
        public final List<String> titles = new ArrayList();

        public TabPagerAdapter(FragmentManager fm, int behavior) {
            super(fm,behavior);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        public final void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }
    }

    public HashMap viewCache;

    /**
     * Looks each id up once and caches the result. A null result is stored too, but since a null
     * entry reads as missing, it is looked up again on the next call.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
