/*
 * Runs one chat conversation screen: it loads the conversation's messages, header and participants
 * over HTTP, sends new messages both as a SignalR push through a bound service and as an HTTP
 * "AddMessage" request, and appends pushed messages that arrive as local broadcasts. Two inflated
 * layouts, a chat view and a contact view, take turns inside mainView, and currentView records
 * which one is shown so the back button can act on it. Every data request goes through
 * OkHttpHandler_2 to "api/sync/SendReciveData" with a SendReciveData2 whose MethodName picks the
 * operation, and replies that are used are handed to the UI thread with runOnUiThread. Images are
 * picked or captured, Base64-encoded into pendingAttachments, previewed and edited in a pager
 * dialog, then uploaded after their message, while received images open in separate full-screen
 * pagers. A modal multi-select on the message list and a search dialog offer copy, save and delete
 * on chosen messages.
 */
package Modules.Conversations;

import Models.Attachment2;
import Models.Message2;
import Models.ModelObject;
import Models.SendReciveData2;
import Models.User2;

import Modules.Administrare.CustomPagerAdapter;

import OkHttpHandler.DateDeserializer;
import OkHttpHandler.OkHttpHandler1;
import OkHttpHandler.OkHttpHandler_2;

import SignalR.SignalRService;

import Utils.Utils_2;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.util.Base64;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.application.serviciiclient.MainActivity;
import com.application.serviciiclient.R;
import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.erikagtierrez.multiple_media_picker.Gallery;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pixelcan.inkpageindicator.InkPageIndicator;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Most fields hold either views of whichever layout was inflated last or state shared between the
 * send paths, the image dialogs and async callbacks. View fields of a layout that was swapped out
 * keep pointing at the detached views until that layout is inflated again.
 */
public class ChatActivity extends AppCompatActivity {

    /**
     * Base server address, read from the "ServerAdress" preference in onCreate. Image URLs are
     * built as url + "Home/...", so the stored value has to end with a slash.
     */
    String url;
    /**
     * Preference file that holds both the server address and the "UserGuid" sent with most
     * requests.
     */
    public static final String PREFS_NAME = "LoginStore";
    ListView chatLv;
    EditText message,message1;
    TextView name, tvStatus,tvStatus44,tvToUserEmail,tvContact,tvMembruDin;
    CircleImageView picture;
    ChatMessageAdapter mAdapter;
    ChatMessageAdapterSearch mAdapterSearch;
    /**
     * Set by mConnection once the SignalR service binds. The send handlers only reach it after
     * checking mBound.
     */
    public SignalRService mService;
    private final Context mContext = ChatActivity.this;
    /**
     * True between onServiceConnected and the next unbind or disconnect. The lifecycle callbacks
     * check it so that unbindService runs only for a live binding.
     */
    public boolean mBound = false;
    /**
     * Conversation key from the "conversationGuid" extra. It is the Guid of most requests and the
     * filter for broadcast messages, so a missing extra leaves it null and the receiver then
     * ignores every message.
     */
    String convGuid;
    OkHttpHandler_2 okHttpHandler;
    OkHttpHandler1 okHttpHandler1;
    Utils_2 utils;
    /**
     * Last outgoing message built by either send path. Each send overwrites it before using it.
     */
    Message2 message2;
    View view,view_main,view_pager_image;
    ListView chat_lv,chat_lv11;
    /**
     * Display name from the "user" extra. GetConversationByGuid later replaces it with the
     * server's ToUserName so the contact view can show that name.
     */
    String users;
    String requestGuid;
    float rating;
    String userPicture;
    /**
     * String flag, "True" or "False", copied into Message2.WithAttachment. onActivityResult sets
     * "True" when an image is added, and the send handlers reset it to "False".
     */
    String withAttachment = "False";
    /**
     * Images picked or captured but not yet uploaded. Each holds Base64 JPEG data and the
     * messageGuid that was current when it was added. RefreshImages renders this buffer, and the
     * attachment send uploads it and then replaces it.
     */
    ArrayList<Attachment2> pendingAttachments =new ArrayList<Attachment2>();
    /**
     * Attachments shown by the read-only viewers ShowImages and ShowImagesFromGallery. It is
     * filled either from one message's attachments or from all conversation images, whichever
     * response arrived last.
     */
    ArrayList<Attachment2> shownImages =new ArrayList<Attachment2>();
    InkPageIndicator indicator;
    ViewPager imagesViewPager;
    Dialog sendImagesDialog,dialog;
    /**
     * Guid the next outgoing message will carry. Attachments created before the send copy it into
     * MessageGuid, which ties them to that message on the server. Every send replaces it with a
     * fresh UUID.
     */
    public String messageGuid;
    int nrPozeLeft = 8;
    /**
     * Guid of the image a pager should open on. Rotate, delete and ShowImagesFromGallery set it,
     * and it is compared against the ModelObject view names.
     */
    String selectedImageFileGuid;
    /**
     * Pages of whichever image pager was built last. Each ModelObject pairs an inflated page with
     * the attachment guid that is used to find it again.
     */
    ArrayList<ModelObject> showImagesList;
    /**
     * Request code for the storage permission. onRequestPermissionsResult matches on this same
     * field.
     */
    final int REQUEST_WRITE_STORAGE = 1122;
    ImageView imgPicture;
    LinearLayout mainView;
    CustomPagerAdapter customPagerAdapter;
    ArrayList<Message2> list;
    ArrayList<Message2> searchMessages;
    ImageView send;
    RecyclerView lstImages;
    /**
     * toUserGuid comes from the GetConversationByGuid response. currentView is either
     * "LoadChatView" or "LoadContactView": the layout builders set it and onBackPressed reads it.
     */
    String toUserGuid,currentView="";
    /**
     * Current search query. The search box writes it on the UI thread, and the background thread
     * in SearchInConversation reads it.
     */
    String search="";
    ArrayList<String> conversUsers = new ArrayList<String>();
    /**
     * Guid of a message to scroll to, taken from the "messageGuid" extra. LoadConversationMessages
     * uses it after every reload, because nothing clears it.
     */
    public String savedMessageGuid = null;
    /**
     * JSON of the message sent from the attachment dialog. It is pushed over SignalR only after
     * both uploads have answered.
     */
    String attachmentMessageJson;
    /**
     * Public targets read by SelectMessage, SelectMessageSearch, ShowAttachments and
     * ShowImagesFromGallery. Nothing in this class assigns them, so callers set them before
     * invoking those methods.
     */
    public Message2 selectedMessage;
    public Attachment2 selectedAttachment;
    /**
     * Kept in a field so that it is registered only once across repeated LoadChatView calls and
     * can be unregistered in onDestroy.
     */
    BroadcastReceiver messageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        mainView = findViewById(R.id.mainView);
        // The server address is read before LoadChatView runs, because the Picasso loads started
        // from the layout builders concatenate url.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        url = settings.getString("ServerAdress", "http://chat-server.example/");

        okHttpHandler = new OkHttpHandler_2(this);
        okHttpHandler1 =new OkHttpHandler1(this);
        utils = new Utils_2();
        if(actionMode != null){
            actionMode.finish();
        }
        // The chat layout is the starting view. Reading the extras, binding the service, the first
        // requests and the receiver setup all happen inside LoadChatView.
        LoadChatView();


    }

    /**
     * Replaces the chat layout with the contact-details layout. It fills that layout from state
     * already known, plus two fresh requests.
     */
    public void LoadContactView(){

        // Clearing mainView first leaves exactly one layout child, and the slide transition then
        // animates the newly added view in from the start edge.
        mainView.removeAllViews();
        Slide slideTransition = new Slide();
        slideTransition.setSlideEdge(Gravity.START);
        TransitionManager.beginDelayedTransition(mainView, slideTransition);
        view_main = getLayoutInflater().inflate(R.layout.view_contact, null);
        view_main.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mainView.addView(view_main);
        final ImageView imgBack = view_main.findViewById(R.id.imgBack);
        TextView tvTitle = view_main.findViewById(R.id.tvTitle);
        imgPicture = view_main.findViewById(R.id.imgPicture);
        tvContact = view_main.findViewById(R.id.tvContact);
        tvStatus44 = view_main.findViewById(R.id.tvStatus44);
        tvToUserEmail = view_main.findViewById(R.id.tvEmail1);
        tvMembruDin = view_main.findViewById(R.id.tvMembruDin);
        lstImages = view_main.findViewById(R.id.lstImages);
        // Tells onBackPressed to return to the chat view instead of leaving the activity.
        currentView = "LoadContactView";
        tvTitle.setText("Detalii contact");




        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LoadChatView();
            }
        });

        imgPicture.setAdjustViewBounds(true);
        imgPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // toUserGuid is known only once a GetConversationByGuid response has arrived. The
        // placeholder shows until the logo loads, and also when the load fails.
        Picasso.get().load(url+"Home/GetUserLogo1?guid=" + toUserGuid).placeholder(R.drawable.ic_user_placeholder).error(R.drawable.ic_user_placeholder).into(imgPicture);
        // users may already hold the server name from an earlier GetConversationByGuid; otherwise
        // it is the intent extra.
        if (users!=null) {
            tvContact.setText(users);
        }
        // Both responses null-check their target views. This layout has just created tvContact,
        // tvStatus44, tvToUserEmail, tvMembruDin and lstImages, so both replies can fill it.
        GetConversationByGuid();
        GetConversationImages();
    }

    /**
     * Builds the chat layout and wires it up. It runs from onCreate and again each time the user
     * comes back from the contact view. Every pass therefore re-reads the intent extras, binds the
     * service again, creates a new messageGuid and refetches the conversation; only the broadcast
     * receiver is guarded against repeats.
     */
    public void LoadChatView(){
        mainView.removeAllViews();
        Slide slideTransition = new Slide();
        slideTransition.setSlideEdge(Gravity.START);
        TransitionManager.beginDelayedTransition(mainView, slideTransition);
        view_main = getLayoutInflater().inflate(R.layout.activity_chat1, null);
        view_main.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mainView.addView(view_main);
        final ImageView imgBack = view_main.findViewById(R.id.imgBack);
        final ImageView imgMenu = view_main.findViewById(R.id.imgMenu);
        final ImageView send = view_main.findViewById(R.id.send);
        message = view_main.findViewById(R.id.message);
        chatLv = view_main.findViewById(R.id.chat_lv);
        picture = view_main.findViewById(R.id.picture);
        name = view_main.findViewById(R.id.name);
        tvStatus = view_main.findViewById(R.id.tvStatus);
        ImageView imgAttach = view_main.findViewById(R.id.imgAttach);
        LinearLayout viewContact = view_main.findViewById(R.id.viewContact);
        currentView = "LoadChatView";



        // Long-press multi-select routes row checks to ModeCallback, which keeps selectedMessages.
        // The transcript mode keeps the list scrolled to the newest message whenever items are
        // added.
        chatLv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        chatLv.setMultiChoiceModeListener(new ModeCallback());
        chatLv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);


        viewContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LoadContactView();
            }
        });



        // A fresh guid on each pass, so images attached afterwards are tied to the next message
        // sent.
        messageGuid = UUID.randomUUID().toString();
        okHttpHandler = new OkHttpHandler_2(this);
        okHttpHandler1 =new OkHttpHandler1(this);
        utils = new Utils_2();
        // Extras are optional: without them the fields keep their current values. A malformed
        // Base64 picture only logs the exception, and the setup below still runs.
        try {

            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null){
                convGuid = intent.getExtras().getString("conversationGuid");
                users = intent.getExtras().getString("user");
                userPicture = intent.getExtras().getString("userPicture");
                requestGuid = intent.getExtras().getString("requestGuid");
                // getFloat gives 0 when the extra is absent.
                rating =  intent.getExtras().getFloat("rating");
                savedMessageGuid =  intent.getExtras().getString("messageGuid");
            }

            if (userPicture != null ){
                byte[] decodedString = Base64.decode(userPicture, Base64.DEFAULT);
                Glide.with(this)
                        .load(decodedString) .apply(RequestOptions.placeholderOf(R.drawable.ic_user_placeholder).dontAnimate().error(R.drawable.ic_user_placeholder))
                        .into(picture);
            }
            if (users!=null) {
                name.setText(users);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        //bind to the SignalR service
        Intent intent = new Intent();
        intent.setClass(mContext, SignalRService.class);
        // Binding is asynchronous. mBound becomes true only when mConnection is called back, and
        // until then the send buttons ignore taps.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts MainActivity without finishing, so this activity stays on the back stack.
                Intent intent = new Intent(ChatActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
        // An empty adapter makes the list usable at once. LoadConversationMessages swaps in a new
        // adapter when its response arrives.
        mAdapter = new ChatMessageAdapter(this, new ArrayList<Message2>());
        chatLv.setAdapter(mAdapter);

        // These requests run concurrently, and their responses can arrive in any order. Until
        // LoadConversationUsers answers, conversUsers still holds the earlier list, which is empty
        // on first open, and messages sent meanwhile carry that list.
        LoadConversationMessages();
        GetConversationByGuid();
        SetConvCitit();

        SaveUserStatus("Online");
        LoadConversationUsers();
        // Registered once: LoadChatView runs again on the way back from the contact view.
        if (messageReceiver == null) LocalBroadcastManager.getInstance(this).registerReceiver(
                messageReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {

                        try {

                            String message = intent.getStringExtra("message");

                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
                            Gson gson = gsonBuilder.create();
                            Message2 message2 = gson.fromJson(message,Message2.class);
                            // Pushed messages arrive as JSON. Only those for this conversation are
                            // appended, and anything that fails to parse is logged and dropped.
                            // The append goes to whichever adapter is current, and
                            // LoadConversationMessages replaces that adapter on each reload.
                            if(message2 != null && message2.getConversationGuid() != null){
                                if (message2.getConversationGuid().equals(convGuid)){
                                    chatLv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                    mAdapter.add(message2);

                                }
                            }


                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }, new IntentFilter(SignalRService.ACTION_BROADCAST)
        );

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no bound service the tap does nothing, and the typed text stays in the box.
                if(mBound){
                    String text = ChatActivity.this.message.getText().toString();
                    SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                    // UserGuid falls back to "-" when the preference is missing.
                    String userGuid = settings.getString("UserGuid", "-");
                    ChatActivity.this.withAttachment = "False";

                    Calendar cal = Calendar.getInstance();
                    // SentDate and AddingModifyingDate are the device time moved back two hours,
                    // while SentDate1 holds the unshifted epoch milliseconds. For a tap at 14:00
                    // the two dates read 12:00. SaveUserStatus applies the same two-hour shift.
                    cal.add(Calendar.HOUR_OF_DAY,-2);
                    message2 = new Message2();
                    message2.setConversationGuid(convGuid);
                    message2.setUserGuid(userGuid);
                    message2.setmessage(text);
                    message2.setSentDate(cal.getTime());
                    message2.setSentDate1(System.currentTimeMillis());
                    message2.setWithAttachment(withAttachment);
                    message2.setImage("");
                    message2.setAddingModifyingDate(cal.getTime());
                    message2.setGuid(messageGuid);
                    message2.setConversationUsers(conversUsers);
                    message2.setCititNecitit("Necitit");

                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
                    Gson gson = gsonBuilder.create();
                    // The same object is serialized for the SignalR push and passed as an object
                    // to the HTTP save, so both carry the same guid and dates.
                    String messageJson = gson.toJson(message2);

                    // The push goes out first and does not wait for the HTTP save. Empty text is
                    // sent as an empty message.
                    mService.sendMessage_To("-",messageJson);
                    ChatActivity.this.message.setText("");
                    // message2 keeps the old guid for the save request below, while the next
                    // message gets a new one.
                    messageGuid = UUID.randomUUID().toString();

                    try {
                        SendReciveData2 sendReciveData = new SendReciveData2();
                        sendReciveData.setMessage2(message2);
                        sendReciveData.setMethodName("AddMessage");
                        OkHttpHandler_2 okHttpHandler = new OkHttpHandler_2(ChatActivity.this);
                        // No listener is set, so the outcome of the save is not checked.
                        okHttpHandler.OkHttpCall("api/sync/SendReciveData",sendReciveData);

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        });

        // Asks whether to import from the gallery or take a photo. The two radio buttons are
        // tested independently, and with neither checked the "Incarca" button just closes the
        // dialog.
        imgAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog alert = new AlertDialog.Builder(ChatActivity.this).create();
                alert.setTitle("Fa poza / Importa imagine");
                View view = getLayoutInflater().inflate(R.layout.dialog_choose_camera_of_import, null);
                alert.setView(view);
                final RadioButton rbtnGallery = view.findViewById(R.id.rbtnGallery);
                final RadioButton rbtnScan = view.findViewById(R.id.rbtnScan);

                alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Renunta", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alert.dismiss();
                    }
                });

                alert.setButton(AlertDialog.BUTTON_POSITIVE, "Incarca", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if(rbtnGallery.isChecked()){
                            // Without storage permission the request goes out, and the picker
                            // opens later from onRequestPermissionsResult once the permission is
                            // granted.
                            if (ContextCompat.checkSelfPermission(ChatActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(ChatActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.ACCESS_NETWORK_STATE}, REQUEST_WRITE_STORAGE);

                            } else {
                                SelectImagesFromSdCard();
                            }
                        }

                        if(rbtnScan.isChecked()){

                            // Same pattern for the camera, with request code 482. A grant
                            // continues in onRequestPermissionsResult.
                            if (ContextCompat.checkSelfPermission(ChatActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                                ActivityCompat.requestPermissions(ChatActivity.this, new String[]{
                                        Manifest.permission.CAMERA}, 482);
                            } else {
                                // The capture is written to this fixed file, and each capture
                                // overwrites it. onActivityResult reads the same path back, so
                                // this path and the ones in onRequestPermissionsResult and
                                // onActivityResult must stay identical.
                                final Uri mImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/helpNhome/" + "photo.png"));
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                                // Request code 899 is matched in onActivityResult. That method
                                // reads the image from the file passed as EXTRA_OUTPUT, not from
                                // the result intent.
                                startActivityForResult(cameraIntent, 899);
                            }
                        }

                        alert.dismiss();
                    }
                });
                alert.show();
            }
        });

        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(ChatActivity.this, imgMenu);
                //Inflating the Popup using xml file
                popup.getMenuInflater()
                        .inflate(R.menu.menu_chat, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        int index = item.getItemId();
                        // Each menu id is tested separately, and returning true marks every click
                        // as handled.
                        if (index == R.id.action_search) {

                            LoadSearchConversation();
                        }
                        if (index == R.id.action_show_contact) {

                            LoadContactView();
                        }
                        if (index == R.id.action_delete) {

                            // The confirming "DA" label sits on the negative button and "NU" on
                            // the positive one, so the delete runs from setNegativeButton.
                            AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
                            builder.setMessage("Toate mesajele conversatiei se vor sterge! Esti sigur ca vrei sa stergi aceasta conversatie?");
                            builder.setTitle("Stergere!");
                            builder.setCancelable(false);
                            //performing positive action
                            builder.setNegativeButton("DA", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    try {
                                        SendReciveData2 sendReciveData = new SendReciveData2();
                                        sendReciveData.setGuid(convGuid);
                                        sendReciveData.setMethodName("DeleteConversation");
                                        OkHttpHandler_2 okHttpHandler = new OkHttpHandler_2(ChatActivity.this);
                                        okHttpHandler.OkHttpCall("api/sync/SendReciveData", sendReciveData);

                                        // Any response, including a null one, dismisses the
                                        // confirmation and returns to MainActivity. The dialog
                                        // dismissed here is the DialogInterface captured from
                                        // onClick.
                                        okHttpHandler.setListener(response -> runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                dialog.dismiss();
                                                Intent intent = new Intent(ChatActivity.this, MainActivity.class);
                                                startActivity(intent);

                                            }
                                        }));

                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }
                            });
                            //performing negative action
                            builder.setPositiveButton("NU", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            // Create the AlertDialog
                            AlertDialog alertDialog = builder.create();
                            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                            alertDialog.show();
                        }

                        return true;
                    }
                });

                popup.show(); //showing popup menu

            }
        });

    }

    /**
     * Popup for a message row in the search results, anchored to the tapped view. selectedMessage
     * is copied into a final local, so later changes to the field do not change which message the
     * chosen action uses. When it is null, nothing happens.
     */
    public void SelectMessageSearch(View view){

        if(selectedMessage!=null){
            final Message2 message = selectedMessage;
            PopupMenu popup = new PopupMenu(ChatActivity.this, view);
            //Inflating the Popup using xml file
            popup.getMenuInflater()
                    .inflate(R.menu.item_message_popup, popup.getMenu());
            popup.show(); //showing popup menu
            //registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {

                    int index = item.getItemId();
                    if (index == R.id.action_mark_message) {
                        Toast.makeText(ChatActivity.this, "Mesaj marcat.", Toast.LENGTH_LONG).show();
                        // Marking or deleting replaces selectedMessages with a one-element list,
                        // because SaveMessages and DeleteMessageSearch read that field. Any
                        // selection left over from the main list's action mode is dropped.
                        ArrayList<Message2> selectedMessages = new ArrayList<Message2>();
                        selectedMessages.add(message);
                        ChatActivity.this.selectedMessages = selectedMessages;
                        SaveMessages();
                    }


                    if (index == R.id.action_delete_message) {
                        ArrayList<Message2> selectedMessages = new ArrayList<Message2>();
                        selectedMessages.add(message);
                        ChatActivity.this.selectedMessages = selectedMessages;

                        DeleteMessageSearch();
                    }
                    if (index == R.id.action_copy_message) {
                        // Messages without text are not copied, and no toast is shown for them.
                        if (message.getmessage() != null){
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("Mesaj", message.getmessage());
                            // set the clipboard's primary clip.
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(ChatActivity.this, "Mesaj copiat in clipboard.", Toast.LENGTH_LONG).show();
                        }
                    }
                    return true;
                }
            });

        }

    }

    /**
     * Opens a full-screen search dialog. The fetch starts before the dialog shows, and until it
     * answers searchMessages is null or still holds an earlier fetch. Each edit stores the text in
     * search and reruns the filter.
     */
    public void LoadSearchConversation(){

        dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_search_in_conversation);
        dialog.setTitle("Cauta in conversatie...");
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        EditText tbxSearch = dialog.findViewById(R.id.tbxSearch);
        chat_lv11 = dialog.findViewById(R.id.chat_lv11);
        Button btnClose = dialog.findViewById(R.id.btnClose);

        LoadConversationMessagesSearch();

        tbxSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search = s.toString();
                SearchInConversation();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Filters on a new thread for each edit and posts the result to the UI thread as a new
     * adapter. Example: the query "AB" matches "Cabinet" because both sides are lowercased, while
     * messages with null text never match.
     */
    public void SearchInConversation(){
        new Thread() {
            public void run() {

                // messages are not loaded yet
                if (searchMessages == null) {
                    return;
                }

                ArrayList<Message2> searchList = new ArrayList<Message2>();

                // Runs on a background thread and reads searchMessages and search. Matching is a
                // case-insensitive substring test using default-locale lowercasing, and an empty
                // query matches every message.
                for (final Message2 message : searchMessages) {
                    if(message != null && message.getmessage() != null && search != null){
                        if (message.getmessage().toLowerCase().contains(search.toLowerCase())){
                            searchList.add(message);
                        }
                    }
                }
                final ArrayList<Message2> finalSearchList = searchList;
                runOnUiThread(new Runnable() {
                    public void run() { //on main UI thread

                        mAdapterSearch = new ChatMessageAdapterSearch(ChatActivity.this, finalSearchList);
                        chat_lv11.setAdapter(mAdapterSearch);


                    }
                });

            }
        }.start();
    }

    /**
     * The search dialog does its own fetch, kept in searchMessages and separate from the main list.
     */
    public void LoadConversationMessagesSearch(){
        try {
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String userGuid = settings.getString("UserGuid", "-");
            SendReciveData2 sendReciveData = new SendReciveData2();
            sendReciveData.setGuid(convGuid);
            sendReciveData.setResponseMessage(userGuid);
            sendReciveData.setUserName("Client");
            sendReciveData.setMethodName("GetMessagesByConversationGuid");
            OkHttpHandler_2 okHttpHandler = new OkHttpHandler_2(ChatActivity.this);
            okHttpHandler.OkHttpCall("api/sync/SendReciveData", sendReciveData);

            okHttpHandler.setListener(response -> runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The reply replaces both the searchable set and the shown list, so after a
                    // refetch the dialog lists every message until the query is edited again.
                    if (response != null && response.getMessage2List() != null) {
                        searchMessages = response.getMessage2List();
                        mAdapterSearch = new ChatMessageAdapterSearch(ChatActivity.this, searchMessages);
                        chat_lv11.setAdapter(mAdapterSearch);
                    }
                }
            }));

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches the attachments of selectedMessage and opens them in the full-screen pager.
     * selectedMessage must be set; a null one throws inside the inner try and is only logged. The
     * outer runOnUiThread lets callers on any thread start it.
     */
    public void ShowAttachments(){
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        SendReciveData2 sendReciveData = new SendReciveData2();
                        sendReciveData.setGuid(selectedMessage.getGuid());
                        sendReciveData.setMethodName("GetAttachmentsByMessageGuid");
                        OkHttpHandler_2 okHttpHandler = new OkHttpHandler_2(ChatActivity.this);
                        okHttpHandler.OkHttpCall("api/sync/SendReciveData",sendReciveData);
                        okHttpHandler.setListener(response -> runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (response != null && response.getAttachment2List()!=null) {
                                    // The viewer's own list, so attachments queued for sending in
                                    // pendingAttachments stay as they are.
                                    shownImages = response.getAttachment2List();
                                    ShowImages();
                                }
                            }
                        }));

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Full-screen, black, cancelable viewer over shownImages. Each page loads its image from the
     * server by attachment guid with Picasso, into a view that has ImageMatrixTouchHandler
     * attached; nothing is decoded locally. The viewer opens on the first page.
     */
    public void ShowImages(){
        try {
            final Dialog imagesDialog = new Dialog(this);
            imagesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            imagesDialog.setCancelable(true);
            imagesDialog.setCanceledOnTouchOutside(true);
            imagesDialog.setContentView(R.layout.show_images_view);
            Window window = imagesDialog.getWindow();
            // The dialog is shown before its window is changed, so the gravity, animation,
            // background and full-size layout are applied to the live window.
            imagesDialog.show();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER;
            wlp.windowAnimations = R.style.DialogAnimation;
            window.setAttributes(wlp);
            imagesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ViewPager imagesViewPager = imagesDialog.findViewById(R.id.showImagesViewPager);
            InkPageIndicator indicator = imagesDialog.findViewById(R.id.indicator);
            showImagesList = new ArrayList<ModelObject>();
            for (Attachment2 a : shownImages) {
                view_pager_image = getLayoutInflater().inflate(R.layout.view_pager_images_item, null, false);
                ImageView customView = view_pager_image.findViewById(R.id.imgInvoiceFile);
                customView.setOnTouchListener(new ImageMatrixTouchHandler(ChatActivity.this));

                Picasso.get().load(url+"Home/GetAttachmentImage?guid=" + a.getGuid()).placeholder(R.drawable.ic_user_placeholder).error(R.drawable.ic_user_placeholder).into(customView);
                showImagesList.add(new ModelObject(view_pager_image, a.getGuid()));

            }

            customPagerAdapter = new CustomPagerAdapter(this, showImagesList);
            imagesViewPager.setAdapter(customPagerAdapter);
            indicator.setViewPager(imagesViewPager);
            int index = 0;
            for (ModelObject a : showImagesList) {
                if (a.getViewName().equals(selectedImageFileGuid)) {
                    index = showImagesList.indexOf(a);
                }
            }
            imagesViewPager.setCurrentItem(index);
            imagesViewPager.setCurrentItem(0);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Preview dialog for pendingAttachments with a caption box. It stores imagesViewPager and
     * indicator in fields so that RefreshImages can rebuild the pager, both now and after each
     * rotate or delete. After this call the send field refers to this dialog's button.
     */
    public void ShowAttachmentsDialog(){
        try {

            sendImagesDialog = new Dialog(this);
            sendImagesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            sendImagesDialog.setCancelable(true);
            sendImagesDialog.setCanceledOnTouchOutside(true);
            sendImagesDialog.setContentView(R.layout.show_send_images);
            Window window = sendImagesDialog.getWindow();
            sendImagesDialog.show();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imagesViewPager = sendImagesDialog.findViewById(R.id.showImagesViewPager);
            indicator = sendImagesDialog.findViewById(R.id.indicator);
            message1 =  sendImagesDialog.findViewById(R.id.message1);
            send =  sendImagesDialog.findViewById(R.id.send);

            RefreshImages();

            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mBound){

                        String text = ChatActivity.this.message1.getText().toString();
                        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                        String userGuid = settings.getString("UserGuid", "-");

                        ChatActivity.this.message2 = new Message2();
                        ChatActivity.this.message2.setConversationGuid(convGuid);
                        ChatActivity.this.message2.setUserGuid(userGuid);
                        ChatActivity.this.message2.setmessage(text);
                        // Unlike the plain send, these dates are not shifted by two hours, and
                        // ConversationUsers and Image are left unset.
                        ChatActivity.this.message2.setSentDate(new Date());
                        ChatActivity.this.message2.setSentDate1(System.currentTimeMillis());
                        ChatActivity.this.message2.setWithAttachment(ChatActivity.this.withAttachment);
                        ChatActivity.this.message2.setAddingModifyingDate(new Date());
                        ChatActivity.this.message2.setGuid(messageGuid);
                        ChatActivity.this.message2.setCititNecitit("Necitit");

                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
                        Gson gson = gsonBuilder.create();
                        // Serialized now, before any request, so the later push sends this
                        // snapshot.
                        attachmentMessageJson = gson.toJson(message2);

                        // This clears the main chat input, not the caption box.
                        ChatActivity.this.message.setText("");

                        try {
                            SendReciveData2 sendReciveData = new SendReciveData2();
                            sendReciveData.setMessage2(ChatActivity.this.message2);
                            sendReciveData.setMethodName("AddMessage");
                            OkHttpHandler_2 okHttpHandler = new OkHttpHandler_2(ChatActivity.this);
                            okHttpHandler.OkHttpCall("api/sync/SendReciveData",sendReciveData);

                            // The requests are chained. AddMessage goes first, AddAttachments goes
                            // only after its response, and the SignalR push goes only after the
                            // second response. Recipients are therefore notified after the server
                            // has both the message and its images. attachmentMessageJson is a
                            // field, so a second send before the chain finishes changes what gets
                            // pushed.
                            okHttpHandler.setListener(response -> runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        SendReciveData2 sendReciveData = new SendReciveData2();
                                        // pendingAttachments is read when the AddMessage reply
                                        // arrives, so the upload takes whatever the buffer holds
                                        // at that moment.
                                        sendReciveData.setAttachment2List(pendingAttachments);
                                        sendReciveData.setMethodName("AddAttachments");
                                        OkHttpHandler_2 okHttpHandler = new OkHttpHandler_2(ChatActivity.this);
                                        okHttpHandler.OkHttpCall("api/sync/SendReciveData",sendReciveData);

                                        okHttpHandler.setListener(response1 -> runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                //Send message
                                                mService.sendMessage_To("-",attachmentMessageJson);
                                            }
                                        }));

                                        // pendingAttachments is replaced as soon as the
                                        // AddAttachments request is built. sendReciveData keeps its
                                        // reference to the old list, so the upload is unaffected.
                                        pendingAttachments = new ArrayList<Attachment2>();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }));

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // These lines run immediately, not after the responses. The chained
                        // requests use the message2 and attachmentMessageJson values already built
                        // above.
                        messageGuid = UUID.randomUUID().toString();
                        // Reset together with messageGuid, so a following plain send goes out
                        // without the attachment flag.
                        withAttachment = "False";
                        sendImagesDialog.dismiss();

                    }
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds every page from pendingAttachments on each call, decoding each Base64 file again. It
     * needs imagesViewPager and indicator to have been set by ShowAttachmentsDialog. The pager
     * reopens on the page whose guid equals selectedImageFileGuid, or on page 0 when no page
     * matches, as after that image is deleted.
     */
    public void RefreshImages(){
        showImagesList = new ArrayList<ModelObject>();

        // Each pending image gets one editable page with its own rotate and delete buttons.
        for (Attachment2 a : pendingAttachments) {

            view_pager_image = getLayoutInflater().inflate(R.layout.view_pager_image_item1, null, false);
            ImageView customView = view_pager_image.findViewById(R.id.imgInvoiceFile);
            ImageView imgRoate = view_pager_image.findViewById(R.id.imgRoate);
            ImageView imgDelete = view_pager_image.findViewById(R.id.imgDelete);

            // The tags carry the attachment guid rather than a position, because pendingAttachments
            // is replaced and reindexed whenever an image is deleted or rotated.
            imgRoate.setTag(a.getGuid());
            imgDelete.setTag(a.getGuid());

            customView.setOnTouchListener(new ImageMatrixTouchHandler(ChatActivity.this));

            // Pages show the locally held Base64 data, so edits appear without a server round
            // trip.
            byte[] decodedString = Base64.decode(a.getFile(), Base64.DEFAULT);
            Bitmap bitMap = BitmapFactory.decodeByteArray(decodedString, 0,decodedString.length);

            customView.setImageBitmap(bitMap);

            Drawable dRotate = DrawableCompat.wrap(AppCompatResources.getDrawable(ChatActivity.this,R.drawable.ic_roate_right));
            DrawableCompat.setTint(dRotate, Color.WHITE);
            imgRoate.setImageDrawable(dRotate);

            Drawable dDelete = DrawableCompat.wrap(AppCompatResources.getDrawable(ChatActivity.this,R.drawable.ic_menu_delete));
            DrawableCompat.setTint(dDelete, Color.WHITE);
            imgDelete.setImageDrawable(dDelete);

            // The page is registered under the attachment guid, which is what the index search at
            // the end compares.
            showImagesList.add(new ModelObject(view_pager_image, a.getGuid()));

            imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
                    builder.setMessage(getString(R.string.esti_sigur_ca_vrei_sa_stergi_aceasta_imagine));
                    builder.setTitle(getString(R.string.stergere));
                    builder.setCancelable(false);
                    //performing positive action
                    builder.setNegativeButton("DA", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                dialog.dismiss();
                                // Deleting copies every other attachment into a new list, and the
                                // old list is left unchanged.
                                selectedImageFileGuid = v.getTag().toString();
                                final ArrayList<Attachment2> list = new ArrayList<Attachment2>();
                                for (Attachment2 a : pendingAttachments){
                                    if (!selectedImageFileGuid.equals(a.getGuid())){
                                        list.add(a);
                                    }
                                }

                                pendingAttachments = list;

                                // With images left, the pager is rebuilt; the removed guid matches
                                // no page, so it opens on page 0. Removing the last image closes
                                // the dialog instead.
                                if (pendingAttachments.size()>0 ){
                                    RefreshImages();
                                }
                                else{
                                    if (sendImagesDialog != null){
                                        sendImagesDialog.dismiss();
                                    }
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                    //performing negative action
                    builder.setPositiveButton("NU", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });
                    // Create the AlertDialog
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                    alertDialog.show();
                }
            });

            imgRoate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The guid lookup finds the attachment in the current buffer even if the
                    // buffer has been replaced since this page was drawn.
                    selectedImageFileGuid = v.getTag().toString();

                    int index = 0;
                    Attachment2 image = null;
                    for (Attachment2 a : pendingAttachments){
                        if (selectedImageFileGuid.equals(a.getGuid())){
                            image = a;
                            index = pendingAttachments.indexOf(a);
                            break;
                        }
                    }
                    if (image!=null){

                        try {

                            byte[] decodedString = Base64.decode(image.getFile(), Base64.DEFAULT);
                            Bitmap bitMap = BitmapFactory.decodeByteArray(decodedString, 0,decodedString.length);

                            Matrix matrix = new Matrix();
                            // Rotates 90 degrees clockwise and swaps the dimensions, so a 320 by
                            // 240 image becomes 240 by 320. Each rotation decodes the image and
                            // re-encodes it as JPEG at quality 100, replacing the Base64 data in
                            // place.
                            matrix.postRotate(90);

                            Bitmap bMapRotate = Bitmap.createBitmap(bitMap, 0, 0, bitMap.getWidth(), bitMap.getHeight(), matrix, true);

                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bMapRotate.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            String encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                            image.setFile(encodedImage);
                            pendingAttachments.set(index,image);

                            // selectedImageFileGuid still names this image, so the rebuilt pager
                            // reopens on it.
                            RefreshImages();
                        }catch (Exception e){
                            e.printStackTrace();
                        }


                    }
                }
            });
        }

        customPagerAdapter = new CustomPagerAdapter(ChatActivity.this, showImagesList);
        imagesViewPager.setAdapter(customPagerAdapter);
        indicator.setViewPager(imagesViewPager);
        // Attachment guids come from UUID.randomUUID, so at most one page normally matches.
        int index = 0;
        for (ModelObject a : showImagesList){
            if (a.getViewName().equals(selectedImageFileGuid)){
                index = showImagesList.indexOf(a);
            }
        }
        imagesViewPager.setCurrentItem(index);
    }

    /**
     * Uploads pendingAttachments with AddAttachments and clears the buffer at once. It does not
     * wait for a reply and sends no SignalR push; the request object keeps the old list.
     */
    public void SendAttachments(){
        try {
            SendReciveData2 sendReciveData = new SendReciveData2();
            sendReciveData.setAttachment2List(pendingAttachments);
            sendReciveData.setMethodName("AddAttachments");
            OkHttpHandler_2 okHttpHandler = new OkHttpHandler_2(this);
            okHttpHandler.OkHttpCall("api/sync/SendReciveData",sendReciveData);

            pendingAttachments = new ArrayList<Attachment2>();

        }catch (Exception e){
            e.printStackTrace();

        }
    }

    /**
     * Opens the picker's Gallery activity limited to one selection. Its "result" extra of file
     * paths comes back to onActivityResult under request code 445.
     */
    public void SelectImagesFromSdCard(){

        Intent picIntent = new Intent(ChatActivity.this, Gallery.class);
        picIntent.putExtra("title", getString(R.string.selecteaza_imaginile));
        picIntent.putExtra("mode", 2);
        picIntent.putExtra("maxSelection", 1);
        startActivityForResult(picIntent, 445);
    }

    /**
     * Sends SetConvCitit for this user and conversation and ignores the reply. Here Guid holds the
     * user guid and ResponseMessage the conversation guid, the reverse of the pairing in
     * GetConversationByGuid.
     */
    public void SetConvCitit() {
        try {

            SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String userGuid = settings.getString("UserGuid", "-");
            SendReciveData2 sendReciveData = new SendReciveData2();
            sendReciveData.setGuid(userGuid);
            sendReciveData.setResponseMessage(convGuid);
            sendReciveData.setMethodName("SetConvCitit");
            OkHttpHandler_2 okHttpHandler = new OkHttpHandler_2(ChatActivity.this);
            okHttpHandler.OkHttpCall("api/sync/SendReciveData", sendReciveData);

            okHttpHandler.setListener(response -> runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            }));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ShowImagesFromGallery(){
        try {

            // Requires selectedAttachment to be set, and shownImages to hold the conversation
            // images from GetConversationImages. The viewer opens on the tapped image.
            selectedImageFileGuid = selectedAttachment.getGuid();
            final Dialog imagesDialog = new Dialog(this);
            imagesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            imagesDialog.setCancelable(true);
            imagesDialog.setCanceledOnTouchOutside(true);
            imagesDialog.setContentView(R.layout.show_images_view);
            Window window = imagesDialog.getWindow();
            imagesDialog.show();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER;
            wlp.windowAnimations = R.style.DialogAnimation;
            window.setAttributes(wlp);
            imagesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ViewPager imagesViewPager = imagesDialog.findViewById(R.id.showImagesViewPager);
            InkPageIndicator indicator = imagesDialog.findViewById(R.id.indicator);
            showImagesList = new ArrayList<ModelObject>();
            for (Attachment2 a : shownImages) {

                view_pager_image = getLayoutInflater().inflate(R.layout.view_pager_images_item, null, false);
                ImageView customView = view_pager_image.findViewById(R.id.imgInvoiceFile);

                customView.setOnTouchListener(new ImageMatrixTouchHandler(ChatActivity.this));

                Picasso.get().load(url+"Home/GetAttachmentImage?guid=" + a.getGuid()).placeholder(R.drawable.ic_user_placeholder).error(R.drawable.ic_user_placeholder).into(customView);

                showImagesList.add(new ModelObject(view_pager_image, a.getGuid()));

            }

            customPagerAdapter = new CustomPagerAdapter(this, showImagesList);
            imagesViewPager.setAdapter(customPagerAdapter);
            indicator.setViewPager(imagesViewPager);
            // Looks for the page named by selectedImageFileGuid. Without a match the viewer starts
            // at page 0.
            int index = 0;
            for (ModelObject a : showImagesList) {
                if (a.getViewName().equals(selectedImageFileGuid)) {
                    index = showImagesList.indexOf(a);
                }
            }
            imagesViewPager.setCurrentItem(index);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the participant guids into conversUsers, which the plain send attaches to each
     * message. A null reply, or one without a user list, keeps the previous list.
     */
    public void LoadConversationUsers(){
        try {

            SendReciveData2 sendReciveData = new SendReciveData2();
            sendReciveData.setGuid(convGuid);
            sendReciveData.setMethodName("GetConversationUsers");
            OkHttpHandler_2 okHttpHandler = new OkHttpHandler_2(ChatActivity.this);
            okHttpHandler.OkHttpCall("api/sync/SendReciveData",sendReciveData);
            okHttpHandler.setListener(response -> runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (response != null && response.getUsersList()!=null) {
                        conversUsers = new ArrayList<String>();
                        for (User2 u : response.getUsersList()) {
                            conversUsers.add(u.getGuid());
                        }
                    }
                }
            }));

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches all messages and rebinds the chat list to a new adapter over them. It runs from
     * LoadChatView, onStart, onResume, onRestart and after deletes. On first launch it is
     * requested three times, and the last reply to arrive wins.
     */
    public void LoadConversationMessages(){
        try {
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String userGuid = settings.getString("UserGuid", "-");
            SendReciveData2 sendReciveData = new SendReciveData2();
            sendReciveData.setGuid(convGuid);
            sendReciveData.setResponseMessage(userGuid);
            sendReciveData.setUserName("Client");
            sendReciveData.setMethodName("GetMessagesByConversationGuid");
            OkHttpHandler_2 okHttpHandler = new OkHttpHandler_2(ChatActivity.this);
            okHttpHandler.OkHttpCall("api/sync/SendReciveData",sendReciveData);

            okHttpHandler.setListener(response -> runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (response != null && response.getMessage2List()!=null) {
                        list = response.getMessage2List();
                        mAdapter = new ChatMessageAdapter(ChatActivity.this, list);
                        chatLv.setAdapter(mAdapter);
                        if (savedMessageGuid != null){
                            // position of the requested message, -2 when it is not in the list
                            int index = -2;
                            int position = -1;
                            // Example: with guids a, b, c and savedMessageGuid b, position goes 0
                            // then 1, so index is 1 and the list jumps to the second row. Without
                            // a match index stays -2 and the list does not scroll.
                            for (Message2 message : list){
                                position = position + 1;
                                if (message.getGuid().equals(savedMessageGuid)){
                                    index = position;
                                    break;
                                }
                            }

                            if (index!=-2){
                                chatLv.setSelection(index);
                            }
                        }

                    }
                }
            }));

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads the conversation header and writes it into whichever views exist. Each view field is
     * null-checked because the chat and contact layouts create different views. Fields from the
     * other layout may still point at detached views, and those are updated too.
     */
    public void GetConversationByGuid(){
        try {
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String userGuid = settings.getString("UserGuid", "-");
            SendReciveData2 sendReciveData = new SendReciveData2();
            sendReciveData.setGuid(convGuid);
            sendReciveData.setResponseMessage(userGuid);
            sendReciveData.setMethodName("GetConversationByGuid");
            OkHttpHandler_2 okHttpHandler = new OkHttpHandler_2(ChatActivity.this);
            okHttpHandler.OkHttpCall("api/sync/SendReciveData",sendReciveData);

            okHttpHandler.setListener(response -> runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (response != null && response.getConversation2()!=null) {

                        if (response.getConversation2().getToUserEmail() != null && tvToUserEmail != null){
                            tvToUserEmail.setText(response.getConversation2().getToUserEmail());
                        }


                        if (response.getConversation2().getToUserCreationDate() != null && tvMembruDin != null){
                            // Uses the default locale, so the text shows the day, the full month
                            // name in the device language and a four-digit year.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy");
                            tvMembruDin.setText("Membru din " + simpleDateFormat.format(response.getConversation2().getToUserCreationDate()));
                        }


                        if (response.getConversation2().getToUserName() != null && name!=null){
                            name.setText(response.getConversation2().getToUserName());
                            // users is kept in step so that the contact view shows the server
                            // name.
                            users = response.getConversation2().getToUserName();
                        }


                        if (tvContact!=null) {
                            tvContact.setText(response.getConversation2().getToUserName());
                        }

                        // Shows the status followed by a relative time from getDisplayableTime,
                        // for example "azi la 09:30" for activity earlier today.
                        if (tvStatus != null && response.getConversation2().getToUserStatus()!=null  && response.getConversation2().getLastActivityDate()!=null){
                            String formatedtime = getDisplayableTime(response.getConversation2().getLastActivityDate().getTime());
                            tvStatus.setText(response.getConversation2().getToUserStatus() + " " + formatedtime);
                        }


                        if (tvStatus44 != null && response.getConversation2().getToUserStatus()!=null  && response.getConversation2().getLastActivityDate()!=null){
                            String formatedtime = getDisplayableTime(response.getConversation2().getLastActivityDate().getTime());
                            tvStatus44.setText(response.getConversation2().getToUserStatus() + " " + formatedtime);
                        }

                        toUserGuid = response.getConversation2().getToUserGuid();
                        // Replaces any picture decoded from the intent with the server logo. The
                        // toUserGuid stored just above also feeds LoadContactView.
                        Picasso.get().load(url+"Home/GetUserLogo1?guid=" + response.getConversation2().getToUserGuid()).placeholder(R.drawable.ic_user_placeholder).error(R.drawable.ic_user_placeholder).into(picture);

                    }
                }
            }));

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    protected void onRestart() {
        // Together with onStart and onResume, a return from the background rebinds the service,
        // reloads the messages and sets the status back to Online after onPause set it to Offline.
        super.onRestart();

        Intent intent = new Intent();
        intent.setClass(mContext, SignalRService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        LoadConversationMessages();
        SaveUserStatus("Online");
        // Any open selection mode is finished, which ends the checked-message selection.
        if(actionMode != null){
            actionMode.finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On first launch this runs right after onCreate has already bound the service and
        // requested messages, so both steps happen again here.
        Intent intent = new Intent();
        intent.setClass(mContext, SignalRService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        LoadConversationMessages();
        SaveUserStatus("Online");
        if(actionMode != null){
            actionMode.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent();
        intent.setClass(mContext, SignalRService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        LoadConversationMessages();
        SaveUserStatus("Online");
        if(actionMode != null){
            actionMode.finish();
        }
    }

    @Override
    protected void onStop() {
        // Unbinding clears mBound, so the send buttons stay inactive until the next bind. Later
        // checks in onStop and onDestroy then skip unbindService.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }

        // Offline is reported on every pause, and Online again on resume.
        SaveUserStatus("Offline");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
        // The receiver is removed only here, so it keeps delivering while the activity is stopped.
        if (messageReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);

        super.onDestroy();
    }

    /**
     * onServiceConnected casts the binder to SignalRService.LocalBinder, which works only for a
     * service in this process. onServiceDisconnected clears mBound but keeps the mService
     * reference.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Keep a reference to the bound service.
            SignalRService.LocalBinder mLocalBinder = (SignalRService.LocalBinder)service;
            mService = mLocalBinder.getService();
            mBound = true;
        }

        public void onServiceDisconnected(ComponentName className) {
            mBound = false;
        }
    };

    /**
     * From the contact view, Back returns to the chat layout. Otherwise it starts MainActivity
     * without calling super, so this activity is not finished.
     */
    @Override
    public void onBackPressed() {

        if (currentView != null) {
            if (currentView.equals("LoadContactView")) {
                LoadChatView();
            } else {
                startActivity(new Intent(ChatActivity.this, MainActivity.class));
            }
        } else {
            startActivity(new Intent(ChatActivity.this, MainActivity.class));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Codes 1122 and 482 must match the requestPermissions calls. On denial, both branches ask
        // again at once, unless the denial is for good.
        if (requestCode == REQUEST_WRITE_STORAGE) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                SelectImagesFromSdCard();

            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(ChatActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    ActivityCompat.requestPermissions(ChatActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_NETWORK_STATE}, REQUEST_WRITE_STORAGE);
            } else {

                // Reached when grantResults is empty, as with a cancelled request, and asks again.
                ActivityCompat.requestPermissions(ChatActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_NETWORK_STATE}, REQUEST_WRITE_STORAGE);
            }
        }

        if (requestCode == 482) {
            try {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    final Uri mImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/helpNhome/" + "photo.png"));
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                    startActivityForResult(cameraIntent, 899);

                } else if (ActivityCompat.shouldShowRequestPermissionRationale(ChatActivity.this, Manifest.permission.CAMERA)) {

                    ActivityCompat.requestPermissions(ChatActivity.this, new String[]{
                            Manifest.permission.CAMERA
                    }, 482);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picked images are appended to pendingAttachments, the flag is set to "True", and the send
        // dialog opens. Request code 445 must match the one in SelectImagesFromSdCard.
        if (requestCode == 445 && resultCode == RESULT_OK && data != null) {
            AddImage(data);
            this.withAttachment = "True";
            ShowAttachmentsDialog();

        }
        // The camera result carries no data to check. The image is read from the fixed output
        // file, scaled through utils.Resize with 320 and 240, and encoded as JPEG at quality 100
        // and then Base64, the same as gallery images.
        if (requestCode == 899 && resultCode == RESULT_OK) {
            try {

                if (pendingAttachments!=null) {

                    File mFilePath = new File(Environment.getExternalStorageDirectory(), "/helpNhome/" + "photo.png");
                    FileInputStream inputStream = new FileInputStream(mFilePath.getPath());
                    Bitmap myBitmap  = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    Bitmap bitmap = utils.Resize(myBitmap, 320, 240);


                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    String encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

                    Attachment2 image = new Attachment2();
                    image.setFile(encodedImage);
                    // The attachment takes the current messageGuid, which links it to the next
                    // message sent from the dialog.
                    image.setMessageGuid(messageGuid);
                    image.setAddingModifyingDate(new Date());
                    image.setGuid(UUID.randomUUID().toString());
                    pendingAttachments.add(image);
                    this.withAttachment = "True";
                    ShowAttachmentsDialog();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void AddImage(Intent data) {
        if (data != null) {

            try {

                // "result" holds file paths from the picker. A missing list or an unreadable path
                // throws inside the try and stops the loop. Images added before the failure stay
                // in pendingAttachments.
                ArrayList<String> myList = data.getStringArrayListExtra("result");
                for (String s : myList) {
                    FileInputStream inputStream = new FileInputStream(s);
                    Bitmap myBitmap  = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    Bitmap bitmap = utils.Resize(myBitmap, 320, 240);


                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    String encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

                    Attachment2 image = new Attachment2();
                    image.setFile(encodedImage);
                    // Each image is tied to the current messageGuid, the guid the dialog send will
                    // use.
                    image.setMessageGuid(messageGuid);
                    image.setAddingModifyingDate(new Date());
                    image.setGuid(UUID.randomUUID().toString());


                    pendingAttachments.add(image);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports Online or Offline with a timestamp. The call is skipped entirely when utils.isOnline
     * is false, and a status change skipped that way is not sent later.
     */
    public void SaveUserStatus(String status) {
        if (utils.isOnline(this)) {
            try {
                SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                String userGuid = settings.getString("UserGuid", "-");
                Calendar now = Calendar.getInstance();
                // FromDate carries the same two-hour shift as the dates of the plain send.
                now.add(Calendar.HOUR_OF_DAY,-2);

                SendReciveData2 sendReciveData = new SendReciveData2();
                sendReciveData.setGuid(userGuid);
                sendReciveData.setFromDate(now.getTime());
                sendReciveData.setResponseMessage(status);
                sendReciveData.setMethodName("SaveUserStatus");
                OkHttpHandler_2 okHttpHandler = new OkHttpHandler_2(this);
                okHttpHandler.OkHttpCall("api/sync/SendReciveData", sendReciveData);

                okHttpHandler.setListener(response -> runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                }));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends selectedMessages to the server under the user's guid and ignores the reply. The list
     * comes from the action mode or from the search popup.
     */
    public void SaveMessages() {
        try {
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String userGuid = settings.getString("UserGuid", "-");
            SendReciveData2 sendReciveData = new SendReciveData2();
            sendReciveData.setGuid(userGuid);
            sendReciveData.setMessage2List(selectedMessages);
            sendReciveData.setMethodName("SaveMessages");
            OkHttpHandler_2 okHttpHandler = new OkHttpHandler_2(this);
            okHttpHandler.OkHttpCall("api/sync/SendReciveData",sendReciveData);

            okHttpHandler.setListener(response -> runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            }));

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void GetConversationImages(){
        try {

            SendReciveData2 sendReciveData = new SendReciveData2();
            sendReciveData.setGuid(convGuid);
            sendReciveData.setMethodName("GetConversationImages");
            OkHttpHandler_2 okHttpHandler = new OkHttpHandler_2(this);
            okHttpHandler.OkHttpCall("api/sync/SendReciveData", sendReciveData);

            okHttpHandler.setListener(response -> runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // lstImages exists only once LoadContactView has run. When it is null the
                    // reply is dropped, and shownImages keeps its old value.
                    if (response != null && response.getAttachment2List()!=null && lstImages != null){

                        ConversationImagesAdapter adapter = new ConversationImagesAdapter(response.getAttachment2List(),ChatActivity.this);
                        // Three columns, vertical, with reverseLayout true, so items fill from the
                        // bottom up.
                        GridLayoutManager manager = new GridLayoutManager(ChatActivity.this,3,GridLayoutManager.VERTICAL, true);
                        lstImages.setLayoutManager(manager);
                        lstImages.setItemAnimator(new DefaultItemAnimator());
                        lstImages.setAdapter(adapter);

                        // Kept apart from pendingAttachments, the buffer of attachments waiting to
                        // be sent.
                        shownImages = response.getAttachment2List();
                    }
                }
            }));



        }catch (Exception e){

            e.printStackTrace();

        }
    }

    /**
     * Current selection mode, set by ModeCallback. The lifecycle callbacks and DeleteMessages
     * finish it.
     */
    public android.view.ActionMode actionMode;
    /**
     * Messages checked in the selection mode. The search popup also overwrites it with a single
     * message.
     */
    ArrayList<Message2> selectedMessages = new ArrayList<Message2>();
    /**
     * Drives the long-press multi-select on the chat list and keeps selectedMessages in step with
     * the checked rows.
     */
    public class ModeCallback implements AbsListView.MultiChoiceModeListener {

        @Override
        public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
            getMenuInflater().inflate(R.menu.list_select_menu, menu);
            mode.setTitle("Selectare mesaje");
            // Each new selection mode starts with an empty list.
            selectedMessages = new ArrayList<Message2>();
            actionMode = mode;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
            actionMode = mode;
            switch (item.getItemId()) {
                case R.id.action_delete:

                    // Delete leaves the mode open, and DeleteMessages finishes it only after the
                    // server answers.
                    DeleteMessages();

                    break;
                case R.id.action_copy:

                    // The count is read before finish, and the text is built from selectedMessages
                    // afterwards. Two messages "hi" and "ok" become "hi\nok\n".
                    Toast.makeText(ChatActivity.this, chatLv.getCheckedItemCount() + " mesaje copiate in clipboard", Toast.LENGTH_SHORT).show();

                    mode.finish();
                    String copiedText = "";
                    for (Message2 m : selectedMessages){
                        copiedText = copiedText + m.getmessage()+ "\n";
                    }
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Mesaje", copiedText);
                    // set the clipboard's primary clip.
                    clipboard.setPrimaryClip(clip);
                    break;
                case R.id.action_save:


                    Toast.makeText(ChatActivity.this, chatLv.getCheckedItemCount() + " mesaje salvate", Toast.LENGTH_SHORT).show();
                    mode.finish();
                    SaveMessages();

                    break;
                case R.id.action_send:


                    // Send only shows the count and closes the mode; no request is made.
                    Toast.makeText(ChatActivity.this, chatLv.getCheckedItemCount() + " mesaje trimise", Toast.LENGTH_SHORT).show();
                    mode.finish();

                    break;
                default:

                    Toast.makeText(ChatActivity.this, "Selectat " + item.getTitle(), Toast.LENGTH_SHORT).show();
                    break;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(android.view.ActionMode mode) {

        }

        @Override
        public void onItemCheckedStateChanged(android.view.ActionMode mode, int position, long id, boolean checked) {

            // Checking a row appends its adapter item. Unchecking rebuilds the list without any
            // entry that shares that guid.
            final int checkedCount = chatLv.getCheckedItemCount();
            if (checked){
                selectedMessages.add(mAdapter.getItem(position));

            }else{

                //Reset the list
                Message2 uncheckedMessage = mAdapter.getItem(position);
                ArrayList<Message2> newSelMessagesList = new ArrayList<Message2>();
                for (Message2 m : selectedMessages){
                    if (!m.getGuid().equals(uncheckedMessage.getGuid())){
                        newSelMessagesList.add(m);
                    }
                }
                selectedMessages = newSelMessagesList;

            }

            // The title is the number of checked rows, and it is cleared at zero.
            switch (checkedCount) {
                case 0:
                    mode.setTitle(null);
                    break;
                case 1:
                    mode.setTitle("1");
                    break;
                default:
                    mode.setTitle(checkedCount + "");
                    break;
            }
        }
    }

    /**
     * Requires selectedMessage to be set. The check is toggled depending on whether that guid is in
     * selectedMessages and its row still checked, and the checked-state callback then updates the
     * list.
     */
    public void SelectMessage(int position){
        // Normal transcript mode stops the list jumping to the bottom while rows are toggled.
        // LoadChatView and the broadcast receiver set it back to always scroll.
        chatLv.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        boolean isSelected = false;
        for (Message2 m : selectedMessages){
            if (m.getGuid().equals(selectedMessage.getGuid())){
                isSelected = true;
            }
        }
        // The row is unchecked only when both conditions hold; in every other case it is checked.
        if(isSelected && chatLv.isItemChecked(position)){
            chatLv.setItemChecked(position, false);
        }else{

            chatLv.setItemChecked(position, true);

        }
    }

    /**
     * Confirms, deletes selectedMessages and then refetches the search data. The main chat list is
     * not reloaded here, and as elsewhere "DA" sits on the negative button.
     */
    public void DeleteMessageSearch()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Esti sigur ca vrei sa stergi acest mesaj?");
        builder.setTitle("Stergere!");
        builder.setCancelable(false);
        //performing positive action
        builder.setNegativeButton("DA", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {

                    SendReciveData2 sendReciveData = new SendReciveData2();
                    sendReciveData.setMessage2List(selectedMessages);
                    sendReciveData.setMethodName("DeleteMessages");
                    OkHttpHandler_2 okHttpHandler = new OkHttpHandler_2(ChatActivity.this);
                    okHttpHandler.OkHttpCall("api/sync/SendReciveData", sendReciveData);

                    okHttpHandler.setListener(response -> runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A request that failed deletes nothing.
                            if (response == null) return;

                            Toast.makeText(ChatActivity.this, "Mesaj sters.", Toast.LENGTH_LONG).show();

                            LoadConversationMessagesSearch();

                        }
                    }));

                }catch (Exception e){
                    e.printStackTrace();
                }

                dialog.dismiss();
            }
        });
        //performing negative action
        builder.setPositiveButton("NU", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Create the AlertDialog
        AlertDialog alertDialog = builder.create();
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();
    }

    /**
     * Confirms and deletes the checked messages, then finishes the selection mode and reloads the
     * main list. A null reply leaves the mode open and the list as it is.
     */
    public void DeleteMessages(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Toate mesajele selectate se vor sterge pentru toti participantii la conversatie! Esti sigur ca vrei sa stergi aceste mesaje?");
        builder.setTitle("Stergere!");
        builder.setCancelable(false);
        //performing positive action
        builder.setNegativeButton("DA", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {

                    SendReciveData2 sendReciveData = new SendReciveData2();
                    sendReciveData.setMessage2List(selectedMessages);
                    sendReciveData.setMethodName("DeleteMessages");
                    OkHttpHandler_2 okHttpHandler = new OkHttpHandler_2(ChatActivity.this);
                    okHttpHandler.OkHttpCall("api/sync/SendReciveData", sendReciveData);

                    okHttpHandler.setListener(response -> runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (response == null) return;

                            // The toast reads the checked count before the mode is finished.
                            Toast.makeText(ChatActivity.this, chatLv.getCheckedItemCount() + " mesaje sterse", Toast.LENGTH_SHORT).show();
                            actionMode.finish();
                            LoadConversationMessages();
                        }
                    }));

                }catch (Exception e){
                    e.printStackTrace();
                }

                dialog.dismiss();
            }
        });
        //performing negative action
        builder.setPositiveButton("NU", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Create the AlertDialog
        AlertDialog alertDialog = builder.create();
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();
    }

    /**
     * Turns a past timestamp into a relative label. It checks, in order, today, yesterday, earlier
     * in the current calendar week, and then day, month and year buckets.
     */
    public String getDisplayableTime(long timeInMilliseconds) {

        // difference is in whole seconds and days in whole days. months divides days by 31, while
        // the month threshold below uses 30-day months.
        long difference = (System.currentTimeMillis() - timeInMilliseconds) / 1000;
        long days = difference / 60 / 60 / 24;
        long months = days / 31;
        long years = days / 365;
        String time;
        final long day = 60 * 60 * 24;
        final long month = 60 * 60 * 24 * 30;

        Calendar yesterdayCal = Calendar.getInstance();
        yesterdayCal.add(Calendar.DATE, -1);

        Calendar dateAndTime=Calendar.getInstance();
        dateAndTime.setTimeInMillis(timeInMilliseconds);

        Calendar thisweekCal=Calendar.getInstance();
        int currentYear=thisweekCal.get(Calendar.YEAR);
        int currentWeek=thisweekCal.get(Calendar.WEEK_OF_YEAR);


        Calendar dateToCheckCal = Calendar.getInstance();
        dateToCheckCal.setTimeInMillis(timeInMilliseconds);
        int dateYear=dateToCheckCal.get(Calendar.YEAR);
        int dateWeek=dateToCheckCal.get(Calendar.WEEK_OF_YEAR);


        // Example: a time earlier today gives "azi la HH:mm", and a time on the previous calendar
        // day gives "ieri la HH:mm".
        if (DateUtils.isToday(timeInMilliseconds)) {
            String timeFormatted = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(timeInMilliseconds));
            time = "azi la " + timeFormatted;
        }else if (yesterdayCal.get(Calendar.YEAR) == dateAndTime.get(Calendar.YEAR) && yesterdayCal.get(Calendar.MONTH) == dateAndTime.get(Calendar.MONTH)&& yesterdayCal.get(Calendar.DATE) == dateAndTime.get(Calendar.DATE) ){
            String timeFormatted = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(timeInMilliseconds));
            time = "ieri la " + timeFormatted;
        }
        else if ((currentYear==dateYear) && (currentWeek==dateWeek) && difference < 7 * day){
            // Same year and WEEK_OF_YEAR and under seven days old: the Romanian weekday name plus
            // the time. Week boundaries follow the default locale's Calendar.
            Locale ROMANIAN = new Locale("ro","RO");
            String dayofTheWeek = new SimpleDateFormat("EEEE", ROMANIAN).format(new Date(timeInMilliseconds));
            String timeFormatted = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(timeInMilliseconds));
            time = dayofTheWeek + " la " + timeFormatted;
        } else if (difference < 30 * day) {
            // Example: 12 days ago gives "acum 12 zile".
            time = "acum " + days + " zile";
        } else if (difference < 12 * month) {
            // Covers under 360 days. Example: 45 days gives months 1 and "acum 1 luna", while 340
            // days gives 340 / 31 = 10 and "acum 10 luni".
            time = months <= 1 ? "acum 1 luna" : "acum " + months + " luni";
        } else {
            // Covers 360 days and more. 361 days gives years 0, still shown as "acum 1 an", and
            // 800 days gives 2 and "acum 2 ani".
            time = years <= 1 ? "acum 1 an" : "acum " + years + " ani";
        }

        return time;
    }

}
