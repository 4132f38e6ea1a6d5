/*
 * Shows a conversation's attachments as centre-cropped thumbnails in a RecyclerView, loading each
 * one from the server by attachment guid with Picasso. Tapping a thumbnail stores that attachment
 * in the hosting ChatActivity's selectedAttachment and then calls ShowImagesFromGallery, so the
 * context passed in must be a ChatActivity.
 */
package Modules.Conversations;

import Models.Attachment2;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.serviciiclient.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ConversationImagesAdapter extends RecyclerView.Adapter<ConversationImagesAdapter.MyViewHolder> {

    public static final String PREFS_NAME = "LoginStore";


    private List<Attachment2> list;
    private Context mContext;
    public Attachment2 selectedImage;
    ChatActivity activity;
    String url;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgFile;

        MyViewHolder(View view) {
            super(view);
            imgFile = view.findViewById(R.id.imgFile);
            imgFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not when the row was bound.
                    // NO_POSITION means the row is being removed or has not been laid out yet, and
                    // the click is then ignored.
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    activity.selectedAttachment = list.get(pos);
                    activity.ShowImagesFromGallery();
                }
            });
        }
    }


    public ConversationImagesAdapter(List<Attachment2> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
        activity = (ChatActivity) mContext;

        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The stored address is joined directly to "Home/GetAttachmentImage", so it must end with
        // "/" as the default does.
        url = settings.getString("ServerAdress", "http://chat-server.example/");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.item_immage_gallery, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Attachment2 myAttachment = list.get(position);
        // A null entry skips binding, so the recycled row keeps whatever image it showed before.
        if (myAttachment != null) {
            holder.imgFile.setAdjustViewBounds(true);
            holder.imgFile.setScaleType(ImageView.ScaleType.CENTER_CROP);

            Picasso.get().load(url+"Home/GetAttachmentImage?guid=" + myAttachment.getGuid())
                    .placeholder(R.drawable.ic_user_placeholder)
                    .error(R.drawable.ic_user_placeholder)
                    .into(holder.imgFile);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


}
