/*
 * Shows register and login forms as two tabs of a ViewPager and opens on the tab named by the
 * navigation argument authAction. The inner adapter keeps the fragments and their tab titles in
 * two lists that share indexes. onCreate fills the adapter before handing it to the pager, and the
 * TabLayout takes its labels from getPageTitle.
 */
package id.mimelio.sshtunnelmaker.ui.me.auth

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.navigation.navArgs
import androidx.viewpager.widget.ViewPager
import app.ui.auth.nav.AuthActivityArgs
import com.google.android.material.tabs.TabLayout
import id.mimelio.sshtunnelmaker.R
import id.mimelio.sshtunnelmaker.ui.me.auth.login.LoginFragment
import id.mimelio.sshtunnelmaker.ui.me.auth.register.RegisterFragment

class AuthActivity : AppCompatActivity() {
    enum class AuthAction {
        REGISTER, LOGIN
    }

    /**
     * The fragments and titles lists must grow together, so only addFragment should add to them.
     */
    inner class AuthPagerAdapter(fm: FragmentManager, behavior: Int): FragmentPagerAdapter(fm, behavior) {
        private val fragments = ArrayList<Fragment>()
        private val titles = ArrayList<String>()

        override fun getCount(): Int {
            return fragments.size
        }
        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }
        fun addFragment(fragment: Fragment, title: String) {
            fragments.add(fragment)
            titles.add(title)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)

        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible tab's fragment reaches
        // RESUMED; the other page stops at STARTED.
        val adapter = AuthPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        // These addFragment calls must happen before the adapter is assigned, because the pager
        // reads getCount then.
        adapter.addFragment(RegisterFragment(), "Register")
        adapter.addFragment(LoginFragment(), "Login")
        viewPager.adapter = adapter

        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        tabLayout?.setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))

        val args: AuthActivityArgs by navArgs()
        // Indexes 0 and 1 follow the order of the addFragment calls above; reordering those calls
        // means changing this mapping too.
        when (args.authAction) {
            AuthAction.REGISTER -> {
                findViewById<ViewPager>(R.id.viewPager)?.currentItem = 0
            }
            AuthAction.LOGIN -> {
                findViewById<ViewPager>(R.id.viewPager)?.currentItem = 1
            }
        }
    }
}
