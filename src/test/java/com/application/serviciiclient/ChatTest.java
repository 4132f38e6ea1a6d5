/*
 * Drives ChatActivity, SignalRService and the connectivity receiver end to end against the
 * MessengerServer that AppTest starts, then checks what the screens show and what the server's
 * maps hold. Tests seed users, one conversation and its messages by writing into the server's maps
 * under the server's monitor (held), then open the chat with openChat, which binds the service by
 * hand and waits for the screen's loads to settle. Live traffic comes from a second hub
 * connection, otherPhone, which records broadcastMessage calls and invokes send on ChatHub. Small
 * helpers click views, pick popup or action-mode items and press dialog buttons, while waitFor
 * polls the main looper until asynchronous results arrive.
 */
package com.application.serviciiclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import Models.Attachment2;
import Models.Conversation2;
import Models.Message2;
import Models.User2;
import Modules.Administrare.CustomPagerAdapter;
import Modules.Conversations.ChatActivity;
import SignalR.SignalRService;

import com.erikagtierrez.multiple_media_picker.Gallery;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.transport.LongPollingTransport;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The chat screen (ChatActivity) and the new-message notifications. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest extends AppTest {

    /**
     * Used to grant permissions, reach the clipboard and notification services, find the cache
     * directory and send broadcasts.
     */
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by twoUsers; me is the logged-in user and ana is the other member of conv.
     */
    User2 me, ana;
    /**
     * Guid of the conversation twoUsers creates; message() files messages under it and openChat
     * passes it to the screen as the conversationGuid extra.
     */
    String conv;
    /**
     * Kept so a test can drive the activity's lifecycle after opening it, as the pause in the
     * first test does.
     */
    ActivityController<ChatActivity> screen;
    /**
     * Assigned by openChat or by the notification test, and destroyed after the test so its hub
     * connection does not outlive the server.
     */
    ServiceController<SignalRService> hub;
    /**
     * Created lazily by listenAsOtherPhone, either directly or through push.
     */
    HubConnection otherPhone;
    /**
     * Copy-on-write because the hub callback appends from the connection's thread while the test
     * thread reads the list inside waitFor.
     */
    List<String> otherPhoneGot = new CopyOnWriteArrayList<>();

    @After
    public void stopHub() {
        // Either may be null, because some tests never open the chat and some never push.
        if (hub != null) hub.destroy();
        if (otherPhone != null) otherPhone.stop();
    }

    // ---- the screens ----

    @Test
    public void openChatShowsMessagesHeaderMarksReadAndReportsStatus() {
        // Two messages, one from each side, so the test can check alignment and timestamp text on
        // both kinds of row.
        twoUsers();
        Message2 mine = message(me, "Salut Ana"), his = message(ana, "Salut Ion, vezi www.exemplu.ro");
        // Ana having read my message is what should put the read prefix on my row's timestamp.
        held(() -> server.readBy.put(mine.getGuid(), new LinkedHashSet<>(List.of(ana.getGuid()))));
        // Status and last-activity time feed the header's tvStatus line, checked below as a status
        // word followed by a time of day.
        held(() -> server.statuses.put(ana.getGuid(), "Online"));
        held(() -> server.lastActivity.put(ana.getGuid(), new Date()));
        ChatActivity chat = openChat();
        ListView list = list(chat);
        // Messages and status come back on separate requests, so the test waits for both before
        // asserting.
        waitFor(() -> list.getCount() == 2 && text(chat, R.id.tvStatus).matches("Online .* la \\d\\d:\\d\\d"));
        assertEquals("Ana Dan", text(chat, R.id.name));
        View first = row(list, 0), second = row(list, 1);
        assertEquals("Salut Ana", text(first, R.id.text));
        // Masking keeps the horizontal part of the row's gravity: my messages sit on the right.
        assertEquals(Gravity.RIGHT, ((LinearLayout) first).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertTrue(text(first, R.id.timestamp).matches("Citit - .* la " + hhmm(mine)));
        assertEquals("Salut Ion, vezi www.exemplu.ro", text(second, R.id.text));
        // The www address in the text becomes one URLSpan.
        assertEquals(1, links(second).length);
        assertEquals(Gravity.LEFT, ((LinearLayout) second).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // The pattern allows no dash, so Ana's row carries no read prefix.
        assertTrue(text(second, R.id.timestamp).matches("[^-]* la " + hhmm(his)));
        // Opening the chat should mark Ana's message as read by me and report me Online to the
        // server.
        waitFor(() -> held(() -> server.readBy.getOrDefault(his.getGuid(), Set.of()).contains(me.getGuid())
                && "Online".equals(server.statuses.get(me.getGuid()))));
        // Pausing the screen should report me Offline.
        screen.pause();
        waitFor(() -> held(() -> "Offline".equals(server.statuses.get(me.getGuid()))));
    }

    @Test
    public void sentTextIsStoredAndPushedAndOthersMessagesAppearLive() throws Exception {
        twoUsers();
        ChatActivity chat = openChat();
        // The listener joins before sending, so the broadcast of the sent message is recorded.
        listenAsOtherPhone();
        ListView list = list(chat);
        type(chat.getWindow().getDecorView(), R.id.message, "Ce faci?");
        chat.findViewById(R.id.send).performClick();
        // Three effects of one tap: a new row, one stored message and one push heard by the other
        // phone.
        waitFor(() -> list.getCount() == 1 && held(() -> server.messages.size()) == 1 && otherPhoneGot.size() == 1);
        assertEquals("Ce faci?", text(row(list, 0), R.id.text));
        // The input box is emptied after sending.
        assertEquals("", text(chat, R.id.message));
        Message2 stored = held(() -> server.messages.values().iterator().next());
        assertEquals("Ce faci?", stored.getmessage());
        assertEquals(me.getGuid(), stored.getUserGuid());
        assertEquals(conv, stored.getConversationGuid());
        // What the hub pushes is the JSON of the stored message, matched here by guid.
        assertEquals(stored.getGuid(), new Gson().fromJson(otherPhoneGot.get(0), Message2.class).getGuid());

        // elsewhere is pushed before live; if the screen showed it, the list would reach 2 with
        // elsewhere at row 1 and the check on row 1 would fail.
        Message2 elsewhere = message(ana, "alta conversatie"), live = message(ana, "Bine, tu?");
        elsewhere.setConversationGuid(UUID.randomUUID().toString());
        push(elsewhere);
        push(live);
        waitFor(() -> list.getCount() == 2);
        View row = row(list, 1);
        assertEquals("Bine, tu?", text(row, R.id.text));
        assertTrue(text(row, R.id.timestamp).matches("[^-]* la " + hhmm(live)));
    }

    @Test
    public void imagesPickedRotatedDeletedSentAndViewed() throws Exception {
        twoUsers();
        ChatActivity chat = openChat();
        // Granting storage first lets the gallery choice start the picker instead of asking for
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chooseSource(chat, R.id.rbtnGallery);
        // The picker is an activity for result; its intent is reused below to deliver the result.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Gallery.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>(List.of(picture("a.png"), picture("b.png")));
        // The picker returns file paths under the "result" extra; two PNGs of 40x30 are written to
        // the cache directory.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", paths));

        Dialog preview = ShadowDialog.getLatestDialog();
        ViewPager pager = preview.findViewById(R.id.showImagesViewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // Rotating page 0 is what turns the stored image a quarter, checked by the swapped sides
        // below.
        page(pager, 0).findViewById(R.id.imgRoate).performClick();
        page(pager, 1).findViewById(R.id.imgDelete).performClick();
        // Confirms the delete of page 1, leaving one image to send.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, pager.getAdapter().getCount());
        ((TextView) preview.findViewById(R.id.message1)).setText("Poze");
        preview.findViewById(R.id.send).performClick();

        ListView list = list(chat);
        // Waits for the attachment too, since it is stored separately from the message.
        waitFor(() -> list.getCount() == 1 && held(() -> server.attachments.size()) == 1);
        Message2 sent = held(() -> server.messages.values().iterator().next());
        Attachment2 image = held(() -> server.attachments.values().iterator().next());
        assertEquals("Poze", sent.getmessage());
        // The attachment flag is a string, "True" here and "False" on plain messages.
        assertEquals("True", sent.getWithAttachment());
        assertEquals(sent.getGuid(), image.getMessageGuid());
        byte[] bytes = Base64.decode(image.getFile(), Base64.DEFAULT);
        Bitmap stored = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // Scale 8 takes 40x30 to 320x240, and the rotation swaps the sides to 240x320.
        assertEquals(240, stored.getWidth()); // 40x30 fitted to 320x240, then turned a quarter
        assertEquals(320, stored.getHeight());

        View row = row(list, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvAttachmentLink).getVisibility());
        // The last dialog is remembered so the wait below can tell when the viewer opens, as it
        // appears only after its images load.
        Dialog last = ShadowDialog.getLatestDialog();
        row.findViewById(R.id.tvAttachmentLink).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != last);
        ViewPager viewer = ShadowDialog.getLatestDialog().findViewById(R.id.showImagesViewPager);
        assertEquals(1, viewer.getAdapter().getCount());
    }

    @Test
    public void selectedMessagesAreCopiedSavedSentAndDeleted() {
        twoUsers();
        Message2 m1 = message(me, "unu"), m2 = message(ana, "doi"), m3 = message(ana, "trei");
        ChatActivity chat = openChat();
        ListView list = list(chat);
        waitFor(() -> list.getCount() == 3);

        // Long-pressing rows 0 and 1 selects two messages; the copy joins their texts in row
        // order, each followed by a newline.
        select(list, 0, 1);
        modeAction(chat, R.id.action_copy);
        assertEquals("2 mesaje copiate in clipboard", ShadowToast.getTextOfLatestToast());
        assertEquals("unu\ndoi\n", clipboard());

        // Rows are pressed again before the next action; since a second press on a selected row
        // unselects it, this relies on the previous action having cleared the selection.
        select(list, 0, 1);
        modeAction(chat, R.id.action_save);
        assertEquals("2 mesaje salvate", ShadowToast.getTextOfLatestToast());
        // The saved map is keyed first by user guid, then by message guid.
        waitFor(() -> held(() -> server.saved.getOrDefault(me.getGuid(), Map.of()).keySet())
                .equals(Set.of(m1.getGuid(), m2.getGuid())));

        select(list, 2);
        modeAction(chat, R.id.action_send);
        assertEquals("1 mesaje trimise", ShadowToast.getTextOfLatestToast());

        select(list, 2);
        modeAction(chat, R.id.action_delete);
        // Confirms the delete; the row and the server's copy both go.
        answer(AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> list.getCount() == 2);
        assertFalse(held(() -> server.messages.containsKey(m3.getGuid())));
        assertEquals("1 mesaje sterse", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFiltersAndEachResultCanBeSavedCopiedDeleted() {
        twoUsers();
        // Of the three messages, two contain "mare" in some case and one contains "da, la", so the
        // filter counts below go 3, 2, 1.
        message(me, "Mergem la mare?");
        Message2 found = message(ana, "Da, la MARE! www.mare.ro");
        message(ana, "Pe curand");
        ChatActivity chat = openChat();
        menu(chat, R.id.action_search);
        Dialog search = ShadowDialog.getLatestDialog();
        ListView results = search.findViewById(R.id.chat_lv11);
        // The adapter is set asynchronously, so its presence is part of the wait; with an empty
        // filter every message is listed.
        waitFor(() -> results.getAdapter() != null && results.getCount() == 3);
        ((TextView) search.findViewById(R.id.tbxSearch)).setText("maRe");
        waitFor(() -> results.getCount() == 2);
        ((TextView) search.findViewById(R.id.tbxSearch)).setText("da, la");
        waitFor(() -> results.getCount() == 1);
        assertEquals(1, links(row(results, 0)).length);

        // Actions run on row 0, which is the one remaining result after filtering.
        resultAction(results, R.id.action_mark_message);
        assertEquals("Mesaj marcat.", ShadowToast.getTextOfLatestToast());
        waitFor(() -> held(() -> server.saved.getOrDefault(me.getGuid(), Map.of()).containsKey(found.getGuid())));
        resultAction(results, R.id.action_copy_message);
        assertEquals("Da, la MARE! www.mare.ro", clipboard());
        resultAction(results, R.id.action_delete_message);
        answer(AlertDialog.BUTTON_NEGATIVE);
        // After the delete the list goes back to two rows, so the results are refreshed without
        // the deleted message.
        waitFor(() -> results.getCount() == 2);
        assertFalse(held(() -> server.messages.containsKey(found.getGuid())));
        assertEquals("Mesaj sters.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactViewShowsTheOtherMemberAndTheConversationImages() throws Exception {
        twoUsers();
        held(() -> server.statuses.put(ana.getGuid(), "Offline"));
        held(() -> server.lastActivity.put(ana.getGuid(), new Date()));
        Message2 m = message(ana, "poze");
        // Two attachments on one message; the second's guid is kept to check the viewer opens on
        // it.
        attachment(m);
        String second = attachment(m).getGuid();
        ChatActivity chat = openChat();
        menu(chat, R.id.action_show_contact);
        RecyclerView images = chat.findViewById(R.id.lstImages);
        // Email and image adapter load asynchronously, so both are awaited.
        waitFor(() -> text(chat, R.id.tvEmail1).equals("ana@mail.ro") && images.getAdapter() != null);
        assertEquals("Ana Dan", text(chat, R.id.tvContact));
        // The join date is formatted with the default locale, as the screen does.
        assertEquals("Membru din " + new SimpleDateFormat("dd MMMM yyyy").format(ana.getCreationDate()), text(chat, R.id.tvMembruDin));
        assertTrue(text(chat, R.id.tvStatus44).matches("Offline .* la \\d\\d:\\d\\d"));
        assertEquals(2, images.getAdapter().getItemCount());

        // RecyclerView creates no view holders until it is measured and laid out, so the list is
        // sized by hand before a holder is looked up.
        images.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        images.layout(0, 0, 900, 900);
        images.findViewHolderForAdapterPosition(1).itemView.performClick();
        ViewPager viewer = ShadowDialog.getLatestDialog().findViewById(R.id.showImagesViewPager);
        assertEquals(2, viewer.getAdapter().getCount());
        // Tapping the second image opens the viewer at position 1 with both images loaded.
        assertEquals(1, viewer.getCurrentItem());
        assertEquals(second, ((CustomPagerAdapter) viewer.getAdapter()).list.get(1).getViewName());

        // Back from the contact view returns to the chat, where lstImages no longer exists.
        chat.onBackPressed();
        assertTrue(chat.findViewById(R.id.lstImages) == null);
        ListView list = list(chat);
        waitFor(() -> list.getCount() == 1);
        push(message(ana, "ai vazut?"));
        // Waiting for more than one row and then asserting exactly two would catch a duplicated
        // push.
        waitFor(() -> list.getCount() > 1);
        assertEquals(2, list.getCount());

        // a picture attached now is the only one waiting to be sent
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chooseSource(chat, R.id.rbtnGallery);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", new ArrayList<>(List.of(picture("c.png")))));
        assertEquals(1, ((ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.showImagesViewPager)).getAdapter().getCount());
    }

    @Test
    public void deletingTheConversationRemovesItAndGoesHome() {
        twoUsers();
        Message2 m = message(ana, "pa");
        ChatActivity chat = openChat();
        menu(chat, R.id.action_delete);
        answer(AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> held(() -> !server.conversations.containsKey(conv) && !server.messages.containsKey(m.getGuid())));
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signalRServiceNotifiesOnlyForOthersMessagesInMyConversations() throws Exception {
        twoUsers();
        // startCommand with start id 1 creates the hub connection, seen as one client on the
        // server.
        hub = Robolectric.buildService(SignalRService.class).create().startCommand(0, 1);
        waitFor(() -> server.hubClients.size() == 1);
        String first = server.hubClients.keySet().iterator().next();
        // A second start command replaces the connection: afterwards the server holds one client
        // whose id differs from the first.
        hub.startCommand(0, 2);
        waitFor(() -> server.hubClients.size() == 1 && !server.hubClients.containsKey(first));
        // mine comes from me, and elsewhere belongs to another conversation with Ana as its sole
        // user; neither should notify, so the third push should give a single notification.
        Message2 mine = message(me, "de la mine"), elsewhere = message(ana, "alta conversatie");
        elsewhere.setConversationGuid(UUID.randomUUID().toString());
        elsewhere.setConversationUsers(new ArrayList<>(List.of(ana.getGuid())));
        push(mine);
        push(elsewhere);
        push(message(ana, "Vii diseara?"));
        waitFor(() -> !notifications().isEmpty());
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        // The notification title is the message text.
        assertEquals("Vii diseara?", n.extras.getString(Notification.EXTRA_TITLE));
        // Tapping it opens MainActivity with the conversation guid, so the app can go to that
        // chat.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(conv, tap.getStringExtra("conversationGuid"));
    }

    @Test
    public void networkStateReceiverNotifiesTheUnreadCountWhenTheNetworkReturns() {
        twoUsers();
        message(ana, "unu");
        message(ana, "doi");
        message(me, "al meu");
        Message2 read = message(ana, "citit");
        held(() -> server.readBy.put(read.getGuid(), new LinkedHashSet<>(List.of(me.getGuid()))));
        // The connectivity broadcast stands for the network coming back and makes the receiver
        // query unread messages.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> !notifications().isEmpty());
        Notification n = notifications().get(0);
        assertEquals("Mesaje noi", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ai 2 mesaje noi", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    // ---- rules and error paths ----

    @Test
    public void cameraPhotoAfterPermissionAndDeletingTheLastImageClosesThePreview() throws Exception {
        twoUsers();
        ChatActivity chat = openChat();
        // Choosing the scan option without camera permission makes the screen request it.
        chooseSource(chat, R.id.rbtnScan);
        ShadowActivity.PermissionsRequest asked = shadowOf(chat).getLastRequestedPermission();
        // The test reuses this request code when answering the request below.
        assertEquals(482, asked.requestCode);
        chat.onRequestPermissionsResult(482, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial makes no new request and starts no capture intent.
        assertSame(asked, shadowOf(chat).getLastRequestedPermission());
        // The next activity started for result is not a capture intent.
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(chat).getNextStartedActivityForResult().intent.getAction());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        chat.onRequestPermissionsResult(482, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // No camera runs here, so the test writes the photo to the path the intent asked for,
        // creating its folders first.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        new File(output.getPath()).getParentFile().mkdirs();
        writePicture(new File(output.getPath()));
        // Camera results carry no data; the screen reads the file it named.
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Dialog preview = ShadowDialog.getLatestDialog();
        ViewPager pager = preview.findViewById(R.id.showImagesViewPager);
        assertEquals(1, pager.getAdapter().getCount());
        page(pager, 0).findViewById(R.id.imgDelete).performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        // Deleting the last image closes the preview.
        assertFalse(preview.isShowing());
    }

    @Test
    public void tappingASelectedMessageAgainUnselectsIt() {
        twoUsers();
        message(me, "unu");
        message(ana, "doi");
        ChatActivity chat = openChat();
        ListView list = list(chat);
        waitFor(() -> list.getCount() == 2);
        // The third press on row 0 unselects it, leaving row 1 alone, so the title is 1 and the
        // copy holds "doi\n".
        select(list, 0, 1, 0);
        assertEquals("1", chat.actionMode.getTitle());
        modeAction(chat, R.id.action_copy);
        assertEquals("doi\n", clipboard());
    }

    // ---- helpers ----

    /** Me and Ana in one conversation, logged in as me. */
    void twoUsers() {
        // Both users are put into the server's user map with their passwords.
        me = user("Ion", "Pop", "ion@mail.ro", "secret1");
        ana = user("Ana", "Dan", "ana@mail.ro", "secret2");
        conv = UUID.randomUUID().toString();
        Conversation2 c = new Conversation2();
        c.setGuid(conv);
        c.setAddingModifyingDate(new Date());
        held(() -> server.conversations.put(conv, c));
        // Membership is stored apart from the conversation, in insertion order.
        held(() -> server.members.put(conv, new LinkedHashSet<>(List.of(me.getGuid(), ana.getGuid()))));
        // Stores the login in preferences, so the screens act as me.
        logIn(me);
    }

    /** A message of conv the server holds, as AddMessage stores it. */
    Message2 message(User2 from, String text) {
        // Builds a message in conv with both users listed, stores it in the server and returns it
        // for later checks.
        Message2 m = new Message2();
        m.setGuid(UUID.randomUUID().toString());
        m.setConversationGuid(conv);
        m.setUserGuid(from.getGuid());
        m.setmessage(text);
        m.setSentDate(new Date());
        // Adding the server's message count keeps the values rising for messages made in one
        // millisecond: three made at time t get t, t+1 and t+2.
        m.setSentDate1(System.currentTimeMillis() + held(() -> server.messages.size()));
        m.setWithAttachment("False");
        // New messages start unread.
        m.setCititNecitit("Necitit");
        m.setConversationUsers(new ArrayList<>(List.of(me.getGuid(), ana.getGuid())));
        held(() -> server.messages.put(m.getGuid(), m));
        return m;
    }

    Attachment2 attachment(Message2 m) {
        // A 4x4 PNG, base64-encoded, filed under the given message in the server's attachments.
        Attachment2 a = new Attachment2();
        a.setGuid(UUID.randomUUID().toString());
        a.setMessageGuid(m.getGuid());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        a.setFile(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        a.setAddingModifyingDate(new Date());
        held(() -> server.attachments.put(a.getGuid(), a));
        return a;
    }

    <T> T held(Supplier<T> read) {
        // Reads and writes of the server's maps take the server's monitor, so they do not
        // interleave with other code locking the same object.
        synchronized (server) {
            return read.get();
        }
    }

    /** The chat as a user opens it, bound to the SignalR service (Robolectric binds no service itself). */
    ChatActivity openChat() {
        // The service is created before the activity, so its binder can be registered for
        // bindService.
        hub = Robolectric.buildService(SignalRService.class).create();
        // Any bindService for SignalRService now receives this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SignalRService.class),
                hub.get().onBind(new Intent(app, SignalRService.class)));
        // setup moves the activity through create, start and resume with the conversation guid
        // extra.
        screen = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("conversationGuid", conv)).setup();
        ChatActivity chat = screen.get();
        // The screen loads its messages three times as it opens (LoadChatView, onStart, onResume), each
        // answer replacing the list: let them all come before the test acts.
        long settled = System.currentTimeMillis() + 500;
        // mBound shows the screen has received the service connection.
        waitFor(() -> chat.mBound && System.currentTimeMillis() > settled);
        return chat;
    }

    /** Another phone's client on the hub, which hears what is pushed and pushes as the app does. */
    void listenAsOtherPhone() throws Exception {
        // A separate client on the server's ChatHub, independent of the app's own service.
        otherPhone = new HubConnection("http://chat-server.example");
        // broadcastMessage carries two strings; the second is the message JSON, which is recorded.
        otherPhone.createHubProxy("ChatHub").on("broadcastMessage", (String to, String message) -> otherPhoneGot.add(message), String.class, String.class);
        // Blocks until the long-polling connection is up, so nothing pushed after it is missed.
        otherPhone.start(new LongPollingTransport(otherPhone.getLogger())).get();
    }

    /** Pushes the message through the hub from another phone. */
    void push(Message2 m) throws Exception {
        // Pushing from the other phone connects it first if needed.
        if (otherPhone == null) listenAsOtherPhone();
        // The first argument is unused by these tests; get() waits until the server has handled
        // the call.
        otherPhone.createHubProxy("ChatHub").invoke("send", "-", new Gson().toJson(m)).get();
    }

    void menu(ChatActivity chat, int item) {
        // The menu button opens a popup menu; the item is then fired by id on that popup.
        chat.findViewById(R.id.imgMenu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
    }

    void chooseSource(ChatActivity chat, int radio) {
        // The attach button shows a dialog of radio buttons; checking one and pressing positive
        // picks the source.
        chat.findViewById(R.id.imgAttach).performClick();
        ((RadioButton) ShadowAlertDialog.getLatestDialog().findViewById(radio)).setChecked(true);
        answer(AlertDialog.BUTTON_POSITIVE);
    }

    /** Presses a button of the dialog shown last ("DA" is the negative one here). */
    static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs what the click posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the rows' texts, as a user selects messages. */
    static void select(ListView list, int... rows) {
        // Rows are pressed in the order given, and repeats are allowed, which the unselect test
        // uses.
        for (int i : rows)
            row(list, i).findViewById(R.id.text).performLongClick();
    }

    static void modeAction(ChatActivity chat, int item) {
        // The action mode the screen opens on selection; items are fired by id.
        chat.actionMode.getMenu().performIdentifierAction(item, 0);
    }

    /** Long-presses the only search result and picks the popup's item. */
    static void resultAction(ListView results, int item) {
        // Works on row 0, so callers narrow the results to one first.
        row(results, 0).findViewById(R.id.text).performLongClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
    }

    String clipboard() {
        // The text of the first item of the current clip.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    List<Notification> notifications() {
        // Every notification posted so far through the notification service.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    String picture(String name) throws Exception {
        // Writes a 40x30 PNG into the cache directory and returns its path, as a picker would.
        File file = new File(app.getCacheDir(), name);
        writePicture(file);
        return file.getPath();
    }

    static void writePicture(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The size sets the fitting numbers checked in the image test.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static View page(ViewPager pager, int i) {
        // Reads the page's view from the adapter's list, not from the pager's children.
        return ((CustomPagerAdapter) pager.getAdapter()).list.get(i).getView();
    }

    static ListView list(ChatActivity chat) {
        return chat.findViewById(R.id.chat_lv);
    }

    static View row(ListView list, int i) {
        // A null convertView makes the adapter build a new row view for each call.
        return list.getAdapter().getView(i, null, list);
    }

    /** The time of day the chat shows for a message sent this week (DateUtils.isToday is never true under Robolectric). */
    static String hhmm(Message2 m) {
        // Uses getSentDate1's milliseconds in the default time zone, matching the screen's hour
        // and minute.
        return new SimpleDateFormat("HH:mm").format(new Date(m.getSentDate1()));
    }

    static URLSpan[] links(View row) {
        CharSequence text = ((TextView) row.findViewById(R.id.text)).getText();
        // Plain text has no spans, so an empty array is returned and the caller's length check
        // gives 0.
        return text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), URLSpan.class) : new URLSpan[0];
    }

    static String text(View root, int id) {
        // The view's text as a String, for equality and pattern checks.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // Looks the view up under the activity's decor view.
        return text(activity.getWindow().getDecorView(), id);
    }
}
