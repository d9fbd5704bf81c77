/*
 * Hosts the home screen. onCreate wires the menu button, the back button and the drawer's item
 * listener to showFragment, which replaces home_content with the dashboard or the trip list using
 * the nav animations; the dashboard is shown only on a first creation. The activity also starts
 * LocationService in the foreground once either location permission is held; otherwise it asks for
 * both and checks again when the answer comes. Back returns to the dashboard from an open order or
 * the trip list, and otherwise falls to the default handling.
 */
package eu.beltedex.vaocontainers;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import eu.beltedex.vaocontainers.fragments.DashBoardFragment;
import eu.beltedex.vaocontainers.fragments.OrderFragment;
import eu.beltedex.vaocontainers.fragments.TripsListFragment;
import eu.beltedex.vaocontainers.services.LocationService;

/**
 * Screen behind the login: a toolbar, the drawer with the dashboard and the trip list, and the
 * home_content container that the fragments and adapters replace into.
 */
public class HomeActivity extends AppCompatActivity {
    DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        drawerLayout = findViewById(R.id.drawer_layout);
        // The menu button opens the drawer from its start side.
        findViewById(R.id.menuButton).setOnClickListener(view -> drawerLayout.openDrawer(GravityCompat.START));
        // The toolbar's back button goes through onBackPressed, so the same rule decides where it
        // leads.
        findViewById(R.id.backButton).setOnClickListener(view -> onBackPressed());
        NavigationView navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(item -> {
            // Any drawer item other than nav_trips shows the dashboard.
            showFragment(item.getItemId() == R.id.nav_trips ? TripsListFragment.newInstance() : DashBoardFragment.newInstance());
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        });
        // On recreation the fragment manager restores whatever fragment was shown, so the
        // dashboard is added only the first time.
        if (savedInstanceState == null) {
            showFragment(DashBoardFragment.newInstance());
        }
        // Positions are reported once location may be read
        if (!startLocationService()) {
            // The request code is not checked later; any answer leads to startLocationService.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission check inside startLocationService decides, so a denial starts nothing.
        startLocationService();
    }

    private boolean startLocationService() {
        // Either permission is enough; false is returned only when both are missing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        ContextCompat.startForegroundService(this, new Intent(this, LocationService.class));
        return true;
    }

    private void showFragment(Fragment fragment) {
        // Nothing is added to the back stack, and commit runs asynchronously, after this call
        // returns.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.nav_enter, R.anim.nav_exit)
                .replace(R.id.home_content, fragment)
                .commit();
    }

    // An open order (registered in OrderFragment.backpressedlistener while resumed) and the trip
    // list lead back to the dashboard
    @Override
    public void onBackPressed() {
        if (OrderFragment.backpressedlistener != null || getSupportFragmentManager().findFragmentById(R.id.home_content) instanceof TripsListFragment) {
            showFragment(DashBoardFragment.newInstance());
        } else {
            super.onBackPressed();
        }
    }
}
