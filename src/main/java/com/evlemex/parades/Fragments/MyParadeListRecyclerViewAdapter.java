/*
 * Shows a list of parades in a RecyclerView, one inflated row per parade with a date header, float
 * count, name, area and start time. Rows of the same day share one header: a row hides its header
 * when its date matches the row just above. A tap disables that row, clears a static flag shared
 * by every adapter instance, and hands the bound parade to the context. The context must implement
 * OnParadeListItemClicked. Later taps on any list are ignored while the flag stays false.
 */
package com.evlemex.parades.Fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlemex.parades.Interfaces.OnParadeListItemClicked;
import com.evlemex.parades.ParsedData.Parades;
import com.evlemex.parades.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Parades} and makes a call to the specified {@link OnParadeListItemClicked}.
 */
public class MyParadeListRecyclerViewAdapter extends RecyclerView.Adapter<MyParadeListRecyclerViewAdapter.ViewHolder> {

    /**
     * Held by reference, not copied. Its size is the row count, and rows read it by position.
     */
    List<Parades> mValues;


    Context mContext = null;
    /**
     * Static, so one tap locks every instance of this adapter until something sets it back to
     * true.
     */
    public static boolean isClickable = true;

    public MyParadeListRecyclerViewAdapter(Context context, List<Parades> items) {
        mContext = context;
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_paradelist, parent, false);
        return new ViewHolder(view);
    }


    // Date header of the item before the one being bound; repeated headers are hidden
    String previousDate = "";

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            // The listener below reads the parade from the holder, so a tap always acts on
            // whatever item the holder was last bound to.
            holder.mParade = mValues.get(position);
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context must implement OnParadeListItemClicked, or the cast below throws
                    // when the row is tapped.
                    if (mContext != null) {
                        if (MyParadeListRecyclerViewAdapter.isClickable) {
                            // Disabling the tapped view blocks further taps on this row, on top of
                            // the shared flag.
                            v.setEnabled(false);
                            MyParadeListRecyclerViewAdapter.isClickable = false;
                            ((OnParadeListItemClicked) mContext).onParadeListItemClicked(holder.mParade);
                        }
                    }
                }
            });

            // Full day name, month name, two-digit day and year. This string is both the header
            // text and the key compared with previousDate.
            String paradeDate = (new SimpleDateFormat("EEEE, MMMM dd, yyyy")).format(holder.mParade.getStartTime().getTime());
            holder.mSchedule.setText(paradeDate);
            // The header is hidden only when this date equals the date of the item just above,
            // whatever order the rows are bound in. The first row always shows its header.
            previousDate = position > 0 ? (new SimpleDateFormat("EEEE, MMMM dd, yyyy")).format(mValues.get(position - 1).getStartTime().getTime()) : "";
            if (previousDate.equalsIgnoreCase(paradeDate)) {
                holder.mSchedule.setVisibility(View.GONE);
            } else {
                holder.mSchedule.setVisibility(View.VISIBLE);
            }
            // Prepending "" passes a String, so a numeric count is shown as text rather than taken
            // as a resource id.
            holder.mFloatValue.setText("" + holder.mParade.getFloats());
            holder.mName.setText(holder.mParade.getName());
            holder.mArea.setText(holder.mParade.getArea());
            // The AM/PM marker is lowercased next, so "Saturday at 7:30 PM" is shown as "Saturday
            // at 7:30 pm".
            String startTime = (new SimpleDateFormat("EEEE 'at' h:mm a")).format(holder.mParade.getStartTime().getTime());
            startTime = startTime.replace("AM", "am");
            startTime = startTime.replace("PM", "pm");
            holder.mStartTime.setText(startTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only ever reused for the same
        // position.
        return position;
    }

    /**
     * Looks up a row's child views once so each bind can set them directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mSchedule;
        public final TextView mFloatValue;
        public final TextView mFloat;
        public final ImageView mFlower;
        public final TextView mName;
        public final TextView mArea;
        public final TextView mStartTime;
        public Parades mParade = null;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mSchedule = (TextView) view.findViewById(R.id.schedule);
            mFloatValue = (TextView) view.findViewById(R.id.floats_number);
            mFloat = (TextView) view.findViewById(R.id.floats);
            mFlower = (ImageView) view.findViewById(R.id.flower);
            mName = (TextView) view.findViewById(R.id.name);
            mArea = (TextView) view.findViewById(R.id.area);
            mStartTime = (TextView) view.findViewById(R.id.start_time);
        }

        @Override
        public String toString() {
            // Appends the name text so a logged holder can be told apart.
            return super.toString() + " '" + mName.getText() + "'";
        }
    }
}
