/*
 * Shows an error text received in the "error" intent extra and lets the user email it or leave.
 * Back, Cancel and every dialog's OK button all start RegisterActivity. Sending first checks
 * connectivity through Utils_2, then builds a message from the current time and the error and
 * sends it through EmailSender. After that it shows a non-cancelable dialog, either a confirmation
 * or a prompt to turn on the internet.
 */
package com.application.serviciiclient;

import Email.EmailSender;

import Utils.Utils_2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SendLogActivity extends AppCompatActivity {

    public static final String PREFS_NAME = "LoginStore";
    Button btnSendError;
    TextView tvError;
    String error;
    Utils_2 utils;
    LinearLayout clientsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        clientsView = findViewById(R.id.clientsView);

        // The page content is inflated separately and added into the clientsView container of the
        // activity_error layout.
        View view = getLayoutInflater().inflate(R.layout.activity_sendlog, null);
        // Inflating with a null parent drops the root's layout attributes, so full-size parameters
        // are set here before the view is added.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);

        clientsView.addView(view);

        btnSendError = view.findViewById(R.id.btnSendError);
        tvError = view.findViewById(R.id.tvError);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        ImageView imgBack = view.findViewById(R.id.imgBack);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText("Eroare!");

        utils = new Utils_2();
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras, as the intent from Servicii's crash handler does
        // with the stack trace under "error". The text is kept in the field so the send button can
        // reuse it.
        error = extras.getString("error");
        tvError.setText(error);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SendLogActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SendLogActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        btnSendError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a connection nothing is sent, and the dialog in the else branch asks the
                // user to enable the internet.
                if (utils.isOnline(SendLogActivity.this)) {

                    // Day-month-year with 24-hour time, formatted in the device's default time
                    // zone at the moment of sending.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                    // The body joins a heading, the send time and the full error text. The other
                    // two arguments are the address and a title string.
                    EmailSender emailSenderFrom = new EmailSender("Eroare Messenger:"
                            + "\n\n Data: " + sdf.format(new Date()) + "\n\n Eroare: " + error, "errors@mail.example", "Eroare Messenger");
                    emailSenderFrom.SendEmail(SendLogActivity.this);

                    // setCancelable(false) leaves OK as the only way to close the dialog, and OK
                    // moves on to RegisterActivity.
                    new AlertDialog.Builder(SendLogActivity.this).setMessage("Eroare trimisa cu success!")
                            .setTitle("Eroare!").setCancelable(false)
                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(SendLogActivity.this, RegisterActivity.class);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            }).show();
                } else {

                    // The same non-cancelable flow applies, so the user cannot retry from this
                    // screen without coming back to it.
                    new AlertDialog.Builder(SendLogActivity.this).setMessage("Porniti internetul sa trimiteti eroarea!")
                            .setTitle("Eroare!").setCancelable(false)
                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(SendLogActivity.this, RegisterActivity.class);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
        });

    }
}
