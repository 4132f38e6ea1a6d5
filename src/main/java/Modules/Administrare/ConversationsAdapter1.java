/*
 * Feeds a RecyclerView with Conversation2 rows, each showing the other user's name, last message,
 * last-message date and time, a picture and a read or unread label. The list passed to the
 * constructor is kept by reference, so the adapter reads whatever the caller later puts in it. A
 * tap on a row stores that conversation in the MainActivity's administrare object and then calls
 * its EnterConversation, which is how this list hands control to the conversation screen.
 */
package Modules.Administrare;

import Models.Conversation2;

import android.content.Context;
import android.graphics.Color;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.List;

public class ConversationsAdapter1 extends RecyclerView.Adapter<ConversationsAdapter1.MyViewHolder> {

    private List<Conversation2> list;
    private Context mContext;
    MainActivity activity;
    public Conversation2 selectedRequest;


    public ConversationsAdapter1(List<Conversation2>list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
        // The context is cast to MainActivity, so creating the adapter with any other Context
        // throws ClassCastException; the click handler needs this activity to reach administrare.
        this.activity = (MainActivity) mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout's size parameters apply.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_conversation_admin, parent, false);
        return new MyViewHolder(v);
    }

   public class MyViewHolder extends RecyclerView.ViewHolder {
       public LinearLayout linearLayout;
       public CircleImageView picture;
       public TextView tvUser;
       public TextView tvCititaNecitita;
       public TextView tvLastMessageDate;
       public TextView tvLastMessage;

      MyViewHolder(View view) {
          super(view);

          linearLayout = view.findViewById(R.id.linearLayout);
          picture=view.findViewById(R.id.picture);
          tvUser = view.findViewById(R.id.tvUser);
          tvLastMessageDate = view.findViewById(R.id.tvLastMessageDate);
          tvLastMessage = view.findViewById(R.id.tvLastMessage);
          tvCititaNecitita= view.findViewById(R.id.tvCititaNecitita);

                // The listener is set once per holder and looks up the position only when tapped,
                // so a recycled holder always opens the conversation it currently shows.
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                     int pos=getAdapterPosition();
                     // NO_POSITION (-1) is returned while the item is being removed or the layout
                     // is pending; without this guard list.get(-1) would throw
                     // IndexOutOfBoundsException.
                     if (pos == RecyclerView.NO_POSITION) return;
                     activity.administrare.selectedConversation = list.get(pos);
                                         activity.administrare.EnterConversation();
                    }
                });
            }
        }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        Conversation2 conversation = list.get(position);

        if (conversation != null) {

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

            holder.tvUser.setText(conversation.getToUserName());
            holder.tvLastMessage.setText(conversation.getLastMessage());
            // Date and time come from the same value in two patterns joined by " ora ", so 14:07
            // on a given day reads as "dd/MM/yyyy ora 14:07" with zero-padded fields.
            holder.tvLastMessageDate.setText(dateFormat.format(conversation.getLastMessageDate()) + " ora "+ timeFormat.format(conversation.getLastMessageDate()));

            if (conversation.getToUserPicture()!= null) {
                // The picture is a Base64 string decoded to raw bytes for Glide; a string that is
                // not valid Base64 makes decode throw IllegalArgumentException, while undecodable
                // image bytes fall back to the error drawable.
                byte[] decodedString = Base64.decode(conversation.getToUserPicture(), Base64.DEFAULT);
                Glide.with(activity).load(decodedString).apply(new RequestOptions().placeholder(R.drawable.ic_user_placeholder).dontAnimate().error(R.drawable.ic_user_placeholder)).into(holder.picture);
            } else
                Glide.with(activity).load(R.drawable.ic_user_placeholder).into(holder.picture);

            // getNoi is a Boolean, so null is handled separately: only true shows "Necitit" in
            // #ea1e63, while false and null both show "Citit" in #bdbdbd.
            if(conversation.getNoi()!=null)
            {
                if(conversation.getNoi())
                {
                    holder.tvCititaNecitita.setText("Necitit");
                    holder.tvCititaNecitita.setTextColor(Color.parseColor("#ea1e63"));
                }
                else
                {
                    holder.tvCititaNecitita.setText("Citit");
                    holder.tvCititaNecitita.setTextColor(Color.parseColor("#bdbdbd"));
                }
            }

            else {
                holder.tvCititaNecitita.setText("Citit");
                holder.tvCititaNecitita.setTextColor(Color.parseColor("#bdbdbd"));
            }


        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }
}
