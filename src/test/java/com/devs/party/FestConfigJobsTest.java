/*
 * Tests the fest configuration form and the screen that lists a user's own fests for editing. Each
 * test signs in and usually registers a billing service for the store's bind intent before opening
 * the form. The form is reached from the fest list's menu, filled, and confirmed, and the test
 * then reads the "Fest" and "UserFest" nodes back to see what was saved. Whether a service was
 * registered shows in the package spinner: 7 entries with one and 0 without. A new fest is saved
 * only for an owned package, while editing an existing fest needs no purchase.
 */
package com.devs.party;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingServiceStandIn;
import com.devs.party.activity.FestConfigurationAcitivity;
import com.devs.party.activity.MyFestsAdminActivity;
import com.devs.party.domain.Fest;
import com.devs.party.domain.UserFest;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 10 and 11: creating a fest behind the purchase and managing one's own fests.
 */
public class FestConfigJobsTest extends AppTestCase {

    /**
     * The store's billing service as the host hands it to bindService.
     */
    private void storeAnswers(InAppBillingServiceStandIn service) {
        // Robolectric hands the given service only to a bindService call whose intent equals this
        // one, so both the action and the package have to match what the form binds with.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), service);
    }

    /**
     * Launches the app, taps the be_fest menu item on the fest list and follows to the screen it
     * opened. The returned form is already set up and resumed, and the fest list behind it is
     * stopped.
     */
    private ActivityController<?> createForm() throws Exception {
        ActivityController<?> fests = launch();
        shadowOf(fests.get()).clickMenuItem(R.id.be_fest);
        ActivityController<?> form = follow(fests);
        assertTrue(form.get() instanceof FestConfigurationAcitivity);
        return form;
    }

    /**
     * A yearsAhead of 0 keeps today's date and 1 moves it a year ahead. The empty-form check pairs
     * 0 with blank texts and expects the date row to turn red.
     */
    private static void fill(ActivityController<?> form, String name, String organizer, int yearsAhead) {
        ((EditText) view(form, R.id.fest_name)).setText(name);
        ((EditText) view(form, R.id.fest_organizer)).setText(organizer);
        // Calendar months are zero-based like DatePicker.updateDate, so the current month passes
        // through unchanged.
        Calendar day = Calendar.getInstance();
        ((DatePicker) view(form, R.id.start_date_picker)).updateDate(day.get(Calendar.YEAR) + yearsAhead,
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Returns null when the field shows no error, so a missing error fails the comparison in
     * assertEquals instead of throwing.
     */
    private static String error(ActivityController<?> form, int id) {
        CharSequence error = ((EditText) view(form, id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void creatingAFestStaysBehindThePurchaseAsShipped() throws Exception {
        signedIn("ann@example.com");
        storeAnswers(new InAppBillingServiceStandIn());
        ActivityController<?> form = createForm();
        // The form shows its generated fest code as soon as it opens; here it is checked to be 20
        // characters long.
        assertEquals(20, ((TextView) view(form, R.id.fest_code)).getText().length());
        Spinner packages = view(form, R.id.amount_list);
        assertEquals(7, packages.getAdapter().getCount());

        // With blank texts and today's date, confirm flags all three: the "when" row's background
        // becomes the red colour and both text fields get empty_error.
        fill(form, "", "", 0);
        view(form, R.id.confirm).performClick();
        int red = app.getResources().getColor(R.color.red);
        assertEquals(red, ((ColorDrawable) view(form, R.id.when).getBackground()).getColor());
        assertEquals(app.getString(R.string.empty_error), error(form, R.id.fest_name));
        assertEquals(app.getString(R.string.empty_error), error(form, R.id.fest_organizer));

        // The values are now valid, yet with no purchase completing, confirm stores no fest and
        // the form stays open.
        fill(form, "Spring", "Ann", 1);
        view(form, R.id.confirm).performClick();
        // Lets the writes and listeners queued on the main looper run before the node is read
        // back.
        idle();

        assertTrue(stored("Fest", Fest.class).isEmpty());
        assertFalse(form.get().isFinishing());
    }

    @Test
    public void withoutTheStoreTheFormListsNoPackageAndSavesNothing() throws Exception {
        signedIn("ann@example.com");
        ActivityController<?> form = createForm();
        // No service was registered for the bind, so the spinner lists no package.
        assertEquals(0, ((Spinner) view(form, R.id.amount_list)).getAdapter().getCount());

        fill(form, "Spring", "Ann", 1);
        view(form, R.id.confirm).performClick();
        idle();

        assertTrue(stored("Fest", Fest.class).isEmpty());
    }

    @Test
    public void aPurchaseResultWhoseSignatureDoesNotVerifySavesNothing() throws Exception {
        signedIn("ann@example.com");
        storeAnswers(new InAppBillingServiceStandIn());
        ActivityController<?> form = createForm();
        fill(form, "Spring", "Ann", 1);

        // Calls the form's result handler directly with request code 10001 and RESULT_OK, passing
        // purchase data and a signature in the store's extra names. The signature does not verify,
        // so nothing is saved.
        Intent bought = new Intent()
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"guest_0\",\"purchaseToken\":\"t\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk");
        ((FestConfigurationAcitivity) form.get()).onActivityResult(10001, Activity.RESULT_OK, bought);
        idle();

        assertTrue(stored("Fest", Fest.class).isEmpty());
    }

    @Test
    public void aPaidPackageSavesTheFestWithItsPictureAndLinksTheOwner() throws Exception {
        String ann = signedIn("ann@example.com");
        // Only the SKU guest_2 is reported as owned. The spinner selection of position 2 below has
        // to be that package, and the saved fest then carries 100 guests.
        storeAnswers(new InAppBillingServiceStandIn() {
            @Override
            protected boolean owns(String sku) {
                return sku.equals("guest_2");
            }
        });
        ActivityController<?> form = createForm();
        // The code is read before saving so the stored fest and its owner link can be matched
        // against it.
        String code = ((TextView) view(form, R.id.fest_code)).getText().toString();

        // The form's thumb picker starts a chooser, so ACTION_CHOOSER is the action whose handler
        // answers with the picture.
        File picture = takePicture(form, R.id.thumb, Intent.ACTION_CHOOSER);
        ((Spinner) view(form, R.id.amount_list)).setSelection(2);
        fill(form, "Spring", "Ann", 1);
        // The first confirm cannot read the picture, so the form shows the "Picture not uploaded"
        // dialog and stores no fest.
        connectionDropsWhileUploading(picture);
        view(form, R.id.confirm).performClick();
        idle();
        assertEquals("Picture not uploaded", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
        assertTrue(stored("Fest", Fest.class).isEmpty());

        // Registers a readable stream for the same file URI, so the second confirm on the same
        // form uploads it without a new purchase.
        shadowOf(app.getContentResolver()).registerInputStream(Uri.fromFile(picture), new FileInputStream(picture));
        view(form, R.id.confirm).performClick();
        idle();

        List<Fest> fests = stored("Fest", Fest.class);
        assertEquals(1, fests.size());
        Fest fest = fests.get(0);
        assertEquals(code, fest.getId());
        assertEquals("Spring", fest.getFestName());
        assertEquals(ann, fest.getUserId());
        assertEquals(100, fest.getGuests());
        // Fetches the uploaded picture through its download URL; the bytes must equal the file
        // that was picked.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), served(fest.getPhotoUrl()));
        List<UserFest> links = stored("UserFest", UserFest.class);
        assertEquals(1, links.size());
        assertEquals(code, links.get(0).getFestId());
        // A successful save closes the form.
        assertTrue(form.get().isFinishing());
    }

    @Test
    public void editingAnOwnFestSavesItInPlaceWithoutAPurchase() throws Exception {
        String ann = signedIn("ann@example.com");
        storeAnswers(new InAppBillingServiceStandIn());
        // Dates are stored with zero-based months, so "2027-2-14" is March. The second fest
        // belongs to "bob", so the management list has to filter by owner and shows one row.
        Fest mine = savedFest("CODE1", "Spring", ann, "2027-2-14", "21-5");
        link(ann, mine.getId());
        savedFest("CODE2", "Other", "bob", "2027-2-14", "21-5");
        ActivityController<?> fests = launch();
        shadowOf(fests.get()).clickMenuItem(R.id.my_fests);
        ActivityController<?> manage = follow(fests);
        assertTrue(manage.get() instanceof MyFestsAdminActivity);
        List<View> rows = rows((RecyclerView) view(manage, R.id.recycler_fest));
        assertEquals(1, rows.size());

        rows.get(0).performClick();
        ActivityController<?> form = follow(manage);
        assertEquals("CODE1", ((TextView) view(form, R.id.fest_code)).getText().toString());
        assertEquals("Spring", ((EditText) view(form, R.id.fest_name)).getText().toString());
        // The stored month 2 reaches the picker unchanged, because both are zero-based.
        assertEquals(2, ((DatePicker) view(form, R.id.start_date_picker)).getMonth());
        ((EditText) view(form, R.id.fest_name)).setText("Spring ball");
        view(form, R.id.confirm).performClick();
        idle();

        List<Fest> saved = stored("Fest", Fest.class);
        // Both fests remain. Ann's fest is first and keeps its ownId, so the edit overwrote its
        // row in place instead of pushing a new one.
        assertEquals(2, saved.size());
        assertEquals("Spring ball", saved.get(0).getFestName());
        assertEquals(mine.getOwnId(), saved.get(0).getOwnId());
        // Editing adds no second owner link.
        assertEquals(1, stored("UserFest", UserFest.class).size());
        back(form, manage);
        assertEquals(1, rows((RecyclerView) view(manage, R.id.recycler_fest)).size());
        // The management screen is finished first because back asserts that the screen being left
        // is finishing; the fest list under it then shows the new name.
        manage.get().finish();
        back(manage, fests);
        List<View> listed = rows((RecyclerView) view(fests, R.id.recycler_fest));
        assertEquals(1, listed.size());
        assertEquals("Spring ball", ((TextView) listed.get(0).findViewById(R.id.fest_name)).getText().toString());
    }
}
