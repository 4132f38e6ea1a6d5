package Modules.Administrare;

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

/**
 * Lists users for the admin screen in item_user rows; tapping a row hands that user to
 * activity.administrare and opens its details.
 */
public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.MyViewHolder> {

    public static final String PREFS_NAME = "LoginStore";
    private List<User2> list;
    MainActivity activity;
    String url;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName,tvEmail;
        public LinearLayout item;
        public CircleImageView picture;

        public MyViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvEmail = (TextView) view.findViewById(R.id.tvEmail);
            item = (LinearLayout) view.findViewById(R.id.item);
            picture=view.findViewById(R.id.picture);

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getAdapterPosition();
                    activity.administrare.selectedUser = list.get(pos);
                    activity.administrare.UserDetails();
                }
            });
        }
    }


    public UsersAdapter(List<User2> list, Context context) {
        this.list = list;
        // The context must be a MainActivity; any other Context throws ClassCastException here.
        activity=(MainActivity) context;

        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, 0);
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
        User2 user = list.get(position);
        if (user != null) {
            holder.tvName.setText(user.getFirstName() + " " + user.getLastName());
            holder.tvEmail.setText(user.getEmail());
        }

        Picasso.get()
                .load(url+"Home/GetUserLogo1?guid=" + user.getGuid())
                .placeholder(R.drawable.ic_user_placeholder)
                .error(R.drawable.ic_user_placeholder)
                .into(holder.picture);
    }

    @Override
    public int getItemCount() {
        return  list.size();
    }
}
