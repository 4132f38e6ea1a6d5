/*
 * Robolectric tests drive MainActivity and its conversations module against the shared `server`
 * fixture from AppTest. Each test seeds users, conversations, messages or saved messages into the
 * server's maps through the helpers at the bottom of the class. It then starts the activity logged
 * in as one user, clicks views and answers dialogs, and checks rendered rows, started intents,
 * toasts and the server's maps. Every read or write of those maps happens inside `synchronized
 * (server)`. Rows of a RecyclerView are only read through `rows()`, which waits for the adapter's
 * count and forces a layout so that child views exist.
 */
package com.application.serviciiclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import Models.Conversation2;
import Models.Message2;
import Models.User2;
import Modules.Conversations.ChatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The main screen and the conversations module. */
public class ConversationsTest extends AppTest {

    /**
     * Runs before each test so that the app's today and yesterday labels are computed against the
     * same day the seeded message times use.
     */
    @Before
    public void setFrameworkClock() {
        // The framework's clock (DateUtils.isToday) starts at 1970 here; on a phone it agrees with the app's.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    // ---- main screen ----

    @Test
    public void drawerShowsUserModulesOpenAndBackReturnsToShownModule() {
        User2 me = user("Ana", "Pop", "ana@test.ro", "secret1");
        MainActivity activity = start(me);
        waitFor(() -> text(activity, R.id.name).equals("Ana Pop"));
        assertEquals("ana@test.ro", text(activity, R.id.email));

        // The help entry replaces the shown module, so the toolbar title switches to the contact
        // string, and one back press restores the Messenger title.
        activity.findViewById(R.id.nav_help).performClick();
        assertEquals(activity.getString(R.string.contact), text(activity, R.id.tvTitle));
        activity.onBackPressed();
        assertEquals("Messenger", text(activity, R.id.tvTitle));

        // With the conversations module already shown, back opens the drawer instead of leaving.
        // `drawFrames` lets the slide finish before `isDrawerOpen` is read, and a further back
        // closes it again.
        activity.onBackPressed();
        drawFrames(activity);
        assertTrue(activity.drawer.isDrawerOpen(Gravity.START));
        activity.onBackPressed();
        drawFrames(activity);
        assertFalse(activity.drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void permissionAnswerAndCameraResultReachProfile() {
        User2 me = user("Ana", "Pop", "ana@test.ro", "secret1");
        MainActivity activity = start(me);
        activity.findViewById(R.id.nav_profile).performClick();
        // Tapping the picture opens a chooser dialog; choosing the scan option and confirming
        // leads to a camera permission request, which `idleFor(0)` lets the activity post.
        activity.mainView.findViewById(R.id.picture).performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) choose.findViewById(R.id.rbtnScan)).setChecked(true);
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The grant is delivered by hand with request code 902; the activity then launches the
        // image capture intent for a result.
        activity.onRequestPermissionsResult(902, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A 640x480 bitmap returned in the "data" extra must travel all the way to the server,
        // seen as a non-null logo image once the saved toast appears.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)));
        waitFor(() -> "Imaginea a fost salvata!".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        synchronized (server) {
            assertNotNull(server.users.get(me.getGuid()).getLogoImage());
        }
    }

    @Test
    public void notificationExtraOpensThatChat() {
        User2 me = user("Ana", "Pop", "ana@test.ro", "secret1");
        logIn(me);
        // No conversation "conv-1" is seeded; the test only checks that MainActivity forwards the
        // extras to ChatActivity, with `toUserName` arriving under the key "user".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("conversationGuid", "conv-1").putExtra("toUserName", "Bob Ionescu");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("conv-1", chat.getStringExtra("conversationGuid"));
        assertEquals("Bob Ionescu", chat.getStringExtra("user"));
    }

    // ---- list of conversations ----

    @Test
    public void listShowsLastMessageTimeUnreadCountAndTapOpensChat() {
        User2 me = user("Ana", "Pop", "ana@test.ro", "secret1");
        User2 bob = user("Bob", "Ionescu", "bob@test.ro", "secret1");
        // The time is cut to whole seconds, e.g. 1234567 ms becomes 1234000, so the seeded
        // messages carry no milliseconds.
        long now = System.currentTimeMillis() / 1000 * 1000;
        Conversation2 c = conversation(me, bob);
        // Both messages come from Bob and none is marked read, so the row shows the newer text,
        // its HH:mm time (it is today) and an unread count of 2.
        message(c, bob, "Salut", now - 1000);
        message(c, bob, "Ce faci?", now);
        MainActivity activity = start(me);

        View row = rows(activity.mainView.findViewById(R.id.rvConversations), 1).get(0);
        assertEquals("Bob Ionescu", text(row, R.id.tvUser));
        assertEquals("Ce faci?", text(row, R.id.tvLastMessage));
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(now)), text(row, R.id.tvLastMessageDate));
        assertEquals("2 Mesaje noi", text(row, R.id.tvCititaNecitita));

        // Tapping the row starts ChatActivity with the conversation's guid and the other member's
        // full name.
        row.findViewById(R.id.linearLayout).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(c.getGuid(), chat.getStringExtra("conversationGuid"));
        assertEquals("Bob Ionescu", chat.getStringExtra("user"));
    }

    // ---- new conversation ----

    @Test
    public void newConversationSearchAsYouTypePickOpensChat() {
        User2 me = user("Ana", "Pop", "ana@test.ro", "secret1");
        User2 bob = user("Bob", "Ionescu", "bob@test.ro", "secret1");
        user("Carmen", "Dobre", "carmen@test.ro", "secret1");
        MainActivity activity = start(me);

        // The new-conversation button swaps the main view to a user search list, which first holds
        // one row per seeded user (three here).
        activity.mainView.findViewById(R.id.btnStartConversation).performClick();
        RecyclerView list = activity.mainView.findViewById(R.id.lstLocations);
        rows(list, 3);
        // "ionES" matches only "Ionescu" regardless of case, so typing narrows the list to Bob's
        // single row.
        type(activity.mainView, R.id.tbxSearch, "ionES");
        View row = rows(list, 1).get(0);
        assertEquals("Bob Ionescu", text(row, R.id.tvName));
        row.findViewById(R.id.item).performClick();

        // `nextStarted` polls because the chat opens only after the new conversation exists on the
        // server; its members must be exactly Ana and Bob.
        Intent chat = nextStarted(activity);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Bob Ionescu", chat.getStringExtra("user"));
        synchronized (server) {
            assertEquals(Set.of(me.getGuid(), bob.getGuid()), server.members.get(chat.getStringExtra("conversationGuid")));
        }
    }

    // ---- saved messages ----

    @Test
    public void savedMessagesListOpenOneAtItsMessageDeleteOne() {
        User2 me = user("Ana", "Pop", "ana@test.ro", "secret1");
        User2 bob = user("Bob", "Ionescu", "bob@test.ro", "secret1");
        Conversation2 c = conversation(me, bob);
        // The two saved messages are listed in the order they were saved, so the earlier one is
        // row 0.
        long now = System.currentTimeMillis();
        Message2 first = save(me, message(c, bob, "Adresa e Str. Lunga 5", now - 2000));
        save(me, message(c, bob, "Ne vedem la 6", now));
        MainActivity activity = start(me);

        savedMessages(activity);
        List<View> rows = rows(activity.mainView.findViewById(R.id.rvMesajeMarcate), 2);
        assertEquals("Adresa e Str. Lunga 5", text(rows.get(0), R.id.tvMessage));
        assertEquals("Bob Ionescu", text(rows.get(0), R.id.tvUsers11));
        // The status prefix shows the message is unread and was sent today.
        assertTrue(text(rows.get(0), R.id.tvStatus).startsWith("Necitit - azi la "));

        // Opening a saved message passes both the conversation guid and that message's guid, so
        // the chat can jump to it.
        rows.get(0).findViewById(R.id.linearLayout).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(c.getGuid(), chat.getStringExtra("conversationGuid"));
        assertEquals(first.getGuid(), chat.getStringExtra("messageGuid"));

        // In this confirmation dialog the negative button is the one that deletes; the positive
        // one keeps the message, as `answeringNuKeepsSavedMessageAndMember` checks.
        rows.get(0).findViewById(R.id.imgDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "Mesajul a fost sters din lista de mesaje marcate!".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("Ne vedem la 6", text(rows(activity.mainView.findViewById(R.id.rvMesajeMarcate), 1).get(0), R.id.tvMessage));
        synchronized (server) {
            assertFalse(server.saved.get(me.getGuid()).containsKey(first.getGuid()));
        }
    }

    // ---- members dialog ----

    @Test
    public void membersDialogListsAddsThroughSearchAndRemovesOnTap() {
        User2 me = user("Ana", "Pop", "ana@test.ro", "secret1");
        User2 bob = user("Bob", "Ionescu", "bob@test.ro", "secret1");
        User2 carmen = user("Carmen", "Dobre", "carmen@test.ro", "secret1");
        User2 dan = user("Dan", "Stan", "dan@test.ro", "secret1");
        Conversation2 c = conversation(me, bob, carmen);
        MainActivity activity = start(me);
        // Opening the conversation makes it the one that `AddEditConversation("Edit")` works on;
        // the chat intent is drained so later checks see only new intents.
        rows(activity.mainView.findViewById(R.id.rvConversations), 1).get(0).findViewById(R.id.linearLayout).performClick();
        shadowOf(activity).getNextStartedActivity();

        activity.conversations.AddEditConversation("Edit");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Members are listed in the order given to `conversation()`, so Carmen is the third row.
        List<View> members = rows(dialog.findViewById(R.id.lstUsers), 3);
        assertEquals("Carmen Dobre", text(members.get(2), R.id.tvName));

        // Tapping a member and answering with the negative button removes them from both the
        // dialog list and the server's member set.
        members.get(2).findViewById(R.id.item).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("Bob Ionescu", text(rows(dialog.findViewById(R.id.lstUsers), 2).get(1), R.id.tvName));
        synchronized (server) {
            assertEquals(Set.of(me.getGuid(), bob.getGuid()), server.members.get(c.getGuid()));
        }

        // Adding a member reuses the user search list in the main view, which shows all four users
        // before filtering.
        dialog.findViewById(R.id.btnAddUser).performClick();
        rows(activity.mainView.findViewById(R.id.lstLocations), 4);
        // "dan@" appears only in Dan's email, so the search also matches email addresses.
        type(activity.mainView, R.id.tbxSearch, "dan@");
        rows(activity.mainView.findViewById(R.id.lstLocations), 1).get(0).findViewById(R.id.item).performClick();
        // Picking Dan adds him to the same conversation and reopens its chat rather than creating
        // a new one.
        assertEquals(c.getGuid(), nextStarted(activity).getStringExtra("conversationGuid"));
        synchronized (server) {
            assertEquals(Set.of(me.getGuid(), bob.getGuid(), dan.getGuid()), server.members.get(c.getGuid()));
        }
    }

    // ---- Rules and error paths ----

    @Test
    public void emptyListsShowTheirMessages() {
        User2 me = user("Ana", "Pop", "ana@test.ro", "secret1");
        MainActivity activity = start(me);
        // With nothing seeded, the list is hidden and the shared error layout shows the
        // no-conversations text.
        waitFor(() -> activity.mainView.findViewById(R.id.rvConversations).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.mainView.findViewById(R.id.error_layout).getVisibility());
        assertEquals(activity.getString(R.string.no_conversations_found), text(activity.mainView, R.id.tv_error));

        savedMessages(activity);
        waitFor(() -> activity.mainView.findViewById(R.id.rvMesajeMarcate).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.mainView.findViewById(R.id.error_layout).getVisibility());
        assertEquals("Nici un mesaj marcat gasit", text(activity.mainView, R.id.tv_error));
    }

    @Test
    public void readConversationsShowCititAndDatesOfEarlierDays() {
        User2 me = user("Ana", "Pop", "ana@test.ro", "secret1");
        User2 bob = user("Bob", "Ionescu", "bob@test.ro", "secret1");
        User2 carmen = user("Carmen", "Dobre", "carmen@test.ro", "secret1");
        // `day` is 86,400,000 ms.
        long day = 24 * 3600 * 1000L, now = System.currentTimeMillis() / 1000 * 1000;
        // Carmen's 40-day-old message is marked read by Ana through `readBy`, while Bob's
        // conversation holds only Ana's own message from yesterday.
        Message2 old = message(conversation(me, carmen), carmen, "Vechi", now - 40 * day);
        message(conversation(me, bob), me, "Ieri", now - day);
        synchronized (server) {
            server.readBy.put(old.getGuid(), new LinkedHashSet<>(Set.of(me.getGuid())));
        }
        MainActivity activity = start(me);

        // Rows run newest first, so yesterday's conversation with Bob comes before the 40-day-old
        // one.
        List<View> rows = rows(activity.mainView.findViewById(R.id.rvConversations), 2);
        assertEquals("Bob Ionescu", text(rows.get(0), R.id.tvUser));
        // A message from yesterday is labelled "ieri la" plus HH:mm; one from 40 days back shows a
        // full dd.MM.yyyy date.
        assertEquals("ieri la " + new SimpleDateFormat("HH:mm").format(new Date(now - day)), text(rows.get(0), R.id.tvLastMessageDate));
        // Ana's own message has no `readBy` entry yet still shows "Citit", as does the explicitly
        // read one.
        assertEquals("Citit", text(rows.get(0), R.id.tvCititaNecitita));
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date(now - 40 * day)), text(rows.get(1), R.id.tvLastMessageDate));
        assertEquals("Citit", text(rows.get(1), R.id.tvCititaNecitita));
    }

    @Test
    public void answeringNuKeepsSavedMessageAndMember() {
        User2 me = user("Ana", "Pop", "ana@test.ro", "secret1");
        User2 bob = user("Bob", "Ionescu", "bob@test.ro", "secret1");
        save(me, message(conversation(me, bob), bob, "Pastreaza", System.currentTimeMillis()));
        MainActivity activity = start(me);

        savedMessages(activity);
        rows(activity.mainView.findViewById(R.id.rvMesajeMarcate), 1).get(0).findViewById(R.id.imgDelete).performClick();
        // The positive button keeps the saved message; back then reopening the list reloads it
        // from the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        activity.onBackPressed();
        savedMessages(activity);
        assertEquals("Pastreaza", text(rows(activity.mainView.findViewById(R.id.rvMesajeMarcate), 1).get(0), R.id.tvMessage));

        activity.onBackPressed();
        rows(activity.mainView.findViewById(R.id.rvConversations), 1).get(0).findViewById(R.id.linearLayout).performClick();
        activity.conversations.AddEditConversation("Edit");
        // Row 1 is Bob; answering positive leaves him a member, which reopening the dialog
        // confirms.
        rows(ShadowDialog.getLatestDialog().findViewById(R.id.lstUsers), 2).get(1).findViewById(R.id.item).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        activity.conversations.AddEditConversation("Edit");
        assertEquals("Bob Ionescu", text(rows(ShadowDialog.getLatestDialog().findViewById(R.id.lstUsers), 2).get(1), R.id.tvName));
    }

    @Test
    public void backFromUserSearchReturnsToList() {
        User2 me = user("Ana", "Pop", "ana@test.ro", "secret1");
        MainActivity activity = start(me);
        // Back from the user search must restore the conversation list in the main view, not leave
        // the activity.
        activity.mainView.findViewById(R.id.btnStartConversation).performClick();
        assertNotNull(activity.mainView.findViewById(R.id.lstLocations));
        activity.onBackPressed();
        assertNotNull(activity.mainView.findViewById(R.id.rvConversations));
    }

    // ---- helpers ----

    private MainActivity start(User2 me) {
        // The user is logged in before the activity is built so that MainActivity starts on the
        // logged-in screen; `setup()` takes it through create, start and resume.
        logIn(me);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The menu item is handed straight to the popup's click listener taken from its shadow,
     * selecting the saved-messages entry.
     */
    private static void savedMessages(MainActivity activity) {
        activity.mainView.findViewById(R.id.imgMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_mesaje_salvate));
    }

    /**
     * Members are kept in a LinkedHashSet in argument order; tests rely on that order for the
     * members dialog.
     */
    private Conversation2 conversation(User2... users) {
        Conversation2 c = new Conversation2();
        c.setGuid(UUID.randomUUID().toString());
        c.setAddingModifyingDate(new Date());
        Set<String> guids = new LinkedHashSet<>();
        for (User2 u : users) guids.add(u.getGuid());
        synchronized (server) {
            server.conversations.put(c.getGuid(), c);
            server.members.put(c.getGuid(), guids);
        }
        return c;
    }

    /**
     * Sets the send time twice, as epoch millis and as a Date, both from the same `time`.
     */
    private Message2 message(Conversation2 c, User2 from, String text, long time) {
        Message2 m = new Message2();
        m.setGuid(UUID.randomUUID().toString());
        m.setConversationGuid(c.getGuid());
        m.setUserGuid(from.getGuid());
        m.setmessage(text);
        m.setSentDate1(time);
        m.setSentDate(new Date(time));
        synchronized (server) {
            server.messages.put(m.getGuid(), m);
        }
        return m;
    }

    /**
     * Saved messages are grouped by the saving user's guid and kept in insertion order by a
     * LinkedHashMap.
     */
    private Message2 save(User2 me, Message2 m) {
        synchronized (server) {
            server.saved.computeIfAbsent(me.getGuid(), k -> new LinkedHashMap<>()).put(m.getGuid(), m);
        }
        return m;
    }

    /** Waits until the list shows that many rows, laid out as on a phone screen, and returns them. */
    private static List<View> rows(RecyclerView list, int count) {
        // A RecyclerView creates child views only when it is measured and laid out, so the list is
        // sized as a 1080x1920 screen first. If `count` rows do not fit on that screen, fewer
        // children exist and the assertion fails.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        assertEquals(count, rows.size());
        return rows;
    }

    /** Lets the drawer's slide run as the phone's frames would draw it. */
    private static void drawFrames(Activity activity) {
        // Three rounds of idling and drawing the decor view onto a 1080x1920 canvas advance the
        // drawer's slide.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 3; i++) {
            idleFor(1);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private static Intent nextStarted(Activity activity) {
        // A one-element array holds the result because the lambda cannot assign a local variable;
        // each poll consumes one started intent.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is absent.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
