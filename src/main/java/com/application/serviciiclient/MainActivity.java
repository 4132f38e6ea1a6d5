/*
 * Builds the app's main screen. onCreate reads the server address from preferences, finds the
 * drawer and header views, creates the five modules with a reference to this activity, wires each
 * navigation item to LoadModule and shows the conversations list first. LoadModule and GetUser
 * record in currentModule which module is on screen, and onBackPressed uses it to route the back
 * key to that module's OnBackPressed, after first closing an open drawer. GetUser asks the server
 * for the logged-in user by the guid kept in preferences and fills the header on the main thread.
 * Activity results and permission answers are passed only to the profile module.
 */
package com.application.serviciiclient;

import Models.SendReciveData2;
import Models.User2;

import Modules.Administrare.Administrare;
import Modules.Conversations.ChatActivity;
import Modules.Conversations.Conversations;
import Modules.Help.Help;
import Modules.Profile.Profile;
import Modules.Settings.Settings;

import OkHttpHandler.OkHttpHandler_2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Ecranul principal: un DrawerLayout cu mainView, pe care fiecare modul isi pune ecranul, si
 * panoul de navigare cu userul logat si modulele.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Name of the preferences file read here for both the server address and the logged-in user's
     * guid.
     */
    public static final String PREFS_NAME = "LoginStore";

    //Layout-ul pe care se va fixa fiecare 'view' al modulelor.
    public LinearLayout mainView;
    public DrawerLayout drawer;
    //Poza userului din header-ul panoului de navigare.
    public CircleImageView picture;
    /**
     * Base address read once in onCreate. GetUser appends "Home/GetUserLogo1?guid=..." straight
     * onto it, so a saved address must end with a slash, as the default does.
     */
    public String url;

    //Modulele aplicatiei.
    public Conversations conversations;
    public Profile profile;
    public Settings settings;
    public Help help;
    public Administrare administrare;

    /**
     * Header texts in the navigation panel, written only by GetUser's listener.
     */
    TextView name, email;

    //Modulul al carui ecran este afisat; back ajunge la el.
    String currentModule = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);//Setare layout

        //Adresa serverului salvata in shared preferences.
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The built-in default is used until an address is stored under the key "ServerAdress".
        // Any code that saves the address must use this exact key, or the default keeps being
        // read.
        url = preferences.getString("ServerAdress", "http://messenger-server.example/");

        mainView = findViewById(R.id.mainView);
        drawer = findViewById(R.id.drawer);
        picture = findViewById(R.id.picture);
        name = findViewById(R.id.name);
        email = findViewById(R.id.email);

        //Instantierea modulelor.
        conversations = new Conversations(this);
        profile = new Profile(this);
        settings = new Settings(this);
        help = new Help(this);
        administrare = new Administrare(this);

        //Navigarea intre module.
        findViewById(R.id.nav_conversations).setOnClickListener(v -> LoadModule("Conversations"));
        // Each item passes a module name that LoadModule and onBackPressed compare by exact
        // string, so the names here, in LoadModule and in onBackPressed must stay identical.
        findViewById(R.id.nav_profile).setOnClickListener(v -> LoadModule("Profile"));
        findViewById(R.id.nav_settings).setOnClickListener(v -> LoadModule("Settings"));
        findViewById(R.id.nav_help).setOnClickListener(v -> LoadModule("Help"));
        findViewById(R.id.nav_administrare).setOnClickListener(v -> LoadModule("Administrare"));

        //Primul ecran: lista de conversatii.
        conversations.Load();

        //Pornita dintr-o notificare: se deschide conversatia ei.
        String conversationGuid = getIntent().getStringExtra("conversationGuid");
        // Only a launch that carries a conversationGuid extra opens ChatActivity on top of the
        // main screen. A missing toUserName becomes "-". The picture is sent empty, the request
        // guid as "-" and the rating as 0.
        if (conversationGuid != null) {
            String toUserName = getIntent().getStringExtra("toUserName");
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("conversationGuid", conversationGuid);
            intent.putExtra("user", toUserName != null ? toUserName : "-");
            intent.putExtra("userPicture", "");
            intent.putExtra("requestGuid", "-");
            intent.putExtra("rating", 0);
            startActivity(intent);
        }
    }

    //Incarcarea unui modul ales din panoul de navigare.
    public void LoadModule(String module) {
        // The drawer is closed first so the chosen module's screen is not left hidden behind the
        // panel.
        drawer.closeDrawer(Gravity.START);
        // currentModule is set before the module loads. A name that matches no branch is still
        // stored, loads nothing, and afterwards makes back do nothing.
        currentModule = module;

        if (module.equals("Conversations"))
            conversations.Load();
        else if (module.equals("Profile"))
            profile.Load();
        else if (module.equals("Settings"))
            settings.Load();
        else if (module.equals("Help"))
            help.Load();
        else if (module.equals("Administrare"))
            administrare.Load();
    }

    //Afisarea userului logat (nume, email, poza) in header-ul panoului de navigare.
    public void GetUser() {
        //Modulele apeleaza GetUser() doar cand se intorc la conversatii (si LoadConversationsView il
        //apeleaza), deci de aici back ajunge la modulul Conversations.
        currentModule = "Conversations";
        try {
            // A missing guid is sent as "-". The header is filled only if the answer carries a
            // user, so an unknown guid leaves the old texts and picture in place.
            String guid = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("UserGuid", "-");

            SendReciveData2 sendReciveData = new SendReciveData2();
            sendReciveData.setGuid(guid);
            sendReciveData.setMethodName("GetUserByGuid");

            OkHttpHandler_2 okHttpHandler = new OkHttpHandler_2(this);
            okHttpHandler.OkHttpCall("api/sync/SendReciveData", sendReciveData);
            // The header updates are wrapped in runOnUiThread so they run on the main thread,
            // whichever thread delivers the result.
            okHttpHandler.setListener(result -> runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result != null && result.getUser() != null) {
                        User2 user = result.getUser();
                        name.setText(user.getFirstName() + " " + user.getLastName());
                        email.setText(user.getEmail());

                        // Picasso shows the placeholder while the logo loads and keeps it if the
                        // request fails, so the header never shows an empty picture.
                        Picasso.get()
                                .load(url + "Home/GetUserLogo1?guid=" + user.getGuid())
                                .placeholder(R.drawable.ic_user_placeholder)
                                .error(R.drawable.ic_user_placeholder)
                                .into(picture);
                    }
                }
            }));
        } catch (Exception ex) {
            // Only exceptions thrown while building and sending the request are caught here;
            // errors inside the listener are not.
            ex.printStackTrace();
        }
    }

    //Profile porneste galeria si camera prin aceasta activitate.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first; the profile module then receives every result, whatever the request
        // code, and is expected to ignore codes it did not ask for.
        profile.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Like onActivityResult, every permission answer is handed to the profile module.
        profile.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // While the drawer is open, back only closes it and the module gets nothing.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
            return;
        }

        // super.onBackPressed is never called, so whether back leaves the activity depends
        // entirely on the module handlers. While currentModule is still empty, back does nothing.
        if (currentModule.equals("Conversations"))
            conversations.OnBackPressed();
        else if (currentModule.equals("Profile"))
            profile.OnBackPressed();
        else if (currentModule.equals("Settings"))
            settings.OnBackPressed();
        else if (currentModule.equals("Help"))
            help.OnBackPressed();
        else if (currentModule.equals("Administrare"))
            administrare.OnBackPressed();
    }
}
