/*
 * Lists conversations for MainActivity. Each row shows the other user's name, the last message, a
 * compact time from getDisplayableTime, an avatar and an unread count. The avatar comes from the
 * server through Picasso, unless the conversation carries a Base64 picture; Glide then shows that
 * picture and the Picasso request is cancelled. Tapping a row writes the conversation into
 * activity.conversations.selectedConversation and calls EnterConversation, so the context must be
 * a MainActivity.
 */
package Modules.Conversations;

import Models.Conversation2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.serviciiclient.MainActivity;
import com.application.serviciiclient.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ConversationsAdapter extends RecyclerView.Adapter<ConversationsAdapter.MyViewHolder> {

    public static final String PREFS_NAME = "LoginStore";
    private List<Conversation2> list;
    private Context mContext;
    public Conversation2 selectedRequest;
    MainActivity activity;
    /**
     * Server base address from the "ServerAdress" preference; it is joined directly to
     * "Home/GetUserLogo1", so it needs a trailing "/".
     */
    String url;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout linearLayout;
        public CircleImageView picture;
        public TextView tvUser;
        public TextView tvLastMessage;
        public TextView tvLastMessageDate;
        public TextView tvCititaNecitita;

        MyViewHolder(View view) {
            super(view);
            linearLayout = view.findViewById(R.id.linearLayout);
            picture = view.findViewById(R.id.picture);
            tvUser = view.findViewById(R.id.tvUser);
            tvLastMessageDate = view.findViewById(R.id.tvLastMessageDate);
            tvLastMessage = view.findViewById(R.id.tvLastMessage);
            tvCititaNecitita = view.findViewById(R.id.tvCititaNecitita);

            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resolves the row at click time and ignores clicks on a row that is being
                    // removed or not yet laid out.
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    activity.conversations.selectedConversation = list.get(pos);
                    activity.conversations.EnterConversation();
                }
            });
        }
    }


    public ConversationsAdapter(List<Conversation2> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
        activity = (MainActivity) mContext;

        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        url = settings.getString("ServerAdress", "http://chat-server.example/");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.item_conversation, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Conversation2 myConversation = list.get(position);
        if (myConversation != null) {
            holder.tvUser.setText(myConversation.getToUserName());
            holder.tvLastMessage.setText(myConversation.getLastMessage());
            // getLastMessageDate() must be non-null here; its epoch milliseconds are formatted by
            // getDisplayableTime.
            holder.tvLastMessageDate.setText(getDisplayableTime(myConversation.getLastMessageDate().getTime()));

            // The avatar is fetched from the server by the other user's guid. The placeholder
            // covers both loading and failure. A load Glide still has on this recycled row is
            // cleared first, and an inline picture cancels the fetch, so one loader owns the view.
            Glide.with(activity).clear(holder.picture);
            Picasso.get().load(url+"Home/GetUserLogo1?guid=" + myConversation.getToUserGuid())
                    .placeholder(R.drawable.ic_user_placeholder)
                    .error(R.drawable.ic_user_placeholder)
                    .into(holder.picture);

            // The inline picture takes priority: the pending Picasso request is cancelled and the
            // decoded bytes go to Glide. It uses the same placeholder and error drawable, and
            // dontAnimate shows the image without a transition.
            if (myConversation.getToUserPicture() != null) {
                Picasso.get().cancelRequest(holder.picture);
                byte[] decodedString = Base64.decode(myConversation.getToUserPicture(), Base64.DEFAULT);
                Glide.with(activity).load(decodedString).apply(RequestOptions.placeholderOf(R.drawable.ic_user_placeholder).dontAnimate().error(R.drawable.ic_user_placeholder)).into(holder.picture);
            }

            // Zero new messages shows "Citit" in grey; a count of 3 shows "3 Mesaje noi" in pink.
            if (myConversation.getNewMessages() == 0) {
                holder.tvCititaNecitita.setText("Citit");
                holder.tvCititaNecitita.setTextColor(Color.parseColor("#bdbdbd"));
            } else {
                holder.tvCititaNecitita.setText(myConversation.getNewMessages() + " Mesaje noi");
                holder.tvCititaNecitita.setTextColor(Color.parseColor("#ea1e63"));
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Unlike the other adapters, today shows the bare time, and anything older than the current
     * week is shown as a date.
     */
    public String getDisplayableTime(long time) {
        long delta = (System.currentTimeMillis() - time) / 1000;

        long minute = 60;
        long hour = 60 * minute;
        long day = 24 * hour;

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);

        Calendar message = Calendar.getInstance();
        message.setTimeInMillis(time);

        Calendar now = Calendar.getInstance();
        // The week number follows the default locale's first day of the week. A late-December
        // date can be in week 1 like early January, so the week must also be less than 7 days back.
        int currWeek = now.get(Calendar.WEEK_OF_YEAR);
        int currYear = now.get(Calendar.YEAR);

        Calendar messageDate = Calendar.getInstance();
        messageDate.setTimeInMillis(time);
        int messageWeek = messageDate.get(Calendar.WEEK_OF_YEAR);
        int messageYear = messageDate.get(Calendar.YEAR);

        // Today
        if (DateUtils.isToday(time)) {
            // For example, a message from earlier today becomes just "14:05", formatted with the
            // ro-RO locale.
            return new SimpleDateFormat("HH:mm", new Locale("ro", "RO")).format(new Date(time));
        }

        // Yesterday
        if (yesterday.get(Calendar.YEAR) == message.get(Calendar.YEAR) && yesterday.get(Calendar.MONTH) == message.get(Calendar.MONTH) && yesterday.get(Calendar.DATE) == message.get(Calendar.DATE)) {
            return "ieri la " + new SimpleDateFormat("HH:mm", new Locale("ro", "RO")).format(new Date(time));
        }

        // Saptamana curenta
        if (currYear == messageYear && currWeek == messageWeek && delta < 7 * day) {
            return new SimpleDateFormat("EEEE", new Locale("ro", "RO")).format(new Date(time)) + " la " + new SimpleDateFormat("HH:mm", new Locale("ro", "RO")).format(new Date(time));
        }

        // Both branches use the same pattern, so any time before yesterday and outside the current
        // week shows as dd.MM.yyyy, whatever its age.
        if (delta < 360 * day) {
            return new SimpleDateFormat("dd.MM.yyyy", new Locale("ro", "RO")).format(new Date(time));
        } else {
            return new SimpleDateFormat("dd.MM.yyyy", new Locale("ro", "RO")).format(new Date(time));
        }
    }
}
