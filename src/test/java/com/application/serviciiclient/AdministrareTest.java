/*
 * Tests log a fixed admin user in, open MainActivity, type the admin password into the dialog that
 * the navigation item shows, then exercise the five tabs of the ViewPager that the administration
 * module places in mainView: users, conversations, app starts, errors and database size. Data is
 * put straight into the server object before the screen opens. Helpers lay the RecyclerViews out
 * at a fixed phone size so rows exist, flatten each row to its joined texts, and press buttons in
 * lists and dialogs. The class uses LEGACY graphics so the chart's drawn texts can be read from
 * ShadowCanvas; the picture test switches to NATIVE to read real pixels.
 */
package com.application.serviciiclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import Models.Conversation2;
import Models.Error2;
import Models.Message2;
import Models.PorniriApp2;
import Models.User2;
import Modules.Administrare.CustomPagerAdapter;
import Modules.Conversations.ChatActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

/** The administration module, opened from MainActivity's navigation behind its password. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class AdministrareTest extends AppTest {

    /**
     * Created fresh before each test in this order; me is the one logged in, and the users list
     * shows them in this order.
     */
    User2 me, maria, dan;

    @Before
    public void setUp() {
        me = user("Ion", "Admin", "ion@example.com", "parola1");
        maria = user("Maria", "Pop", "maria@example.com", "parola2");
        dan = user("Dan", "Vasile", "dan@example.com", "parola3");
    }

    private MainActivity openAdministrare(String password) {
        logIn(me);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer is opened first, as a user would, before the administration item is tapped.
        activity.drawer.openDrawer(Gravity.START);
        activity.findViewById(R.id.nav_administrare).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The field is found through the dialog's decor view because type searches a view tree.
        type(dialog.getWindow().getDecorView(), R.id.tbxPassword, password);
        dialog.findViewById(R.id.btnSave).performClick();
        waitFor(() -> true);
        return activity;
    }

    /** The password the code compares the typed text with, as written there in plain text. */
    private MainActivity openAdministrare() {
        MainActivity activity = openAdministrare("ADMIN_PASSWORD");
        // Fails here if the password was refused and the pager never appeared.
        assertNotNull(activity.mainView.findViewById(R.id.viewpager));
        return activity;
    }

    /** Shows the tab at that position, as a tap on its title does, and returns its page. */
    private static View tab(MainActivity activity, int position) {
        ViewPager pager = activity.mainView.findViewById(R.id.viewpager);
        // false jumps to the page without a scroll animation.
        pager.setCurrentItem(position, false);
        waitFor(() -> true);
        // The page comes from the adapter's list of ModelObjects, so it is the view the adapter
        // holds for that tab.
        return ((CustomPagerAdapter) pager.getAdapter()).list.get(position).getView();
    }

    /** Lays the list out on a phone-sized screen and returns the texts of each row shown. */
    private static List<String> rows(View page, int listId) {
        RecyclerView list = page.findViewById(listId);
        // A 5000 px tall exact measure gives room for every row these tests make, so all of them
        // are laid out as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(texts(list.getChildAt(i)));
        return rows;
    }

    private static String texts(View view) {
        // A TextView contributes its text, any other non-group view nothing.
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                text.append(' ').append(texts(((ViewGroup) view).getChildAt(i))).append(' ');
        return text.toString().replaceAll("\\s+", " ").trim();
    }

    private static void tapRow(View page, int listId, int row, int itemId) {
        ((RecyclerView) page.findViewById(listId)).getChildAt(row).findViewById(itemId).performClick();
        waitFor(() -> true);
    }

    private static void confirm(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        waitFor(() -> true);
    }

    private Conversation2 conversation(String message, User2... users) {
        Conversation2 conversation = new Conversation2();
        conversation.setGuid(UUID.randomUUID().toString());
        conversation.setAddingModifyingDate(new Date());
        server.conversations.put(conversation.getGuid(), conversation);
        // A LinkedHashSet keeps members in the order the users were passed in.
        LinkedHashSet<String> members = new LinkedHashSet<>();
        for (User2 user : users)
            members.add(user.getGuid());
        server.members.put(conversation.getGuid(), members);
        // The first user passed sends one message with the current time.
        Message2 m = new Message2();
        m.setGuid(UUID.randomUUID().toString());
        m.setConversationGuid(conversation.getGuid());
        m.setUserGuid(users[0].getGuid());
        m.setmessage(message);
        m.setSentDate1(System.currentTimeMillis());
        server.messages.put(m.getGuid(), m);
        return conversation;
    }

    private static Calendar daysAgo(int days, int hour) {
        Calendar day = Calendar.getInstance();
        // The date moves back a number of days and the hour is set; minutes and seconds stay those
        // of the current time.
        day.add(Calendar.DATE, -days);
        day.set(Calendar.HOUR_OF_DAY, hour);
        return day;
    }

    private void started(User2 user, Calendar when) {
        PorniriApp2 start = new PorniriApp2();
        start.setUserGuid(user.getGuid());
        start.setUserName(user.getFirstName() + " " + user.getLastName());
        start.setEmail(user.getEmail());
        start.setDate(when.getTime());
        server.starts.add(start);
    }

    private static void pickDate(View page, int field, Calendar day) {
        page.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based like Calendar's, so they pass through unchanged.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    // ---- Password ----

    @Test
    public void wrongAdminPasswordIsRefused() {
        MainActivity activity = openAdministrare("parola1");
        // A wrong password shows "Parola nevalida!", opens no pager, and leaves the password
        // dialog showing for another try.
        assertEquals("Parola nevalida!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(activity.mainView.findViewById(R.id.viewpager));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.tbxPassword) != null));
    }

    // ---- users ----

    @Test
    public void usersTabListsAndSearchesUsers() {
        MainActivity activity = openAdministrare();
        View users = tab(activity, 0);
        waitFor(() -> rows(users, R.id.rvUsers).size() == 3);
        assertEquals("Maria Pop maria@example.com", rows(users, R.id.rvUsers).get(1));

        // "pop" matches the surname "Pop", so the search ignores case; "nimeni" matches nobody and
        // empties the list.
        type(users, R.id.tbxSearch, "pop");
        users.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> rows(users, R.id.rvUsers).size() == 1);
        assertEquals("Maria Pop maria@example.com", rows(users, R.id.rvUsers).get(0));

        type(users, R.id.tbxSearch, "nimeni");
        users.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> rows(users, R.id.rvUsers).isEmpty());
    }

    @Test
    public void userDetailsMailLogInAsAndDelete() {
        MainActivity activity = openAdministrare();
        View users = tab(activity, 0);
        waitFor(() -> rows(users, R.id.rvUsers).size() == 3);
        // Row 1 is Maria, the second user created.
        tapRow(users, R.id.rvUsers, 1, R.id.item);
        assertEquals("Detalii utilizator", ((TextView) activity.mainView.findViewById(R.id.tvTitle)).getText().toString());

        activity.mainView.findViewById(R.id.btnEmail).performClick();
        // The email button starts a chooser; the SENDTO intent with the mailto address is inside
        // it under EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:maria@example.com", mail.getDataString());

        // "Log in as" saves Maria's guid as UserGuid and starts RegisterActivity.
        activity.mainView.findViewById(R.id.btnLogin).performClick();
        SharedPreferences prefs = activity.getSharedPreferences(RegisterActivity.PREFS_NAME, 0);
        assertEquals(maria.getGuid(), prefs.getString("UserGuid", ""));
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.mainView.findViewById(R.id.btnDelete).performClick();
        // Here the yes answer sits on the negative button, unlike the errors tab, where it is on
        // the positive one.
        confirm(AlertDialog.BUTTON_NEGATIVE); // "DA"
        waitFor(() -> {
            synchronized (server) {
                return !server.users.containsKey(maria.getGuid());
            }
        });
        assertTrue(server.users.containsKey(dan.getGuid()));
        // After deleting, the module goes back to its tabs; only Maria is gone and the list shows
        // two rows.
        waitFor(() -> activity.mainView.findViewById(R.id.viewpager) != null);
        View usersAgain = tab(activity, 0);
        waitFor(() -> rows(usersAgain, R.id.rvUsers).size() == 2);
        assertTrue(rows(usersAgain, R.id.rvUsers).stream().noneMatch(row -> row.contains("Maria")));
    }

    // ---- conversations ----

    @Test
    public void conversationsTabSearchesAndOpensAConversation() {
        Conversation2 mariaDan = conversation("Salut Dan", maria, dan);
        conversation("Buna Ion", dan, me);
        MainActivity activity = openAdministrare();
        View conversations = tab(activity, 1);
        // The admin sees every conversation, including one he is not a member of.
        waitFor(() -> rows(conversations, R.id.rvConversations).size() == 2);

        type(conversations, R.id.tbxSearch, "maria");
        conversations.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> rows(conversations, R.id.rvConversations).size() == 1);
        String row = rows(conversations, R.id.rvConversations).get(0);
        // The row shows member names joined by ", ", the last message and the unread marker
        // "Necitit".
        assertTrue(row, row.contains("Maria Pop, Dan Vasile") && row.contains("Salut Dan") && row.contains("Necitit"));

        tapRow(conversations, R.id.rvConversations, 0, R.id.linearLayout);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(mariaDan.getGuid(), chat.getStringExtra("conversationGuid"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void conversationsTabRowReusedForAConversationWithoutPictureDropsTheOldPicture() {
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        // A 4x4 red PNG, Base64-encoded, becomes Maria's logo.
        maria.setLogoImage(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        conversation("Cu poza", maria, dan);
        conversation("Fara poza", dan, me);
        MainActivity activity = openAdministrare();
        View conversations = tab(activity, 1);
        waitFor(() -> rows(conversations, R.id.rvConversations).size() == 2);

        RecyclerView list = conversations.findViewById(R.id.rvConversations);
        // Row order is not fixed, so the row showing the conversation with the picture is found by
        // its text.
        int pictured = rows(conversations, R.id.rvConversations).get(0).contains("Cu poza") ? 0 : 1;
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(pictured);
        ImageView picture = row.itemView.findViewById(R.id.picture);
        waitFor(() -> red(picture));
        // as the list does when it scrolls: the same row now shows the other conversation
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).onBindViewHolder(row, 1 - pictured);
        // After rebinding to the conversation without a picture, the old red bitmap must not stay
        // in the reused view.
        waitFor(() -> !red(picture));
    }

    private static boolean red(ImageView picture) {
        // Reads the top-left pixel; any drawable that is not a BitmapDrawable counts as not red.
        return picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0) == Color.RED;
    }

    // ---- app starts ----

    @Test
    public void startsTabCountsStartsPerDayInTheRangeWithChartAndTotal() {
        started(maria, daysAgo(2, 10));
        started(maria, daysAgo(2, 18));
        started(dan, daysAgo(1, 12));
        // The range is 3 to 1 days ago, so Maria's two starts and Dan's start from 1 day ago count
        // (total 3) while this one, 5 days ago, does not.
        started(dan, daysAgo(5, 12)); // before the range
        MainActivity activity = openAdministrare();
        View starts = tab(activity, 2);
        pickDate(starts, R.id.tvFromDate, daysAgo(3, 0));
        pickDate(starts, R.id.tvToDate, daysAgo(1, 0));
        starts.findViewById(R.id.btnFilter).performClick();

        TextView total = starts.findViewById(R.id.tvTotal);
        waitFor(() -> total.getText().toString().equals("Total porniri 3"));
        List<String> rows = rows(starts, R.id.rvPayments);
        assertEquals(2, rows.size());
        // Maria comes first with 2 starts, then Dan with 1.
        assertTrue(rows.toString(), rows.get(0).contains("Maria Pop") && rows.get(0).contains("Porniri 2"));
        assertTrue(rows.toString(), rows.get(1).contains("Dan Vasile") && rows.get(1).contains("Porniri 1"));

        // the chart: one point per day of the range, each with its number of starts written above it
        View chart = starts.findViewById(R.id.chartPlati);
        chart.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 1080, 600);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 600, Bitmap.Config.ARGB_8888));
        // LEGACY graphics records each drawn text on the canvas shadow so the labels can be read
        // back.
        chart.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++)
            if (drawn.getDrawnTextEvent(i).text.matches("\\d+"))
                values.add(drawn.getDrawnTextEvent(i).text);
        // One value per day from 3 to 1 days ago: 0, 2, 1. Because all-digit texts are kept, the
        // list also proves the chart draws no other such labels.
        assertEquals(Arrays.asList("0", "2", "1"), values);
    }

    // ---- errors ----

    @Test
    public void errorsTabListsErrorsAndDeletesThemAll() {
        Error2 error = new Error2();
        error.setGuid(UUID.randomUUID().toString());
        error.setDate(new Date());
        error.setErrorMessage("GetX: java.lang.IllegalArgumentException");
        server.errors.add(error);
        MainActivity activity = openAdministrare();
        View errors = tab(activity, 3);
        // The errors tab reuses the rvUsers id for its list.
        waitFor(() -> rows(errors, R.id.rvUsers).size() == 1);
        assertTrue(rows(errors, R.id.rvUsers).get(0).contains("GetX: java.lang.IllegalArgumentException"));

        errors.findViewById(R.id.btnDeleteAll).performClick();
        confirm(AlertDialog.BUTTON_POSITIVE); // "DA"
        waitFor(() -> rows(errors, R.id.rvUsers).isEmpty());
        // After deleting, the list empties, a toast confirms it and the server's error list is
        // empty.
        assertEquals("Erorile au fost sterse!", ShadowToast.getTextOfLatestToast());
        synchronized (server) {
            assertTrue(server.errors.isEmpty());
        }
    }

    // ---- database ----

    @Test
    public void databaseTabShowsTheSizeOfWhatIsStored() {
        MainActivity activity = openAdministrare();
        View database = tab(activity, 4);
        TextView size = database.findViewById(R.id.tvDbSize);
        // The size is digits with optional dots followed by B, KB or MB.
        waitFor(() -> size.getText().toString().matches("[\\d.]+ (B|KB|MB)"));
    }
}
