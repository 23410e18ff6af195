/*
 * Tests the fest list that launch opens and the connector screen used to join a fest by its code.
 * Each test seeds "Fest", "UserFest" and sometimes "Admin" rows through the base helpers,
 * launches, and reads what the list lays out through rows. Reloads are driven with pause, stop,
 * restart and resume, each followed by idle. Outcomes are read from the rows' text views, the
 * "UserFest" node and the latest dialog's title.
 */
package com.devs.party;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.devs.party.activity.FestConnectorActivity;
import com.devs.party.domain.Admin;
import com.devs.party.domain.Fest;
import com.devs.party.domain.UserFest;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 4 and 5: the fest list and joining a fest by its code.
 */
public class FestListJobsTest extends AppTestCase {

    /**
     * Reads the text of the TextView with the given id inside a row. A row without that view makes
     * the call fail with a NullPointerException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Collects fest names in list order. The result is empty when the list is hidden, because rows
     * skips a list that is not visible.
     */
    private static List<String> names(ActivityController<?> fests) {
        List<String> names = new ArrayList<>();
        for (View row : rows((RecyclerView) view(fests, R.id.recycler_fest))) {
            names.add(text(row, R.id.fest_name));
        }
        return names;
    }

    /**
     * Uses the latest dialog Robolectric recorded; the app's dialogs carry their message in a
     * title_text view.
     */
    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.title_text)).getText().toString();
    }

    @Test
    public void festListShowsTheJoinedFestsOnceEach() throws Exception {
        String ann = signedIn("ann@example.com");
        // Three fests are saved but Ann is linked to only two, so the third must not appear.
        Fest march = savedFest("CODE1", "Spring", "org", "2027-2-14", "21-5");
        savedFest("CODE2", "Summer", "org", "2027-6-1", "18-30");
        savedFest("CODE3", "Autumn", "org", "2027-9-1", "18-30");
        link(ann, march.getId());
        // Linking by the plain code string works because savedFest uses the code as the fest id.
        link(ann, "CODE2");

        ActivityController<?> fests = launch();

        List<View> rows = rows((RecyclerView) view(fests, R.id.recycler_fest));
        assertEquals(2, rows.size());
        assertEquals("Spring", text(rows.get(0), R.id.fest_name));
        assertEquals("Org Spring", text(rows.get(0), R.id.organizer_name));
        // The stored "2027-2-14" with its zero-based month shows as 14/3/2027: day first and the
        // month plus one.
        assertEquals("14/3/2027", text(rows.get(0), R.id.fest_date));
        // The stored "21-5" shows as 21:5, without zero padding.
        assertEquals("21:5", text(rows.get(0), R.id.fest_time));
        assertEquals("Summer", text(rows.get(1), R.id.fest_name));

        // Pausing and resuming must not add the same fests a second time.
        fests.pause().resume();
        idle();
        assertEquals("[Spring, Summer]", names(fests).toString());

        // Rewrites the Spring row under its push key, which reaches the list's live listener. The
        // count staying at 2 shows that a change to a listed fest adds no row.
        march.setFestName("Spring ball");
        database("Fest").child(march.getOwnId()).setValue(march);
        idle();
        assertEquals(2, names(fests).size());
    }

    @Test
    public void anAdminSeesEveryFestAndNoFestShowsTheEmptyText() throws Exception {
        String ann = signedIn("ann@example.com");
        ActivityController<?> fests = launch();
        // With no links and no admin row, the list shows the empty_fest text and no rows.
        assertEquals(app.getString(R.string.empty_fest), ((TextView) view(fests, R.id.reason_empty)).getText().toString());
        assertTrue(names(fests).isEmpty());

        // An Admin row holding Ann's id makes the list show every fest after the reload below,
        // although she joined none.
        Admin admin = new Admin();
        admin.setUserId(ann);
        database("Admin").push().setValue(admin);
        savedFest("CODE1", "Spring", "org", "2027-2-14", "21-5");
        savedFest("CODE2", "Summer", "org", "2027-6-1", "18-30");
        idle();
        // A full stop and restart makes the screen load its data again.
        fests.pause().stop();
        fests.restart().resume();
        idle();

        assertEquals(2, names(fests).size());

        // Removing the whole Admin node and reloading brings back the empty view and its text.
        database("Admin").removeValue();
        idle();
        fests.pause().stop();
        fests.restart().resume();
        idle();
        assertEquals(View.VISIBLE, view(fests, R.id.empty).getVisibility());
        assertEquals(app.getString(R.string.empty_fest), ((TextView) view(fests, R.id.reason_empty)).getText().toString());
    }

    @Test
    public void joiningByCodeSavesTheLinkClosesAndListsTheFest() throws Exception {
        String ann = signedIn("ann@example.com");
        // The code is mixed case on purpose; the refusal test relies on the exact case.
        savedFest("aBc123", "Spring", "org", "2027-2-14", "21-5");
        ActivityController<?> fests = launch();
        shadowOf(fests.get()).clickMenuItem(R.id.action_connect);
        ActivityController<?> connector = follow(fests);
        assertTrue(connector.get() instanceof FestConnectorActivity);

        ((EditText) view(connector, R.id.enter_code)).setText("aBc123");
        view(connector, R.id.connect).performClick();
        idle();

        // Joining stores one link that pairs Ann's id with the typed code.
        List<UserFest> links = stored("UserFest", UserFest.class);
        assertEquals(1, links.size());
        assertEquals(ann, links.get(0).getUserId());
        assertEquals("aBc123", links.get(0).getFestId());
        // An unrelated fest and photo arrive after joining; the link count staying at 1 shows that
        // such changes add no link.
        savedPhoto(savedFest("OTHER", "Other", "org", "2027-2-14", "21-5"), ann, "elsewhere", "https://example.com/1.jpg");
        idle();
        assertEquals(1, stored("UserFest", UserFest.class).size());
        // The connector has already finished itself after joining, and the list under it now shows
        // the fest.
        back(connector, fests);
        assertEquals("[Spring]", names(fests).toString());
    }

    @Test
    public void joiningRefusesAnEmptyCodeAnUnknownCodeAndAFestAlreadyJoined() throws Exception {
        String ann = signedIn("ann@example.com");
        link(ann, savedFest("aBc123", "Spring", "org", "2027-2-14", "21-5").getId());
        ActivityController<?> fests = launch();
        shadowOf(fests.get()).clickMenuItem(R.id.action_connect);
        ActivityController<?> connector = follow(fests);
        EditText code = view(connector, R.id.enter_code);

        // An empty code only sets empty_error on the field; no dialog is needed for it.
        view(connector, R.id.connect).performClick();
        assertEquals(app.getString(R.string.empty_error), code.getError().toString());

        connector.pause().stop();
        connector.restart().resume();
        // "abc123" differs from the stored "aBc123" only in case, and is refused as unknown, so
        // codes are compared case-sensitively.
        code.setText("abc123");
        view(connector, R.id.connect).performClick();
        idle();
        assertEquals("Party doesn't exists.", dialogTitle());

        // The right code for a fest Ann already joined opens a different dialog, adds no link and
        // leaves the screen open.
        code.setText("aBc123");
        view(connector, R.id.connect).performClick();
        idle();
        assertEquals("Already connect to Fest !", dialogTitle());
        assertEquals(1, stored("UserFest", UserFest.class).size());
        assertFalse(connector.get().isFinishing());

        // After the screen is recreated, the latest dialog still carries the "already connected"
        // title.
        connector.recreate();
        idle();
        assertEquals("Already connect to Fest !", dialogTitle());
    }
}
