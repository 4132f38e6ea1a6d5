/*
 * Lists saved messages for MainActivity, with each row showing the text, a read status with a
 * relative time, and a user name. Tapping the row or the delete icon first writes the message into
 * activity.conversations.selectedMessage, then calls ShowMessageInConversation or
 * DeleteMessageSaved. Those calls therefore depend on that shared field holding the tapped
 * message. The context must be a MainActivity, since the constructor casts it.
 */
package Modules.Conversations;

import Models.Message2;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.serviciiclient.MainActivity;
import com.application.serviciiclient.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MesajeMarcateAdapter extends RecyclerView.Adapter<MesajeMarcateAdapter.MyViewHolder> {

    private List<Message2> list;
    private Context mContext;
    public Message2 selectedMessage;
    MainActivity activity;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout linearLayout;
        public TextView tvMessage;
        public TextView tvStatus;
        public TextView tvUsers;
        public ImageView imgDelete;

        MyViewHolder(View view) {
            super(view);
            linearLayout = view.findViewById(R.id.linearLayout);
            tvMessage = view.findViewById(R.id.tvMessage);
            tvStatus = view.findViewById(R.id.tvStatus);
            imgDelete = view.findViewById(R.id.imgDelete);
            tvUsers = view.findViewById(R.id.tvUsers11);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is taken at click time; NO_POSITION means the row is being
                    // removed or not yet laid out, so the tap is dropped.
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    activity.conversations.selectedMessage = list.get(pos);
                    activity.conversations.ShowMessageInConversation();
                }
            });
            // The delete icon uses the same shared selectedMessage field, and sets it before
            // calling DeleteMessageSaved.
            imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    activity.conversations.selectedMessage = list.get(pos);
                    activity.conversations.DeleteMessageSaved();
                }
            });
        }
    }


    public MesajeMarcateAdapter(List<Message2> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
        activity = (MainActivity) mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.item_saved_message, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Message2 myMes = list.get(position);
        if (myMes != null) {
            holder.tvMessage.setText(myMes.getmessage());
            // With no status the prefix is empty, so the line reads like " - ieri la 09:30", still
            // starting with the separator.
            String tip;
            if (myMes.getCititNecitit() != null) {
                tip = myMes.getCititNecitit();
            } else {
                tip = "";
            }

            // getSentDate1() is passed as epoch milliseconds.
            holder.tvStatus.setText(tip + " - " + getDisplayableTime(myMes.getSentDate1()));

            if (myMes.getUserName() != null) {
                holder.tvUsers.setText(myMes.getUserName());
            } else {
                // Shown in place of the sender and recipient names when the message has no user
                // name.
                holder.tvUsers.setText("Cine" + " --> " + "Cine");
            }

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Uses the same buckets as the search adapter: "azi la" or "ieri la" with the time, then a
     * Romanian weekday within the current week, then days, months or years ago. delta is in whole
     * seconds.
     */
    public String getDisplayableTime(long time) {
        long delta = (System.currentTimeMillis() - time) / 1000;

        long minute = 60;
        long hour = 60 * minute;
        long day = 24 * hour;
        // For example, 10 days and 3 hours back gives delta = 871200 seconds and days = 10. That
        // fails the week test, since it is more than 7 days, and returns "acum 10 zile".
        long days = delta / day;
        long months = days / 31;
        long years = days / 365;

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);

        Calendar message = Calendar.getInstance();
        message.setTimeInMillis(time);

        Calendar now = Calendar.getInstance();
        // A late-December date can be in week 1 like early January, so the week must also be less
        // than 7 days back.
        int currWeek = now.get(Calendar.WEEK_OF_YEAR);
        int currYear = now.get(Calendar.YEAR);

        Calendar messageDate = Calendar.getInstance();
        messageDate.setTimeInMillis(time);
        int messageWeek = messageDate.get(Calendar.WEEK_OF_YEAR);
        int messageYear = messageDate.get(Calendar.YEAR);

        // Today
        if (DateUtils.isToday(time)) {
            return "azi la " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
        }

        // Yesterday
        if (yesterday.get(Calendar.YEAR) == message.get(Calendar.YEAR) && yesterday.get(Calendar.MONTH) == message.get(Calendar.MONTH) && yesterday.get(Calendar.DATE) == message.get(Calendar.DATE)) {
            return "ieri la " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
        }

        // Saptamana curenta
        if (currYear == messageYear && currWeek == messageWeek && delta < 7 * day) {
            return new SimpleDateFormat("EEEE", new Locale("ro", "RO")).format(new Date(time)) + " la " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
        }

        if (delta < 30 * day) {
            return "acum " + days + " zile";
        }
        // From 30 days on, months are 31-day blocks truncated, so 200 days gives "acum 6 luni".
        // From 360 days on, years are 365-day blocks, with 0 or 1 shown as "acum 1 an".
        if (delta < 360 * day) {
            return months <= 1 ? "acum 1 luna" : "acum " + months + " luni";
        } else {
            return years <= 1 ? "acum 1 an" : "acum " + years + " ani";
        }
    }
}
