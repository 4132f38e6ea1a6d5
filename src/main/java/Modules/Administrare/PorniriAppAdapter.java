/*
 * Lists PorniriApp2 entries in a RecyclerView, one item_porniri row per entry showing a date, a
 * user name, an email and a "Porniri" count. The holder looks up the four text views once, and
 * onBindViewHolder fills them for each position. Rows have no click behaviour, so the list is
 * read-only.
 */
package Modules.Administrare;

import Models.PorniriApp2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.serviciiclient.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class PorniriAppAdapter extends RecyclerView.Adapter<PorniriAppAdapter.MyViewHolder> {

    private List<PorniriApp2> list;
    private Context mContext;

    /**
     * The list is kept by reference, so the caller's later changes show after the adapter is
     * notified of them.
     */
    public PorniriAppAdapter(List<PorniriApp2>list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_porniri, parent, false);
        return new MyViewHolder(v);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout itemView;
        private TextView tvDate;
        private TextView tvUserName;
        private TextView tvEmail;
        private TextView tvPorniri;
        private ImageView imgServiceType;

        MyViewHolder(View view) {
            super(view);

            tvDate=view.findViewById(R.id.tvDate);
            // The ids tvUserName1 and tvPorniri1 are the ones in item_porniri that
            // onBindViewHolder writes to through these fields.
            tvUserName = view.findViewById(R.id.tvUserName1);
            tvEmail = view.findViewById(R.id.tvEmail);
            tvPorniri = view.findViewById(R.id.tvPorniri1);
        }

        @Override
        public void onClick(View v) {
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        PorniriApp2 app = list.get(position);

        // A null entry is skipped and the row keeps whatever it last displayed.
        if (app != null) {

            // MMM gives an abbreviated month name in the device's default locale, so the same date
            // reads differently on devices set to different languages.
            SimpleDateFormat datetimeFormat = new SimpleDateFormat("dd MMM yyyy");
            holder.tvDate.setText(datetimeFormat.format(app.getDate()));
            holder.tvUserName.setText(app.getUserName());
            holder.tvEmail.setText(app.getEmail());
            // The count is joined to the label by string concatenation, so a count of 12 shows as
            // "Porniri 12".
            holder.tvPorniri.setText("Porniri " + app.getPorniriAplicatie());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
