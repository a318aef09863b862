package com.evvalor.funnyfaceswap.funnyfacechanger;

import android.view.View;

/**
 * Receives the taps that RecyclerTouchListener finds on a strip's or grid's items.
 */
public interface ClickListener {

    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
