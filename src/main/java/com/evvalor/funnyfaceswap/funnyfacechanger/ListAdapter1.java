/*
 * Supplies a font grid with one TextView for each font file path. Each cell draws its sample text
 * in the typeface loaded from the app's assets at that path. getItem returns the path itself, and
 * the item id is the position.
 */
package com.evvalor.funnyfaceswap.funnyfacechanger;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The font grid of the text dialog: a sample in each font file of the array, in its order.
 */
public class ListAdapter1 extends BaseAdapter {

    private final Context context;
    private final String[] fontFiles;

    public ListAdapter1(Context context, String[] fontFiles) {
        this.context = context;
        this.fontFiles = fontFiles;
    }

    @Override
    public int getCount() {
        return fontFiles.length;
    }

    @Override
    public Object getItem(int position) {
        return fontFiles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused with only its typeface replaced. The item_font layout's root
        // must be a TextView, or this cast throws ClassCastException.
        TextView sample = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_font, parent, false));
        sample.setTypeface(Typeface.createFromAsset(context.getAssets(), fontFiles[position]));
        return sample;
    }
}
