/*
 * Runs the sign-in part of the client app inside one activity. After a three-second pause it
 * checks the stored login state. It then swaps full-screen layouts into one container to walk the
 * user through onboarding, login, password reset and registration. Each Load method clears the
 * container, inflates its layout, records its name in currentView and wires its buttons to other
 * Load methods, and the back button follows the same names. Network steps fill a SendReciveData2
 * with a method name, post it through one shared OkHttp handler and handle the reply on the UI
 * thread; when offline, the same request is built again inside the retry callback of the offline
 * dialog. Login flag, user guid, user type, theme and server address live in the "LoginStore"
 * shared preferences, and a successful login or registration starts MainActivity.
 */
package com.application.serviciiclient;

import Email.EmailSender;

import Models.SendReciveData2;
import Models.User2;

import Offline.Offline_2;

import OkHttpHandler.OkHttpHandler_2;

import Utils.Utils_2;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.UUID;

/**
 * Holds one screen at a time inside mainView. Several Load methods read fields that other Load
 * methods bind, so screens must be reached in the order the buttons allow, not called at random.
 */
public class RegisterActivity extends AppCompatActivity {

    /**
     * One spinner dialog is shared by every request on these screens, so a reply that dismisses it
     * hides it whichever request showed it.
     */
    ProgressDialog progressDialog;

    /**
     * The onboarding pager, looked up again each time LoadOnBoardScreen inflates its layout.
     */
    ViewPager viewPager;
    /**
     * Each screen field holds the most recent inflation of that layout; calling its Load method
     * again replaces it with a fresh view whose inputs are empty.
     */
    View view_welcome_screen;
    View on_board_screen;
    View registerUser_view;
    View view_login;
    View view_login1;
    View view_forget_password;
    LinearLayout mainView;
    View view_email_verification;
    /**
     * Registration inputs are bound in LoadRegisterView and read later by RegisterUserCall and
     * LoadEmailVerificationView, so those two need LoadRegisterView to have run first, or these
     * fields are still null.
     */
    EditText email;
    EditText first_name;
    EditText last_name;
    EditText password;
    EditText password_confirmation;
    /**
     * Login inputs come from two separate screens; loginEmail is read when the password step is
     * submitted, after its view has left the container, and the detached EditText still returns
     * the typed text.
     */
    EditText loginEmail;
    EditText loginPassword;
    /**
     * Password reset inputs are bound in LoadForgetPasswordView and read by the verification
     * screen when it emails the code and when it sends the new password.
     */
    EditText resetEmail;
    EditText resetPassword;
    EditText resetPasswordConfirmation;

    /**
     * Last emailed verification code. Loading a verification screen or pressing resend overwrites
     * it, so only the most recently sent code is accepted.
     */
    String code;

    /**
     * Dot indicators for the pager; onPageSelected walks dots up to dotsCount, so the array must
     * hold at least that many entries plus the selected position.
     */
    LinearLayout layoutDots;
    private ImageView[] dots;
    private int dotsCount;

    /**
     * Server base address, set in onCreate and also written to preferences under "ServerAdress".
     */
    String url;

    /**
     * Network helper, connectivity check and offline retry dialog, all created once in onCreate
     * and reused by every screen.
     */
    OkHttpHandler_2 okHttpHandler;
    Utils_2 utils;
    Offline_2 offline;

    /**
     * Preference file shared by this activity, holding the keys AppFirstRun, Theme, ServerAdress,
     * FCMToken, LoggedIn, UserGuid and UserType.
     */
    public static final String PREFS_NAME = "LoginStore";
    /**
     * Request code for the storage permission, matched in the first switch of
     * onRequestPermissionsResult.
     */
    final int REQUEST_WRITE_STORAGE = 1122;

    /**
     * Name of the visible screen. It stays empty until the first screen that sets it, and
     * onBackPressed does nothing for an empty or unknown name.
     */
    String currentView = "";

    CheckBox chkTerms;
    private String countryDialCode = "+40";
    TextView countryNumber;
    ImageView countryImage;
    EditText phoneNumber;

    public boolean isEmailAvailable = false;

    /**
     * Prepares the theme and shared helpers, then waits three seconds before LoadUser picks the
     * first screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Setare tema dispozitivului
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing AppFirstRun key reads as true, so this block runs only until the flag has been
        // committed as false. That happens at most once while the preferences persist.
        if (settings.getBoolean("AppFirstRun", true)) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("AppFirstRun", false);
            editor.commit();
            //First Run
            String theme;
            // Masking uiMode keeps only the night bits. Night on picks the dark theme; night off,
            // undefined or any other value falls back to the light theme "Luminoasa".
            switch (getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK) {
                case Configuration.UI_MODE_NIGHT_NO:
                    theme = "Luminoasa";
                    break;

                case Configuration.UI_MODE_NIGHT_YES:
                    theme = "Intunecata";
                    break;
                default:
                    theme = "Luminoasa";
            }
            // The theme is saved only on the first run, so later changes to the system night mode
            // do not change the stored choice.
            SharedPreferences.Editor editor2 = settings.edit();
            editor2.putString("Theme", theme);
            editor2.commit();
        }

        // The preference work above only needs the context already attached to the activity, so it
        // can run before super.onCreate.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);//Setare layout

        //Setare tema pentru fereastra
        SharedPreferences settings2 = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The stored theme defaults to light when missing. A value matching neither name leaves
        // the night mode as it was, because both checks fail.
        String theme = settings2.getString("Theme", "Luminoasa");
        if (theme.equals("Luminoasa"))
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        if (theme.equals("Intunecata"))
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

        //Dialog pentru asteptare raspuns de la server.
        progressDialog = new ProgressDialog(this);
        // The spinner is indeterminate and cancelable, so the user can close it. The reply
        // handlers still call dismiss when they run.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Asteptati...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);

        //Instantiere preferinte salvate in shared preferences
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // The address is written back to preferences on every launch, so the stored value always
        // matches this constant.
        url = "http://messenger-server.example/";

        //Salvare server adress in shared preferences.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ServerAdress", url);
        editor.commit();

        //Instantierea handlerului de OkHttp.
        okHttpHandler = new OkHttpHandler_2(RegisterActivity.this);

        //Instantierea clasei custom "Utils_2", care include si functia "isOnline()".
        utils = new Utils_2();

        //Instantierea clasei custom "Offline_2", care include popUp-ul offline.
        offline = new Offline_2();

        //Dezactivarea verificarii expunerii URI-urilor de tip file://.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //Layout-ul pe care se va fixa fiecare 'view'.
        mainView = findViewById(R.id.mainView);

        //Dupa 3 secunde se apeleaza functia "LoadUser()".
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LoadUser();
            }
        }, 3000);
    }

//Incarcare ecran de bun venit:

    public void LoadWelcomeScreenView() {

        //Se sterg toate 'views' deja incarcate.
        mainView.removeAllViews();

        //Animatie pentru incarca viewul.
        Slide slide = new Slide();
        // Every screen switch slides its new layout in from the start edge, which is the left side
        // in left-to-right locales. The welcome screen never sets currentView, so back does
        // nothing while it is visible.
        slide.setSlideEdge(Gravity.START);
        TransitionManager.beginDelayedTransition(mainView, slide);

        //Setarea layout-ului care va fi incarcat ("view_welcome_screen").
        view_welcome_screen = getLayoutInflater().inflate(R.layout.view_welcome_screen, null);

        //Setarea dimensiunilor la -1 (MATCH_PARENT).
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // A layout inflated with a null parent loses the size attributes of its root element, so
        // full-size parameters are set by hand to make it fill the container.
        view_welcome_screen.setLayoutParams(layoutParams);

        //Adaugarea "view"-ului in "main_view".
        mainView.addView(view_welcome_screen);

        // Center crop with adjusted bounds fills the image view while keeping the picture's aspect
        // ratio, cropping whatever overflows.
        ImageView imgWelcome = view_welcome_screen.findViewById(R.id.imgWelcome);
        imgWelcome.setAdjustViewBounds(true);
        imgWelcome.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgWelcome.setImageResource(R.drawable.welcomescreen1);
    }

//Incarcare ecran pe care se schimba imaginile in jos:

    public void LoadOnBoardScreen() {

        // Same pattern as every screen: clear the container, animate, inflate, size to full, add,
        // then bind the inner controls.
        mainView.removeAllViews();

        Slide slide = new Slide();
        slide.setSlideEdge(Gravity.START);
        TransitionManager.beginDelayedTransition(mainView, slide);

        on_board_screen = getLayoutInflater().inflate(R.layout.on_board_screen, null);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        on_board_screen.setLayoutParams(layoutParams);

        mainView.addView(on_board_screen);

        viewPager = on_board_screen.findViewById(R.id.view_pager);
        layoutDots = on_board_screen.findViewById(R.id.layoutDots);

        final Button sign_up = on_board_screen.findViewById(R.id.sign_up);
        final Button sign_in = on_board_screen.findViewById(R.id.sign_in);

        // Marking this as the root screen makes onBackPressed hand control to the default back
        // behavior, which leaves the activity.
        currentView = "OnBoardScreen";

        //Sa se detecteze cand utilizatorul se misca pe imagini sa se actualizeze "layout"-ul.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override

            //Functia 'onPageSelected' se apeleaza cand una din imagini este selectata(selectare manuala sau automata).
            public void onPageSelected(int position) {
                // Every indicator is first reset to unselected, then the one for the new page is
                // marked. For example, with dotsCount 3 and position 1, dots 0 and 2 show
                // unselected and dot 1 selected.
                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_unselected));
                }
                dots[position].setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_selected));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        // Both buttons only switch screens: sign up opens the registration form and sign in opens
        // the first login step.
        sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sign_up.setPressed(true);

                LoadRegisterView();
            }
        });

        sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sign_in.setPressed(true);

                LoadLoginView();
            }
        });
    }

//Incarcare ecran de logare:

    public void LoadLoginView() {

        mainView.removeAllViews();

        Slide slide = new Slide();
        slide.setSlideEdge(Gravity.START);
        TransitionManager.beginDelayedTransition(mainView, slide);

        // The first login step asks only for the email; the password is asked for on the next
        // screen.
        view_login = getLayoutInflater().inflate(R.layout.view_login, null);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        view_login.setLayoutParams(layoutParams);

        mainView.addView(view_login);

        TextView tvTitle = view_login.findViewById(R.id.tvTitle);
        ImageView imgBack = view_login.findViewById(R.id.imgBack);

        loginEmail = view_login.findViewById(R.id.email);
        FloatingActionButton next = view_login.findViewById(R.id.next);
        TextView sign_up = view_login.findViewById(R.id.sign_up);

        // Back from this screen returns to onboarding, matching the image-view back arrow below.
        currentView = "LoginView";

        tvTitle.setText(getString(R.string.logare));

        // A fresh onboarding layout is inflated, so any text typed here is not kept on return.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgBack.setPressed(true);

                LoadOnBoardScreen();
            }
        });

        sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sign_up.setPressed(true);

                LoadRegisterView();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next.setPressed(true);

                // This local string hides the registration field with the same name inside the
                // handler.
                String email = loginEmail.getText().toString();

                if (loginEmail.getText().toString().isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    next.setPressed(false);
                    Toast.makeText(RegisterActivity.this, getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
                } else {
                    // The pressed state is cleared on both branches before leaving, because the
                    // button was set pressed by hand at the start of the click.
                    next.setPressed(false);
                    LoadLoginPasswordView();
                }
            }
        });
    }

//Incarcare ecran de logare, pasul parolei:

    public void LoadLoginPasswordView() {

        mainView.removeAllViews();

        Slide slide = new Slide();
        slide.setSlideEdge(Gravity.START);
        TransitionManager.beginDelayedTransition(mainView, slide);

        // Second login step. Besides the password it offers sign up and forgot password links.
        view_login1 = getLayoutInflater().inflate(R.layout.view_login1, null);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        view_login1.setLayoutParams(layoutParams);

        mainView.addView(view_login1);

        TextView tvTitle = view_login1.findViewById(R.id.tvTitle);
        ImageView imgBack = view_login1.findViewById(R.id.imgBack);

        loginPassword = view_login1.findViewById(R.id.password);
        FloatingActionButton next = view_login1.findViewById(R.id.next);
        TextView sign_up = view_login1.findViewById(R.id.sign_up);
        TextView forgot_password = view_login1.findViewById(R.id.forgot_password);

        // Back from here returns to the email step, which is inflated fresh, so the email has to
        // be typed again.
        currentView = "LoginPasswordView";

        tvTitle.setText(getString(R.string.logare));

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgBack.setPressed(true);

                LoadLoginView();
            }
        });

        sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sign_up.setPressed(true);

                LoadRegisterView();
            }
        });

        forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the reset form, which collects the email and the new password before any
                // code is sent.
                LoadForgetPasswordView();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next.setPressed(true);
                // The outer try only logs failures, so any exception while building or sending
                // leaves the button pressed and shows nothing.
                try {
                    // An empty password is refused here; its length is not checked on login.
                    if (loginPassword.getText().toString().isEmpty()) {
                        next.setPressed(false);
                        Toast.makeText(RegisterActivity.this, getString(R.string.invalid_password), Toast.LENGTH_SHORT).show();
                    } else {
                        // Connectivity decides between sending now and showing the offline dialog,
                        // whose retry button sends the request later.
                        if (utils.isOnline(RegisterActivity.this)) {
                            try {
                                SharedPreferences sp2 = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

                                // The push token is read from preferences, and "-" is sent when
                                // none has been stored.
                                String FCMToken = sp2.getString("FCMToken", "-");

                                // The request carries the email as user name, the password,
                                // "Client" in the response message field and the push token in the
                                // guid field, and the server method name selects the login action.
                                final SendReciveData2 sendReciveData = new SendReciveData2();
                                sendReciveData.setUserName(loginEmail.getText().toString());
                                sendReciveData.setPassword(loginPassword.getText().toString());
                                sendReciveData.setResponseMessage("Client");
                                sendReciveData.setGuid(FCMToken);

                                sendReciveData.setMethodName("LoginUser1");

                                // The spinner appears before the call; the listener below
                                // dismisses it as its first step.
                                progressDialog.show();

                                okHttpHandler.OkHttpCall("api/sync/SendReciveData", sendReciveData);

                                // The reply callback may arrive off the main thread, which is why
                                // all view and toast work is wrapped in runOnUiThread.
                                okHttpHandler.setListener(response -> {
                                    progressDialog.dismiss();

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // A null reply counts as no answer from the server.
                                            // Otherwise only the exact text "Success!" counts as a
                                            // successful login.
                                            if (response != null) {
                                                if (response.getResponseMessage().equals("Success!")) {
                                                    //Salvarea ca logarea a fost efectuata cu success.
                                                    SharedPreferences sp1 = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                                                    SharedPreferences.Editor editor1 = sp1.edit();
                                                    // The logged-in flag is saved as soon as the server
                                                    // says "Success!". It is saved even when no user
                                                    // object came back, in which case the screen stays
                                                    // as it is.
                                                    editor1.putBoolean("LoggedIn", true);
                                                    editor1.commit();

                                                    if (response.getUser() != null) {
                                                        //Salvarea Guid-ului user-ului in shared preferences.
                                                        SharedPreferences.Editor editor6 = sp1.edit();
                                                        // The user guid saved here is what LoadUser sends on
                                                        // the next launch to check the session again.
                                                        editor6.putString("UserGuid", response.getUser().getGuid());
                                                        editor6.commit();

                                                        //Salvarea tipului de user in shared preferences.
                                                        SharedPreferences.Editor editor9 = sp1.edit();
                                                        editor9.putString("UserType", response.getUser().getUserType());
                                                        editor9.commit();

                                                        //Director destinatie.
                                                        Intent directionActivity = new Intent(RegisterActivity.this, MainActivity.class);

                                                        //Pornirea clasei "MainActivity".
                                                        RegisterActivity.this.startActivity(directionActivity);
                                                    }
                                                    next.setPressed(false);
                                                } else {
                                                    next.setPressed(false);
                                                    // The server's own message is shown as it arrived,
                                                    // for example a wrong password text.
                                                    Toast.makeText(RegisterActivity.this, response.getResponseMessage(), Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                next.setPressed(false);
                                                Toast.makeText(RegisterActivity.this, getString(R.string.serverul_nu_a_raspuns), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            //Dialog offline.
                            offline.LoadOfflineDialog(RegisterActivity.this);
                            offline.setListener(() -> {
                                //Actiunea care se va executa cand se va accesa butonul reincearca cand nu avem net.

                                try {
                                    // The retry builds its request from the same two inputs, read
                                    // at the moment retry is pressed.
                                    final SendReciveData2 sendReciveData = new SendReciveData2();
                                    sendReciveData.setUserName(loginEmail.getText().toString());
                                    sendReciveData.setPassword(loginPassword.getText().toString());
                                    sendReciveData.setResponseMessage("Client");
                                    sendReciveData.setMethodName("LoginUser");

                                    progressDialog.show();

                                    okHttpHandler.OkHttpCall("api/sync/SendReciveData", sendReciveData);

                                    okHttpHandler.setListener(response -> {
                                        progressDialog.dismiss();

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                if (response != null) {
                                                    // On success the retry path saves the same three
                                                    // preferences and opens MainActivity as the online
                                                    // path does.
                                                    if (response.getResponseMessage().equals("Success!")) {
                                                        //Salvarea ca logarea a fost efectuata cu success.
                                                        SharedPreferences sp1 = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                                                        SharedPreferences.Editor editor1 = sp1.edit();
                                                        editor1.putBoolean("LoggedIn", true);
                                                        editor1.commit();

                                                        if (response.getUser() != null) {
                                                            //Salvarea Guid-ului user-ului in shared preferences.
                                                            SharedPreferences.Editor editor6 = sp1.edit();
                                                            editor6.putString("UserGuid", response.getUser().getGuid());
                                                            editor6.commit();

                                                            //Salvarea tipului de user in shared preferences.
                                                            SharedPreferences.Editor editor9 = sp1.edit();
                                                            editor9.putString("UserType", response.getUser().getUserType());
                                                            editor9.commit();

                                                            //Director destinatie.
                                                            Intent directionActivity = new Intent(RegisterActivity.this, MainActivity.class);

                                                            //Pornirea clasei "MainActivity".
                                                            RegisterActivity.this.startActivity(directionActivity);
                                                        }
                                                    } else {
                                                        Toast.makeText(RegisterActivity.this, response.getResponseMessage(), Toast.LENGTH_LONG).show();
                                                    }
                                                } else {
                                                    Toast.makeText(RegisterActivity.this, getString(R.string.serverul_nu_a_raspuns), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

//Incarcare ecran de resetare parola:

    public void LoadForgetPasswordView() {

        mainView.removeAllViews();

        Slide slide = new Slide();
        slide.setSlideEdge(Gravity.START);
        TransitionManager.beginDelayedTransition(mainView, slide);

        // Reset form: it collects the account email, the new password and its confirmation, and
        // checks them locally before any code is emailed.
        view_forget_password = getLayoutInflater().inflate(R.layout.view_forget_password, null);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        view_forget_password.setLayoutParams(layoutParams);

        mainView.addView(view_forget_password);

        TextView tvTitle = view_forget_password.findViewById(R.id.tvTitle);
        ImageView imgBack = view_forget_password.findViewById(R.id.imgBack);

        resetEmail = view_forget_password.findViewById(R.id.email);
        resetPassword = view_forget_password.findViewById(R.id.password);
        resetPasswordConfirmation = view_forget_password.findViewById(R.id.confirm_password);
        FloatingActionButton next = view_forget_password.findViewById(R.id.next);

        // Back from this screen goes to the first login step.
        currentView = "ForgetPasswordView";

        tvTitle.setText(getString(R.string.resetare_parola));

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgBack.setPressed(true);

                LoadLoginView();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next.setPressed(true);

                // The checks run in a fixed order and only the first failure is reported: email
                // format, password present, password at least 6 characters, confirmation present,
                // then both passwords equal.
                if (resetEmail.getText().toString().isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(resetEmail.getText().toString()).matches()) {
                    next.setPressed(false);
                    Toast.makeText(RegisterActivity.this, getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
                } else {
                    if (resetPassword.getText().toString().isEmpty()) {
                        next.setPressed(false);
                        Toast.makeText(RegisterActivity.this, getString(R.string.invalid_password), Toast.LENGTH_SHORT).show();
                    } else if (resetPassword.getText().toString().length() < 6) {
                        next.setPressed(false);
                        Toast.makeText(RegisterActivity.this, getString(R.string.invalid_password_length), Toast.LENGTH_SHORT).show();
                    } else if (resetPasswordConfirmation.getText().toString().isEmpty()) {
                        next.setPressed(false);
                        Toast.makeText(RegisterActivity.this, getString(R.string.invalid_confirm_password), Toast.LENGTH_SHORT).show();
                    } else if (!resetPassword.getText().toString().equals(resetPasswordConfirmation.getText().toString())) {
                        next.setPressed(false);
                        Toast.makeText(RegisterActivity.this, getString(R.string.password_should_be_same), Toast.LENGTH_SHORT).show();
                    } else {
                        next.setPressed(false);
                        // Nothing is sent to the server yet; the new password is only submitted
                        // after the emailed code is confirmed.
                        LoadResetPasswordVerificationView();
                    }
                }
            }
        });
    }

//Incarcare ecran de verificare email pentru resetare parola:

    public void LoadResetPasswordVerificationView() {

        mainView.removeAllViews();

        Slide slide = new Slide();
        slide.setSlideEdge(Gravity.START);
        TransitionManager.beginDelayedTransition(mainView, slide);

        // The reset flow reuses the email verification layout but binds its own handlers and reads
        // the reset fields.
        view_email_verification = getLayoutInflater().inflate(R.layout.view_email_verification, null);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        view_email_verification.setLayoutParams(layoutParams);

        mainView.addView(view_email_verification);

        TextView tvTitle = view_email_verification.findViewById(R.id.tvTitle);
        ImageView imgBack = view_email_verification.findViewById(R.id.imgBack);
        Button resendEmail = view_email_verification.findViewById(R.id.btnResendEmail);
        final EditText cod = view_email_verification.findViewById(R.id.cod);
        FloatingActionButton next = view_email_verification.findViewById(R.id.next);

        // Back from here reloads the reset form, which is inflated fresh, so the email and
        // passwords have to be entered again.
        currentView = "ResetPasswordVerificationView";

        tvTitle.setText(getString(R.string.email_verification));

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgBack.setPressed(true);

                LoadForgetPasswordView();
            }
        });

        //Generarea codului.
        code = UUID.randomUUID().toString().substring(0, 5);

        // The email holds the code in its text, is addressed to the email typed on the reset form
        // and carries a fixed subject line.
        EmailSender emailSender = new EmailSender("Cod verificare email: " + code, resetEmail.getText().toString(), "Verificare email aplicatia Messenger");
        emailSender.SendEmail(RegisterActivity.this);

        // Resend makes a new code and overwrites the stored one, so codes from earlier emails no
        // longer match.
        resendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resendEmail.setPressed(true);

                //Generarea codului.
                code = UUID.randomUUID().toString().substring(0, 5);

                EmailSender emailSender = new EmailSender("Cod verificare email: " + code, resetEmail.getText().toString(), "Verificare email aplicatia Messenger");
                emailSender.SendEmail(RegisterActivity.this);

                resendEmail.setPressed(false);
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next.setPressed(true);

                // The match is exact and case-sensitive: with stored "1b9d6", typing "1B9D6" or "
                // 1b9d6" is rejected.
                if (code.equals(cod.getText().toString())) {
                    if (utils.isOnline(RegisterActivity.this)) {
                        try {
                            final SendReciveData2 sendReciveData = new SendReciveData2();
                            // The reset request carries the email as user name, the new password,
                            // "Client" in the guid field and the reset method name.
                            sendReciveData.setUserName(resetEmail.getText().toString());
                            sendReciveData.setPassword(resetPassword.getText().toString());
                            sendReciveData.setGuid("Client");

                            sendReciveData.setMethodName("ResetPassword");

                            progressDialog.show();

                            okHttpHandler.OkHttpCall("api/sync/SendReciveData", sendReciveData);

                            okHttpHandler.setListener(response -> {
                                progressDialog.dismiss();

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (response != null) {
                                            // On success the user is sent back to the first login
                                            // step to sign in with the new password.
                                            if (response.getResponseMessage().equals("Success!")) {

                                                next.setPressed(false);
                                                Toast.makeText(RegisterActivity.this, getString(R.string.parola_resetata_cu_success), Toast.LENGTH_LONG).show();

                                                LoadLoginView();

                                            } else {
                                                next.setPressed(false);
                                                Toast.makeText(RegisterActivity.this, response.getResponseMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            next.setPressed(false);
                                            Toast.makeText(RegisterActivity.this, getString(R.string.serverul_nu_a_raspuns), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        //Dialog offline.
                        offline.LoadOfflineDialog(RegisterActivity.this);
                        // Offline retry sends the same reset request when the retry button is
                        // pressed, still using the code already checked above.
                        offline.setListener(() -> {
                            //Actiunea care se va executa cand se va accesa butonul reincearca cand nu avem net.

                            try {
                                final SendReciveData2 sendReciveData = new SendReciveData2();
                                sendReciveData.setUserName(resetEmail.getText().toString());
                                sendReciveData.setPassword(resetPassword.getText().toString());
                                sendReciveData.setGuid("Client");

                                sendReciveData.setMethodName("ResetPassword");

                                progressDialog.show();

                                okHttpHandler.OkHttpCall("api/sync/SendReciveData", sendReciveData);

                                okHttpHandler.setListener(response -> {
                                    progressDialog.dismiss();

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (response != null) {
                                                if (response.getResponseMessage().equals("Success!")) {

                                                    next.setPressed(false);
                                                    Toast.makeText(RegisterActivity.this, getString(R.string.parola_resetata_cu_success), Toast.LENGTH_LONG).show();

                                                    LoadLoginView();

                                                } else {
                                                    next.setPressed(false);
                                                    Toast.makeText(RegisterActivity.this, response.getResponseMessage(), Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                next.setPressed(false);
                                                Toast.makeText(RegisterActivity.this, getString(R.string.serverul_nu_a_raspuns), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                } else {
                    next.setPressed(false);
                    // A wrong code leaves the stored code unchanged, so the user can type it again
                    // without a new email.
                    Toast.makeText(RegisterActivity.this, getString(R.string.cod_verificare_invalid), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

//Incarcare ecran de inregistrare utilizator:

    public void LoadRegisterView() {

        mainView.removeAllViews();

        Slide slide = new Slide();
        slide.setSlideEdge(Gravity.START);
        TransitionManager.beginDelayedTransition(mainView, slide);

        // Registration form. The server is asked first whether the email is already taken, and the
        // local checks run only after its reply.
        registerUser_view = getLayoutInflater().inflate(R.layout.register_user_view, null);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        registerUser_view.setLayoutParams(layoutParams);

        mainView.addView(registerUser_view);

        TextView tvTitle = registerUser_view.findViewById(R.id.tvTitle);
        ImageView imgBack = registerUser_view.findViewById(R.id.imgBack);
        FloatingActionButton next = registerUser_view.findViewById(R.id.next);
        email = registerUser_view.findViewById(R.id.email);
        first_name = registerUser_view.findViewById(R.id.first_name);
        last_name = registerUser_view.findViewById(R.id.last_name);
        password = registerUser_view.findViewById(R.id.password);
        password_confirmation = registerUser_view.findViewById(R.id.password_confirmation);

        // Back from here returns to onboarding.
        currentView = "RegisterView";

        tvTitle.setText(getString(R.string.register));

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form is discarded, because LoadOnBoardScreen removes this view and a later
                // visit inflates a new one.
                LoadOnBoardScreen();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next.setPressed(true);

                // The spinner is shown before the connectivity check, so it is already visible
                // when the network request starts.
                progressDialog.show();

                if (utils.isOnline(RegisterActivity.this)) {
                    try {
                        //Se verifica daca exista cineva cu acest e-mail.
                        final SendReciveData2 sendReciveData = new SendReciveData2();
                        // The email travels in the guid field, with the "EmailExists" method name
                        // telling the server what to check.
                        sendReciveData.setGuid(email.getText().toString());
                        sendReciveData.setResponseMessage("Client");
                        sendReciveData.setMethodName("EmailExists");

                        okHttpHandler.OkHttpCall("api/sync/SendReciveData", sendReciveData);

                        okHttpHandler.setListener(response -> {
                            progressDialog.dismiss();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Replies that are null or carry no message are ignored apart
                                    // from dismissing the spinner, so the button can stay pressed.
                                    if (response != null && response.getResponseMessage() != null) {
                                        // Focus moves to the password field before the checks, so
                                        // it holds focus whichever toast appears.
                                        password.requestFocus();

                                        // The order of checks is: taken email, email format, first
                                        // name, last name, password present, length of at least 6,
                                        // confirmation present, then passwords equal. A free email
                                        // with password "abc" stops at the length toast.
                                        if (response.getResponseMessage().equals("Exists!")) {
                                            next.setPressed(false);
                                            Toast.makeText(RegisterActivity.this, getString(R.string.email_already_exist), Toast.LENGTH_SHORT).show();
                                        } else if (email.getText().toString().isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
                                            next.setPressed(false);
                                            Toast.makeText(RegisterActivity.this, getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
                                        } else if (first_name.getText().toString().isEmpty()) {
                                            next.setPressed(false);
                                            Toast.makeText(RegisterActivity.this, getString(R.string.invalid_first_name), Toast.LENGTH_SHORT).show();
                                        } else if (last_name.getText().toString().isEmpty()) {
                                            next.setPressed(false);
                                            Toast.makeText(RegisterActivity.this, getString(R.string.invalid_last_name), Toast.LENGTH_SHORT).show();
                                        } else if (password.getText().toString().isEmpty()) {
                                            next.setPressed(false);
                                            Toast.makeText(RegisterActivity.this, getString(R.string.invalid_password), Toast.LENGTH_SHORT).show();
                                        } else if (password.getText().toString().length() < 6) {
                                            next.setPressed(false);
                                            Toast.makeText(RegisterActivity.this, getString(R.string.invalid_password_length), Toast.LENGTH_SHORT).show();
                                        } else if (password_confirmation.getText().toString().isEmpty()) {
                                            next.setPressed(false);
                                            Toast.makeText(RegisterActivity.this, getString(R.string.invalid_confirm_password), Toast.LENGTH_SHORT).show();
                                        } else if (!password.getText().toString().equals(password_confirmation.getText().toString())) {
                                            next.setPressed(false);
                                            Toast.makeText(RegisterActivity.this, getString(R.string.password_should_be_same), Toast.LENGTH_SHORT).show();
                                        } else {
                                            next.setPressed(false);
                                            // When every check passes, registration is sent
                                            // straight away through RegisterUserCall.
                                            RegisterUserCall();
                                        }
                                    }
                                }

                            });
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    //Dialog offline.
                    offline.LoadOfflineDialog(RegisterActivity.this);
                    // The retry path shows the spinner itself, then repeats the email check and
                    // the same ordered validation.
                    offline.setListener(() -> {
                        //Actiunea care se va executa cand se va accesa butonul reincearca cand nu avem net.

                        progressDialog.show();

                        try {
                            //Se verifica daca exista cineva cu acest e-mail.
                            final SendReciveData2 sendReciveData = new SendReciveData2();
                            sendReciveData.setGuid(email.getText().toString());
                            sendReciveData.setResponseMessage("Client");
                            sendReciveData.setMethodName("EmailExists");

                            okHttpHandler.OkHttpCall("api/sync/SendReciveData", sendReciveData);

                            okHttpHandler.setListener(response -> {
                                progressDialog.dismiss();

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (response != null && response.getResponseMessage() != null) {
                                            password.requestFocus();
                                            if (response.getResponseMessage().equals("Exists!")) {
                                                Toast.makeText(RegisterActivity.this, getString(R.string.email_already_exist), Toast.LENGTH_SHORT).show();
                                            } else if (email.getText().toString().isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
                                                Toast.makeText(RegisterActivity.this, getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
                                            } else if (first_name.getText().toString().isEmpty()) {
                                                Toast.makeText(RegisterActivity.this, getString(R.string.invalid_first_name), Toast.LENGTH_SHORT).show();
                                            } else if (last_name.getText().toString().isEmpty()) {
                                                Toast.makeText(RegisterActivity.this, getString(R.string.invalid_last_name), Toast.LENGTH_SHORT).show();
                                            } else if (password.getText().toString().isEmpty()) {
                                                Toast.makeText(RegisterActivity.this, getString(R.string.invalid_password), Toast.LENGTH_SHORT).show();
                                            } else if (password.getText().toString().length() < 6) {
                                                Toast.makeText(RegisterActivity.this, getString(R.string.invalid_password_length), Toast.LENGTH_SHORT).show();
                                            } else if (password_confirmation.getText().toString().isEmpty()) {
                                                Toast.makeText(RegisterActivity.this, getString(R.string.invalid_confirm_password), Toast.LENGTH_SHORT).show();
                                            } else if (!password.getText().toString().equals(password_confirmation.getText().toString())) {
                                                Toast.makeText(RegisterActivity.this, getString(R.string.password_should_be_same), Toast.LENGTH_SHORT).show();
                                            } else {
                                                RegisterUserCall();
                                            }
                                        }
                                    }

                                });
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            }
        });
    }

//Incarcare ecran de verificare email:

    public void LoadEmailVerificationView() {

        mainView.removeAllViews();

        Slide slide = new Slide();
        slide.setSlideEdge(Gravity.START);
        TransitionManager.beginDelayedTransition(mainView, slide);

        // Verification screen for a new account. It emails a code to the registration address and
        // registers the user only after that code matches.
        view_email_verification = getLayoutInflater().inflate(R.layout.view_email_verification, null);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        view_email_verification.setLayoutParams(layoutParams);

        mainView.addView(view_email_verification);

        TextView tvTitle = view_email_verification.findViewById(R.id.tvTitle);
        ImageView imgBack = view_email_verification.findViewById(R.id.imgBack);
        Button resendEmail = view_email_verification.findViewById(R.id.btnResendEmail);
        final EditText cod = view_email_verification.findViewById(R.id.cod);
        FloatingActionButton next = view_email_verification.findViewById(R.id.next);

        // Back from here reopens the registration form, which is inflated fresh, so all fields
        // have to be typed again.
        currentView = "EmailVerificationView";

        tvTitle.setText(getString(R.string.email_verification));

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgBack.setPressed(true);

                LoadRegisterView();
            }
        });

        //Generarea codului.
        code = UUID.randomUUID().toString().substring(0, 5);

        EmailSender emailSender = new EmailSender("Cod verificare email: " + code, email.getText().toString(), "Verificare email aplicatia Messenger");
        emailSender.SendEmail(RegisterActivity.this);

        resendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resendEmail.setPressed(true);

                //Generarea codului.
                code = UUID.randomUUID().toString().substring(0, 5);

                EmailSender emailSender = new EmailSender("Cod verificare email: " + code, email.getText().toString(), "Verificare email aplicatia Messenger");
                emailSender.SendEmail(RegisterActivity.this);

                resendEmail.setPressed(false);

                // Unlike the reset screen, resending here confirms it with a toast.
                Toast.makeText(RegisterActivity.this, "Email retrimis cu success!", Toast.LENGTH_LONG).show();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next.setPressed(true);

                // Registration proceeds only when the typed text equals the latest code exactly.
                if (code.equals(cod.getText().toString())) {
                    if (utils.isOnline(RegisterActivity.this)) {
                        try {
                            SharedPreferences sp2 = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

                            String FCMToken = sp2.getString("FCMToken", "-");

                            // The account guid is made on the device. Each submit makes a new one,
                            // and the same value is saved locally as UserGuid when the server
                            // accepts it.
                            final String guid = UUID.randomUUID().toString();

                            final User2 user = new User2();
                            // The user object carries the "Client" type, the names, the email, the
                            // password, creation and change dates taken separately a moment apart,
                            // the guid and the push token.
                            user.setUserType("Client");
                            user.setFirstName(first_name.getText().toString());
                            user.setLastName(last_name.getText().toString());
                            user.setEmail(email.getText().toString());
                            user.setPassword(password.getText().toString());
                            user.setCreationDate(new Date());
                            user.setAddingModifyingDate(new Date());
                            user.setGuid(guid);
                            user.setGCMToken(FCMToken);

                            final SendReciveData2 sendReciveData = new SendReciveData2();
                            sendReciveData.setUser(user);

                            sendReciveData.setMethodName("RegisterUser");

                            okHttpHandler.OkHttpCall("api/sync/SendReciveData", sendReciveData);

                            okHttpHandler.setListener(response -> {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (response != null) {
                                            // Success writes the logged-in flag, the local guid
                                            // and the "Client" type, then opens MainActivity; any
                                            // other message is shown as a toast.
                                            if (response.getResponseMessage().equals("Success!")) {
                                                //Salvarea ca logarea a fost efectuata cu success.
                                                SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = sp.edit();
                                                editor.putBoolean("LoggedIn", true);
                                                editor.commit();

                                                //Salvarea Guid-ului user-ului in shared preferences.
                                                SharedPreferences.Editor editor6 = sp.edit();
                                                editor6.putString("UserGuid", guid);
                                                editor6.commit();

                                                //Salvarea tipului de user in shared preferences.
                                                SharedPreferences.Editor editor9 = sp.edit();
                                                editor9.putString("UserType", "Client");
                                                editor9.commit();

                                                next.setPressed(false);

                                                //Director destinatie.
                                                Intent directionActivity = new Intent(RegisterActivity.this, MainActivity.class);

                                                //Pornirea clasei "MainActivity".
                                                RegisterActivity.this.startActivity(directionActivity);

                                            } else {
                                                next.setPressed(false);
                                                Toast.makeText(RegisterActivity.this, response.getResponseMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            next.setPressed(false);
                                            Toast.makeText(RegisterActivity.this, getString(R.string.serverul_nu_a_raspuns), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        //Dialog offline.
                        offline.LoadOfflineDialog(RegisterActivity.this);
                        // The retry runs when the dialog's retry button is pressed and builds a
                        // fresh user with a new guid from the current form values.
                        offline.setListener(() -> {
                            //Actiunea care se va executa cand se va accesa butonul reincearca cand nu avem net.

                            try {
                                final String guid = UUID.randomUUID().toString();

                                final User2 user = new User2();
                                user.setUserType("Client");
                                user.setFirstName(first_name.getText().toString());
                                user.setLastName(last_name.getText().toString());
                                user.setEmail(email.getText().toString());
                                user.setPassword(password.getText().toString());
                                user.setCreationDate(new Date());
                                user.setAddingModifyingDate(new Date());
                                user.setGuid(guid);

                                final SendReciveData2 sendReciveData = new SendReciveData2();
                                sendReciveData.setUser(user);

                                sendReciveData.setMethodName("RegisterUser");

                                okHttpHandler.OkHttpCall("api/sync/SendReciveData", sendReciveData);

                                okHttpHandler.setListener(response -> {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (response != null) {
                                                // On success the retry path stores the same three
                                                // preferences and opens MainActivity.
                                                if (response.getResponseMessage().equals("Success!")) {
                                                    //Salvarea ca logarea a fost efectuata cu success.
                                                    SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                                                    SharedPreferences.Editor editor = sp.edit();
                                                    editor.putBoolean("LoggedIn", true);
                                                    editor.commit();

                                                    //Salvarea Guid-ului user-ului in shared preferences.
                                                    SharedPreferences.Editor editor6 = sp.edit();
                                                    editor6.putString("UserGuid", guid);
                                                    editor6.commit();

                                                    //Salvarea tipului de user in shared preferences.
                                                    SharedPreferences.Editor editor9 = sp.edit();
                                                    editor9.putString("UserType", "Client");
                                                    editor9.commit();

                                                    next.setPressed(false);

                                                    //Director destinatie.
                                                    Intent directionActivity = new Intent(RegisterActivity.this, MainActivity.class);

                                                    //Pornirea clasei "MainActivity".
                                                    RegisterActivity.this.startActivity(directionActivity);

                                                } else {
                                                    next.setPressed(false);
                                                    Toast.makeText(RegisterActivity.this, response.getResponseMessage(), Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                next.setPressed(false);
                                                Toast.makeText(RegisterActivity.this, getString(R.string.serverul_nu_a_raspuns), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                } else {
                    next.setPressed(false);
                    Toast.makeText(RegisterActivity.this, getString(R.string.cod_verificare_invalid), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

//Apel inregistrare utilizator:

    public void RegisterUserCall() {
        // Registers the user from the registration form fields, so it depends on LoadRegisterView
        // having bound them. Unlike the other requests it shows no spinner.
        try {

            SharedPreferences sp2 = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            // The push token is included with the user; "-" is sent when none is stored.
            final String FCMToken = sp2.getString("FCMToken", "-");

            // A new client-side guid is created for each call, and on success it becomes the
            // stored UserGuid.
            final String guid = UUID.randomUUID().toString();

            final User2 user = new User2();
            user.setUserType("Client");
            user.setFirstName(first_name.getText().toString());
            user.setLastName(last_name.getText().toString());
            user.setEmail(email.getText().toString());
            user.setPassword(password.getText().toString());
            user.setCreationDate(new Date());
            user.setAddingModifyingDate(new Date());
            user.setGuid(guid);
            user.setGCMToken(FCMToken);

            final SendReciveData2 sendReciveData = new SendReciveData2();
            sendReciveData.setUser(user);

            sendReciveData.setMethodName("RegisterUser");

            okHttpHandler.OkHttpCall("api/sync/SendReciveData", sendReciveData);

            okHttpHandler.setListener(response -> {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (response != null) {
                            // Only the exact text "Success!" marks the account as created. The
                            // three preferences are then saved before MainActivity starts.
                            if (response.getResponseMessage().equals("Success!")) {
                                //Salvarea ca logarea a fost efectuata cu success.
                                SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putBoolean("LoggedIn", true);
                                editor.commit();

                                //Salvarea Guid-ului user-ului in shared preferences.
                                SharedPreferences.Editor editor6 = sp.edit();
                                editor6.putString("UserGuid", guid);
                                editor6.commit();

                                //Salvarea tipului de user in shared preferences.
                                SharedPreferences.Editor editor9 = sp.edit();
                                editor9.putString("UserType", "Client");
                                editor9.commit();

                                //Director destinatie.
                                Intent directionActivity = new Intent(RegisterActivity.this, MainActivity.class);

                                //Pornirea clasei "MainActivity".
                                RegisterActivity.this.startActivity(directionActivity);

                            } else {
                                // Any other reply text, such as a server error message, is shown
                                // as it came and the user stays on the form.
                                Toast.makeText(RegisterActivity.this, response.getResponseMessage(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(RegisterActivity.this, getString(R.string.serverul_nu_a_raspuns), Toast.LENGTH_LONG).show();
                        }
                    }
                });

            });
        } catch (Exception e) {
            // Exceptions are only printed, so nothing on screen changes.
            e.printStackTrace();
        }
    }

    //Functia care verifica daca userul este deja logat.
    public void LoadUser() {
        // Chooses the first screen. A missing flag reads as not logged in and leads to onboarding.
        SharedPreferences sp1 = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Boolean hasLoggedIn = sp1.getBoolean("LoggedIn", false);

        if (hasLoggedIn) {
            // A stored login is checked with the server only when online. Offline, the user goes
            // to onboarding even if the flag says logged in.
            if (utils.isOnline(RegisterActivity.this)) {
                try {
                    SharedPreferences sp3 = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                    // The stored user guid is sent as-is; "-" is sent when none was saved.
                    String GUID = sp3.getString("UserGuid", "-");

                    final SendReciveData2 sendReciveData = new SendReciveData2();
                    sendReciveData.setGuid(GUID);

                    sendReciveData.setMethodName("GetUserByGuid");

                    progressDialog.show();
                    okHttpHandler.OkHttpCall("api/sync/SendReciveData", sendReciveData);

                    okHttpHandler.setListener(response -> {
                        progressDialog.dismiss();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // MainActivity opens only when the reply, its user and that user's
                                // guid are all present. Every other reply shows onboarding.
                                if (response != null) {
                                    if (response.getUser() != null) {
                                        if (response.getUser().getGuid() != null) {
                                            SharedPreferences sp2 = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sp2.edit();
                                            // The guid returned by the server overwrites the
                                            // stored one before MainActivity starts.
                                            editor.putString("UserGuid", response.getUser().getGuid());
                                            editor.commit();

                                            Intent directionActivity = new Intent(RegisterActivity.this, MainActivity.class);
                                            RegisterActivity.this.startActivity(directionActivity);
                                        } else {
                                            LoadOnBoardScreen();
                                        }
                                    } else {
                                        LoadOnBoardScreen();
                                    }
                                } else {
                                    LoadOnBoardScreen();
                                }
                            }
                        });
                    });
                } catch (Exception e) {
                    // If building or sending throws, the exception is only printed and no screen
                    // is loaded, so the activity keeps its starting layout.
                    e.printStackTrace();
                }
            } else {
                LoadOnBoardScreen();
            }
        } else {
            LoadOnBoardScreen();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Handles the storage permission result. When granted, it prepares a folder and then asks
        // for fine location; when denied or when the result is empty, it asks for storage and
        // network state again.
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //all is good, continue flow
                    File directory = new File(Environment.getExternalStorageDirectory(), "helpNhome");
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }
                    // 235 is the request code for the location request, and the second switch
                    // below matches it.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 235);
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(RegisterActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE}, REQUEST_WRITE_STORAGE);
                } else {
                    //request for the permission
                    ActivityCompat.requestPermissions(RegisterActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE}, REQUEST_WRITE_STORAGE);
                }
                break;
        }
        // This second switch tests the same request code, so at most one of the two switches acts
        // on any given result.
        switch (requestCode) {
            case 235:
                try {
                    // Location granted leads into LoadUser; any other result, including an empty
                    // one, asks for location again.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //Verificare automata daca userul aplicatiei e logat.
                        LoadUser();
                    } else {
                        ActivityCompat.requestPermissions(RegisterActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 235);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // The checks are separate ifs, yet one press moves back only one screen. Each target
        // screen's check sits above the check of the screen that leads to it, so the new
        // currentView is never tested again in the same call. For example,
        // ResetPasswordVerificationView loads ForgetPasswordView, whose check has already passed.
        if (currentView.equals("OnBoardScreen")) {
            // Only onboarding falls through to the default back behavior, which finishes the
            // activity.
            super.onBackPressed();
        }
        if (currentView.equals("RegisterView")) {
            LoadOnBoardScreen();
        }
        if (currentView.equals("EmailVerificationView")) {
            LoadRegisterView();
        }
        if (currentView.equals("LoginView")) {
            LoadOnBoardScreen();
        }
        if (currentView.equals("LoginPasswordView")) {
            LoadLoginView();
        }
        if (currentView.equals("ForgetPasswordView")) {
            LoadLoginView();
        }
        if (currentView.equals("ResetPasswordVerificationView")) {
            LoadForgetPasswordView();
        }
    }
}
