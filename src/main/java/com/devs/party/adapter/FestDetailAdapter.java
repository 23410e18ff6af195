/*
 * Shows photo posts in a RecyclerView, each row with its image, its comment and a delete button
 * that is visible only when the adapter was built with isOwner true. Tapping delete posts a
 * DeletePhotoEvent with the post's owner id and photo id through this adapter's EventManager.
 * Tapping the image opens DisplayImageActivity with the photo URL read back from the image view's
 * tag. reloadList appends to the current list, setList replaces it, and neither sends a change
 * notification.
 */
package com.devs.party.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.devs.party.MyFestApplication;
import com.devs.party.R;
import com.devs.party.activity.DisplayImageActivity;
import com.devs.party.domain.FestDetail;
import com.devs.party.event.EventManager;
import com.devs.party.event.customevents.DeletePhotoEvent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FestDetailAdapter extends RecyclerView.Adapter<FestDetailAdapter.FestViewHolder> {

    /**
     * Each adapter makes its own EventManager, and the delete handler posts through this instance.
     */
    protected EventManager eventManager = new EventManager();

    /**
     * The constructor overwrites this empty list. A null argument leaves festList null, which
     * getItemCount treats as zero rows.
     */
    private List<FestDetail> festList = new ArrayList<>();
    private boolean isOwner;
    private Context context;

    public FestDetailAdapter(Context context, List<FestDetail> festList, boolean isOwner) {
        this.context = context;
        // The caller's list is kept by reference, so reloadList adds into that same list.
        this.festList = festList;
        this.isOwner = isOwner;
    }

    @Override
    public FestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fest_detail_row, parent, false);
        return new FestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FestViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    public FestDetail getItem(int position) {
        // On an empty list this returns a blank FestDetail instead of indexing. On a non-empty
        // list, an out-of-range position throws.
        return festList.size() != 0 ? festList.get(position) : new FestDetail();
    }

    @Override
    public int getItemCount() {
        return (festList == null || festList.size() == 0) ? 0 : festList.size();
    }

    public void reloadList(ArrayList<FestDetail> itemList) {
        // Appends in place and sends no notification, so the new rows are not bound until the
        // adapter is notified.
        festList.addAll(itemList);
    }

    public void setList(ArrayList<FestDetail> list) {
        // Swaps the list reference without notifying the adapter, and later reloadList calls
        // append to this new list.
        this.festList = list;
    }

    public class FestViewHolder extends RecyclerView.ViewHolder {
        private View rowView;
        private ImageView postedImage, delete;
        private TextView festComment;

        public FestViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
            postedImage = (ImageView) itemView.findViewById(R.id.posted_image);
            festComment = (TextView)itemView.findViewById(R.id.fest_comment);
            delete = (ImageView) itemView.findViewById(R.id.delete_post);
        }

        public void bind(final FestDetail fest) {
            DisplayImageOptions avatarDisplayOptions = MyFestApplication.getDefaultDisplayImageOptions(MyFestApplication.getInstance());
            ImageLoader.getInstance().displayImage(fest.getPhotoUrl(), postedImage, avatarDisplayOptions);
            // The click handler below reads the URL from this tag. A post with a null URL leaves
            // the tag null, and tapping the image then does nothing.
            postedImage.setTag(fest.getPhotoUrl());
            festComment.setText(fest.getPhotoComment());

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The event carries only the two ids, so any handler must find the post by
                    // them.
                    eventManager.post(new DeletePhotoEvent(fest.getOwnId(), fest.getPhotoId()));
                }
            });
            // Visibility is set on every bind because holders are reused across rows.
            delete.setVisibility(isOwner ? View.VISIBLE : View.GONE);
            postedImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (postedImage.getTag() != null) {
                        Intent i = new Intent(context, DisplayImageActivity.class);
                        i.putExtra(DisplayImageActivity.PHOTO_IMAGE, postedImage.getTag().toString());
                        context.startActivity(i);
                    }
                }
            });
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }
}
