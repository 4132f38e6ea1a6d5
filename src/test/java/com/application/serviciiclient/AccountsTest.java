/*
 * Tests drive RegisterActivity through Robolectric. start builds it and waits out the splash,
 * click and submit press views inside its mainView, and assertions read toasts, the next started
 * activity, the activity's preferences and the collections of the shared server object. Success
 * paths end with MainActivity started and the user's guid saved. Error paths check that each bad
 * input produces its own toast and leaves server users and preferences untouched. Verification
 * codes are read back from mails in server.outbox. The crash test installs and then restores the
 * JVM default uncaught-exception handler around the application's onCreate.
 */
package com.application.serviciiclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import Models.SendReciveData2;
import Models.User2;

/** Start, sign up, log in, forgot password, the offline dialog, the crash report. */
public class AccountsTest extends AppTest {

    /**
     * The RegisterActivity built by the latest start(). Every helper acts on it, so start (or
     * openForgotPassword) must run before any click, type or submit.
     */
    private RegisterActivity activity;

    // ---- the screens ----

    @Test
    @Config(qualifiers = "night")
    public void loggedInUserGoesToMainScreenWithDeviceTheme() {
        // The night qualifier makes the device report dark mode. The test expects the app to save
        // "Intunecata" as Theme and switch AppCompat to MODE_NIGHT_YES before moving on.
        User2 ana = user("Ana", "Pop", "ana@mail.example", "secret1");
        logIn(ana);
        start();
        Intent next = waitForStart();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Intunecata", prefs().getString("Theme", ""));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The first recorded app start must carry the logged-in user's guid; server state is read
        // while holding its monitor, as in every test here.
        synchronized (server) {
            assertEquals(ana.getGuid(), server.starts.get(0).getUserGuid());
        }
    }

    @Test
    public void signUpRegistersAndLogsIn() {
        start();
        click(R.id.sign_up);
        // Every field is valid and both passwords match, so pressing next should register the user
        // and go straight on to MainActivity.
        fillRegisterForm("ion@mail.example", "Ion", "Popa", "parola1", "parola1");
        click(R.id.next);
        Intent next = waitForStart();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        User2 ion = serverUser("ion@mail.example");
        assertEquals("Ion", ion.getFirstName());
        // The password is stored on the server exactly as typed.
        assertEquals("parola1", ion.getPassword());
        assertTrue(prefs().getBoolean("LoggedIn", false));
        assertEquals(ion.getGuid(), prefs().getString("UserGuid", ""));
    }

    @Test
    public void emailVerificationMailsCodeThenRegisters() {
        start();
        click(R.id.sign_up);
        fillRegisterForm("ion@mail.example", "Ion", "Popa", "parola1", "parola1");
        // The verification screen is opened by a direct call once the form is filled. The user is
        // expected on the server only after the mailed code has been typed and next pressed.
        activity.LoadEmailVerificationView();
        type(activity.mainView, R.id.cod, mailedCode("ion@mail.example"));
        click(R.id.next);
        assertEquals(MainActivity.class.getName(), waitForStart().getComponent().getClassName());
        assertEquals(serverUser("ion@mail.example").getGuid(), prefs().getString("UserGuid", ""));
    }

    @Test
    public void logInWithEmailThenPassword() {
        User2 ana = user("Ana", "Pop", "ana@mail.example", "secret1");
        start();
        click(R.id.sign_in);
        // Logging in takes two steps: next on the email screen, then the password field appears
        // and next is pressed again.
        type(activity.mainView, R.id.email, "ana@mail.example");
        click(R.id.next);
        type(activity.mainView, R.id.password, "secret1");
        click(R.id.next);
        assertEquals(MainActivity.class.getName(), waitForStart().getComponent().getClassName());
        assertTrue(prefs().getBoolean("LoggedIn", false));
        assertEquals(ana.getGuid(), prefs().getString("UserGuid", ""));
    }

    @Test
    public void forgotPasswordMailsCodeAndResets() {
        User2 ana = user("Ana", "Pop", "ana@mail.example", "secret1");
        openForgotPassword("ana@mail.example");
        fillForgotForm("ana@mail.example", "nouaParola", "nouaParola");
        click(R.id.next);
        String code = mailedCode("ana@mail.example");
        // The forgot-password code is five characters long.
        assertEquals(5, code.length());
        type(activity.mainView, R.id.cod, code);
        assertEquals(activity.getString(R.string.parola_resetata_cu_success), submit());
        synchronized (server) {
            assertEquals("nouaParola", ana.getPassword());
        }
        // After a reset the activity is back on the first login step: the title reads "logare",
        // the email field is present and there is no password field yet.
        assertEquals(activity.getString(R.string.logare), ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertNotNull(activity.findViewById(R.id.email));
        assertNull(activity.findViewById(R.id.password));
    }

    @Test
    public void offlineDialogRetriesOnceOnlineAndNoThanksGoesHome() {
        User2 ana = user("Ana", "Pop", "ana@mail.example", "secret1");
        start();
        click(R.id.sign_in);
        type(activity.mainView, R.id.email, "ana@mail.example");
        click(R.id.next);
        type(activity.mainView, R.id.password, "secret1");
        // The network goes down after the password is typed, so the next press meets the offline
        // check instead of the server.
        setOnline(false);

        click(R.id.next);
        Dialog offline = ShadowDialog.getLatestDialog();
        // "No thanks" closes the dialog and starts the launcher's home screen (ACTION_MAIN with
        // CATEGORY_HOME) rather than finishing the activity.
        offline.findViewById(R.id.no_thanks).performClick();
        assertFalse(offline.isShowing());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // The activity is still on the password step, so pressing next while offline opens a fresh
        // offline dialog.
        click(R.id.next);
        offline = ShadowDialog.getLatestDialog();
        // Retrying while still offline shows the current_alternative toast and keeps the dialog
        // open. Once online, retry closes it and the login completes.
        offline.findViewById(R.id.iv_retry).performClick();
        assertEquals(activity.getString(R.string.current_alternative), ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isShowing());
        setOnline(true);
        offline.findViewById(R.id.iv_retry).performClick();
        assertFalse(offline.isShowing());
        assertEquals(MainActivity.class.getName(), waitForStart().getComponent().getClassName());
        assertEquals(ana.getGuid(), prefs().getString("UserGuid", ""));
    }

    @Test
    public void crashOpensSendLogWhichMailsTheTrace() {
        Application app = RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        Intent report;
        try {
            // The handler Servicii installs passes the crash on to the one it found: make that one harmless.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
            // Calling the application's onCreate again installs its crash handler on top of the
            // harmless one set just above.
            app.onCreate();
            RuntimeException crash = new RuntimeException("made-up crash");
            // Calling the current default handler directly acts out a crash on this thread without
            // throwing anything.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            // The same exception object must reach the handler the application found, so crashes
            // are still passed on after the report is started.
            assertSame(crash, passedOn.get(0));
            report = shadowOf(app).getNextStartedActivity();
        } finally {
            // Restored in finally so later tests, even after a failed assertion here, run with the
            // JVM's own handler.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // The report uses an action string rather than a class; the package manager must resolve
        // it to SendLogActivity.
        assertEquals("com.application.helpnhome_user.SEND_LOG", report.getAction());
        assertEquals(SendLogActivity.class.getName(),
                app.getPackageManager().resolveActivity(report, 0).activityInfo.name);

        SendLogActivity log = Robolectric.buildActivity(SendLogActivity.class, report).setup().get();
        String shown = ((TextView) log.findViewById(R.id.tvError)).getText().toString();
        assertTrue(shown.contains("java.lang.RuntimeException: made-up crash"));
        // The shown text is the full stack trace: it names this test method because the exception
        // was created in it.
        assertTrue(shown.contains("crashOpensSendLogWhichMailsTheTrace"));

        // Sending mails the trace; the loop waits until the server's outbox holds a mail, then
        // checks the recipient and that the body contains the message.
        log.findViewById(R.id.btnSendError).performClick();
        waitFor(() -> {
            synchronized (server) {
                return !server.outbox.isEmpty();
            }
        });
        synchronized (server) {
            SendReciveData2 mail = server.outbox.get(0);
            assertEquals("errors@mail.example", mail.getToEmail());
            assertTrue(mail.getBody().contains("made-up crash"));
        }
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Eroare trimisa cu success!", shadowOf(sent).getMessage().toString());
        // Pressing the dialog's positive button and idling the main looper lets the posted work
        // start RegisterActivity.
        sent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RegisterActivity.class.getName(), shadowOf(log).getNextStartedActivity().getComponent().getClassName());

        // Cancel and the back image both lead to RegisterActivity as well.
        log.findViewById(R.id.btnCancel).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(log).getNextStartedActivity().getComponent().getClassName());
        log.findViewById(R.id.imgBack).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(log).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- rules and error paths ----

    @Test
    public void loggedInUserUnknownToServerSeesOnBoardScreen() {
        User2 gone = user("Ana", "Pop", "ana@mail.example", "secret1");
        // The user is logged in on the device but deleted from the server before start.
        logIn(gone);
        synchronized (server) {
            server.users.clear();
        }
        start();
        // Instead of MainActivity, the onboarding screen with its sign-in button must appear and
        // nothing may be started.
        waitFor(() -> activity.findViewById(R.id.sign_in) != null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void registerFormRefusesBadInput() {
        user("Ana", "Pop", "ana@mail.example", "secret1");
        start();
        click(R.id.sign_up);
        // Each filled form differs from a valid one in exactly one value, so each toast names the
        // single failing check. For example "parol" (5 characters) fails the length rule while
        // "parola1" (7) passes.
        fillRegisterForm("ana@mail.example", "Ion", "Popa", "parola1", "parola1");
        assertEquals(activity.getString(R.string.email_already_exist), submit());
        fillRegisterForm("ion@mail", "Ion", "Popa", "parola1", "parola1");
        assertEquals(activity.getString(R.string.invalid_email), submit());
        fillRegisterForm("ion@mail.example", "", "Popa", "parola1", "parola1");
        assertEquals(activity.getString(R.string.invalid_first_name), submit());
        fillRegisterForm("ion@mail.example", "Ion", "", "parola1", "parola1");
        assertEquals(activity.getString(R.string.invalid_last_name), submit());
        fillRegisterForm("ion@mail.example", "Ion", "Popa", "", "");
        assertEquals(activity.getString(R.string.invalid_password), submit());
        fillRegisterForm("ion@mail.example", "Ion", "Popa", "parol", "parol");
        assertEquals(activity.getString(R.string.invalid_password_length), submit());
        fillRegisterForm("ion@mail.example", "Ion", "Popa", "parola1", "");
        assertEquals(activity.getString(R.string.invalid_confirm_password), submit());
        fillRegisterForm("ion@mail.example", "Ion", "Popa", "parola1", "parola2");
        assertEquals(activity.getString(R.string.password_should_be_same), submit());
        synchronized (server) {
            // Only the Ana created at the start may exist: no refused form may create a user.
            assertEquals(1, server.users.size());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void logInRefusesBadEmailEmptyAndWrongPassword() {
        user("Ana", "Pop", "ana@mail.example", "secret1");
        start();
        click(R.id.sign_in);
        // An email with no "@" is refused on the first step, so the password field never appears.
        type(activity.mainView, R.id.email, "ana.mail.example");
        assertEquals(activity.getString(R.string.invalid_email), submit());
        assertNull(activity.findViewById(R.id.password));
        type(activity.mainView, R.id.email, "ana@mail.example");
        click(R.id.next);
        // Next with the password field left empty gives invalid_password before the server is
        // asked.
        assertEquals(activity.getString(R.string.invalid_password), submit());
        type(activity.mainView, R.id.password, "secret2");
        // A wrong password gets this literal message rather than a string resource, and LoggedIn
        // stays false.
        assertEquals("Email sau parola gresita!", submit());
        assertFalse(prefs().getBoolean("LoggedIn", false));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordRefusesBadInputAndWrongCode() {
        User2 ana = user("Ana", "Pop", "ana@mail.example", "secret1");
        openForgotPassword("ana@mail.example");
        // "ana@" has no domain and is refused; the forms after it check, one value at a time, an
        // empty password, a 4-character password, an empty confirmation and a mismatch.
        fillForgotForm("ana@", "nouaParola", "nouaParola");
        assertEquals(activity.getString(R.string.invalid_email), submit());
        fillForgotForm("ana@mail.example", "", "");
        assertEquals(activity.getString(R.string.invalid_password), submit());
        fillForgotForm("ana@mail.example", "noua", "noua");
        assertEquals(activity.getString(R.string.invalid_password_length), submit());
        fillForgotForm("ana@mail.example", "nouaParola", "");
        assertEquals(activity.getString(R.string.invalid_confirm_password), submit());
        fillForgotForm("ana@mail.example", "nouaParola", "altaParola");
        assertEquals(activity.getString(R.string.password_should_be_same), submit());
        fillForgotForm("ana@mail.example", "nouaParola", "nouaParola");
        click(R.id.next);
        mailedCode("ana@mail.example");
        // A wrong code is refused only after a real code was mailed, so the check compares codes
        // and not just the presence of a mail.
        type(activity.mainView, R.id.cod, "zzzzz");
        assertEquals(activity.getString(R.string.cod_verificare_invalid), submit());
        synchronized (server) {
            // The password must still be the old one after the refused code.
            assertEquals("secret1", ana.getPassword());
        }
    }

    @Test
    public void signUpVerificationRefusesWrongCode() {
        start();
        click(R.id.sign_up);
        fillRegisterForm("ion@mail.example", "Ion", "Popa", "parola1", "parola1");
        activity.LoadEmailVerificationView();
        mailedCode("ion@mail.example");
        type(activity.mainView, R.id.cod, "zzzzz");
        assertEquals(activity.getString(R.string.cod_verificare_invalid), submit());
        synchronized (server) {
            // With a wrong code, sign-up must not create any user and must not move on.
            assertTrue(server.users.isEmpty());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // ---- helpers ----

    /** Launches the app and waits out the 3 s splash. */
    private void start() {
        // setup() takes the activity through create, start and resume, so mainView exists when
        // idleFor begins.
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        idleFor(3);
    }

    private void click(int id) {
        // Only views inside mainView can be found this way; buttons in dialogs are pressed through
        // the dialog instead.
        View view = activity.mainView.findViewById(id);
        view.performClick();
    }

    /** Presses "next" and returns the toast it leads to (after the server's answer where there is one). */
    private String submit() {
        // The toast count is taken before the press, so the wait ends only when a new toast
        // appears, even one with the same text as the previous one.
        int shown = ShadowToast.shownToastCount();
        click(R.id.next);
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private Intent waitForStart() {
        // peek waits without consuming the intent; get then removes it so a later check sees only
        // intents started after it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private void fillRegisterForm(String email, String first, String last, String password, String confirmation) {
        // Every field is set on each call, so one form can be refilled between submits without old
        // values leaking through.
        type(activity.mainView, R.id.email, email);
        type(activity.mainView, R.id.first_name, first);
        type(activity.mainView, R.id.last_name, last);
        type(activity.mainView, R.id.password, password);
        type(activity.mainView, R.id.password_confirmation, confirmation);
    }

    /**
     * The forgot-password screen is reached from the password step of sign in, so the email is
     * typed and next pressed first.
     */
    private void openForgotPassword(String email) {
        start();
        click(R.id.sign_in);
        type(activity.mainView, R.id.email, email);
        click(R.id.next);
        click(R.id.forgot_password);
    }

    private void fillForgotForm(String email, String password, String confirmation) {
        type(activity.mainView, R.id.email, email);
        type(activity.mainView, R.id.password, password);
        type(activity.mainView, R.id.confirm_password, confirmation);
    }

    /** The code in the last verification mail the server sent to that address. */
    private String mailedCode(String to) {
        // Captures the run of non-space characters after the label, for example "Cod verificare
        // email: ab12c" gives "ab12c".
        Pattern pattern = Pattern.compile("Cod verificare email: (\\S+)");
        // A one-element array lets the lambda store the match.
        String[] code = new String[1];
        waitFor(() -> {
            synchronized (server) {
                // Every mail is scanned without breaking early, so when several match the address
                // the last one in the outbox wins.
                for (SendReciveData2 mail : server.outbox) {
                    // String.valueOf turns a null body into "null", so a mail without a body
                    // simply fails to match.
                    Matcher m = pattern.matcher(String.valueOf(mail.getBody()));
                    if (to.equals(mail.getToEmail()) && m.find())
                        code[0] = m.group(1);
                }
                return code[0] != null;
            }
        });
        return code[0];
    }

    private User2 serverUser(String email) {
        synchronized (server) {
            for (User2 u : server.users.values())
                if (email.equals(u.getEmail()))
                    return u;
        }
        // Reached only when no server user has that email, which fails the test with its address.
        throw new AssertionError("no user " + email);
    }

    private SharedPreferences prefs() {
        // The file the activity's PREFS_NAME names, the same one its login code writes UserGuid
        // and LoggedIn to.
        return activity.getSharedPreferences(RegisterActivity.PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a Wi-Fi network whose detailed state and state are both CONNECTED or both
        // DISCONNECTED, which is what the app's online check reads.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }
}
