/*
 * Renders a list of Message2 items as chat bubbles in a search view. Each message is drawn with
 * one of two layouts, chosen by whether its user guid matches the "UserGuid" stored in the
 * "LoginStore" preferences. getView fills the text, the attachment preview and a relative
 * timestamp from getDisplayableTime. It also wires long-click and click listeners that write the
 * tapped message into the hosting ChatActivity's selectedMessage before calling
 * SelectMessageSearch or ShowAttachments. The server base address is read once in the constructor
 * and reused for every thumbnail request. The context must be a ChatActivity, since every listener
 * casts it to one.
 */
package Modules.Conversations;

import Models.Message2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.serviciiclient.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import me.himanshusoni.chatmessageview.ChatMessageView;

public class ChatMessageAdapterSearch extends ArrayAdapter<Message2> {

    /**
     * Preferences file shared with the other adapters; this class reads the "ServerAdress" and
     * "UserGuid" keys from it.
     */
    public static final String PREFS_NAME = "LoginStore";
    private Activity context;
    /**
     * Holds the row view inflated by the most recent getView call, of either type; each call
     * overwrites it.
     */
    public View convertView1;

    /**
     * These are the only two values getItemViewType returns, and they must stay within 0 to
     * getViewTypeCount() minus one for the list's view recycling.
     */
    private static final int MY_MESSAGE = 0;
    private static final int OTHER_MESSAGE = 1;
    public ArrayList<Message2> data;
    String url;

    /**
     * The layout passed to super only satisfies the ArrayAdapter constructor; getView inflates its
     * own layout for each view type.
     */
    ChatMessageAdapterSearch(Activity context, ArrayList<Message2> data) {
        super(context, R.layout.item_mine_message, data);
        this.data = data;
        this.context = context;

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The address is joined directly to paths such as "Home/GetFirstAttachmentImage", so a
        // stored value must end with "/" as the default does. It is read only once, so a later
        // change to the preference does not reach this adapter instance.
        url = settings.getString("ServerAdress", "http://chat-server.example/");
    }

    @Override
    public int getItemViewType(int position) {
        // The stored guid defaults to "-" when no user is saved, so in that case only a message
        // whose guid is literally "-" counts as mine. getUserGuid() must be non-null, or equals
        // throws.
        Message2 message = getItem(position);
        String userGuid;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        userGuid = settings.getString("UserGuid", "-");
        if (message.getUserGuid().equals(userGuid)) {
            return MY_MESSAGE;
        } else {
            return OTHER_MESSAGE;
        }
    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so no listener,
        // colour or visibility from a previous message can carry over.
        int viewType = getItemViewType(position);
        View view;
        if (viewType == MY_MESSAGE) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_mine_message, parent, false);
            convertView1 = view;
            final TextView text = view.findViewById(R.id.text);
            text.setText(getItem(position).getmessage());
            final TextView timeText = view.findViewById(R.id.timestamp);
            final TextView tvAttachmentLink = view.findViewById(R.id.tvAttachmentLink);
            final ImageView imgImage = view.findViewById(R.id.imgImage);
            ChatMessageView message_box = view.findViewById(R.id.message11);


            // Linkify.addLinks scans the text that is already set, so it has to run after setText;
            // the links found are coloured blue.
            Linkify.addLinks(text, Linkify.ALL);
            text.setLinkTextColor(Color.BLUE);
            final Message2 message = getItem(position);

            // A long press on the bubble or on the text stores the message and calls
            // SelectMessageSearch. Returning true consumes the press, so no click follows. The
            // message is fetched again with getItem when the listener fires, using the position
            // captured at bind time.
            message_box.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    Message2 mes = getItem(position);
                    ((ChatActivity) context).selectedMessage = mes;
                    ((ChatActivity) context).SelectMessageSearch(v);

                    return true;
                }
            });

            text.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    Message2 mes = getItem(position);
                    ((ChatActivity) context).selectedMessage = mes;
                    ((ChatActivity) context).SelectMessageSearch(v);

                    return true;
                }
            });


            tvAttachmentLink.setTextColor(Color.BLUE);

            tvAttachmentLink.setPaintFlags(tvAttachmentLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            // An inline Base64 image is decoded straight into imgImage. The attachment block below
            // may then hide that view or replace the bitmap with the server thumbnail.
            if (message.getImage() != null) {
                byte[] decodedString = Base64.decode(message.getImage(), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                imgImage.setImageBitmap(decodedByte);
            }
            // withAttachment is compared as the strings "True" and "False". A null value hides
            // both attachment views, while any other string leaves them as the layout declares
            // them.
            if (message.getWithAttachment() != null) {
                if (message.getWithAttachment().equals("True")) {
                    tvAttachmentLink.setVisibility(View.VISIBLE);
                    imgImage.setVisibility(View.VISIBLE);
                    // The thumbnail is fetched by message guid; the placeholder drawable shows
                    // while it loads and also when the load fails.
                    Picasso.get().load(url+"Home/GetFirstAttachmentImage?guid=" + message.getGuid())
                            .placeholder(R.drawable.ic_user_placeholder)
                            .error(R.drawable.ic_user_placeholder)
                            .into(imgImage);
                }
                if (message.getWithAttachment().equals("False")) {
                    tvAttachmentLink.setVisibility(View.GONE);
                    imgImage.setVisibility(View.GONE);
                }
            } else {
                tvAttachmentLink.setVisibility(View.GONE);
                imgImage.setVisibility(View.GONE);
            }

            // Tapping either the link or the preview selects the message and opens the attachments
            // through ShowAttachments.
            tvAttachmentLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message2 mes = getItem(position);
                    ((ChatActivity) context).selectedMessage = mes;
                    ((ChatActivity) context).ShowAttachments();
                }
            });

            imgImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message2 mes = getItem(position);
                    ((ChatActivity) context).selectedMessage = mes;
                    ((ChatActivity) context).ShowAttachments();
                }
            });


            // The read status falls back to "Necitit" when null and is shown before the time, for
            // example "Necitit - azi la 14:05".
            String tip;
            if (message.getCititNecitit() != null) {
                tip = message.getCititNecitit();
            } else {
                tip = "Necitit";
            }
            if (message.getSentDate() != null) {
                timeText.setText(tip + " - " + getDisplayableTime(message.getSentDate().getTime()));
            }
            timeText.setText(tip + " - " + getDisplayableTime(message.getSentDate1()));
        } else {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_other_message, parent, false);
            convertView1 = view;
            final TextView text = view.findViewById(R.id.text);
            final TextView timeText = view.findViewById(R.id.timestamp);
            final TextView tvAttachmentLink = view.findViewById(R.id.tvAttachmentLink);
            final ImageView imgImage = view.findViewById(R.id.imgImage);
            ChatMessageView message_box = view.findViewById(R.id.message11);
            // setAutoLinkMask applies to every later setText, so here it can be set before the
            // text, unlike addLinks in the other branch.
            text.setAutoLinkMask(Linkify.ALL);
            text.setLinkTextColor(Color.BLUE);
            final Message2 message = getItem(position);


            message_box.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    Message2 mes = getItem(position);
                    ((ChatActivity) context).selectedMessage = mes;
                    ((ChatActivity) context).SelectMessageSearch(v);

                    return true;
                }
            });


            text.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    Message2 mes = getItem(position);
                    ((ChatActivity) context).selectedMessage = mes;
                    ((ChatActivity) context).SelectMessageSearch(v);

                    return true;
                }
            });

            text.setText(getItem(position).getmessage());

            // Only messages from the guid "admin" get this treatment. The plain text set just
            // above is replaced by the prefixed text in red; since every row is inflated fresh,
            // the red colour never leaks into other rows.
            if (message.getUserGuid().equals("admin")) {
                text.setTextColor(Color.RED);
                text.setText("Admin: " + getItem(position).getmessage());
            }

            tvAttachmentLink.setTextColor(Color.BLUE);

            tvAttachmentLink.setPaintFlags(tvAttachmentLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            if (message.getWithAttachment() != null) {
                if (message.getWithAttachment().equals("True")) {
                    tvAttachmentLink.setVisibility(View.VISIBLE);
                    imgImage.setVisibility(View.VISIBLE);
                    Picasso.get().load(url+"Home/GetFirstAttachmentImage?guid=" + message.getGuid())
                            .placeholder(R.drawable.ic_user_placeholder)
                            .error(R.drawable.ic_user_placeholder)
                            .into(imgImage);
                }
                if (message.getWithAttachment().equals("False")) {
                    tvAttachmentLink.setVisibility(View.GONE);
                    imgImage.setVisibility(View.GONE);
                }
            } else {
                tvAttachmentLink.setVisibility(View.GONE);
                imgImage.setVisibility(View.GONE);
            }

            tvAttachmentLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message2 mes = getItem(position);
                    ((ChatActivity) context).selectedMessage = mes;
                    ((ChatActivity) context).ShowAttachments();
                }
            });

            imgImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message2 mes = getItem(position);
                    ((ChatActivity) context).selectedMessage = mes;
                    ((ChatActivity) context).ShowAttachments();
                }
            });


            // Other users' messages show only the time, with no read-status prefix.
            if (message.getSentDate() != null) {
                timeText.setText(getDisplayableTime(message.getSentDate().getTime()));
            }
            timeText.setText(getDisplayableTime(message.getSentDate1()));
        }
        return view;
    }

    /**
     * Returns the first bucket that matches: today, yesterday, the current week, then counts of
     * days, months or years. delta is the age in whole seconds.
     */
    public String getDisplayableTime(long time) {
        long delta = (System.currentTimeMillis() - time) / 1000;

        long minute = 60;
        long hour = 60 * minute;
        long day = 24 * hour;
        long days = delta / day;
        // Months count as 31-day blocks and years as 365-day blocks, truncated. For example, 45
        // days back gives months = 1, shown as "acum 1 luna", and 100 days back gives "acum 3
        // luni".
        long months = days / 31;
        long years = days / 365;

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);

        Calendar message = Calendar.getInstance();
        message.setTimeInMillis(time);

        Calendar now = Calendar.getInstance();
        // WEEK_OF_YEAR follows the default locale's first day of the week. Near new year a
        // late-December date can be in week 1 like early January, so the week must also be less
        // than 7 days back.
        int currWeek = now.get(Calendar.WEEK_OF_YEAR);
        int currYear = now.get(Calendar.YEAR);

        Calendar messageDate = Calendar.getInstance();
        messageDate.setTimeInMillis(time);
        int messageWeek = messageDate.get(Calendar.WEEK_OF_YEAR);
        int messageYear = messageDate.get(Calendar.YEAR);

        // Today
        if (DateUtils.isToday(time)) {
            // Today's messages read "azi la" followed by the 24-hour time in the default locale.
            return "azi la " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
        }

        // Yesterday
        if (yesterday.get(Calendar.YEAR) == message.get(Calendar.YEAR) && yesterday.get(Calendar.MONTH) == message.get(Calendar.MONTH) && yesterday.get(Calendar.DATE) == message.get(Calendar.DATE)) {
            return "ieri la " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
        }

        // Saptamana curenta
        if (currYear == messageYear && currWeek == messageWeek && delta < 7 * day) {
            // The weekday name is forced to the Romanian locale, while the time uses the default
            // locale.
            return new SimpleDateFormat("EEEE", new Locale("ro", "RO")).format(new Date(time)) + " la " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
        }

        if (delta < 30 * day) {
            return "acum " + days + " zile";
        }
        // Ages of 360 to 364 days give years = 0, which the <= 1 test shows as "acum 1 an"; 800
        // days gives "acum 2 ani".
        if (delta < 360 * day) {
            return months <= 1 ? "acum 1 luna" : "acum " + months + " luni";
        } else {
            return years <= 1 ? "acum 1 an" : "acum " + years + " ani";
        }
    }
}
