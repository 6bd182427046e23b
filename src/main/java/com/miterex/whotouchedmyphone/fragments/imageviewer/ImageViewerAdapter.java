/*
 * Supplies ViewPager pages for a list of ImageData. Each page is inflated from an image layout,
 * tagged with its Integer position so the activity can find it with findViewWithTag, and handed to
 * the IImageViewer listener to load either the full image or a bounded preview. The list is shared
 * with the activity, so removeItem plus POSITION_NONE rebuilds every page against the shortened
 * list.
 */
package com.miterex.whotouchedmyphone.fragments.imageviewer;

import android.annotation.SuppressLint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.miterex.whotouchedmyphone.R;
import com.miterex.whotouchedmyphone.ui.TouchImageView;

import java.util.ArrayList;

class ImageViewerAdapter extends PagerAdapter {
    private IImageViewer listener;
    private ArrayList<ImageData> imageExtras;
    private int defaultPosition;

    ImageViewerAdapter(IImageViewer listener, ArrayList<ImageData> imageExtras, int defaultPosition) {
        this.listener = listener;
        this.imageExtras = imageExtras;
        this.defaultPosition = defaultPosition;
    }

    @Override
    public int getCount() {
        // A null list yields no pages.
        return imageExtras != null ? imageExtras.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes ViewPager drop and recreate every page after notifyDataSetChanged, so position
        // tags and the full-size or preview choice are recomputed after a removal.
        return POSITION_NONE;
    }

    @Override
    @SuppressLint("ResourceType")
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(container.getContext(), R.layout.image_viewer_item, null);
        TouchImageView imageView = view.findViewById(R.id.image_view);
        container.addView(view);
        // tag position for later retrieval
        view.setTag(position);
        String imagePath = imageExtras.get(position).getFilePath();
        // Only the clicked page gets a full-size load. It starts on black so that
        // setImageFullScreen's placeholder, the current drawable, is black rather than empty.
        if (position == defaultPosition) {
            imageView.setImageDrawable(ContextCompat.getDrawable(
                    container.getContext(), android.R.color.black));
            listener.setImageFullScreen(imagePath, imageView);
        } else {
            listener.setImagePreview(imagePath, imageView);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    void removeItem(int position) {
        // Out-of-range positions are ignored. The list is the activity's imageExtras, so the
        // removal is visible there too.
        if (imageExtras.size() > position) {
            imageExtras.remove(position);
            notifyDataSetChanged();
        }
    }
}
