/*
 * Robolectric tests with native graphics cover the profile, settings and help screens, each
 * reached by logging in, building MainActivity and clicking a drawer entry in `open()`. Native
 * graphics make bitmap compression and decoding produce real pixels, so tests can check the sizes
 * of the profile image the server stores. The helpers read text from `activity.mainView`, confirm
 * radio choices in the latest AlertDialog, tap preference rows, and fetch the server's copy of the
 * user inside `synchronized (server)`. The theme test changes the process-wide night mode, which
 * `resetNightMode` restores after every test.
 */
package com.application.serviciiclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;


import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import Models.Message2;
import Models.User2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.UUID;

/** Profile, settings and help, each opened from MainActivity's navigation. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileSettingsTest extends AppTest {

    /**
     * The default night mode is static state of AppCompatDelegate, so without this reset the theme
     * test would leak dark mode into later tests.
     */
    @After
    public void resetNightMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private MainActivity open(User2 me, int navEntry) {
        logIn(me);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer is opened before its entry is clicked, as a user would do.
        activity.drawer.openDrawer(Gravity.START);
        activity.findViewById(navEntry).performClick();
        waitFor(() -> true);
        return activity;
    }

    private MainActivity openProfile(User2 me) {
        MainActivity activity = open(me, R.id.nav_profile);
        // The profile counts as loaded once the email field shows the user's email.
        waitFor(() -> text(activity, R.id.email).equals(me.getEmail()));
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.mainView.findViewById(id)).getText().toString();
    }

    private static void click(MainActivity activity, int id) {
        activity.mainView.findViewById(id).performClick();
    }

    /**
     * Returns null once the account has been deleted from the server.
     */
    private User2 stored(User2 user) {
        synchronized (server) {
            return server.users.get(user.getGuid());
        }
    }

    private static void waitForToast(String text) {
        // Compares the expected text with the latest toast, so a null toast never matches.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Bitmap decode(String base64) {
        // `BitmapFactory` returns null if the decoded bytes are not an image.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static AlertDialog pick(int radioButton) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) dialog.findViewById(radioButton)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        return dialog;
    }

    /** Taps a preference of the settings list as a user would tap its row. */
    private static void tapPreference(MainActivity activity, String key) {
        // Finds the PreferenceFragment in `act_content`, then scans its ListView for the row whose
        // item is the very preference object with this key. If the key is not found, nothing is
        // clicked.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.act_content);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == fragment.findPreference(key))
                list.performItemClick(null, i, i);
        waitFor(() -> true);
    }

    // ---- profile ----

    @Test
    public void profileShowsTheUserAndSavesEditedNames() {
        User2 me = user("Ion", "Popescu", "ion@example.com", "parola1");
        MainActivity activity = openProfile(me);
        assertEquals("Ion", text(activity, R.id.first_name));
        assertEquals("Popescu", text(activity, R.id.last_name));

        // The new names reach the server only after save, confirmed by the toast.
        type(activity.mainView, R.id.first_name, "Vasile");
        type(activity.mainView, R.id.last_name, "Ionescu");
        click(activity, R.id.save);

        waitForToast("Profilul a fost salvat!");
        assertEquals("Vasile", stored(me).getFirstName());
        assertEquals("Ionescu", stored(me).getLastName());
    }

    @Test
    public void profilePictureFromCameraAndGalleryIsSavedAndRotated() throws Exception {
        User2 me = user("Ion", "Popescu", "ion@example.com", "parola1");
        MainActivity activity = openProfile(me);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity shadow = shadowOf(activity);

        // camera: the photo taken is resized into 320x240 and saved (SaveProfileImage)
        click(activity, R.id.picture);
        pick(R.id.rbtnScan);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 100x200 photo scaled to fit 240 high becomes 1.2 × 100 = 120 wide.
        shadow.receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888)));
        waitForToast("Imaginea a fost salvata!");
        assertEquals(120, decode(stored(me).getLogoImage()).getWidth());

        // gallery: the image picked is saved, then rotated and saved with the profile
        File file = File.createTempFile("poza", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        click(activity, R.id.picture);
        pick(R.id.rbtnGallery);
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>();
        picked.add(file.getPath());
        // The toast is reset so the wait below cannot match the camera step's identical toast.
        ShadowToast.reset();
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", picked));
        waitForToast("Imaginea a fost salvata!");
        Bitmap saved = decode(stored(me).getLogoImage());
        // The 640x480 picture is halved to 320x240.
        assertEquals(320, saved.getWidth());
        assertEquals(240, saved.getHeight());

        // Rotating once and saving swaps the dimensions to 240x320.
        click(activity, R.id.imgRoate);
        click(activity, R.id.save);
        waitForToast("Profilul a fost salvat!");
        Bitmap rotated = decode(stored(me).getLogoImage());
        assertEquals(240, rotated.getWidth());
        assertEquals(320, rotated.getHeight());
    }

    @Test
    public void profileChangePasswordRefusesBadInputThenChangesIt() {
        User2 me = user("Ion", "Popescu", "ion@example.com", "parola1");
        MainActivity activity = openProfile(me);
        // The first tap is not checked. After it, each tap yields one validation toast in order:
        // empty password, too short ("abc"), missing confirmation, mismatch.
        click(activity, R.id.change_password);

        click(activity, R.id.change_password);
        assertEquals(activity.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
        type(activity.mainView, R.id.password, "abc");
        click(activity, R.id.change_password);
        assertEquals(activity.getString(R.string.invalid_password_length), ShadowToast.getTextOfLatestToast());
        type(activity.mainView, R.id.password, "parola2");
        click(activity, R.id.change_password);
        assertEquals(activity.getString(R.string.invalid_confirm_password), ShadowToast.getTextOfLatestToast());
        type(activity.mainView, R.id.password_confirmation, "parola3");
        click(activity, R.id.change_password);
        assertEquals(activity.getString(R.string.password_should_be_same), ShadowToast.getTextOfLatestToast());
        // After four refused attempts the stored password is still the original.
        assertEquals("parola1", stored(me).getPassword());

        type(activity.mainView, R.id.password_confirmation, "parola2");
        click(activity, R.id.change_password);
        waitForToast("Parola a fost schimbata!");
        assertEquals("parola2", stored(me).getPassword());
    }

    @Test
    public void profileDeleteAccountRemovesItAndLogsOut() {
        User2 me = user("Ion", "Popescu", "ion@example.com", "parola1");
        MainActivity activity = openProfile(me);
        click(activity, R.id.btnDeleteUser);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "DA"
        waitFor(() -> true);

        // After deletion the server record disappears, LoggedIn turns false and RegisterActivity
        // is started.
        waitFor(() -> stored(me) == null);
        SharedPreferences prefs = activity.getSharedPreferences(RegisterActivity.PREFS_NAME, 0);
        waitFor(() -> !prefs.getBoolean("LoggedIn", true));
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profilePicturePickRefusedOrCancelledChangesNothing() {
        User2 me = user("Ion", "Popescu", "ion@example.com", "parola1");
        me.setLogoImage("bG9nbw==");
        MainActivity activity = openProfile(me);
        ShadowActivity shadow = shadowOf(activity);

        // storage refused for good: it is not asked again
        click(activity, R.id.picture);
        pick(R.id.rbtnGallery);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        // Both permissions are denied; `assertSame` shows that no new request is issued
        // afterwards.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadow.getLastRequestedPermission());

        // camera closed without a photo: the stored picture stays
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(activity, R.id.picture);
        pick(R.id.rbtnScan);
        // A cancelled capture with null data must leave the stored picture as it was, and no
        // image-saved toast appears.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        click(activity, R.id.save);
        waitForToast("Profilul a fost salvat!");
        assertFalse(ShadowToast.showedToast("Imaginea a fost salvata!"));
        assertEquals("bG9nbw==", stored(me).getLogoImage());
    }

    @Test
    public void profileDeleteAccountThatFailsKeepsTheLogin() {
        User2 me = user("Ion", "Popescu", "ion@example.com", "parola1");
        MainActivity activity = openProfile(me);
        SharedPreferences prefs = activity.getSharedPreferences(RegisterActivity.PREFS_NAME, 0);
        // The server address preference is pointed at a host and port that do not answer, so the
        // delete request fails.
        prefs.edit().putString("ServerAdress", "http://messenger-server.example:9/").commit(); // nothing answers there
        click(activity, R.id.btnDeleteUser);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "DA"

        waitForToast("Eroare server! Incercati din nou!");
        // On failure the login flag stays set, no activity starts and the server record remains.
        assertTrue(prefs.getBoolean("LoggedIn", false));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(stored(me));
    }

    @Test
    public void profileDeleteOfAnUnknownUserShowsAnError() {
        User2 me = user("Ion", "Popescu", "ion@example.com", "parola1");
        // The user is removed before the profile opens, so delete finds no account and shows this
        // message in an alert dialog.
        server.users.remove(me.getGuid());
        MainActivity activity = open(me, R.id.nav_profile);
        click(activity, R.id.btnDeleteUser);
        assertEquals("Utilizatorul nu a fost gasit! Incercati din nou!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // ---- settings ----

    @Test
    public void settingsThemeChoiceIsSavedAndRestartsTheApp() {
        User2 me = user("Ion", "Popescu", "ion@example.com", "parola1");
        MainActivity activity = open(me, R.id.nav_settings);
        // Tapping the theme row opens a radio dialog; the dark choice is stored under "Theme",
        // switches night mode on, shows a toast and restarts through RegisterActivity.
        tapPreference(activity, "temaAplicatiePreference");
        pick(R.id.rbtnIntunecata);

        assertEquals("Intunecata", activity.getSharedPreferences(RegisterActivity.PREFS_NAME, 0).getString("Theme", ""));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("Tema a fost schimbata cu sucess!", ShadowToast.getTextOfLatestToast());
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsShowsTheStorageUsedByTheUser() {
        User2 me = user("Ion", "Popescu", "ion@example.com", "parola1");
        Message2 message = new Message2();
        message.setGuid(UUID.randomUUID().toString());
        message.setUserGuid(me.getGuid());
        // "Salut!" has 6 single-byte characters, so the usage screen is expected to show "6 B".
        message.setmessage("Salut!");
        server.messages.put(message.getGuid(), message);

        MainActivity activity = open(me, R.id.nav_settings);
        tapPreference(activity, "utilizareDatePreference");
        waitFor(() -> text(activity, R.id.tvSpatiuDeStocareUtilizat).equals("6 B"));
    }

    @Test
    public void settingsChangePasswordRefusesBadInputThenChangesIt() {
        User2 me = user("Ion", "Popescu", "ion@example.com", "parola1");
        MainActivity activity = open(me, R.id.nav_settings);
        tapPreference(activity, "schimbareParolaPreference");

        // Unlike the profile screen, no length refusal is checked here: empty, missing
        // confirmation, then mismatch.
        click(activity, R.id.change_password);
        assertEquals(activity.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
        type(activity.mainView, R.id.password, "parola2");
        click(activity, R.id.change_password);
        assertEquals(activity.getString(R.string.invalid_confirm_password), ShadowToast.getTextOfLatestToast());
        type(activity.mainView, R.id.password_confirmation, "parola3");
        click(activity, R.id.change_password);
        assertEquals(activity.getString(R.string.password_should_be_same), ShadowToast.getTextOfLatestToast());
        assertEquals("parola1", stored(me).getPassword());

        type(activity.mainView, R.id.password_confirmation, "parola2");
        click(activity, R.id.change_password);
        waitForToast("Parola a fost schimbata!");
        assertEquals("parola2", stored(me).getPassword());
    }

    // ---- help ----

    @Test
    public void helpOpensMailWebPageAndStorePage() {
        User2 me = user("Ion", "Popescu", "ion@example.com", "parola1");
        MainActivity activity = open(me, R.id.nav_help);
        ShadowActivity shadow = shadowOf(activity);

        click(activity, R.id.mail);
        // The mail button wraps an ACTION_SENDTO mailto intent in a chooser.
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        click(activity, R.id.web);
        Intent web = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://help-site.example", web.getDataString());

        // Rating the app opens the app store page for this package through ACTION_VIEW.
        click(activity, R.id.btnEvalApp);
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.application.serviciiclient", store.getDataString());
    }
}
