/*
 * Caches a grid cell's square image view so a recycled cell skips findViewById.
 */
package com.miterex.whotouchedmyphone.fragments.gallery;

import android.view.View;

import com.miterex.whotouchedmyphone.R;
import com.miterex.whotouchedmyphone.ui.SquareView;

public class ViewHolder {

    final SquareView cellView;

    ViewHolder(View convertView) {
        cellView = convertView.findViewById(R.id.image_view);
    }
}
