/*
 * Backs the gallery grid with a list of GalleryCell and draws each cell as a square thumbnail
 * loaded by Picasso. getView inflates a cell layout only when no recycled view is offered and
 * keeps its ViewHolder in a view tag.
 */
package com.miterex.whotouchedmyphone.fragments.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miterex.whotouchedmyphone.App;
import com.miterex.whotouchedmyphone.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

class GalleryImageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Picasso mPicasso;
    private int dimension;
    private ArrayList<GalleryCell> cells = new ArrayList<>();

    public GalleryImageAdapter(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mPicasso = Picasso.with(App.getInstance());
        // The dimension resource is converted to pixels and truncated; it sets both sides of every
        // thumbnail.
        this.dimension = (int) context.getResources().getDimension(R.dimen.image_gallery_cell_dimens);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gallery_cell, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(R.id.TAG_VIEW_HOLDER, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.TAG_VIEW_HOLDER);
        }

        mPicasso
                .load("file://" + getItem(position).getFilePath())
                .resize(dimension, dimension)
                .centerCrop()
                .into(viewHolder.cellView);

        return convertView;
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    @Override
    public GalleryCell getItem(int position) {
        return cells.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addCells(ArrayList<GalleryCell> cells) {
        // Keeps the caller's list itself without copying and does not notify, so callers must call
        // notifyDataSetChanged.
        this.cells = cells;
    }

    public void clearCells() {
        cells.clear();
        notifyDataSetChanged();
    }
}
