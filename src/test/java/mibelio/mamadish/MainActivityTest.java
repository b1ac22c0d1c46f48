/*
 * Robolectric tests that start MainActivity and check the food screen it shows, and how
 * Preferences saves a profile and reads it back. Preferences keeps its values in static fields, so
 * each test sets or overwrites them before it checks anything.
 */
package mibelio.mamadish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import mibelio.mamadish.data.Preferences;
import mibelio.mamadish.data.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() takes the activity through create, start and resume; idling the main looper then
     * lets posted work, such as list layout, finish before any view is read.
     */
    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startShowsTheFoodScreenWithTheFirstAgeGroup() {
        MainActivity activity = start();
        Spinner age = activity.findViewById(R.id.ageSelect);
        assertEquals(0, age.getSelectedItemPosition());
        RecyclerView rows = activity.findViewById(R.id.elementList);
        String[] names = activity.getResources().getStringArray(R.array.elements0);
        assertEquals(names.length, rows.getAdapter().getItemCount());
        TextView firstName = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.elementName);
        assertEquals(names[0], firstName.getText().toString());
        for (int id : new int[]{R.id.typeSpinner, R.id.foodNameEditText, R.id.saveButton, R.id.pictureButton, R.id.repasList}) {
            assertNotNull(activity.findViewById(id));
        }
    }

    @Test
    public void savedProfileIsLoadedAtTheNextStart() {
        Preferences.setProfile(new Profile("id", "Ana", "out-1", "0", "2", "Lyon", "no nuts"));
        Preferences.saveUserProfile(start());
        // The static fields are overwritten here, so the asserts below can pass only if the second
        // start reloads them from storage.
        Preferences.userName = "someone else";
        Preferences.userPlace = "";
        start();
        assertEquals("Ana", Preferences.userName);
        assertEquals("Lyon", Preferences.userPlace);
        assertEquals("no nuts", Preferences.userText);
    }

    @Test
    public void storedProfileFlagOfFalseStopsLoading() {
        MainActivity activity = start();
        // commit writes synchronously, so these values are stored before loadUserProfile reads
        // them.
        activity.getPreferences(Context.MODE_PRIVATE).edit()
                .putBoolean(Preferences.HASPROFILE, false)
                .putString(Preferences.USERNAME, "Bob")
                .commit();
        Preferences.userName = "kept";
        Preferences.hasProfile = true;
        Preferences.loadUserProfile(activity);
        // With the flag false the stored name is ignored, yet hasProfile itself is still taken
        // from storage.
        assertEquals("kept", Preferences.userName);
        assertEquals(false, Preferences.hasProfile);
    }
}
