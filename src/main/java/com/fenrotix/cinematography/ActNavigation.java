package com.fenrotix.cinematography;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.Gson;
import com.fenrotix.fragment.FrProfile;
import com.fenrotix.fragment.FrRecent;
import com.fenrotix.fragment.FrSearch;
import com.fenrotix.framework.User;

/**
 * The launcher: restores the saved user, then shows one of the five drawer sections (0 Recent,
 * 1 Leaderboard, 2 MyFlix, 3 Search, 4 Profile) in the container. The "tab" extra picks the
 * section at start and a "tag" extra opens Search on that tag.
 */
public class ActNavigation extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawer;
    private NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_navigation);
        // Saved by ActFBLogin and FrProfile as JSON under "user".
        String json = getSharedPreferences("Setting", Context.MODE_PRIVATE).getString("user", null);
        if (json != null)
            User.setInstance(new Gson().fromJson(json, User.class));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.shell_drawer_open, R.string.shell_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed out, ActFBLogin opens ActAddVideo itself after the sign-in.
                if (User.getInstance().getToken() != null)
                    startActivity(new Intent(ActNavigation.this, ActAddVideo.class));
                else
                    startActivity(new Intent(ActNavigation.this, ActFBLogin.class));
            }
        });

        if (savedInstanceState == null)
            showSection(getIntent().getIntExtra("tab", 0), getIntent().getStringExtra("tag"));
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i) == item)
                showSection(i, null);
        }
        drawer.closeDrawer(GravityCompat.START);
        // Only a section that was shown is checked: Profile signed out opens ActFBLogin instead.
        return item.isChecked();
    }

    /**
     * Replaces the container with the section at index. Profile needs a sign-in: signed out it
     * opens ActFBLogin, which closes again after the sign-in, and the current section stays.
     */
    private void showSection(int index, String tag) {
        Fragment fragment;
        switch (index) {
            case 1:
                FrRecent leaderboard = new FrRecent();
                leaderboard.setType(FrRecent.TYPE_leaderboard);
                fragment = leaderboard;
                break;
            case 2:
                FrRecent myFlix = new FrRecent();
                myFlix.setType(FrRecent.TYPE_mycinematograph);
                fragment = myFlix;
                break;
            case 3:
                fragment = new FrSearch();
                if (tag != null) {
                    Bundle args = new Bundle();
                    args.putString("tag", tag);
                    fragment.setArguments(args);
                }
                break;
            case 4:
                if (User.getInstance().getToken() == null) {
                    Intent mIntent = new Intent(this, ActFBLogin.class);
                    mIntent.putExtra("isfromList", true);
                    startActivity(mIntent);
                    return;
                }
                fragment = new FrProfile();
                break;
            default:
                // Recent uses FrRecent's default type "recent".
                index = 0;
                fragment = new FrRecent();
        }
        navigationView.getMenu().getItem(index).setChecked(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }
}
