/*
 * Runs the messenger screens inside MainActivity's mainView: the conversation list, the
 * saved-messages list, the user search screen and a full-screen members dialog. Each Load…View
 * method empties mainView, slides in a freshly inflated layout and records its name in
 * currentView, which OnBackPressed reads to decide where back goes. Every server request posts a
 * SendReciveData2 naming a server method to "api/sync/SendReciveData", and each reply is applied
 * to the views through runOnUiThread. The public selected* fields are read here but never
 * assigned, so callers must set them before the methods that use them. conversationGuid is shared
 * by the membership calls, and Load must run first because it creates the handler that
 * LoadConversationsList uses.
 */
package Modules.Conversations;

import Handlers.MyResultsListener;

import Models.Conversation2;
import Models.Message2;
import Models.SendReciveData2;
import Models.User2;

import OkHttpHandler.OkHttpHandler2;
import OkHttpHandler.OkHttpHandler_2;

import Utils.Utils_2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.serviciiclient.MainActivity;
import com.application.serviciiclient.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Objects;
import java.util.UUID;

public class Conversations {
    /**
     * Holds "ConversationsView", "MesajeMarcateView" or "SearchUserView" once a screen is loaded;
     * the initial "" matches none of these, so OnBackPressed does nothing until a screen has been
     * shown.
     */
    String currentView = "";

    public Context context;
    public MainActivity activity;
    /**
     * selectedConversation, selectedMessage and selectedUser are never assigned in this class;
     * EnterConversation, AddEditConversation("Edit"), DeleteMessageSaved,
     * ShowMessageInConversation, SelectUser and ScoateUserDinConversatie read them, so they must
     * be set before those calls.
     */
    public Conversation2 selectedConversation;
    Utils_2 utils;
    public String url;
    public Message2 selectedMessage;
    public User2 selectedUser;
    /**
     * Set from AddEditConversation's argument; only "Add" and "Edit" change conversationGuid, and
     * any other value keeps whatever GUID was there before.
     */
    String mode;
    /**
     * Latest text typed in the search box; SearchUser sends it and compares each reply's search
     * text to it.
     */
    String search;
    Dialog dialog;
    /**
     * GUID sent with the membership calls (add, remove, list users). AddEditConversation and
     * DialogSearchUser overwrite it; the dialog's add button keeps the dialog's conversation.
     */
    String conversationGuid;
    /**
     * Preferences file read for "UserGuid"; when the key is missing, "-" is sent as the user GUID.
     */
    public static final String PREFS_NAME = "LoginStore";

    OkHttpHandler_2 okHttpHandler;
    /**
     * Created in Load and used only by LoadConversationsList, which passes its listener in the
     * call itself; the other requests build a new OkHttpHandler_2 each time and attach the
     * listener after the call.
     */
    OkHttpHandler2 okHttpHandler2;

    View view_conversations;
    View view_mesaje_marcate;
    RecyclerView rvConversations, rvMesajeMarcate;
    View view_search_user;
    RecyclerView lstUsers, lstConversationUsers;

    /**
     * errorLayout and error are rebound each time a screen loads, so late replies write to
     * whichever screen was inflated last.
     */
    LinearLayout errorLayout;
    TextView error;

    /**
     * Replaced with a new adapter each time a non-empty conversation list arrives.
     */
    ConversationsAdapter adapter;

    /**
     * The context must be a MainActivity, or the cast throws ClassCastException; network handlers
     * are not created until Load.
     */
    public Conversations(Context context) {
        this.context = context;
        activity = (MainActivity) context;
        utils = new Utils_2();
    }

    /**
     * Entry point: creates both handlers before the first request and then shows the conversation
     * list.
     */
    public void Load() {
        okHttpHandler = new OkHttpHandler_2(activity);
        okHttpHandler2 = new OkHttpHandler2(activity);

        LoadConversationsView();
    }

    // Conversations
    public void LoadConversationsView() {
        activity.mainView.removeAllViews();
        Slide slideTransition = new Slide();
        slideTransition.setSlideEdge(Gravity.START);
        // The transition starts after the old views are removed and before the new one is added,
        // so the addition is animated as a slide from the start edge.
        TransitionManager.beginDelayedTransition(activity.mainView, slideTransition);
        // Inflating with a null parent gives the root no layout params, which is why MATCH_PARENT
        // params are set on the next line.
        view_conversations = activity.getLayoutInflater().inflate(R.layout.view_conversations, null);
        view_conversations.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        activity.mainView.addView(view_conversations);
        currentView = "ConversationsView";

        ImageView imgBack = view_conversations.findViewById(R.id.imgBack);
        TextView tvTitle = view_conversations.findViewById(R.id.tvTitle);
        errorLayout = view_conversations.findViewById(R.id.error_layout);
        error = view_conversations.findViewById(R.id.tv_error);
        rvConversations = view_conversations.findViewById(R.id.rvConversations);

        FloatingActionButton fab = view_conversations.findViewById(R.id.btnStartConversation);

        ImageView imgMenu = view_conversations.findViewById(R.id.imgMenu);

        // The empty-list message is visible by default and is hidden only when the reply holds at
        // least one conversation.
        error.setText(activity.getString(R.string.no_conversations_found));
        errorLayout.setVisibility(View.VISIBLE);

        tvTitle.setText("Messenger");

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgBack.setPressed(true);
                activity.drawer.openDrawer(Gravity.START);
            }
        });

        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu menu = new PopupMenu(activity, v);
                menu.getMenuInflater().inflate(R.menu.menu_conversations_view, menu.getMenu());
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Only the saved-messages item opens a screen; returning true marks any
                        // item as handled, so nothing else processes the click.
                        if (item.getItemId() == R.id.action_mesaje_salvate) {
                            LoadMesajeMarcateView();
                        }
                        return true;
                    }
                });

                menu.show();
            }
        });

        // Start a conversation
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogSearchUser();
            }
        });

        // The list request and activity.GetUser are both started here; the list fills in later
        // when its reply arrives.
        LoadConversationsList();
        activity.GetUser();
    }

    public void LoadMesajeMarcateView() {
        activity.mainView.removeAllViews();
        Slide slideTransition = new Slide();
        slideTransition.setSlideEdge(Gravity.START);
        TransitionManager.beginDelayedTransition(activity.mainView, slideTransition);
        view_mesaje_marcate = activity.getLayoutInflater().inflate(R.layout.view_mesaje_marcate, null);
        view_mesaje_marcate.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        activity.mainView.addView(view_mesaje_marcate);
        currentView = "MesajeMarcateView";

        ImageView imgBack = view_mesaje_marcate.findViewById(R.id.imgBack);
        TextView tvTitle = view_mesaje_marcate.findViewById(R.id.tvTitle);
        errorLayout = view_mesaje_marcate.findViewById(R.id.error_layout);
        error = view_mesaje_marcate.findViewById(R.id.tv_error);
        rvMesajeMarcate = view_mesaje_marcate.findViewById(R.id.rvMesajeMarcate);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadConversationsView();
            }
        });

        // As in the conversation view, the "none found" message stays visible unless a non-empty
        // list arrives.
        error.setText("Nici un mesaj marcat gasit");
        errorLayout.setVisibility(View.VISIBLE);

        tvTitle.setText("Mesaje marcate");

        LoadMesajeMarcateList();
    }

    /**
     * Sends the stored user GUID with method GetMesajeMarcateList. A non-empty reply swaps in a
     * new adapter and hides the message, an empty list shows the message, and a null reply or null
     * list changes nothing.
     */
    public void LoadMesajeMarcateList() {
        try {
            SharedPreferences sharedpreferences = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String guid = sharedpreferences.getString("UserGuid", "-");

            SendReciveData2 sendModel = new SendReciveData2();
            sendModel.setGuid(guid);
            sendModel.setMethodName("GetMesajeMarcateList");

            OkHttpHandler_2 handler = new OkHttpHandler_2(activity);
            handler.OkHttpCall("api/sync/SendReciveData", sendModel);
            // The reply is applied through runOnUiThread so the view changes happen on the main
            // thread, whatever thread the listener runs on.
            handler.setListener(reciveModel -> activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (reciveModel != null && reciveModel.getMessage2List() != null) {
                        if (reciveModel.getMessage2List().size() > 0) {
                            rvMesajeMarcate.setVisibility(View.VISIBLE);
                            errorLayout.setVisibility(View.GONE);
                            error.setVisibility(View.GONE);

                            MesajeMarcateAdapter adapter = new MesajeMarcateAdapter(reciveModel.getMessage2List(), activity);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
                            rvMesajeMarcate.setLayoutManager(layoutManager);
                            rvMesajeMarcate.setItemAnimator(new DefaultItemAnimator());
                            // DeleteMessageSaved reloads into the same RecyclerView, and this
                            // check keeps a second divider from being stacked on every reload.
                            if (rvMesajeMarcate.getItemDecorationCount() == 0)
                                rvMesajeMarcate.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
                            rvMesajeMarcate.setAdapter(adapter);
                        } else {
                            rvMesajeMarcate.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                            error.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before removing selectedMessage from the saved list; with
     * setCancelable(false), only the two buttons close the dialog.
     */
    public void DeleteMessageSaved() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Esti sigur ca vrei sa stergi acest mesaj din lista de mesaje marcate?");
        builder.setTitle("Stergere!");
        builder.setCancelable(false);

        // The confirming "DA" label is on the negative button slot and "NU" is on the positive
        // slot.
        builder.setNegativeButton("DA",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface di, int id) {
                        try {
                            SharedPreferences sharedpreferences = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                            String guid = sharedpreferences.getString("UserGuid", "-");

                            SendReciveData2 sendModel = new SendReciveData2();
                            sendModel.setGuid(guid);
                            // The current user's GUID travels in the Guid field and the message's
                            // GUID travels in ResponseMessage.
                            sendModel.setResponseMessage(selectedMessage.getGuid());
                            sendModel.setMethodName("DeleteSavedMessage");

                            OkHttpHandler_2 handler = new OkHttpHandler_2(activity);
                            handler.OkHttpCall("api/sync/SendReciveData", sendModel);
                            handler.setListener(reciveModel -> activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The toast and the reload of the saved list happen only when
                                    // the reply carries a response message, and the toast shows
                                    // the server's own text.
                                    if (reciveModel != null && reciveModel.getResponseMessage() != null) {
                                        di.dismiss();

                                        Toast.makeText(activity, reciveModel.getResponseMessage(), Toast.LENGTH_LONG).show();

                                        LoadMesajeMarcateList();
                                    }
                                }
                            }));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

        builder.setPositiveButton("NU",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface di, int id) {
                        di.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }

    /**
     * Opens the chat for selectedMessage's conversation. It is the only ChatActivity launch in
     * this class that passes a messageGuid extra; the user, picture and request extras are "-" and
     * the rating is 0.
     */
    public void ShowMessageInConversation() {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("conversationGuid", selectedMessage.getConversationGuid());
        intent.putExtra("user", "-");
        intent.putExtra("userPicture", "-");
        intent.putExtra("requestGuid", "-");
        intent.putExtra("rating", 0);
        intent.putExtra("messageGuid", selectedMessage.getGuid());
        activity.startActivity(intent);
    }

    /**
     * Unlike the saved-messages list, a reply with a null conversation list also hides the list
     * and shows the empty message, and only a null reply leaves the screen unchanged.
     */
    public void LoadConversationsList() {
        try {
            MyResultsListener listener = new MyResultsListener() {
                @Override
                public void onData(SendReciveData2 reciveModel) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (reciveModel != null) {
                                if (reciveModel.getConversation2List() != null) {
                                    if (reciveModel.getConversation2List().size() > 0) {
                                        rvConversations.setVisibility(View.VISIBLE);
                                        errorLayout.setVisibility(View.GONE);
                                        error.setVisibility(View.GONE);

                                        adapter = new ConversationsAdapter(reciveModel.getConversation2List(), activity);
                                        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
                                        rvConversations.setLayoutManager(layoutManager);
                                        rvConversations.setItemAnimator(new DefaultItemAnimator());
                                        if (rvConversations.getItemDecorationCount() == 0)
                                            rvConversations.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
                                        rvConversations.setAdapter(adapter);

                                    } else {
                                        rvConversations.setVisibility(View.GONE);
                                        errorLayout.setVisibility(View.VISIBLE);
                                        error.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    rvConversations.setVisibility(View.GONE);
                                    errorLayout.setVisibility(View.VISIBLE);
                                    error.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                }
            };

            // If Load has not run, okHttpHandler2 is null; the call below then throws
            // NullPointerException, which the catch only prints, so no list request is sent.
            SharedPreferences sharedpreferences = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String guid = sharedpreferences.getString("UserGuid", "-");

            SendReciveData2 sendModel = new SendReciveData2();
            sendModel.setGuid(guid);
            sendModel.setMethodName("GetConversationsList");

            okHttpHandler2.OkHttpCall("api/sync/SendReciveData", sendModel, listener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Search and Add User
    public void AddEditConversation(String m) {
        // Opens a full-screen members dialog for a conversation. "Add" gives it a new random GUID,
        // "Edit" takes selectedConversation's GUID when one is set, and with no selection the
        // previous conversationGuid is kept.
        mode = m;
        // This local dialog is the one the save and cancel buttons dismiss, and the dialog field
        // is not set here.
        Dialog dialog = new Dialog(activity);
        dialog.setTitle("Utilizatori");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_conversation_users);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);

        // A white background plus MATCH_PARENT in both directions makes the dialog cover the whole
        // screen.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);// Set Layout

        Button btnAddUser = dialog.findViewById(R.id.btnAddUser);
        ImageView imgSave = dialog.findViewById(R.id.imgSave);
        ImageView imgCancel = dialog.findViewById(R.id.imgCancel);
        // lstConversationUsers is the list RefreshConversationsUsersList fills, so that method
        // needs this dialog to have been opened first.
        lstConversationUsers = dialog.findViewById(R.id.lstUsers);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        lstConversationUsers.setLayoutManager(layoutManager);
        lstConversationUsers.setItemAnimator(new DefaultItemAnimator());

        tvTitle.setText("Porneste conversatie");

        if (mode.equals("Add")) {
            conversationGuid = UUID.randomUUID().toString();
        }

        if (mode.equals("Edit")) {
            if (selectedConversation != null) {
                conversationGuid = selectedConversation.getGuid();
            }
        }

        btnAddUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DialogSearchUser always sets a fresh GUID, so the dialog's GUID is saved and put
                // back. For example, editing conversation G: the search sets a new GUID U, the
                // restore puts back G, and a later SelectUser adds the user to G.
                String guid = conversationGuid;
                DialogSearchUser();
                conversationGuid = guid;
            }
        });

        imgSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Save sends no request itself, because members are added or removed as each
                // action happens; it only closes the dialog and reloads the conversation list.
                LoadConversationsList();
            }
        });

        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The member request is sent before the dialog shows, and the list fills in when the reply
        // arrives.
        RefreshConversationsUsersList();

        dialog.show();
    }

    /**
     * Asks for confirmation and then removes selectedUser from conversationGuid. Any reply,
     * including null, triggers RefreshConversationsUsersList, so the members dialog must have
     * bound lstConversationUsers first.
     */
    public void ScoateUserDinConversatie() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Esti sigur ca vrei sa scoti acest user din conversatie?");
        builder.setTitle("Scoatere user din conversatie!");
        builder.setCancelable(false);

        builder.setNegativeButton("DA",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface di, int id) {
                        di.dismiss();

                        try {

                            SendReciveData2 sendModel = new SendReciveData2();
                            sendModel.setUserGuid(selectedUser.getGuid());
                            // Only the conversation GUID and the user to remove are sent; the
                            // stored current-user GUID is not.
                            sendModel.setGuid(conversationGuid);
                            sendModel.setMethodName("ScoateUserDinConversatie");

                            OkHttpHandler_2 handler = new OkHttpHandler_2(activity);
                            handler.OkHttpCall("api/sync/SendReciveData", sendModel);
                            handler.setListener(reciveModel -> activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    RefreshConversationsUsersList();
                                }
                            }));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        di.dismiss();
                    }
                });

        builder.setPositiveButton("NU",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface di, int id) {
                        di.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }

    /**
     * Replaces mainView with a user search screen rather than opening a Dialog, and records
     * "SearchUserView" for OnBackPressed. Each call assigns a new random conversationGuid, which a
     * later SelectUser sends.
     */
    public void DialogSearchUser() {
        activity.mainView.removeAllViews();
        Slide slideTransition = new Slide();
        slideTransition.setSlideEdge(Gravity.START);
        TransitionManager.beginDelayedTransition(activity.mainView, slideTransition);
        view_search_user = activity.getLayoutInflater().inflate(R.layout.dialog_countries, null);
        view_search_user.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        activity.mainView.addView(view_search_user);
        currentView = "SearchUserView";

        ImageView imgBack = view_search_user.findViewById(R.id.imgBack);
        EditText tbxSearch = view_search_user.findViewById(R.id.tbxSearch);
        lstUsers = view_search_user.findViewById(R.id.lstLocations);
        TextView tvTitle = view_search_user.findViewById(R.id.tvTitle);

        tbxSearch.setHint("Cauta (Email | Nume | Prenume)...");
        // Focus goes to the search box and the soft keyboard is forced open, so typing can start
        // at once.
        tbxSearch.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        tvTitle.setText("Selecteaza o persoana");
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        lstUsers.setLayoutManager(layoutManager);
        lstUsers.setItemAnimator(new DefaultItemAnimator());

        conversationGuid = UUID.randomUUID().toString();

        tbxSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every text change sends a new request. For example, typing "an" sends "a" and
                // then "an", and if the "a" reply arrives last it no longer matches search and
                // SearchUser drops it.
                search = editable.toString();
                SearchUser();
            }
        });

        // An initial search is sent with the field's current text as soon as the screen opens,
        // before anything is typed.
        try {
            SendReciveData2 sendModel = new SendReciveData2();
            sendModel.setSearch(tbxSearch.getText().toString());
            sendModel.setMethodName("SearchUser");

            OkHttpHandler_2 handler = new OkHttpHandler_2(activity);
            handler.OkHttpCall("api/sync/SendReciveData", sendModel);
            handler.setListener(reciveModel -> activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An answer to text no longer in the field is dropped.
                    if (reciveModel != null && reciveModel.getUsersList() != null && sendModel.getSearch().equals(tbxSearch.getText().toString())) {
                        UsersListAdapter2 adapter = new UsersListAdapter2(reciveModel.getUsersList(), activity);
                        // The adapter is replaced on each matching reply, but the divider is added
                        // only once.
                        if (lstUsers.getItemDecorationCount() == 0) {
                            lstUsers.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
                        }
                        lstUsers.setAdapter(adapter);
                    }
                }
            }));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadConversationsView();
            }
        });
    }

    /**
     * Sends the value in the search field. A reply is applied only if the text it was sent with
     * still equals the search field when it arrives, so stale results never overwrite newer ones.
     */
    public void SearchUser() {
        try {
            SendReciveData2 sendModel = new SendReciveData2();
            sendModel.setSearch(search);
            sendModel.setMethodName("SearchUser");

            OkHttpHandler_2 handler = new OkHttpHandler_2(activity);
            handler.OkHttpCall("api/sync/SendReciveData", sendModel);
            handler.setListener(reciveModel -> activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (reciveModel != null && reciveModel.getUsersList() != null && sendModel.getSearch().equals(search)) {
                        UsersListAdapter2 adapter = new UsersListAdapter2(reciveModel.getUsersList(), activity);
                        if (lstUsers.getItemDecorationCount() == 0) {
                            lstUsers.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
                        }
                        lstUsers.setAdapter(adapter);
                    }
                }
            }));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing when selectedUser is null. Otherwise it sends the chosen user's GUID,
     * conversationGuid and, in ResponseMessage, the current user's stored GUID with method
     * AddUserInConversation.
     */
    public void SelectUser() {
        if (selectedUser != null) {
            try {
                SharedPreferences sharedpreferences = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                String guid = sharedpreferences.getString("UserGuid", "-");

                SendReciveData2 sendModel = new SendReciveData2();
                sendModel.setUserGuid(selectedUser.getGuid());
                sendModel.setGuid(conversationGuid);
                sendModel.setResponseMessage(guid);
                sendModel.setMethodName("AddUserInConversation");

                OkHttpHandler_2 handler = new OkHttpHandler_2(activity);
                handler.OkHttpCall("api/sync/SendReciveData", sendModel);
                handler.setListener(reciveModel -> activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The chat opens only when the reply holds a conversation, and it uses the
                        // reply's conversation GUID rather than conversationGuid.
                        if (reciveModel != null && reciveModel.getConversation2() != null) {
                            Intent intent = new Intent(activity, ChatActivity.class);
                            intent.putExtra("conversationGuid", reciveModel.getConversation2().getGuid());
                            // selectedUser is read when the reply arrives, so the displayed name
                            // is "First Last" of whichever user is selected at that moment.
                            intent.putExtra("user", selectedUser.getFirstName() + " " + selectedUser.getLastName());
                            intent.putExtra("userPicture", "");
                            intent.putExtra("requestGuid", "-");
                            intent.putExtra("rating", 0);
                            activity.startActivity(intent);
                        }
                    }
                }));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Fills lstConversationUsers with the members of conversationGuid; lstConversationUsers must
     * already be bound by AddEditConversation.
     */
    public void RefreshConversationsUsersList() {
        try {
            SendReciveData2 sendModel = new SendReciveData2();
            sendModel.setGuid(conversationGuid);
            sendModel.setMethodName("GetConversationUsers");

            OkHttpHandler_2 handler = new OkHttpHandler_2(activity);
            handler.OkHttpCall("api/sync/SendReciveData", sendModel);
            handler.setListener(reciveModel -> activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null reply or null user list keeps the previous adapter in place.
                    if (reciveModel != null && reciveModel.getUsersList() != null) {
                        ConversationUsersList adapter = new ConversationUsersList(reciveModel.getUsersList(), activity);
                        lstConversationUsers.setAdapter(adapter);
                    }
                }
            }));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing without a selected conversation; otherwise the chat opens with that
     * conversation's other user's name and picture.
     */
    public void EnterConversation() {
        if (selectedConversation != null) {
            Intent intent = new Intent(activity, ChatActivity.class);
            intent.putExtra("conversationGuid", selectedConversation.getGuid());
            intent.putExtra("user", selectedConversation.getToUserName());
            intent.putExtra("userPicture", selectedConversation.getToUserPicture());
            intent.putExtra("requestGuid", "-");
            intent.putExtra("rating", 0);
            activity.startActivity(intent);
        }
    }

    /**
     * On the conversation list, back opens the navigation drawer instead of leaving the screen,
     * and the search and saved-messages screens return to the conversation list. The members
     * dialog never changes currentView, so it does not affect where back goes.
     */
    public void OnBackPressed() {
        if(currentView != null)
        {
            if(currentView.equals("ConversationsView"))
            {
                activity.drawer.openDrawer(Gravity.START);
            }
            if(currentView.equals("SearchUserView"))
            {
                LoadConversationsView();
            }
            if (currentView.equals("MesajeMarcateView"))
            {
                LoadConversationsView();
            }
        }
    }
}
