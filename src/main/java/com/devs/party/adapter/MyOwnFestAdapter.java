/*
 * Lists fests in the same row layout as the general fest list, showing name, organizer, and date
 * and hour exactly as stored. The image view is never bound. Tapping a row posts a FestAdminEvent
 * with that fest through this adapter's own EventManager.
 */
package com.devs.party.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.devs.party.R;
import com.devs.party.domain.Fest;
import com.devs.party.event.EventManager;
import com.devs.party.event.customevents.FestAdminEvent;

import java.util.ArrayList;
import java.util.List;

public class MyOwnFestAdapter extends RecyclerView.Adapter<MyOwnFestAdapter.FestViewHolder> {

    protected EventManager eventManager = new EventManager();

    private List<Fest> festList = new ArrayList<>();

    /**
     * The list is kept by reference, so reloadList appends into the caller's list. A null list
     * counts as zero rows.
     */
    public MyOwnFestAdapter(List<Fest> festList) {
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
        // An empty list yields a blank Fest.
        return festList.size() != 0 ? festList.get(position) : new Fest();
    }

    @Override
    public int getItemCount() {
        return (festList == null || festList.size() == 0) ? 0 : festList.size();
    }

    public void reloadList(ArrayList<Fest> itemList) {
        // Appends in place and sends no change notification.
        festList.addAll(itemList);
    }

    public class FestViewHolder extends RecyclerView.ViewHolder {
        private View rowView;
        private TextView festName, festDate, festTime, organizerName;

        public FestViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
            festName = (TextView)itemView.findViewById(R.id.fest_name);
            organizerName = (TextView)itemView.findViewById(R.id.organizer_name);
            festDate = (TextView)itemView.findViewById(R.id.fest_date);
            festTime = (TextView)itemView.findViewById(R.id.fest_time);
        }

        public void bind(final Fest fest) {
            festName.setText(fest.getFestName());
            organizerName.setText(fest.getFestOrganizer());
            // The raw stored strings are shown here, with no reformatting of date or hour.
            festDate.setText(fest.getDate());
            festTime.setText(fest.getHour());

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    eventManager.post(new FestAdminEvent(fest));
                }
            });
        }
    }
}
