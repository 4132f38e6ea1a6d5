/*
 * Runs the profile screen inside MainActivity's mainView. Load reads the server address and builds
 * the profile view. That view fetches the current user through GetUser and wires buttons for
 * saving names, changing the password, deleting the account, rotating the chosen image and picking
 * a new picture. Each server action fills a SendReciveData2 with a method name, posts it to
 * api/sync/SendReciveData through its own OkHttpHandler_2, and handles the reply on the UI thread.
 * Camera and gallery results and permission answers only arrive when the activity forwards them to
 * onActivityResult and onRequestPermissionsResult. The Base64 selectedImage is shared by the
 * picker, rotate, save and upload paths, and currentView tells OnBackPressed which screen is
 * showing.
 */
package Modules.Profile;

import Models.SendReciveData2;
import Models.User2;

import Offline.Offline_2;

import OkHttpHandler.OkHttpHandler_2;

import Utils.Utils_2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.MediaStore;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.application.serviciiclient.MainActivity;
import com.application.serviciiclient.R;
import com.application.serviciiclient.RegisterActivity;
import com.erikagtierrez.multiple_media_picker.Gallery;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds the views of whichever screen was built last, so its listeners and GetUser write into the
 * fields bound by the most recent LoadProfileView.
 */
public class Profile {

    //region Public Props
    public MainActivity activity;
    public Context context;
    /**
     * Set only when a GetUser reply carries a user, and null until then; the delete button refuses
     * to act while it is null.
     */
    public User2 selectedUser;
    /**
     * Reread from preferences in Load and LoadProfileView, and used here only as the base address
     * for the logo request.
     */
    public String url;
    //endregion

    //region Private Props
    Utils_2 utils;
    Offline_2 offline;
    /**
     * Name of the preference file holding ServerAdress, UserGuid and LoggedIn; every lookup in
     * this class opens it with MODE_PRIVATE.
     */
    public static final String PREFS_NAME = "LoginStore";
    /**
     * Set to ProfileView or ChangePasswordView when a screen is built; while still empty,
     * OnBackPressed matches neither case and does nothing.
     */
    String currentView = "";
    View view_profile;
    View view_change_password;
    OkHttpHandler_2 okHttpHandler;
    /**
     * Base64 JPEG of the latest picked, captured or rotated image, null until one exists; EditUser
     * sends it as the logo whatever its current value.
     */
    String selectedImage = null;
    CircleImageView picture;
    EditText first_name, last_name, email;
    EditText mobile;
    ImageView countryImage;
    TextView countryNumber;
    TextView tvChangePicture;
    RatingBar rating;
    Button save;
    TextView change_password;
    //endregion

    //region Construct
    public Profile(Context c) {
        // Besides the context itself, the same object is cast below and used for mainView,
        // conversations, url, picture and all activity calls.
        this.context = c;
        // The context must be a MainActivity, or this cast throws ClassCastException and no
        // Profile is built.
        this.activity = (MainActivity) context;
        this.utils = new Utils_2();
        this.offline = new Offline_2();
    }
    //endregion

    //region Load
    public void Load() {
        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Falls back to a built-in default address when ServerAdress was never stored.
        url = settings.getString("ServerAdress", "http://server.example/");
        // This field handler is not reused by the requests below, each of which creates its own
        // OkHttpHandler_2.
        okHttpHandler = new OkHttpHandler_2(activity);
        LoadProfileView();
    }

    public void LoadProfileView()
    {
        // Clears whatever screen the activity showed, so only this view lives in mainView
        // afterwards.
        activity.mainView.removeAllViews();

        Slide slide = new Slide();
        slide.setSlideEdge(Gravity.START);

        // Must be called before addView so that the insertion is animated, sliding in from the
        // start edge.
        TransitionManager.beginDelayedTransition(activity.mainView, slide);

        LayoutInflater layoutInflaterAndroid = activity.getLayoutInflater();
        // Inflated without a parent, so the full-size layout params are set by hand on the next
        // line before adding.
        view_profile = layoutInflaterAndroid.inflate(R.layout.view_profile, null);
        view_profile.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        activity.mainView.addView(view_profile);

        // Recorded so OnBackPressed leaves to the conversations list instead of rebuilding this
        // screen.
        currentView = "ProfileView";

        ImageView imgBack = view_profile.findViewById(R.id.imgBack);
        TextView tvTitle = view_profile.findViewById(R.id.tvTitle);
        picture = view_profile.findViewById(R.id.picture);
        first_name = view_profile.findViewById(R.id.first_name);
        last_name = view_profile.findViewById(R.id.last_name);
        email = view_profile.findViewById(R.id.email);
        save = view_profile.findViewById(R.id.save);
        change_password = view_profile.findViewById(R.id.change_password);
        // The layout id is spelled imgRoate and must match the resource as written.
        ImageView imgRotate = view_profile.findViewById(R.id.imgRoate);
        TextView btnDeleteUser = view_profile.findViewById(R.id.btnDeleteUser);
        picture.setBackgroundResource(R.drawable.ic_user_placeholder);

        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        url = settings.getString("ServerAdress", "http://server.example/");
        // A missing UserGuid yields a dash, and that dash is what the logo URL and later requests
        // carry as the guid.
        String guid = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("UserGuid", "-");

        // Picasso shows the placeholder while loading and also on any load error, so a missing
        // logo still leaves the placeholder visible.
        Picasso.get().load(url + "Home/GetUserLogo1?guid=" + guid)
               .placeholder(R.drawable.ic_user_placeholder)
               .error(R.drawable.ic_user_placeholder)
               .into(picture);

        tvTitle.setText(activity.getString(R.string.profile));
        // ORing in the underline flag keeps the existing paint flags of the text view.
        btnDeleteUser.setPaintFlags(btnDeleteUser.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        change_password.setPaintFlags(change_password.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the profile reloads the conversations and refreshes the activity's user,
                // the same steps OnBackPressed takes from this screen.
                imgBack.setPressed(true);
                activity.conversations.Load();
                activity.GetUser();
            }
        });

        // Offline, the fetch is deferred until the offline dialog's listener fires, so the form
        // stays empty until then. GetUser needs the form fields bound above first.
        if(utils.isOnline(activity))
            GetUser();
        else
        {
            offline.LoadOfflineDialog(activity);
            offline.setListener(() -> GetUser());
        }

        btnDeleteUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a loaded user there is no guid to delete, so an error dialog is shown
                // instead.
                if(selectedUser != null)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("Contul si toate datele lui se vor sterge! Esti sigur ca vrei sa stergi aceast cont?");
                    builder.setTitle("Stergere!");
                    // Not cancelable, so the user must press one of the two buttons to leave the
                    // dialog.
                    builder.setCancelable(false);

                    // The negative button carries the confirming label and runs the deletion,
                    // while the positive button below only closes the dialog.
                    builder.setNegativeButton(
                            "DA",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                    try{
                                            SendReciveData2 sendReciveData = new SendReciveData2();
                                            // Deletes by the guid from the loaded user, not the
                                            // one stored in preferences.
                                            sendReciveData.setGuid(selectedUser.getGuid());
                                            sendReciveData.setMethodName("DeleteUser");

                                            OkHttpHandler_2 okHttpHandler = new OkHttpHandler_2(activity);
                                            // The request starts before the listener is attached;
                                            // the reply callback may run off the main thread,
                                            // hence the runOnUiThread wrapper.
                                            okHttpHandler.OkHttpCall("api/sync/SendReciveData", sendReciveData) ;
                                            okHttpHandler.setListener((result) -> {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // A null reply means the request failed, so the user
                                                        // stays logged in and only a toast is shown.
                                                        if(result == null)
                                                        {
                                                            Toast.makeText(activity, "Eroare server! Incercati din nou!", Toast.LENGTH_LONG).show();
                                                            return;
                                                        }
                                                        // Any non-null reply counts as success; LoggedIn is
                                                        // cleared with a synchronous commit so the flag is
                                                        // written before RegisterActivity starts.
                                                        SharedPreferences.Editor editor = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
                                                        editor.putBoolean("LoggedIn", false);
                                                        editor.commit();

                                                        Intent intent = new Intent(activity, RegisterActivity.class);
                                                        activity.startActivity(intent);
                                                    }
                                                });
                                            });

                                    }catch (Exception ex){
                                        ex.printStackTrace();
                                    }

                                }
                            });

                    builder.setPositiveButton(
                            "NU",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                    alert.show();
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("Utilizatorul nu a fost gasit! Incercati din nou!");
                    builder.setTitle("Eroare!");
                    builder.setCancelable(false);

                    builder.setPositiveButton(
                            "Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
        change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadChangePasswordView();
            }
        });

        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Offers a choice between the gallery and the camera; the choice is acted on only
                // when the upload button is pressed.
                final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                alertDialog.setTitle("Fa poza / Importa imagine");

                LayoutInflater layoutInflaterAndroid = activity.getLayoutInflater();
                View dialogView = layoutInflaterAndroid.inflate(R.layout.dialog_choose_camera_of_import, null);
                alertDialog.setView(dialogView);

                final RadioButton rbtnGallery = dialogView.findViewById(R.id.rbtnGallery);
                final RadioButton rbtnScan = dialogView.findViewById(R.id.rbtnScan);

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Renunta", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Incarca", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The two radio buttons are checked one after the other; if neither is
                        // checked, pressing the button just closes the dialog.
                        if(rbtnGallery.isChecked())
                        {
                            // Without storage permission the request uses REQUEST_WRITE_STORAGE,
                            // and the gallery opens later from onRequestPermissionsResult once it
                            // is granted.
                            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE}, REQUEST_WRITE_STORAGE);
                            else
                                SelectImagesFromSdCard();
                        }
                        if(rbtnScan.isChecked())
                        {
                            // Permission request code 902 leads on grant to the camera intent with
                            // result code 901, the same as the direct branch here.
                            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 902);
                            else
                            {
                                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                activity.startActivityForResult(takePictureIntent, 901);
                            }
                        }

                        // Dismissed right away; picker and camera results come back later through
                        // onActivityResult.
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();

            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    String guid = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("UserGuid", "-");

                    // Only the first name, last name, logo, date and guid are sent; the email
                    // field is shown but not part of this request.
                    User2 user = new User2();
                    user.setFirstName(first_name.getText().toString());
                    user.setLastName(last_name.getText().toString());
                    // May still be null when no image was picked or captured since the screen was
                    // built.
                    user.setLogoImage(selectedImage);
                    user.setAddingModifyingDate(new Date());
                    user.setGuid(guid);

                    SendReciveData2 sendReciveData = new SendReciveData2();
                    sendReciveData.setUser(user);
                    sendReciveData.setMethodName("EditUser");

                    OkHttpHandler_2 okHttpHandler = new OkHttpHandler_2(activity);
                    okHttpHandler.OkHttpCall("api/sync/SendReciveData", sendReciveData) ;
                    okHttpHandler.setListener((result) -> {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A reply's own message is shown as-is; a missing reply or a reply
                                // without a message both show the same server-error toast.
                                if(result != null)
                                {
                                    if(result.getResponseMessage() != null)
                                        Toast.makeText(activity, result.getResponseMessage(), Toast.LENGTH_LONG).show();
                                    else
                                        Toast.makeText(activity, "Eroare server! Incercati din nou!", Toast.LENGTH_LONG).show();
                                }
                                else
                                    Toast.makeText(activity, "Eroare server! Incercati din nou!", Toast.LENGTH_LONG).show();
                            }
                        });
                    });
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        imgRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                        // Does nothing until an image has been picked or captured, because only
                        // selectedImage is rotated, not the loaded logo.
                        if(selectedImage != null)
                        {
                            // Example: a 320 by 240 bitmap decoded here becomes 240 by 320 after
                            // the 90-degree turn.
                            byte[] decodedString = Base64.decode(selectedImage, Base64.DEFAULT);
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                            Matrix matrix = new Matrix();
                            matrix.postRotate(90);
                            // Rotation is applied through the matrix with filtering on, and the
                            // result replaces the decoded bitmap.
                            decodedByte = Bitmap.createBitmap(decodedByte, 0, 0, decodedByte.getWidth(), decodedByte.getHeight(), matrix, true);

                            picture.setImageBitmap(decodedByte);

                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            decodedByte.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            // The rotated image is re-encoded at quality 100 and stored back, so
                            // repeated taps add up; it is uploaded only when Save is pressed.
                            selectedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                        }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the password form in place of the profile and validates the two fields before sending
     * ChangePassword with the stored guid.
     */
    public void LoadChangePasswordView()
    {
        activity.mainView.removeAllViews();

        Slide slide = new Slide();
        slide.setSlideEdge(Gravity.START);

        TransitionManager.beginDelayedTransition(activity.mainView, slide);

        LayoutInflater layoutInflaterAndroid = activity.getLayoutInflater();
        view_change_password = layoutInflaterAndroid.inflate(R.layout.view_change_password, null);
        view_change_password.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        activity.mainView.addView(view_change_password);

        // Recorded so OnBackPressed returns to the profile screen instead of leaving it.
        currentView = "ChangePasswordView";

        ImageView imgBack = view_change_password.findViewById(R.id.imgBack);
        TextView tvTitle = view_change_password.findViewById(R.id.tvTitle);
        EditText password = view_change_password.findViewById(R.id.password);
        EditText passwordConfirmation = view_change_password.findViewById(R.id.password_confirmation);
        Button changePassword = view_change_password.findViewById(R.id.change_password);

        tvTitle.setText("Schimba parola");
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning rebuilds the whole profile screen, which runs GetUser again and clears
                // any unsaved image choice.
                LoadProfileView();
            }
        });

        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks stop at the first failure, in this order; for example, abc12 is rejected
                // by the length check before the confirmation field is looked at.
                if(password.getText().toString().isEmpty())
                    Toast.makeText(activity, activity.getString(R.string.invalid_password), Toast.LENGTH_SHORT).show();
                else if(password.getText().toString().length() < 6)
                    Toast.makeText(activity, activity.getString(R.string.invalid_password_length), Toast.LENGTH_SHORT).show();
                else if(passwordConfirmation.getText().toString().isEmpty())
                    Toast.makeText(activity, activity.getString(R.string.invalid_confirm_password), Toast.LENGTH_SHORT).show();
                else if(!password.getText().toString().equals(passwordConfirmation.getText().toString()))
                    Toast.makeText(activity, activity.getString(R.string.password_should_be_same), Toast.LENGTH_SHORT).show();
                else
                {
                    try{
                        String guid = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("UserGuid", "-");

                        SendReciveData2 sendReciveData = new SendReciveData2();
                        User2 user = new User2();
                        // Only the password, date and guid travel in the user object; the names
                        // are left unset.
                        user.setPassword(password.getText().toString());
                        user.setAddingModifyingDate(new Date());
                        user.setGuid(guid);
                        sendReciveData.setUser(user);
                        sendReciveData.setMethodName("ChangePassword");

                        OkHttpHandler_2 okHttpHandler = new OkHttpHandler_2(activity);
                        okHttpHandler.OkHttpCall("api/sync/SendReciveData", sendReciveData) ;
                        okHttpHandler.setListener((result) -> {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Reply handling matches the save button: the server's message
                                    // if present, otherwise a generic error toast.
                                    if(result != null)
                                    {
                                        if(result.getResponseMessage() != null)
                                            Toast.makeText(activity, result.getResponseMessage(), Toast.LENGTH_LONG).show();
                                        else
                                            Toast.makeText(activity, "Eroare server! Incercati din nou!", Toast.LENGTH_LONG).show();
                                    }
                                    else
                                        Toast.makeText(activity, "Eroare server! Incercati din nou!", Toast.LENGTH_LONG).show();
                                }
                            });
                        });
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    //endregion

    //region SelectImagesFromSdCard
    final int REQUEST_WRITE_STORAGE = 1123;
    /**
     * Opens the Gallery picker activity limited to one selection; its result comes back through
     * the activity to onActivityResult with code 888.
     */
    public void SelectImagesFromSdCard()
    {
        Intent intent = new Intent(activity, Gallery.class);
        intent.putExtra("title", activity.getString(R.string.selecteaza_imaginile));
        intent.putExtra("mode", 2);
        intent.putExtra("maxSelection", 1);
        activity.startActivityForResult(intent, 888);
    }
    //endregion

    //region GetUser
    public void GetUser(){
        // Relies on first_name, last_name and email having been bound by LoadProfileView, since
        // the reply writes straight into them.
        try{
                String guid = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("UserGuid", "-");

                SendReciveData2 sendReciveData = new SendReciveData2();
                sendReciveData.setGuid(guid);
                sendReciveData.setMethodName("GetUserByGuid");

                OkHttpHandler_2 okHttpHandler = new OkHttpHandler_2(activity);
                okHttpHandler.OkHttpCall("api/sync/SendReciveData", sendReciveData) ;
                okHttpHandler.setListener((result) -> {
                  activity.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          // A null reply or a reply without a user changes nothing, leaving
                          // selectedUser as it was.
                          if(result != null)
                          {
                              if(result.getUser() != null)
                              {
                                  selectedUser = result.getUser();

                                  // Names are filled only when both are present, while email is
                                  // set on its own; either way the text already in the fields is
                                  // replaced.
                                  if(result.getUser().getFirstName() != null && result.getUser().getLastName() != null)
                                  {
                                      first_name.setText(result.getUser().getFirstName());
                                      last_name.setText(result.getUser().getLastName());
                                  }
                                  if(result.getUser().getEmail() != null)
                                      email.setText(result.getUser().getEmail());
                              }
                          }
                      }
                  });
                });

        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    //endregion

    //region AddImage
    public void AddImage(Intent data) {
        // Called only from onActivityResult, which already skips a null intent.
        if (data != null) {
            try {
                // Each path in the result list is decoded, resized and encoded in turn, so with
                // several paths only the last stays in selectedImage and on screen.
                ArrayList<String> mArrayUri = data.getStringArrayListExtra("result");
                for (int i = 0; i < mArrayUri.size(); i++) {
                    String filePath = mArrayUri.get(i);

                    File f = new File(filePath);
                    // A missing list, unreadable file or failed decode throws here or below, and
                    // the catch only prints the trace.
                    InputStream inputStream = new FileInputStream(f);
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();

                    // The bitmap goes through utils.Resize with 320 and 240 before encoding, the
                    // same sizes as the camera path.
                    Bitmap resized = utils.Resize(bitmap, 320, 240);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    resized.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    selectedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

                    // Shows the resized bitmap immediately, before the upload in onActivityResult
                    // replies.
                    picture.setImageBitmap(resized);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    //endregion

    //region OnActivityResult
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Select Images Event
        if (requestCode == 888 && resultCode == Activity.RESULT_OK) {
            // The first of two successful-result branches; after either one, the upload below
            // runs.
            if (data != null)
                AddImage(data);
        }

        //Take Picture With Camera Event
        if (requestCode == 901 && resultCode == Activity.RESULT_OK) {
            // The camera returns its bitmap under the data key in the extras of the result intent.
            Bundle extras = data.getExtras();
            Bitmap bitmap = (Bitmap) extras.get("data");

            Bitmap resized = utils.Resize(bitmap, 320, 240);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            resized.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            selectedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

            picture.setImageBitmap(resized);
        }
        // Any other request code or a cancelled result stops here, so only a successful pick or
        // capture reaches the upload.
        if ((requestCode != 888 && requestCode != 901) || resultCode != Activity.RESULT_OK)
            return;
        try {
            String guid = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("UserGuid", "-");

            SendReciveData2 sendReciveData = new SendReciveData2();
            sendReciveData.setGuid(guid);
            // The image travels in the request's responseMessage field, keyed by the guid from
            // preferences.
            sendReciveData.setResponseMessage(selectedImage);
            sendReciveData.setMethodName("SaveProfileImage");

            OkHttpHandler_2 okHttpHandler = new OkHttpHandler_2(activity);
            okHttpHandler.OkHttpCall("api/sync/SendReciveData", sendReciveData) ;
            okHttpHandler.setListener((result) -> {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(result != null)
                        {
                            if(result.getResponseMessage() != null)
                            {
                                // Reloads the logo through the activity's url and picture fields,
                                // not this class's own, so the activity's copy of the picture is
                                // updated too.
                                String guid = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("UserGuid", "-");

                                Picasso.get().load(activity.url + "Home/GetUserLogo1?guid=" + guid)
                                        .placeholder(R.drawable.ic_user_placeholder)
                                        .error(R.drawable.ic_user_placeholder)
                                        .into(activity.picture);

                                // The server's message is shown after the logo reload has been
                                // started, not after it finishes.
                                Toast.makeText(activity, result.getResponseMessage(), Toast.LENGTH_LONG).show();
                            }
                            else
                                Toast.makeText(activity, "Eroare server! Incercati din nou!", Toast.LENGTH_LONG).show();
                        }
                        else
                            Toast.makeText(activity, "Eroare server! Incercati din nou!", Toast.LENGTH_LONG).show();
                    }
                });
            });

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    //endregion

    //region onRequestPermissionsResult
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults){
        // Grant opens the picker. A denial asks again only when the system says a rationale should
        // be shown, and otherwise nothing happens. An empty result asks again.
        if(requestCode == REQUEST_WRITE_STORAGE) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                SelectImagesFromSdCard();
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE}, REQUEST_WRITE_STORAGE);
            } else
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE}, REQUEST_WRITE_STORAGE);
        }
        // A grant starts the camera with code 901; a denial asks again only if a rationale should
        // be shown, and an empty result does nothing.
        if(requestCode == 902) {
            try {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    //Take Picture With Camera Event
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    activity.startActivityForResult(takePictureIntent, 901);
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 902);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    //endregion

    //region OnBackPressed
    public void OnBackPressed()
    {
        // From the profile it leaves to the conversations list, and from the password form it
        // rebuilds the profile; any other value does nothing.
        if(currentView != null)
        {
            if(currentView.equals("ProfileView"))
            {
                activity.conversations.Load();
                activity.GetUser();
            }
            if(currentView.equals("ChangePasswordView"))
                LoadProfileView();
        }
    }
    //endregion

}
