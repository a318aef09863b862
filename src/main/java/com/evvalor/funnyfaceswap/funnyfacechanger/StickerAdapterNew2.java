package com.evvalor.funnyfaceswap.funnyfacechanger;

import android.content.Context;
import android.widget.TextView;

import java.util.List;

/**
 * The category strip: for each position the icon drawable of that name and the category's name.
 */
public class StickerAdapterNew2 extends StickerAdapterNew {

    private final String[] names;

    public StickerAdapterNew2(Context context, List<String> icons, String[] names) {
        super(context, icons, R.layout.item_category);
        this.names = names;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ((TextView) holder.itemView.findViewById(R.id.tv_category)).setText(names[position]);
    }
}
