package com.miterex.whotouchedmyphone.Firebase;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miterex.whotouchedmyphone.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows each ImageUploadInfo as its image above its name; a tap reports the item's position.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    public interface RecyclerClick {
        void onItemClick(int position);
    }

    private final Context context;
    private final List<ImageUploadInfo> list;
    private final RecyclerClick recyclerClick;

    public RecyclerViewAdapter(Context context, List<ImageUploadInfo> list, RecyclerClick recyclerClick) {
        this.context = context;
        // Kept by reference, not copied.
        this.list = list;
        this.recyclerClick = recyclerClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerClick.onItemClick(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ImageUploadInfo info = list.get(position);
        holder.name.setText(info.getImageName());
        String url = info.getImageURL();
        // Picasso throws on an empty path.
        if (url != null && !url.isEmpty()) {
            Picasso.with(context).load(url).into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_image);
            name = (TextView) itemView.findViewById(R.id.item_name);
        }
    }
}
