/*
 * Builds the administration screen of the app inside the host activity's main view, after a
 * password dialog accepts a fixed string. LoadAdminView inflates five pager pages: users,
 * conversations, app starts, errors and database. Each page's loader fetches its data through its
 * own OkHttpHandler_2 call to the same "api/sync/SendReciveData" endpoint, picking the server
 * operation by method name, and fills its list or chart on the UI thread when the response
 * arrives. The string field currentView records which screen is showing; OnBackPressed and the
 * pager's scroll listener read and write it. UserDetails replaces the pager with a single-user
 * screen that acts on selectedUser and returns to LoadAdminView.
 */
package Modules.Administrare;

import Models.Conversation2;
import Models.ModelObject;
import Models.PorniriApp2;
import Models.SendReciveData2;
import Models.User2;

import Modules.Conversations.ChatActivity;

import OkHttpHandler.OkHttpHandler_2;

import Utils.Utils_2;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.application.serviciiclient.MainActivity;
import com.application.serviciiclient.R;
import com.application.serviciiclient.RegisterActivity;
import com.astuetz.PagerSlidingTabStrip;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.osmdroid.api.IMapController;

/**
 * Holds references to every view of every admin page in fields, so a later refresh call writes
 * into whichever view object the most recent Load*View call inflated.
 */
public class Administrare {

    //generic
    public MainActivity activity;
    /**
     * The same object as activity; the constructor stores the one context twice, once as a plain
     * Context and once cast to MainActivity.
     */
    public Context context;
    public String url;
    /**
     * Name of the SharedPreferences file that the "login as user" button writes the LoggedIn flag
     * and UserGuid into.
     */
    public static final String PREFS_NAME = "LoginStore";
    /**
     * Read by every button on the user-details screen; nothing in this class assigns it, so it
     * must be set before UserDetails is shown.
     */
    public User2 selectedUser;
    /**
     * Only EnterConversation reads it, and it does nothing while this is null; no method in this
     * class assigns it.
     */
    public Conversation2 selectedConversation;
    Utils_2 utils;
    /**
     * Created once in Load; each request method below builds its own local handler of the same
     * type instead.
     */
    OkHttpHandler_2 okHttpHandler;

    //views
    View view_administrare, view_users, view_conversations, view_porniri, view_errors, view_database, view_user_details;

    //pager
    ViewPager viewPager;
    CustomPagerAdapter adapter;
    /**
     * Page order here is the tab order, and onPageScrolled looks pages up by position in this
     * list.
     */
    ArrayList<ModelObject> pages;

    //porniri
    RecyclerView rvPayments;
    LineChart chartPlati;
    TextView tvFromDate;
    TextView tvToDate;
    TextView tvTotal;
    /**
     * Start of the app-start query range: day 1 of the current month at 00:00 by default, or 00:00
     * of a picked date; sent to the server and used as the first chart day.
     */
    Date fromDate;
    /**
     * End of the range, set to 23:59 of today or of a picked date, so the last day is included in
     * both the query and the chart loop.
     */
    Date toDate;
    /**
     * Chart points, rebuilt from scratch on every LoadChartPlatiData call.
     */
    ArrayList<Entry> entries = new ArrayList<>();

    //baza de date
    TextView tvDbSize;

    //lists
    RecyclerView rvUsers, rvConversations, rvErrors;
    EditText tbxSearch;
    Button btnSearch;

    //titlu
    TextView tvTitle;

    //other
    String currentView = "";
    Date fromDateBan;
    Date toDateBan;
    IMapController mapController;
    EditText tbxText;

    //constructor
    public Administrare(Context context) {
        this.context = context;
        // The cast throws ClassCastException if the context is not a MainActivity, since every
        // view operation here needs activity.mainView and activity.conversations.
        this.activity = (MainActivity) context;
        this.utils = new Utils_2();
    }

    //load
    public void Load() {
        // Load must run before the admin screens; it creates the handler field and then only opens
        // the password dialog, which gates LoadAdminView.
        okHttpHandler = new OkHttpHandler_2(activity);
        LoadPasswordDialog();
    }

    //Parola
    public void LoadPasswordDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_login_administrare);
        dialog.setTitle("Parola");
        // Stretches the dialog window to full width, because a plain Dialog otherwise sizes itself
        // to its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button btnSave = dialog.findViewById(R.id.btnSave);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        EditText tbxPassword = dialog.findViewById(R.id.tbxPassword);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text must equal this literal exactly, case included and with no
                // trimming; any other input, empty input too, shows the "invalid password" alert
                // and leaves the dialog open.
                if(tbxPassword.getText().toString().equals("ADMIN_PASSWORD")) {
                    LoadAdminView();
                    dialog.dismiss();
                } else {
                    // The alert cannot be cancelled by tapping outside; only its "Ok" button
                    // closes it, and the password dialog stays behind it for another try.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("Parola nevalida!");
                    builder.setTitle("Raspuns.");
                    builder.setCancelable(false);

                    builder.setPositiveButton(
                            "Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface di, int id) {
                                    di.dismiss();
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Cancel only dismisses the dialog, leaving whatever screen was already in mainView.
        dialog.show();
    }

    //Admin view
    public void LoadAdminView() {
        //delete all views
        TransitionManager.beginDelayedTransition(activity.mainView);
        // The first transition animates the removal of the previous screen; a second transition
        // with a slide edge is started below for the new one.
        activity.mainView.removeAllViews();

        //animation
        Slide transition = new Slide();
        transition.setSlideEdge(Gravity.START);
        TransitionManager.beginDelayedTransition(activity.mainView, transition);
        // Inflated with a null parent, so the layout parameters are set by hand on the next line
        // before the view is added.
        view_administrare = activity.getLayoutInflater().inflate(R.layout.view_administrare_app, null);
        view_administrare.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        activity.mainView.addView(view_administrare);

        //page fields
        ImageView imgBack = view_administrare.findViewById(R.id.imgBack);
        tvTitle = view_administrare.findViewById(R.id.tvTitle);
        viewPager = view_administrare.findViewById(R.id.viewpager);
        PagerSlidingTabStrip tabsStrip = view_administrare.findViewById(R.id.view_pager_indicator_tab);
        tabsStrip.setBackgroundColor(Color.parseColor("#1c9dea"));

        tvTitle.setText("Administrare");

        //on back
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back from the admin screen reloads the conversations module instead of returning
                // to the previous view.
                activity.conversations.Load();
            }
        });

        // Built anew on each LoadAdminView call, so returning from user details re-inflates every
        // page and re-sends all five data requests.
        pages = new ArrayList<>();

        // Each page loader also starts a slide transition on mainView and fires its network
        // request at once, so the lists fill in asynchronously after the pager is shown.
        view_users = LoadUsersView();
        ModelObject usersPage = new ModelObject(view_users, "Utilizatori");
        usersPage.setPageTitle("Utilizatori");
        pages.add(usersPage);

        view_conversations = LoadConversationsView();
        ModelObject conversationsPage = new ModelObject(view_conversations, "Conversatii");
        conversationsPage.setPageTitle("Conversatii");
        pages.add(conversationsPage);

        view_porniri = LoadPorniriView();
        ModelObject porniriPage = new ModelObject(view_porniri, "Porniri");
        porniriPage.setPageTitle("Porniri");
        pages.add(porniriPage);

        view_errors = LoadErrorsView();
        ModelObject errorsPage = new ModelObject(view_errors, "Erori");
        errorsPage.setPageTitle("Erori");
        pages.add(errorsPage);

        view_database = LoadBazaDeDateView();
        ModelObject databasePage = new ModelObject(view_database, "Baza de date");
        databasePage.setPageTitle("Baza de date");
        pages.add(databasePage);

        // The adapter receives the page list; the tab strip must be bound after setAdapter so it
        // can read the page titles.
        adapter = new CustomPagerAdapter(activity, pages);
        viewPager.setAdapter(adapter);
        tabsStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // Reset here because LoadPorniriView and LoadErrorsView overwrite currentView while
        // building, leaving "Erori" from the last builder that sets it although page 0 (users) is
        // showing.
        currentView = "Utilizatori";

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires repeatedly while dragging, and position is the page at the
                // left edge, so title and currentView follow that page during the swipe, not only
                // when it settles. Each branch requires getViewName to match one of the five names
                // given in LoadAdminView.
                ModelObject modelObject = pages.get(position);
                if(modelObject.getViewName().equals("Utilizatori")) {
                    currentView = "Utilizatori";
                    tvTitle.setText("Utilizatori");
                }
                if(modelObject.getViewName().equals("Porniri")) {
                    currentView = "Porniri";
                    tvTitle.setText("Porniri");
                }
                if (modelObject.getViewName().equals("Erori")) {
                    currentView = "Erori";
                    tvTitle.setText("Erori");
                }
                if(modelObject.getViewName().equals("Conversatii")) {
                    currentView = "Conversatii";
                    tvTitle.setText("Conversatii");
                }
                if (modelObject.getViewName().equals("Baza de date")) {
                    currentView = "Baza de date";
                    tvTitle.setText("Baza de date");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //Baza de date
    public View LoadBazaDeDateView() {
        //animation
        Slide transition = new Slide();
        transition.setSlideEdge(Gravity.START);
        TransitionManager.beginDelayedTransition(activity.mainView, transition);
        // Inflated but not attached to mainView; the caller wraps it in a ModelObject and the
        // pager adapter shows it.
        view_database = activity.getLayoutInflater().inflate(R.layout.view_baza_de_date, null);
        view_database.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        //page fields
        tvDbSize = view_database.findViewById(R.id.tvDbSize);

        // Starts the request before returning, so tvDbSize is filled later by the callback.
        GetDatabaseData();

        return view_database;
    }

    public void GetDatabaseData() {
        try {
            SendReciveData2 sendReciveData = new SendReciveData2();
            sendReciveData.setMethodName("GetDatabaseData");

            OkHttpHandler_2 okHttpHandler = new OkHttpHandler_2(activity);
            okHttpHandler.OkHttpCall("api/sync/SendReciveData", sendReciveData);

            // The listener hands the response to runOnUiThread because it writes to views; a null
            // response leaves the text unchanged.
            okHttpHandler.setListener(response -> activity.runOnUiThread(new Runnable() {
                @Override
                public void run () {
                    if(response != null) {
                        // The database size text is taken from the response's guid field; tvDbSize
                        // is checked because the callback can arrive after the field is reset.
                        if (tvDbSize != null) tvDbSize.setText(response.getGuid());
                    }
                }
            }));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //conversations view
    public View LoadConversationsView() {
        //animation
        Slide transition = new Slide();
        transition.setSlideEdge(Gravity.START);
        TransitionManager.beginDelayedTransition(activity.mainView, transition);
        view_conversations = activity.getLayoutInflater().inflate(R.layout.view_conversations1, null);
        view_conversations.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        //page fields
        rvConversations = view_conversations.findViewById(R.id.rvConversations);
        // tbxSearch and btnSearch are shared fields; since this page is built after the users
        // page, they refer to this page's controls once LoadAdminView finishes.
        tbxSearch = view_conversations.findViewById(R.id.tbxSearch);
        btnSearch = view_conversations.findViewById(R.id.btnSearch);

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RefreshConversationsList();
            }
        });

        // Sends the first request with the search box still empty.
        RefreshConversationsList();

        return view_conversations;
    }

    public void RefreshConversationsList() {
        try {
            SendReciveData2 sendReciveData = new SendReciveData2();
            // The search text goes in the userName field of the request; the server filters
            // conversations with it.
            sendReciveData.setUserName(tbxSearch.getText().toString());
            sendReciveData.setMethodName("GetConversationsListAdmin");

            OkHttpHandler_2 okHttpHandler = new OkHttpHandler_2(activity);
            okHttpHandler.OkHttpCall("api/sync/SendReciveData", sendReciveData);

            okHttpHandler.setListener(response -> activity.runOnUiThread(new Runnable() {
                @Override
                public void run () {
                    if(response != null && response.getConversation2List() != null) {
                        // A fresh adapter, layout manager and animator are set on each successful
                        // response, replacing the whole list, not updating it in place.
                        ConversationsAdapter1 adapter = new ConversationsAdapter1(response.getConversation2List(), activity);
                        RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                        rvConversations.setLayoutManager(recyclerViewLayoutManager);
                        rvConversations.setItemAnimator(new DefaultItemAnimator());
                        rvConversations.setAdapter(adapter);
                    }
                }
            }));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void EnterConversation()
    {
        // The chat screen receives the conversation guid, the other user's name, the request guid,
        // a rating of 0 and a "-" picture value.
        if(selectedConversation != null) {
            Intent intent = new Intent(activity, ChatActivity.class);
            intent.putExtra("conversationGuid", selectedConversation.getGuid());
            intent.putExtra("user", selectedConversation.getToUserName());
            intent.putExtra("userPicture", "-");
            intent.putExtra("requestGuid", selectedConversation.getRequestGuid());
            intent.putExtra("rating", 0);
            activity.startActivity(intent);
        }
    }

    //error view
    public View LoadErrorsView() {
        //animation
        Slide transition = new Slide();
        transition.setSlideEdge(Gravity.START);
        TransitionManager.beginDelayedTransition(activity.mainView, transition);
        view_errors = activity.getLayoutInflater().inflate(R.layout.view_errors, null);
        view_errors.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // currentView is set while building, but LoadAdminView overwrites it afterwards.
        currentView = "Erori";

        //page fields
        rvErrors = view_errors.findViewById(R.id.rvUsers);
        Button btnDeleteAll = view_errors.findViewById(R.id.btnDeleteAll);

        btnDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // Deleting all errors needs a confirmation; "NU" only closes the dialog.
                builder.setMessage("Esti sigur ca vrei sa stergi toate erorile?")
                        .setCancelable(false)
                        .setNegativeButton("NU", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface di, int id) {
                                di.dismiss();
                            }
                        })
                        .setPositiveButton("DA", new DialogInterface.OnClickListener() {
                            // The confirmation dialog stays open until the server answers with a
                            // message; then it closes, shows that message and reloads the list.
                            // With a null response or message, nothing happens and the dialog
                            // remains.
                            public void onClick(final DialogInterface di, int id) {
                                try {
                                    SendReciveData2 sendReciveData = new SendReciveData2();
                                    sendReciveData.setMethodName("DeleteAllErrors");

                                    OkHttpHandler_2 okHttpHandler = new OkHttpHandler_2(activity);
                                    okHttpHandler.OkHttpCall("api/sync/SendReciveData", sendReciveData);

                                    okHttpHandler.setListener(response -> activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (response != null && response.getResponseMessage() != null) {
                                                di.dismiss();
                                                Toast.makeText(activity, response.getResponseMessage(), Toast.LENGTH_LONG).show();
                                                RefreshErrorsList();
                                            }
                                        }
                                    }));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Loads the error list immediately when the page is built; it is also called again after a
        // delete-all.
        RefreshErrorsList();

        return view_errors;
    }

    public void RefreshErrorsList() {
        try {
            SendReciveData2 sendReciveData = new SendReciveData2();
            sendReciveData.setMethodName("GetErrorsList");

            OkHttpHandler_2 okHttpHandler = new OkHttpHandler_2(activity);
            okHttpHandler.OkHttpCall("api/sync/SendReciveData", sendReciveData);

            okHttpHandler.setListener(response -> activity.runOnUiThread(new Runnable() {
                @Override
                public void run () {
                    if(response != null && response.getError2List() != null) {
                        ErrorsAdapter adapter = new ErrorsAdapter(response.getError2List(), activity);
                        RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                        rvErrors.setLayoutManager(recyclerViewLayoutManager);
                        rvErrors.setItemAnimator(new DefaultItemAnimator());
                        rvErrors.setAdapter(adapter);
                    }
                }
            }));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //porniri view
    public View LoadPorniriView() {
        //animation
        Slide transition = new Slide();
        transition.setSlideEdge(Gravity.START);
        TransitionManager.beginDelayedTransition(activity.mainView, transition);
        view_porniri = activity.getLayoutInflater().inflate(R.layout.view_payments, null);
        view_porniri.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Overwritten later by LoadAdminView, as for the errors page.
        currentView = "Porniri";

        //page fields
        rvPayments = view_porniri.findViewById(R.id.rvPayments);
        chartPlati = view_porniri.findViewById(R.id.chartPlati);
        tvTotal = view_porniri.findViewById(R.id.tvTotal);
        tvFromDate = view_porniri.findViewById(R.id.tvFromDate);
        tvToDate = view_porniri.findViewById(R.id.tvToDate);
        final Button btnFilter = view_porniri.findViewById(R.id.btnFilter);

        // Default range is from the first of the current month to today. For example, on 17 May at
        // 14:30 it becomes 1 May 00:00 to 17 May 23:59; seconds and milliseconds keep their values
        // from now, since only hour, minute and day are set.
        Date now = new Date();
        Calendar from = Calendar.getInstance();
        from.setTime(now);
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.DAY_OF_MONTH, 1);
        fromDate = from.getTime();

        Calendar to = Calendar.getInstance();
        to.setTime(now);
        to.set(Calendar.HOUR_OF_DAY, 23);
        to.set(Calendar.MINUTE, 59);
        // Only hour and minute are changed, so toDate stays on today's date.
        toDate = to.getTime();

        // Both labels show the range as day/month/year, the same pattern the date pickers use.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        tvFromDate.setText(dateFormat.format(fromDate));
        tvToDate.setText(dateFormat.format(toDate));

        // Picking dates only changes fromDate and toDate; the list and chart are re-requested only
        // when this filter button is pressed.
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RefreshPaymentsList();
            }
        });

        // The picker opens on the current fromDate; Calendar.MONTH and DatePickerDialog both count
        // months from 0, so the values pass through unchanged.
        tvFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar myCalendar = Calendar.getInstance();
                myCalendar.setTime(fromDate);
                int year = myCalendar.get(Calendar.YEAR);
                int month = myCalendar.get(Calendar.MONTH);
                int day = myCalendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog.OnDateSetListener mDateListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        // A GregorianCalendar built from year, month and day starts at midnight,
                        // so seconds and milliseconds of the picked date are zero.
                        Date date = new GregorianCalendar(selectedYear, selectedMonth, selectedDay).getTime();
                        String dateFormated = dateFormat.format(date);

                        tvFromDate.setText(dateFormated);

                        Calendar c = new GregorianCalendar(selectedYear, selectedMonth, selectedDay);
                        c.setTime(date);
                        // The start date keeps 00:00, so every event on the first picked day falls
                        // inside the range.
                        c.set(Calendar.HOUR_OF_DAY, 0);
                        c.set(Calendar.MINUTE, 0);

                        fromDate = c.getTime();
                    }
                };

                DatePickerDialog dateDialog = new DatePickerDialog(activity, mDateListener, year, month, day);
                dateDialog.show();
            }
        });

        // Mirrors the from-date picker but seeds the dialog from toDate.
        tvToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar myCalendar = Calendar.getInstance();
                myCalendar.setTime(toDate);
                int year = myCalendar.get(Calendar.YEAR);
                int month = myCalendar.get(Calendar.MONTH);
                int day = myCalendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog.OnDateSetListener mDateListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        Date date = new GregorianCalendar(selectedYear, selectedMonth, selectedDay).getTime();
                        String dateFormated = dateFormat.format(date);

                        tvToDate.setText(dateFormated);

                        Calendar c = new GregorianCalendar(selectedYear, selectedMonth, selectedDay);
                        c.setTime(date);
                        // The end time 23:59 keeps the last picked day in the range; events in its
                        // final minute, after 23:59:00, fall outside the request.
                        c.set(Calendar.HOUR_OF_DAY, 23);
                        c.set(Calendar.MINUTE, 59);

                        toDate = c.getTime();
                    }
                };

                DatePickerDialog dateDialog = new DatePickerDialog(activity, mDateListener, year, month, day);
                dateDialog.show();
            }
        });

        // Runs the first query with the default month-to-date range.
        RefreshPaymentsList();

        return view_porniri;
    }

    public void RefreshPaymentsList() {
        try {

            SendReciveData2 sendReciveData = new SendReciveData2();
            // The range is read when the request is built, so it uses whatever dates were picked
            // before the button press.
            sendReciveData.setFromDate(fromDate);
            sendReciveData.setToDate(toDate);
            sendReciveData.setMethodName("GetPorniriAppList");

            OkHttpHandler_2 okHttpHandler = new OkHttpHandler_2(activity);
            okHttpHandler.OkHttpCall("api/sync/SendReciveData", sendReciveData);

            okHttpHandler.setListener(response -> activity.runOnUiThread(new Runnable() {
                @Override
                public void run () {
                    // A null response or null list keeps the previous list and chart; on success
                    // the list is replaced and the chart rebuilt from the same data.
                    if(response != null && response.getPorniriAppList() != null) {
                        PorniriAppAdapter adapter = new PorniriAppAdapter(response.getPorniriAppList(), activity);
                        RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                        rvPayments.setLayoutManager(recyclerViewLayoutManager);
                        rvPayments.setItemAnimator(new DefaultItemAnimator());
                        rvPayments.setAdapter(adapter);

                        LoadChartPlatiData(response.getPorniriAppList());
                    }
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void LoadChartPlatiData(ArrayList<PorniriApp2> porniriApp2List) {

        chartPlati.getDescription().setEnabled(false);

        // Replaced on every call so points from an earlier range don't remain.
        entries = new ArrayList<>();

        // Sum over all days, shown rounded in tvTotal; it only counts records whose date falls on
        // one of the chart days.
        float totalPorniri = 0;

        Calendar calendarFromDate = Calendar.getInstance();
        calendarFromDate.setTime(fromDate);

        Calendar calendarToDate = Calendar.getInstance();
        calendarToDate.setTime(toDate);

        // one chart point per day in the selected interval
        Date tempDate = calendarFromDate.getTime();
        // One iteration per calendar day from fromDate, stepping one day at a time while still
        // before toDate. With 1 May 00:00 to 3 May 23:59 it runs for 1, 2 and 3 May; the step to 4
        // May 00:00 is not before the end and stops. If fromDate is after toDate, no points are
        // made and the total is 0.
        while (calendarFromDate.before(calendarToDate)) {

            Calendar calendarDay = Calendar.getInstance();
            calendarDay.setTime(tempDate);

            float totalPorniriZi = 0;

            for (PorniriApp2 porniriApp2 : porniriApp2List) {
                Calendar calendarDate = Calendar.getInstance();
                calendarDate.setTime(porniriApp2.getDate());

                // Records are matched to days by year and day of year, ignoring time, so several
                // records on one day are added together; each record is checked against every day,
                // giving list size times day count comparisons.
                boolean sameDay = calendarDate.get(Calendar.YEAR) == calendarDay.get(Calendar.YEAR) &&
                        calendarDate.get(Calendar.DAY_OF_YEAR) == calendarDay.get(Calendar.DAY_OF_YEAR);
                if(sameDay) {
                    totalPorniriZi += porniriApp2.getPorniriAplicatie();
                    totalPorniri += porniriApp2.getPorniriAplicatie();
                }
            }

            // A day with no matching records still gets a point with value 0, so the line has no
            // gaps.
            if(entries != null) {
                entries.add(new Entry(tempDate.getTime(), totalPorniriZi));
            }

            // Advances the loop calendar and refreshes tempDate from it, so the next point's x
            // value is midnight-aligned only if fromDate was.
            calendarFromDate.add(Calendar.DATE, 1);
            tempDate = calendarFromDate.getTime();
        }

        // Example: daily totals 3, 0 and 5 give "Total porniri 8"; Math.round turns the float sum
        // into a whole number for display.
        if(tvTotal != null) tvTotal.setText("Total porniri " + Math.round(totalPorniri));

        chartPlati.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // x values are epoch milliseconds stored as floats; the formatter turns them back into
        // dates for the axis labels.
        chartPlati.getXAxis().setValueFormatter(new MyXAxisValueFormatter());

        LineData data = new LineData();
        // The dataset label shows in the chart legend; the color matches the tab strip.
        LineDataSet lineDataSet = new LineDataSet(entries, "Porniri aplicatie"); // add entries to dataset
        lineDataSet.setColor(Color.parseColor("#1c9dea"));
        lineDataSet.setValueTextColor(Color.parseColor("#1c9dea"));
        lineDataSet.setLineWidth(4);
        data.addDataSet(lineDataSet);
        chartPlati.setData(data);
        chartPlati.invalidate();
    }

    /**
     * Turns an x-axis value, read as epoch milliseconds, into a day-and-short-month label such as
     * "5 Mar" in the device's default locale.
     */
    public class MyXAxisValueFormatter implements IAxisValueFormatter {

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The float is cast back to long; float precision near current epoch values is coarse,
            // but the "d MMM" label only shows the day.
            long millis = (long) value;
            Date date = new Date(millis);
            SimpleDateFormat sdf = new SimpleDateFormat("d MMM");
            String formattedDate = sdf.format(date);
            if(formattedDate != null) {
                return formattedDate;
            } else {
                return "";
            }
        }
    }

    //Users view
    public View LoadUsersView() {
        //animation
        Slide transition = new Slide();
        transition.setSlideEdge(Gravity.START);
        TransitionManager.beginDelayedTransition(activity.mainView, transition);
        view_users = activity.getLayoutInflater().inflate(R.layout.view_users, null);
        view_users.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Set while building, then again by LoadAdminView after all pages exist.
        currentView = "Utilizatori";

        //page fields
        rvUsers = view_users.findViewById(R.id.rvUsers);
        tbxSearch = view_users.findViewById(R.id.tbxSearch);
        btnSearch = view_users.findViewById(R.id.btnSearch);

        // The search button runs the "GetUsersList" operation with the typed name, while the
        // page's first load below uses "GetUsersList1" with no name.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RefreshUsersList();
            }
        });

        // Sends the first users request with no search text.
        RefreshUsersList1();

        return view_users;
    }

    public void RefreshUsersList() {
        try {
            SendReciveData2 sendReciveData = new SendReciveData2();
            // Reads the search box from view_users directly, because the shared tbxSearch field
            // points at the conversations page's box after LoadAdminView.
            sendReciveData.setUserName(((EditText) view_users.findViewById(R.id.tbxSearch)).getText().toString());
            sendReciveData.setMethodName("GetUsersList");

            OkHttpHandler_2 okHttpHandler = new OkHttpHandler_2(activity);
            okHttpHandler.OkHttpCall("api/sync/SendReciveData", sendReciveData);

            okHttpHandler.setListener(response -> activity.runOnUiThread(new Runnable() {
                @Override
                public void run () {
                    if(response != null && response.getUser2List() != null) {
                        UsersAdapter adapter = new UsersAdapter(response.getUser2List(), activity);
                        RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                        rvUsers.setLayoutManager(recyclerViewLayoutManager);
                        rvUsers.setItemAnimator(new DefaultItemAnimator());
                        rvUsers.setAdapter(adapter);
                    }
                }
            }));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void RefreshUsersList1() {
        try {
            SendReciveData2 sendReciveData = new SendReciveData2();
            // Unlike RefreshUsersList, no user name is set on the request.
            sendReciveData.setMethodName("GetUsersList1");

            OkHttpHandler_2 okHttpHandler = new OkHttpHandler_2(activity);
            okHttpHandler.OkHttpCall("api/sync/SendReciveData", sendReciveData);

            okHttpHandler.setListener(response -> activity.runOnUiThread(new Runnable() {
                @Override
                public void run () {
                    if(response != null && response.getUser2List() != null) {
                        UsersAdapter adapter = new UsersAdapter(response.getUser2List(), activity);
                        RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                        rvUsers.setLayoutManager(recyclerViewLayoutManager);
                        rvUsers.setItemAnimator(new DefaultItemAnimator());
                        rvUsers.setAdapter(adapter);
                    }
                }
            }));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole pager with a single-user screen acting on selectedUser; it ends by
     * setting currentView so OnBackPressed returns to the pager.
     */
    public void UserDetails() {

        //delete all views
        activity.mainView.removeAllViews();

        //animation
        Slide transition = new Slide();
        // The old views are removed before a transition starts, so only the new screen's slide-in
        // is animated.
        transition.setSlideEdge(Gravity.START);
        TransitionManager.beginDelayedTransition(activity.mainView, transition);
        view_user_details = activity.getLayoutInflater().inflate(R.layout.view_user_details, null);
        view_user_details.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        activity.mainView.addView(view_user_details);
        // This value makes OnBackPressed rebuild the admin pager.
        currentView = "UserDetailsView";

        //page fields
        ImageView imgBack = view_user_details.findViewById(R.id.imgBack);
        TextView tvTitle = view_user_details.findViewById(R.id.tvTitle);
        Button btnEmail = view_user_details.findViewById(R.id.btnEmail);
        Button btnDelete = view_user_details.findViewById(R.id.btnDelete);
        Button btnLogin = view_user_details.findViewById(R.id.btnLogin);

        tvTitle.setText("Detalii utilizator");

        //on back
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back rebuilds the pager from scratch, so all pages reload and page 0 is selected
                // again.
                LoadAdminView();
            }
        });

        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                // selectedUser is used without a null check here, unlike the delete button; the
                // mailto URI opens a chooser of email apps.
                emailIntent.setData(Uri.parse("mailto:" + selectedUser.getEmail()));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "helpNhome client");
                activity.startActivity(Intent.createChooser(emailIntent, "Email"));
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Marks the app as logged in as the selected user by writing LoggedIn and UserGuid
                // to the shared login store, then opens the registration screen, which can read
                // those values.
                SharedPreferences sharedPref = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = sharedPref.edit();
                editor1.putBoolean("LoggedIn", true);
                editor1.commit();

                SharedPreferences.Editor editor2 = sharedPref.edit();
                // Each of the two edits is committed synchronously on its own, so both values are
                // on disk before the activity starts.
                editor2.putString("UserGuid", selectedUser.getGuid());
                editor2.commit();

                Intent intent = new Intent(activity, RegisterActivity.class);
                activity.startActivity(intent);
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selected user, tapping delete does nothing.
                if(selectedUser != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("Utilizatorul si toate datele lui se vor sterge! Esti sigur ca vrei sa stergi aceast utilizator?");
                    builder.setTitle("Stergere!");
                    builder.setCancelable(false);

                    // The deletion runs from the button labelled "DA", placed in the negative
                    // slot; "NU" in the positive slot only closes the dialog.
                    builder.setNegativeButton("DA", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface di, int id) {
                            di.dismiss();

                            try {
                                SendReciveData2 sendReciveData = new SendReciveData2();
                                // The server finds the user to delete by guid.
                                sendReciveData.setGuid(selectedUser.getGuid());
                                sendReciveData.setMethodName("DeleteUser");

                                OkHttpHandler_2 okHttpHandler = new OkHttpHandler_2(activity);
                                okHttpHandler.OkHttpCall("api/sync/SendReciveData", sendReciveData);

                                okHttpHandler.setListener(response -> activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run () {
                                        // Whatever the response, even null, the admin pager is
                                        // rebuilt, which also reloads the users list.
                                        LoadAdminView();
                                    }
                                }));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // Dismisses without any request.
                    builder.setPositiveButton("NU", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface di, int id) {
                            di.dismiss();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                    alert.show();
                }
            }
        });
    }

    /**
     * Only handles the screens named here; back on the conversations, errors or database pages
     * matches no branch and does nothing.
     */
    public void OnBackPressed() {
        // From the users or app-starts page, back leaves the admin module for the conversations
        // screen.
        if(currentView.equals("Utilizatori") || currentView.equals("Porniri")) {
            activity.conversations.Load();
        }
        // From user details, back rebuilds the admin pager.
        if(currentView.equals("UserDetailsView")) {
            LoadAdminView();
        }
    }
}
