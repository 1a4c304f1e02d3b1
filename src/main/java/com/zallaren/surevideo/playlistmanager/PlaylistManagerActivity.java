/*
 * Hosts a bottom-navigation screen that swaps three fragments (launch, upload and playlist
 * content) inside one container. Every navigation path leads into selectMenuItem: the bar's
 * listener, the back key and the restore in onCreate. selectMenuItem records the chosen item id,
 * updates the toolbar title and check marks, and hands a new fragment to showFragment.
 * selectedItemId is the shared state; onSaveInstanceState saves it and onCreate reads it back. The
 * activity also registers itself on a static handler, so handleMessage can show an import toast.
 */
package com.zallaren.surevideo.playlistmanager;

import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zallaren.surevideo.R;
import com.zallaren.surevideo.fragmentview.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.playlist.LaunchFragment;
import app.playlist.PlaylistFragment;
import app.playlist.UploadFragment;
import app.settings.AppHelper;
import app.settings.MessageHandler;
import app.settings.WeakHandler;

public class PlaylistManagerActivity extends AppCompatActivity
implements MessageHandler {
    /**
     * Public and static, so the listener registered in onCreate is reachable as
     * PlaylistManagerActivity.activityHelper without a reference to the activity.
     */
    public static WeakHandler activityHelper = new WeakHandler();
    private BottomNavigationView bottomNav;
    private int selectedItemId;

    /**
     * A null item falls back to the content tab with its string title and leaves the check marks
     * untouched. Only the three known ids build a fragment; any other id changes the title but
     * leaves the container as it was.
     */
    private void selectMenuItem(MenuItem menuItem) {
        if (menuItem != null) {
            this.selectedItemId = menuItem.getItemId();
            this.setActionBarTitle(menuItem.getTitle());
            // Sets every entry, so exactly the chosen item ends up checked.
            for (int i = 0; i < this.bottomNav.getMenu().size(); ++i) {
                MenuItem menuItem2 = this.bottomNav.getMenu().getItem(i);
                menuItem2.setChecked(menuItem.getItemId() == menuItem2.getItemId());
            }
        } else {
            this.selectedItemId = R.id.menu_content;
            this.setActionBarTitle(this.getString(R.string.content));
        }
        Fragment fragment = null;
        switch (this.selectedItemId) {
            case R.id.menu_play: {
                fragment = new LaunchFragment();
                break;
            }
            case R.id.menu_upload: {
                fragment = new UploadFragment();
                break;
            }
            case R.id.menu_content: {
                fragment = new PlaylistFragment();
                break;
            }
        }
        if (fragment != null) {
            this.showFragment(fragment);
        }
    }

    private void setActionBarTitle(CharSequence charSequence) {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(charSequence);
        }
    }

    @Override
    public ActionBar getSupportActionBar() {
        return super.getSupportActionBar();
    }

    /**
     * popBackStackImmediate(name, 0) succeeds when an entry with this class name is on the back
     * stack, popping the entries above it so that fragment shows again, and the new instance is
     * dropped. Failing that, an existing fragment with this tag also stops the add, so each
     * fragment class is added at most once.
     */
    public void showFragment(Fragment fragment) {
        if (fragment == null) return;
        String name = fragment.getClass().getName();
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        if (fragmentManager.popBackStackImmediate(name, 0) || fragmentManager.findFragmentByTag(name) != null) return;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Back stack entries are named by the full class name, matching the check above.
        transaction.addToBackStack(name);
        // add, not replace, leaves fragments from earlier entries in the container; popping back
        // to an entry removes those added after it.
        transaction.add(R.id.container, fragment, name);
        transaction.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate.
        outState.putInt("arg_selected_item", this.selectedItemId);
    }

    @Override
    public void handleMessage(Message message) {
        // Any other message code is ignored.
        if (message.what != 9999) return;
        Toast.makeText(this, "Media file successfully imported", 0).show();
    }

    @Override
    public void onBackPressed() {
        // The first bottom-bar item acts as home: back from any other tab switches to it. Only
        // from that tab does back set MainActivity's static flag and close; super is not called,
        // so the back key never pops the fragment back stack.
        MenuItem menuItem = this.bottomNav.getMenu().getItem(0);
        if (this.selectedItemId != menuItem.getItemId()) {
            this.selectMenuItem(menuItem);
            return;
        }
        MainActivity.playlistManagerClosed = true;
        this.finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_playlist_manager);
        AppHelper.applyImmersiveInsets(this, true, false);
        activityHelper.setListener(this);
        Toolbar toolbar = (Toolbar)this.findViewById(R.id.my_toolbar);
        toolbar.setTitle("Content");
        this.setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(this.getResources().getColor(R.color.white));
        Window window = this.getWindow();
        window.clearFlags(67108864);
        window.addFlags(Integer.MIN_VALUE);
        window.setStatusBarColor(this.getResources().getColor(R.color.red50));
        // Must be assigned before selectMenuItem runs, since that method reads the menu.
        this.bottomNav = (BottomNavigationView)this.findViewById(R.id.navigation);
        this.bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener(){

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                PlaylistManagerActivity.this.selectMenuItem(menuItem);
                return true;
            }
        });
        MenuItem menuItem = null;
        if (bundle != null) {
            // The default 0 matches no menu id, because resource ids are nonzero, so findItem
            // returns null and selectMenuItem falls back to the content tab.
            this.selectedItemId = bundle.getInt("arg_selected_item", 0);
            menuItem = this.bottomNav.getMenu().findItem(this.selectedItemId);
        } else {
            menuItem = this.bottomNav.getMenu().getItem(0);
        }
        this.selectMenuItem(menuItem);
    }

}
