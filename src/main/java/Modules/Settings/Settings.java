/*
 * Runs the settings screens inside MainActivity's mainView container, switching between a settings
 * list, a change-password form and a storage-usage view. Each Load…View method clears mainView,
 * slides in a freshly inflated layout and records a tag in currentView. OnBackPressed reads that
 * tag to decide where back goes: from either subview to the settings list, and from the list to
 * conversations. The list is a SettingsFragment placed in the act_content frame, and its entries
 * call LoadSchimbareParolaView and LoadUtilizareDateView on activity.settings. Both network
 * actions read UserGuid from LoginStore, post a SendReciveData2 to one sync endpoint and handle
 * the reply on the UI thread.
 */
package Modules.Settings;

import Models.SendReciveData2;
import Models.User2;

import Offline.Offline_2;

import OkHttpHandler.OkHttpHandler_2;

import Utils.Utils_2;

import android.content.Context;
import android.content.SharedPreferences;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.application.serviciiclient.MainActivity;
import com.application.serviciiclient.R;

import java.util.Date;

public class Settings {

    /**
     * SharedPreferences file holding login data; SettingsFragment uses the same name, so both read
     * the same UserGuid and Theme entries.
     */
    public static final String PREFS_NAME = "LoginStore";

    public String url;

    public Context context;
    public MainActivity activity;
    View settings_view;
    View change_password;
    View utilizareDateView;
    FrameLayout frameLayout;
    TextView tvSpatiuDeStocareUtilizat;

    OkHttpHandler_2 okHttpHandler;

    Utils_2 utils;
    Offline_2 offline;

    EditText password;
    EditText password_confirmation;

    /**
     * Holds "SettingsFragment", "ChangePasswordView" or "UtilizareDateView", and OnBackPressed
     * matches these exact strings, so a new view needs both a tag here and a branch there; it
     * stays empty until the first Load…View call.
     */
    String currentView = "";

    /**
     * context must be a MainActivity, or the cast throws ClassCastException; mainView,
     * conversations and GetUser are all reached through it.
     */
    public Settings(Context context) {

        this.context = context;
        this.activity = (MainActivity) context;
        utils = new Utils_2();
        offline = new Offline_2();

    }

    /**
     * Creates the okHttpHandler field, then shows the settings list.
     */
    public void Load() {

        okHttpHandler = new OkHttpHandler_2(activity);

        LoadSettingsView();

    }

    public void LoadSettingsView(){
        // Clearing first keeps mainView to a single child; the delayed transition started next
        // animates the new view sliding in from the start edge.
        activity.mainView.removeAllViews();

        //=======Direction of animation==========
        Slide slideLeft = new Slide();
        slideLeft.setSlideEdge(Gravity.START);
        //=======================================

        TransitionManager.beginDelayedTransition(activity.mainView, slideLeft);
        // Inflated with a null parent, so MATCH_PARENT params are set by hand to make it fill
        // mainView.
        settings_view = activity.getLayoutInflater().inflate(R.layout.view_settings, null);
        settings_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        activity.mainView.addView(settings_view);

        ImageView imgBack          = settings_view.findViewById(R.id.imgBack);
        TextView  tvTitle          = settings_view.findViewById(R.id.tvTitle);
         frameLayout       = settings_view.findViewById(R.id.act_content);

        tvTitle.setText("Configurari");

        currentView = "SettingsFragment";
        // act_content exists only once settings_view has been added, so this replace must come
        // after addView.
        activity.getFragmentManager().beginTransaction().replace(R.id.act_content, new SettingsFragment()).commit();

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the list reloads conversations and refreshes user data, the same as
                // OnBackPressed does from the list.
                activity.conversations.Load();
                activity.GetUser();
            }
        });
    }

    /**
     * Shows the password form; its button checks the two fields and posts a ChangePassword
     * request.
     */
    public void LoadSchimbareParolaView() {
        activity.mainView.removeAllViews();

        //=======Direction of animation==========
        Slide slideLeft = new Slide();
        slideLeft.setSlideEdge(Gravity.START);
        //=======================================

        TransitionManager.beginDelayedTransition(activity.mainView, slideLeft);
        change_password = activity.getLayoutInflater().inflate(R.layout.view_change_password, null);
        change_password.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        activity.mainView.addView(change_password);

        currentView = "ChangePasswordView";

        ImageView imgBack                 = change_password.findViewById(R.id.imgBack);
        TextView tvTitle                  = change_password.findViewById(R.id.tvTitle);
        // Kept in fields so the click listener reads whatever text they hold at click time.
        password_confirmation             = change_password.findViewById(R.id.password_confirmation);
        password                          = change_password.findViewById(R.id.password);
        // This local Button hides the change_password View field, hence this.change_password to
        // search the inflated layout.
        Button change_password            = this.change_password.findViewById(R.id.change_password);



        tvTitle.setText("Schimba parola");

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadSettingsView();
            }
        });
        change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order (empty password, empty confirmation, mismatch) and only the
                // first failing one shows a toast, e.g. "abc" and "" gives the
                // invalid-confirmation message.
                if(password.getText().toString().isEmpty()){
                    Toast.makeText(activity, activity.getString(R.string.invalid_password), Toast.LENGTH_SHORT).show();
                }else if(password_confirmation.getText().toString().isEmpty()){
                    Toast.makeText(activity, activity.getString(R.string.invalid_confirm_password), Toast.LENGTH_SHORT).show();
                }else if(!(password.getText().toString().equals(password_confirmation.getText().toString()))){
                    Toast.makeText(activity, activity.getString(R.string.password_should_be_same), Toast.LENGTH_SHORT).show();
                }else{

                    try{
                        SharedPreferences preferences = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                        // "-" is sent as the guid when no UserGuid is stored.
                        String id_user = preferences.getString("UserGuid", "-");

                        User2 user = new User2();
                        user.setPassword(password.getText().toString());
                        // The modification date is the device time when the request is built.
                        user.setAddingModifyingDate(new Date());
                        user.setGuid(id_user);

                        SendReciveData2 data = new SendReciveData2();
                        data.setUser(user);
                        data.setMethodName("ChangePassword");

                        OkHttpHandler_2 okHttpHandler = new OkHttpHandler_2(activity);
                        // Every sync call uses this one endpoint; methodName selects the
                        // server-side action.
                        okHttpHandler.OkHttpCall("api/sync/SendReciveData", data);
                        // The reply is moved to the UI thread before any toast; the server's
                        // message is shown when present, and a generic error is shown for a null
                        // response or a null message.
                        okHttpHandler.setListener(response -> activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if(response != null){
                                    if(response.getResponseMessage() != null){
                                        Toast.makeText(activity, response.getResponseMessage(), Toast.LENGTH_LONG).show();
                                    }else{
                                        Toast.makeText(activity, "Eroare server! Incercati din nou!", Toast.LENGTH_LONG).show();
                                    }
                                }else{
                                    Toast.makeText(activity, "Eroare server! Incercati din nou!", Toast.LENGTH_LONG).show();
                                }
                            }
                        }));
                    }catch (Exception e){
                        // Failures while building or sending the request are only printed, and the
                        // user sees no toast.
                        e.printStackTrace();
                    }
                }
            }
        });


    }

    /**
     * The usage text is filled in later by GetUtilizareDate, once the reply arrives.
     */
    public void LoadUtilizareDateView(){
        activity.mainView.removeAllViews();

        //=======Direction of animation==========
        Slide slideLeft = new Slide();
        slideLeft.setSlideEdge(Gravity.START);
        //=======================================

        TransitionManager.beginDelayedTransition(activity.mainView, slideLeft);
        utilizareDateView = activity.getLayoutInflater().inflate(R.layout.view_utilizare_date, null);
        utilizareDateView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        activity.mainView.addView(utilizareDateView);

        currentView = "UtilizareDateView";

        ImageView imgBack                  = utilizareDateView.findViewById(R.id.imgBack);
        TextView tvTitle                   = utilizareDateView.findViewById(R.id.tvTitle);
        // Kept in a field so the reply callback in GetUtilizareDate can reach it.
        tvSpatiuDeStocareUtilizat          = utilizareDateView.findViewById(R.id.tvSpatiuDeStocareUtilizat);

        tvTitle.setText("Spatiu de stocare");

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadSettingsView();
            }
        });

        GetUtilizareDate();

    }

    /**
     * Asks for storage usage for the stored user guid.
     */
    public void GetUtilizareDate() {

        try{
            SharedPreferences preferences = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String id_user = preferences.getString("UserGuid", "-");

            SendReciveData2 data = new SendReciveData2();
            data.setGuid(id_user);
            data.setMethodName("GetUtilizareDate");

            OkHttpHandler_2 okHttpHandler = new OkHttpHandler_2(activity);
            okHttpHandler.OkHttpCall("api/sync/SendReciveData", data);
            okHttpHandler.setListener(response -> activity.runOnUiThread(new Runnable() {
                public void run() {
                    if(response != null){
                       // Null until LoadUtilizareDateView has run, so a reply arriving before then
                       // is ignored.
                       if(tvSpatiuDeStocareUtilizat != null){
                           // The usage text shown is whatever the reply carries in its guid field.
                           tvSpatiuDeStocareUtilizat.setText(response.getGuid());
                       }
                    }
                }
            }));
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Both subviews return to the settings list and the list returns to conversations; an empty or
     * unrecognised tag does nothing.
     */
    public void OnBackPressed(){
        if(currentView != null){
            if(currentView.equals("SettingsFragment")){
                activity.conversations.Load();
                activity.GetUser();
            }

            if(currentView.equals("UtilizareDateView")){
                LoadSettingsView();
            }

            if(currentView.equals("ChangePasswordView")){
                LoadSettingsView();
            }
        }
    }

}
