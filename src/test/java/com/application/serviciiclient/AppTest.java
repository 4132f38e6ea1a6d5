package com.application.serviciiclient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import Models.User2;
import Server.MessengerServer;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.Date;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs each test against the server stand-in, started on port 80 of this machine (see the hosts file). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected MessengerServer server;

    @Before
    public void startServer() throws Exception {
        server = MessengerServer.start(80);
        // Robolectric does not create the provider the manifest declares: Picasso.get() needs it.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the main looper and the app's network threads run until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** A user the server holds, with the password given. */
    protected User2 user(String firstName, String lastName, String email, String password) {
        User2 user = new User2();
        user.setGuid(UUID.randomUUID().toString());
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setEmail(email);
        user.setPassword(password);
        user.setCreationDate(new Date());
        server.users.put(user.getGuid(), user);
        return user;
    }

    /** Stores the login as RegisterActivity does after LoginUser1. */
    protected static void logIn(User2 user) {
        RuntimeEnvironment.getApplication().getSharedPreferences(RegisterActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("LoggedIn", true).putString("UserGuid", user.getGuid())
                .putString("ServerAdress", "http://messenger-server.example/").commit();
    }
}
