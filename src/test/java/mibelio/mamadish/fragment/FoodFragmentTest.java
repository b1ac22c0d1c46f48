/*
 * Robolectric tests that drive the food screen of a real MainActivity: the age spinner and
 * nutrient list, gram entry and its progress bar, saving meals, deleting them by long press, and
 * picking a picture. The helpers idle the main looper before reading a RecyclerView, because rows
 * are bound during layout. Expected names and limits come from the same resources the screen uses.
 * Meal counts are compared with the count taken before the test's own saves, never with fixed
 * numbers.
 */
package mibelio.mamadish.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import mibelio.mamadish.MainActivity;
import mibelio.mamadish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

// a tall screen, so that every row of both lists is laid out
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner.class)
public class FoodFragmentTest {
    /**
     * JUnit makes a new test instance for every test method, so each test gets its own activity,
     * already resumed by setup().
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that isn't laid out, which the
     * tall-screen qualifier and the idle before it prevent.
     */
    private View row(int list, int position) {
        idle();
        return ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int progress(View row, int id) {
        return ((ProgressBar) row.findViewById(id)).getProgress();
    }

    /**
     * The text goes through setText, so any TextWatcher on the field runs just as it would for
     * typing.
     */
    private static void type(View row, int id, String text) {
        ((EditText) row.findViewById(id)).setText(text);
    }

    private int mealCount() {
        idle();
        return ((RecyclerView) activity.findViewById(R.id.repasList)).getAdapter().getItemCount();
    }

    /**
     * Clicks save after filling in the meal name, then idles so the meal list's update is bound
     * before the test reads it.
     */
    private void save(String foodName) {
        ((EditText) activity.findViewById(R.id.foodNameEditText)).setText(foodName);
        activity.findViewById(R.id.saveButton).performClick();
        idle();
    }

    /**
     * A two-level resource: the outer array holds, for each age group, the id of an int array; the
     * TypedArray is recycled once read, as Android requires.
     */
    private int[] arrayAt(int array, int age) {
        TypedArray typed = activity.getResources().obtainTypedArray(array);
        int[] values = activity.getResources().getIntArray(typed.getResourceId(age, 0));
        typed.recycle();
        return values;
    }

    @Test
    public void choosingAnAgeGroupShowsItsNutrientsWithTheirOwnMinAndMax() {
        Spinner age = activity.findViewById(R.id.ageSelect);
        Resources res = activity.getResources();
        // Position 1 comes first, so that selecting 0 afterwards is a real change and the
        // spinner's listener runs for both positions.
        for (int position : new int[]{1, 0}) {
            age.setSelection(position);
            idle();
            TypedArray elements = res.obtainTypedArray(R.array.elements);
            String[] names = res.getStringArray(elements.getResourceId(position, 0));
            elements.recycle();
            int[] min = arrayAt(R.array.elementMinValue, position);
            int[] max = arrayAt(R.array.elementMaxValue, position);
            RecyclerView rows = activity.findViewById(R.id.elementList);
            assertEquals(names.length, rows.getAdapter().getItemCount());
            for (int i = 0; i < names.length; i++) {
                View row = row(R.id.elementList, i);
                assertEquals(names[i], text(row, R.id.elementName));
                // The objective shows min and max as doubles joined by a tilde; for example, 9 and
                // 12 appear as 9.0~12.0.
                assertEquals((double) min[i] + "~" + (double) max[i], text(row, R.id.elementObjective));
            }
        }
    }

    @Test
    public void typingGramsSetsTheRowsProgressAndTextThatIsNoNumberClearsIt() {
        View row = row(R.id.elementList, 0);
        // first age group, first nutrient: 9~12 g; 10 g lies inside
        type(row, R.id.elementInput, "10");
        assertEquals(100, progress(row, R.id.elementProgressBar));
        // 13 g lies 1 g above 12: 100 - 1 / 9 * 100
        type(row, R.id.elementInput, "13");
        // 100 − 11.1 gives 88.9, and the bar holds 88, with the fraction dropped.
        assertEquals(88, progress(row, R.id.elementProgressBar));
        type(row, R.id.elementInput, "ten");
        // Text that doesn't parse as a number sets the bar back to 0 instead of keeping the last
        // value.
        assertEquals(0, progress(row, R.id.elementProgressBar));
    }

    @Test
    public void savedMealsAreListedNewestFirstWithOnlyTheUsedFoods() {
        int before = mealCount();
        type(row(R.id.elementList, 0), R.id.elementInput, "10");
        type(row(R.id.elementList, 0), R.id.foodNameInput, "Milk");
        save("Morning bottle");
        // "some" is not a number, yet Butter is still kept in the meal with progress 0, as the
        // later asserts show.
        type(row(R.id.elementList, 1), R.id.elementInput, "some");
        type(row(R.id.elementList, 1), R.id.foodNameInput, "Butter");
        save("Evening bottle");

        assertEquals(before + 2, mealCount());
        View newest = row(R.id.repasList, 0);
        assertEquals("Evening bottle", text(newest, R.id.foodName));
        assertEquals("Morning bottle", text(row(R.id.repasList, 1), R.id.foodName));
        Spinner type = activity.findViewById(R.id.typeSpinner);
        // In a meal row, elementName shows the meal type chosen in the spinner, not a nutrient.
        assertEquals(type.getSelectedItem().toString(), text(newest, R.id.elementName));
        assertFalse(text(newest, R.id.date).isEmpty());
        // no picture was attached: the row's image stays hidden
        assertEquals(View.GONE, newest.findViewById(R.id.repasImageView).getVisibility());

        RecyclerView foods = newest.findViewById(R.id.elementRecycler);
        // Only the two nutrients given a food name or a value appear in the meal, not every
        // nutrient of the age group.
        assertEquals(2, foods.getAdapter().getItemCount());
        idle();
        View milk = foods.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Milk", text(milk, R.id.foodName));
        // The value shows the grams typed, and the objective shows the nutrient's minimum: 9 g for
        // the first nutrient of the first age group.
        assertEquals("10.0 g", text(milk, R.id.value));
        assertEquals("9.0 g", text(milk, R.id.objective));
        assertEquals(100, progress(milk, R.id.progressBar));
        View butter = foods.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Butter", text(butter, R.id.foodName));
        assertEquals(0, progress(butter, R.id.progressBar));
    }

    @Test
    public void aRowReboundToAnotherNutrientLeavesTheFirstNutrientsEntries() {
        RecyclerView rows = activity.findViewById(R.id.elementList);
        // The holder is created and bound by hand, outside layout, so the test controls which
        // position it is bound to.
        RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(holder, 0);
        type(holder.itemView, R.id.foodNameInput, "Milk");
        type(holder.itemView, R.id.elementInput, "10");
        // as when the list is scrolled and the row is reused
        rows.getAdapter().bindViewHolder(holder, 1);
        type(holder.itemView, R.id.elementInput, "30");
        save("Rebound");

        RecyclerView foods = row(R.id.repasList, 0).findViewById(R.id.elementRecycler);
        idle();
        View milk = foods.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Milk", text(milk, R.id.foodName));
        assertEquals("10.0 g", text(milk, R.id.value));
        assertEquals("30.0 g", text(foods.findViewHolderForAdapterPosition(1).itemView, R.id.value));
    }

    @Test
    public void aMealSavedAfterTheScreenIsRebuiltIsListedOnce() {
        // Detaching and reattaching tears down and rebuilds the fragment's view while keeping the
        // fragment, so the meal list is set up a second time; a single save must still add exactly
        // one row.
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment food = fragments.findFragmentById(R.id.container);
        fragments.beginTransaction().detach(food).commitNow();
        fragments.beginTransaction().attach(food).commitNow();
        int before = mealCount();
        save("Once");
        assertEquals(before + 1, mealCount());
    }

    @Test
    public void longPressDeletesAMealOnOkAndKeepsItOnCancel() {
        save("To delete");
        int count = mealCount();
        row(R.id.repasList, 0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels, so the count must stay the same.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(count, mealCount());

        row(R.id.repasList, 0).performLongClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(count - 1, mealCount());
        // With a count of 1 the list is now empty, and the short-circuit keeps row 0 from being
        // read; otherwise the newest row must no longer be the deleted meal.
        assertTrue(count == 1 || !"To delete".equals(text(row(R.id.repasList, 0), R.id.foodName)));
    }

    /**
     * Returns the started intent, so the test can answer that very request with receiveResult.
     */
    private Intent pickImage() {
        activity.findViewById(R.id.pictureButton).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        return request;
    }

    @Test
    public void aPickedPictureIsReducedUploadedShownAndCarriedByTheNextMeal() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 1800 by 1200 PNG, whose reduction to 800 by 533 is checked at the end.
        ImageIO.write(new BufferedImage(1800, 1200, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri image = Uri.parse("content://gallery/images/1");
        // The supplier gives a fresh stream on every open, which matters because ImageTool.reduce
        // opens a uri twice.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(image,
                () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(pickImage(), Activity.RESULT_OK, new Intent().setData(image));
        idle();
        // The sendImage toast and the now-visible form image show the pick was accepted before any
        // meal is saved.
        assertEquals(activity.getString(R.string.sendImage), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.repasImageView).getVisibility());

        save("With a picture");
        ImageView picture = row(R.id.repasList, 0).findViewById(R.id.repasImageView);
        assertEquals(View.VISIBLE, picture.getVisibility());
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // 800 by 533 is what ImageTool.reduce gives with a limit of 800: sampled to 900 by 600,
        // then scaled by 8/9.
        assertEquals(800, shown.getWidth());
        assertEquals(533, shown.getHeight());
    }

    @Test
    public void aCancelledPickDoesNothingAndAnUnreadableImageShowsTheError() {
        // A cancelled result carries no data and must show no toast at all.
        shadowOf(activity).receiveResult(pickImage(), Activity.RESULT_CANCELED, null);
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // Opening a file uri with no file behind it fails, so the error toast appears and the
        // image stays hidden.
        Uri unreadable = Uri.fromFile(new File("no-such-image.png"));
        shadowOf(activity).receiveResult(pickImage(), Activity.RESULT_OK, new Intent().setData(unreadable));
        idle();
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.repasImageView).getVisibility());
    }
}
