/*
 * Binds a list of User2 records to RecyclerView rows, each showing full name, email and a round
 * avatar that Picasso loads from the server address saved in shared preferences. A tap on a row's
 * item layout finds the holder's current adapter position and passes that user to SelectUser. By
 * default, SelectUser stores the user on the activity's conversations module and then calls that
 * module's SelectUser. The constructor casts its context to MainActivity, so any other Context
 * fails there.
 */
package Modules.Conversations;

import Models.User2;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.serviciiclient.MainActivity;
import com.application.serviciiclient.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class UsersListAdapter2 extends RecyclerView.Adapter<UsersListAdapter2.MyViewHolder> {

    public static final String PREFS_NAME = "LoginStore";
    private List<User2> usersList;
    Context context;
    protected MainActivity activity;
    String url;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName,tvEmail;
        public LinearLayout item;
        public CircleImageView picture;

        public MyViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvEmail = view.findViewById(R.id.tvEmail);
            item = view.findViewById(R.id.item);
            picture=view.findViewById(R.id.picture);

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While a row is being removed, or before layout, getAdapterPosition returns
                    // NO_POSITION (-1), so the guard keeps usersList.get from being called with
                    // -1.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    SelectUser(usersList.get(position));
                }
            });
        }
    }

    //Ce face atingerea unui user; adaptoarele derivate aleg altceva.
    protected void SelectUser(User2 user) {
        // The selection is assigned before the no-argument call, so the conversations module
        // already holds the tapped user when it runs.
        activity.conversations.selectedUser = user;
        activity.conversations.SelectUser();
    }


    public UsersListAdapter2(List<User2> usersList, Context context) {
        this.usersList = usersList;
        this.context=context;
        activity=(MainActivity) context;

        // The server base URL comes from the LoginStore preferences under "ServerAdress", with a
        // built-in default when the key is absent. Image paths are appended to it without a
        // separator, so it needs a trailing slash.
        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        url = settings.getString("ServerAdress", "http://messenger-server.example/");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_user, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        User2 user = usersList.get(position);
        // For a null entry, the name and email text views are not cleared, so a recycled holder
        // keeps the previous row's text.
        if (user != null) {
            holder.tvName.setText(user.getFirstName() + " " + user.getLastName());
            holder.tvEmail.setText(user.getEmail());
        }

        // A null user passes a null path, which makes Picasso skip the request and show the
        // placeholder. The error drawable covers downloads that fail.
        Picasso.get()
                .load(user != null ? url+"Home/GetUserLogo1?guid=" + user.getGuid() : null)
                .placeholder(R.drawable.ic_user_placeholder)
                .error(R.drawable.ic_user_placeholder)
                .into(holder.picture);
    }

    @Override
    public int getItemCount() {
        return  usersList.size();
    }
}
