/*
 * Lists fests in a RecyclerView with name, organizer, organizer photo, date and time. Tapping a
 * row posts a FestDetailEvent carrying that fest through this adapter's own EventManager. The
 * stored date and hour strings are split on dashes and rebuilt for display. reloadList appends to
 * the current list, clearList swaps in a new empty one, and neither notifies the adapter.
 */
package com.devs.party.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.devs.party.MyFestApplication;
import com.devs.party.R;
import com.devs.party.domain.Fest;
import com.devs.party.event.EventManager;
import com.devs.party.event.customevents.FestDetailEvent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyFestAdapter extends RecyclerView.Adapter<MyFestAdapter.FestViewHolder> {

    protected EventManager eventManager = new EventManager();

    private List<Fest> festList = new ArrayList<>();

    /**
     * The list is kept by reference, so reloadList grows the caller's list. A null list counts as
     * zero rows.
     */
    public MyFestAdapter(List<Fest> festList) {
        this.festList = festList;
    }

    @Override
    public FestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fest_item_row, parent, false);
        return new FestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FestViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    public Fest getItem(int position) {
        // An empty list yields a blank Fest instead of an index error.
        return festList.size() != 0 ? festList.get(position) : new Fest();
    }

    @Override
    public int getItemCount() {
        return (festList == null || festList.size() == 0) ? 0 : festList.size();
    }

    public void reloadList(ArrayList<Fest> itemList) {
        festList.addAll(itemList);
    }

    public void clearList() {
        // Assigns a fresh list rather than clearing the old one, so the list given to the
        // constructor keeps its items.
        this.festList = new ArrayList<>();
    }

    public class FestViewHolder extends RecyclerView.ViewHolder {
        private View rowView;
        private ImageView organizerPhoto;
        private TextView festName, festDate, festTime, organizerName;

        public FestViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
            organizerPhoto = (ImageView) itemView.findViewById(R.id.fest_image);
            festName = (TextView)itemView.findViewById(R.id.fest_name);
            organizerName = (TextView)itemView.findViewById(R.id.organizer_name);
            festDate = (TextView)itemView.findViewById(R.id.fest_date);
            festTime = (TextView)itemView.findViewById(R.id.fest_time);
        }

        public void bind(final Fest fest) {
            festName.setText(fest.getFestName());
            organizerName.setText(fest.getFestOrganizer());
            DisplayImageOptions avatarDisplayOptions = MyFestApplication.getDefaultDisplayImageOptions(MyFestApplication.getInstance());
            // The photo is loaded with the application's shared display options.
            ImageLoader.getInstance().displayImage(fest.getPhotoUrl(),organizerPhoto, avatarDisplayOptions);
            // Assumes the date is "year-month-day" with dashes and the month zero-based, as
            // confirmCreation stores it, e.g. "2020-4-31" is shown as "31/5/2020"; fewer than
            // three parts throws ArrayIndexOutOfBoundsException.
            String[] dateAr = fest.getDate().split("-");
            // The hour is split the same way as "hour-minute", so "20-5" shows as "20:5" with no
            // zero padding. Fewer than two parts throws ArrayIndexOutOfBoundsException.
            String[] hourAr = fest.getHour().split("-");
            festTime.setText(hourAr[0] + ":" + hourAr[1]);
            // A month part that is not a number makes parseInt throw NumberFormatException.
            festDate.setText(dateAr[2] + "/" + (Integer.parseInt(dateAr[1]) + 1) + "/" + dateAr[0]);

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The whole Fest is passed along, not just an id.
                    eventManager.post(new FestDetailEvent(fest));
                }
            });
        }
    }
}
