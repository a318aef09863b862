/*
 * Binds a RecyclerView to a list of drawable resource names. Each cell inflates the item layout.
 * Binding looks the cell's name up among the app's drawables and sets the result on the cell's
 * iv_sticker ImageView. Subclasses can pass another item layout through the protected constructor,
 * and that layout must still contain an iv_sticker.
 */
package com.evvalor.funnyfaceswap.funnyfacechanger;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * The sticker grid: one cell for each drawable name of the list, in its order, showing that
 * drawable in the item layout's iv_sticker.
 */
public class StickerAdapterNew extends RecyclerView.Adapter<StickerAdapterNew.ViewHolder> {

    private final Context context;
    private final List<String> names;
    private final int itemLayout;

    public StickerAdapterNew(Context context, List<String> names) {
        this(context, names, R.layout.item_sticker);
    }

    protected StickerAdapterNew(Context context, List<String> names, int itemLayout) {
        this.context = context;
        this.names = names;
        this.itemLayout = itemLayout;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // getIdentifier returns 0 when no drawable has that name, so every name in the list must
        // match a drawable resource exactly.
        holder.image.setImageResource(context.getResources().getIdentifier(names.get(position), "drawable", context.getPackageName()));
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_sticker);
        }
    }
}
