/*
 * Lists Error2 entries in a RecyclerView, one item_error row per entry showing the entry's date as
 * "dd/MM/yyyy HH:mm" and its error message. Rows carry no click handling, so the list is
 * display-only.
 */
package Modules.Administrare;

import Models.Error2;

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

public class ErrorsAdapter extends RecyclerView.Adapter<ErrorsAdapter.MyViewHolder> {

    private List<Error2> list;
    private Context mContext;

    /**
     * The list is stored by reference; entries the caller adds later appear only after the adapter
     * is notified of the change.
     */
    public ErrorsAdapter(List<Error2>list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_error, parent, false);
        return new MyViewHolder(v);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout itemView;
        private TextView tvText;
        private ImageView imgServiceType;
        private TextView tvDate;

        MyViewHolder(View view) {
            super(view);

            // Only the date and text views are looked up here; these two are the only fields
            // onBindViewHolder writes.
            tvDate=view.findViewById(R.id.tvDate);
            tvText = view.findViewById(R.id.tvText1);
        }

        @Override
        public void onClick(View v) {
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        Error2 error = list.get(position);

        // A null entry binds nothing, leaving the row's views unchanged.
        if (error != null) {

            // The pattern is built with the default locale, so an entry at 9:05 in the morning
            // shows its time as 09:05 because HH and mm are zero-padded to two digits.
            SimpleDateFormat datetimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            holder.tvDate.setText(datetimeFormat.format(error.getDate()));
            holder.tvText.setText(error.getErrorMessage());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
