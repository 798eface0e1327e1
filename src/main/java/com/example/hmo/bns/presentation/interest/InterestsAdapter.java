/*
 * Shows a fixed list of interests, each as an icon and a title, and reports a tapped row's
 * Interest to the listener given at construction. Every row inflates the same layout, whatever
 * view type is reported.
 */
package com.example.hmo.bns.presentation.interest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;

import java.util.List;

public class InterestsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Keeps the caller's list itself rather than a copy.
     */
    private final List<Interest> currentList;
    private final OnItemClickListener onItemClickListener;

    public InterestsAdapter(List<Interest> interests, OnItemClickListener onItemClickListener) {
        this.currentList = interests;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return currentList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the list size for every position, so all rows share one view type and any holder
        // can be reused for any row.
        return currentList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bind(currentList.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so its layout params apply.
        View view = inflater.inflate(R.layout.item_setup_intrest, parent, false);
        return new ItemViewHolder(view);
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private final Context context;
        private final ImageView vItemIcon;
        private final TextView vItemText;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            vItemIcon = itemView.findViewById(R.id.vItemIcon);
            vItemText = itemView.findViewById(R.id.vItemText);
        }

        private void onItemClicked(Interest interest, View view) {
            // A null listener is allowed, and clicks are then ignored.
            if (onItemClickListener != null) onItemClickListener.onClick(interest);
        }

        public void bind(Interest interest) {
            vItemText.setText(interest.getTitle());
            vItemIcon.setImageResource(interest.getIcon());
            // Rebinding replaces the click listener so a recycled row reports the interest it now
            // shows.
            itemView.setOnClickListener(v -> onItemClicked(interest, v));
        }


    }

    public interface OnItemClickListener {
        void onClick(Interest interest);
    }
}
