/*
 * Shows the help and contact screen inside the activity's mainView and wires its controls. Back
 * returns to the conversations module. Mail opens a chooser of mail apps with a subject built from
 * the app name and the help string. Web opens the help site, and the evaluate button opens the
 * app's store page. Once the screen is shown, currentView is set to "HelpView" so that
 * OnBackPressed can send the back action to conversations.Load. The constructor casts its context
 * to MainActivity.
 */
package Modules.Help;

import OkHttpHandler.OkHttpHandler_2;

import Utils.Utils_2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.serviciiclient.MainActivity;
import com.application.serviciiclient.R;

public class Help {
    public static final String PREFS_NAME = "LoginStore";
    public Context context;
    public MainActivity activity;
    public String url;
    View view_help;
    OkHttpHandler_2 okHttpHandler;
    Utils_2 utils;
    String currentView = "";


    public Help(Context context) {
        this.context = context;
        activity = (MainActivity) context;
        utils = new Utils_2();

    }

    public void Load() {
        okHttpHandler = new OkHttpHandler_2(activity);
        LoadHelpView();
    }

    public void LoadHelpView() {
        // beginDelayedTransition must come after the old views are removed and before the new view
        // is added. It captures the scene at the call and animates the later changes, so the help
        // view slides in from the start edge.
        activity.mainView.removeAllViews();

        Slide slide = new Slide();
        slide.setSlideEdge(Gravity.START);
        TransitionManager.beginDelayedTransition(activity.mainView, slide);
        // The layout is inflated without a parent, so its root layout attributes are dropped and
        // the parameters are set explicitly on the next line.
        view_help = activity.getLayoutInflater().inflate(R.layout.view_help, null);
        view_help.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        activity.mainView.addView(view_help);
        currentView = "HelpView";

        ImageView imgBack = view_help.findViewById(R.id.imgBack);
        TextView tvTitle = view_help.findViewById(R.id.tvTitle);
        ImageView mail = view_help.findViewById(R.id.mail);
        ImageView web = view_help.findViewById(R.id.web);
        Button button = view_help.findViewById(R.id.btnEvalApp);

        tvTitle.setText(activity.getString(R.string.contact));
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.conversations.Load();
            }
        });

        mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mail.setPressed(true);

                String appName = activity.getString(R.string.app_name);
                String help = activity.getString(R.string.help);
                // For example, an app name "App" and a help string "Help" give the subject "App
                // Help".
                String subject = appName + " " + help;

                // ACTION_SENDTO with mailto data restricts the targets to mail apps.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:support@help-site.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send_feedback)));
            }
        });

        web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                web.setPressed(true);
                activity.startActivity(new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("http://help-site.example")));
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.application.serviciiclient"));
                    // NEW_TASK starts the store page in its own task, and NO_ANIMATION suppresses
                    // the window transition.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                }
            }
        });
    }

    public void OnBackPressed() {
        // currentView starts empty and is set only when the help screen loads, so a back press
        // before that does nothing.
        if (currentView != null) {
            if (currentView.equals("HelpView")) {
                activity.conversations.Load();
            }
        }
    }
}
