/*
 * Shows a full-screen offline dialog that back press and outside touches cannot cancel, and gives
 * the user two ways out. Declining sends the user to the home screen. Retrying asks Utils_2
 * whether the device is online and, if it is, closes the dialog and calls the listener stored by
 * setListener. setListener has to run before a successful retry, because the retry handler calls
 * the listener without checking for null.
 */
package Offline;

import Utils.Utils_2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.application.serviciiclient.R;

import java.util.Objects;

public class Offline_2
{
    Dialog offlineDialog;
    public Context context;
    MyOfflineListener listener;

    Utils_2 utils = new Utils_2();

    public void setListener(MyOfflineListener listener)
    {
        this.listener = listener;
    }

    public void LoadOfflineDialog(final Context context)
    {
        this.context = context;
        try
        {
            // Each call builds a new dialog and replaces both the stored dialog and the stored
            // context.
            offlineDialog = new Dialog(this.context);
            offlineDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            offlineDialog.setCancelable(false);
            offlineDialog.setCanceledOnTouchOutside(false);
            offlineDialog.setContentView(R.layout.layout_offline_alternative);


            Window window = offlineDialog.getWindow();

            offlineDialog.show();

            ImageView iv_retry = offlineDialog.findViewById(R.id.iv_retry);
            TextView no_thanks = offlineDialog.findViewById(R.id.no_thanks);

            // The home intent leaves the app without finishing it; FLAG_ACTIVITY_NEW_TASK lets the
            // start work even when context is not an Activity.
            no_thanks.setOnClickListener(view ->
            {
                offlineDialog.dismiss();

                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(startMain);
            });

            iv_retry.setOnClickListener(view ->
            {
                // While still offline the dialog stays up and only a toast appears, so the user
                // can retry again.
                if (utils.isOnline(this.context))
                {
                    offlineDialog.dismiss();
                    listener.connected();
                } else
                    Toast.makeText(this.context, this.context.getString(R.string.current_alternative), Toast.LENGTH_LONG).show();
            });

            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER;
            wlp.windowAnimations = R.style.DialogAnimation;

            window.setAttributes(wlp);

            // A transparent window background and a MATCH_PARENT size in both directions let the
            // custom layout fill the screen.
            Objects.requireNonNull(offlineDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } catch (Exception e)
        {
            // Failures while building the dialog are only printed, so the caller gets neither a
            // dialog nor an exception.
            e.printStackTrace();
        }
    }
}
