/*
 * Checks a first launch of RegisterActivity: after idleFor(3) covers the splash, the screen holds
 * both the sign-up and sign-in buttons, and the preferences file stores the theme "Luminoasa".
 */
package com.application.serviciiclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void newUserSeesOnBoardScreenAfterSplash() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        idleFor(3);
        Button signUp = activity.findViewById(R.id.sign_up);
        Button signIn = activity.findViewById(R.id.sign_in);
        assertNotNull(signUp);
        assertNotNull(signIn);
        // The "" default means that if the Theme key was never written, the assertion fails
        // showing an empty string rather than null.
        assertEquals("Luminoasa", activity.getSharedPreferences(RegisterActivity.PREFS_NAME, 0).getString("Theme", ""));
    }
}
