/*
 * Loads the stored profile into Preferences before any fragment exists, and adds the food fragment
 * only on a fresh start, because after recreation the fragment manager restores the fragment
 * already shown.
 */
package mibelio.mamadish;

import mibelio.mamadish.data.Preferences;
import mibelio.mamadish.fragment.FoodFragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher: loads the saved profile and shows the food screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Preferences.loadUserProfile(this);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, FoodFragment.newInstance(1))
                    .commit();
        }
    }
}
