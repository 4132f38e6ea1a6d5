/*
 * Backs a chat ListView with Message2 items, choosing one of two layouts per row by comparing each
 * message's user guid with the logged-in guid stored in the "LoginStore" preferences. Both kinds
 * of row show the text with clickable links, an optional attachment thumbnail that Picasso fetches
 * from the server address read in the constructor, and a relative Romanian timestamp built by
 * getDisplayableTime. Long presses and attachment taps store the message in the hosting
 * ChatActivity's selectedMessage and then call SelectMessage or ShowAttachments there, so the
 * adapter has to be created with a ChatActivity as its context.
 */
package Modules.Conversations;

import Models.Message2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.serviciiclient.R;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import me.himanshusoni.chatmessageview.ChatMessageView;

import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.WEEK_OF_YEAR;
import static java.util.Calendar.YEAR;

public class ChatMessageAdapter extends ArrayAdapter<Message2> {

    /**
     * The same preferences file holds both the server base address and the current user's guid.
     */
    public static final String PREFS_NAME = "LoginStore";
    public ArrayList<Message2> data;
    private Activity context;
    /**
     * The values 0 and 1 must stay below getViewTypeCount's 2, because ArrayAdapter's recycling
     * requires view types in the range from 0 to the count minus one.
     */
    private final static int MY_MESSAGE= 0;
    private final static int OTHER_MESSAGE= 1;
    String url;

    ChatMessageAdapter(Activity context, ArrayList<Message2> data) {

        super(context, R.layout.item_mine_message, data);
        this.data = data;
        this.context = context;

        SharedPreferences login = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The base address is read once here, so a later change to "ServerAdress" only takes
        // effect in a new adapter.
        url=login.getString("ServerAdress","http://chat-server.example/");
    }

    @Override
    public int getItemViewType(int position) {
        Message2 item=getItem(position);

        // The guid defaults to "-" when none is stored, and every message whose guid differs from
        // it is drawn as another user's message.
        SharedPreferences login=context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String guid=login.getString("UserGuid","-");

        // getUserGuid is called on the item, so a message with a null user guid throws
        // NullPointerException here.
        if( item.getUserGuid().equals(guid))
        {
            return MY_MESSAGE;
        }else
        {
            return OTHER_MESSAGE;
        }
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh layout is inflated on every call and convertView is ignored, so each row's
        // listeners and visibility start from the layout's defaults.
        int viewType = getItemViewType(position);
        final View view;
        Message2 item=getItem(position);


        if (viewType == MY_MESSAGE) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_mine_message, parent, false);

            TextView tvMessage = view.findViewById(R.id.text);
            tvMessage.setText(getItem(position).getmessage());
            TextView tvTimestamp = view.findViewById(R.id.timestamp);
            TextView tvAttachmentLink = view.findViewById(R.id.tvAttachmentLink);
            ImageView imgImage =view.findViewById(R.id.imgImage);
            ChatMessageView chatMessage= view.findViewById(R.id.message11);

            // addLinks runs after setText because it only scans text already in the view, here
            // with every link type Linkify knows.
            Linkify.addLinks(tvMessage, Linkify.ALL);
            tvMessage.setLinkTextColor(Color.BLUE);

            chatMessage.setOnLongClickListener(new View.OnLongClickListener() {
                public  boolean onLongClick(View v) {
                    final Message2 item=getItem(position);
                    ((ChatActivity) context).selectedMessage=item;
                    ((ChatActivity) context).SelectMessage(position);
                    // Returning true consumes the long press, so no ordinary click fires for the
                    // same touch.
                    return true;
                }
            });

            tvMessage.setOnLongClickListener(new View.OnLongClickListener() {
                public  boolean onLongClick(View v) {
                    final Message2 item=getItem(position);
                    ((ChatActivity) context).selectedMessage=item;
                    ((ChatActivity) context).SelectMessage(position);
                    return true;
                }
            });

            tvAttachmentLink.setTextColor(Color.BLUE);
            // The underline is ORed into the existing paint flags so flags already set on the view
            // are kept.
            tvAttachmentLink.setPaintFlags(tvAttachmentLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            // WithAttachment is a string: "True" shows the link and thumbnail, "False" and null
            // hide both, and any other value leaves the layout's own visibility.
            if(item.getWithAttachment()!=null) {
                if (item.getWithAttachment().equals("True"))
                {
                    tvAttachmentLink.setVisibility(View.VISIBLE);
                    imgImage.setVisibility(View.VISIBLE);

                    // The thumbnail is requested from the base address plus
                    // Home/GetFirstAttachmentImage with the message guid, and the placeholder is
                    // shown both while loading and on failure.
                    Picasso.get()
                            .load(url +"Home/GetFirstAttachmentImage?guid=" + item.getGuid())
                            .placeholder(R.drawable.ic_user_placeholder)
                            .error(R.drawable.ic_user_placeholder)
                            .into(imgImage);
                }
                if (item.getWithAttachment().equals("False")){
                    tvAttachmentLink.setVisibility(View.GONE);
                    imgImage.setVisibility(View.GONE);
                }
            }
            else {
                tvAttachmentLink.setVisibility(View.GONE);
                imgImage.setVisibility(View.GONE);
            }

            // The link and the thumbnail share one action: record the message on the activity,
            // then open its attachments.
            tvAttachmentLink.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final Message2 item=getItem(position);
                    ((ChatActivity) context).selectedMessage=item;
                    ((ChatActivity) context).ShowAttachments();
                }
            });

            imgImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final Message2 item=getItem(position);
                    ((ChatActivity) context).selectedMessage=item;
                    ((ChatActivity) context).ShowAttachments();
                }
            });

            // Only the user's own messages carry the read-state prefix, with "Necitit" used when
            // the message has none, giving "Necitit - azi la 14:07".
            String cititNecitit;

            if(item.getCititNecitit()!=null){
                cititNecitit=item.getCititNecitit();
            }
            else{
                cititNecitit="Necitit";
            }

            if (item.getSentDate()!= null) {
                tvTimestamp.setText(cititNecitit + " - " + getDisplayableTime(item.getSentDate().getTime()));
            }
            tvTimestamp.setText(cititNecitit + " - " + getDisplayableTime(item.getSentDate1()));
        }
        else {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_other_message, parent, false);

            TextView tvMessage = view.findViewById(R.id.text);

            TextView tvTimestamp = view.findViewById(R.id.timestamp);
            TextView tvAttachmentLink = view.findViewById(R.id.tvAttachmentLink);
            ImageView imgImage =view.findViewById(R.id.imgImage);
            ChatMessageView chatMessage= view.findViewById(R.id.message11);

            // The auto-link mask is set before the text is assigned, because it applies to text
            // given to the view afterwards.
            tvMessage.setAutoLinkMask(Linkify.ALL);
            tvMessage.setLinkTextColor(Color.BLUE);

            chatMessage.setOnLongClickListener(new View.OnLongClickListener() {
                public  boolean onLongClick(View v) {
                    final Message2 item=getItem(position);
                    ((ChatActivity) context).selectedMessage=item;
                    ((ChatActivity) context).SelectMessage(position);
                    return true;
                }
            });

            tvMessage.setOnLongClickListener(new View.OnLongClickListener() {
                public  boolean onLongClick(View v) {
                    final Message2 item=getItem(position);
                    ((ChatActivity) context).selectedMessage=item;
                    ((ChatActivity) context).SelectMessage(position);
                    return true;
                }
            });

            tvMessage.setText(getItem(position).getmessage());

            // Messages from the guid "admin" are drawn in red and their text is replaced by one
            // carrying the "Admin: " prefix.
            if (item.getUserGuid().equals("admin")){
                tvMessage.setTextColor(Color.RED);
                tvMessage.setText("Admin: "+ getItem(position).getmessage());
            }

            tvAttachmentLink.setTextColor(Color.BLUE);
            tvAttachmentLink.setPaintFlags(tvAttachmentLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            if(item.getWithAttachment()!=null) {
                if (item.getWithAttachment().equals("True"))
                {
                    tvAttachmentLink.setVisibility(View.VISIBLE);
                    imgImage.setVisibility(View.VISIBLE);

                    Picasso.get()
                            .load(url +"Home/GetFirstAttachmentImage?guid=" + item.getGuid())
                            .placeholder(R.drawable.ic_user_placeholder)
                            .error(R.drawable.ic_user_placeholder)
                            .into(imgImage);
                }
                if (item.getWithAttachment().equals("False")){
                    tvAttachmentLink.setVisibility(View.GONE);
                    imgImage.setVisibility(View.GONE);
                }
            }
            else {
                tvAttachmentLink.setVisibility(View.GONE);
                imgImage.setVisibility(View.GONE);
            }

            tvAttachmentLink.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final Message2 item=getItem(position);
                    ((ChatActivity) context).selectedMessage=item;
                    ((ChatActivity) context).ShowAttachments();
                }
            });

            imgImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final Message2 item=getItem(position);
                    ((ChatActivity) context).selectedMessage=item;
                    ((ChatActivity) context).ShowAttachments();
                }
            });

            if (item.getSentDate() != null) {

                tvTimestamp.setText(getDisplayableTime(item.getSentDate().getTime()));
            }
            tvTimestamp.setText(getDisplayableTime(item.getSentDate1()));
        }
        return view;
    }

    // Relative, Romanian-language description of a timestamp in milliseconds
    public String getDisplayableTime(long time) {
        // units in seconds
        long day = 60 * 60 * 24;
        // Thresholds are in seconds to match diff; month is 30 days, so 2,592,000 seconds.
        long month = day * 30;

        Date date = new Date(time);
        String strDateFormat;
        long now = System.currentTimeMillis();
        // The difference is in whole seconds, so a time 90 minutes ago gives diff 5400, minutes
        // 90, hours 1 and days 0.
        long diff = (now - time) / 1000;
        long minutes = diff / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        // Months divide by 31 while the month threshold uses 30 days: 45 days ago gives months
        // 45/31 = 1, and 100 days gives 3.
        long months = days / 31;
        long years = days / 365;

        Calendar yesterday = Calendar.getInstance();
        // One day is subtracted on a calendar set to now, and only its year, month and day are
        // compared below, so the time of day does not matter.
        yesterday.add(Calendar.DATE, -1);

        Calendar givenDay = Calendar.getInstance();

        givenDay.setTimeInMillis(time);

        Calendar nowCal = Calendar.getInstance();
        int nowWeekYear = nowCal.get(YEAR);
        // WEEK_OF_YEAR follows the default locale's first day of week, which decides whether two
        // dates fall in the same week.
        int nowWeekNo = nowCal.get(WEEK_OF_YEAR);

        Calendar timeCal = Calendar.getInstance();
        timeCal.setTimeInMillis(time);
        int timeWeekYear = timeCal.get(YEAR);
        int timeWeekNo = timeCal.get(WEEK_OF_YEAR);

        // Branches are checked in order, so a time from today always gets "azi la HH:mm" even when
        // it is less than an hour old.
        if (DateUtils.isToday(time)) {
            strDateFormat = "HH:mm";
            DateFormat df = new SimpleDateFormat(strDateFormat, new Locale("ro", "RO"));
            return "azi la " + df.format(date);
        } else if (yesterday.get(YEAR) == givenDay.get(YEAR) && yesterday.get(MONTH) == givenDay.get(MONTH) && yesterday.get(DAY_OF_MONTH) == givenDay.get(DAY_OF_MONTH)) {
            strDateFormat = "HH:mm";
            DateFormat df = new SimpleDateFormat(strDateFormat, new Locale("ro", "RO"));
            return "ieri la " + df.format(date);
        } else if (nowWeekYear == timeWeekYear && nowWeekNo == timeWeekNo && diff < 7 * day) {
            strDateFormat="EEEE";
            DateFormat df = new SimpleDateFormat(strDateFormat, new Locale("ro", "RO"));
            return df.format(date) + " la " + new SimpleDateFormat("HH:mm", new Locale("ro", "RO")).format(date);
        } else if (diff < month) {
            return "acum " + days + " zile";
        }
        else if (diff < 12 * month) {
            // A diff of 30 days up to 360 days lands here; because of truncation, 45 days still
            // reads "acum 1 luna".
            return months <= 1 ? "acum 1 luna" : "acum " + months + " luni";
        }
        else {
            // From 360 days on, years = days/365, so anything under 730 days, including 361 days
            // where years is 0, shows "acum 1 an", and 800 days shows "acum 2 ani".
            return years <= 1 ? "acum 1 an" : "acum " + years + " ani";
        }
    }

    /**
     * Two view types let the list keep separate recycling pools for the two layouts.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
