/*
 * Shows a list of WallpaperItem as rows, filling each recycled row from the item at its position
 * and passing row taps to a single listener. RecyclerView calls onCreateViewHolder for new row
 * views and then onBindViewHolder to fill them. The ViewHolder keeps the row's child views, so
 * binding does not search the view tree again.
 */
package com.eltetor.wallpaper.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetor.wallpaper.R;
import com.eltetor.wallpaper.model.WallpaperItem;

import java.util.List;

/**
 * One row per wallpaper: thumbnail, name and description. A tap on a row hands the row and its
 * position to the listener.
 */
public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * The caller's list itself is kept, not copied, and is read on every bind and count.
     */
    private List<WallpaperItem> items;
    /**
     * Row taps call this directly, so set it before the list can be tapped.
     */
    private OnItemClickListener onItemClickListener;

    public WallpaperAdapter(List<WallpaperItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only for layout parameters.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_wallpaper, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        WallpaperItem item = items.get(position);
        holder.thumbnail.setImageResource(item.getThumbnailRes());
        holder.name.setText(item.getName());
        holder.description.setText(item.getDescription());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not taken from the bind, since rows
                // can move after binding without being bound again.
                onItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView name;
        private TextView description;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.item_thumbnail);
            name = itemView.findViewById(R.id.item_name);
            description = itemView.findViewById(R.id.item_description);
        }
    }
}
