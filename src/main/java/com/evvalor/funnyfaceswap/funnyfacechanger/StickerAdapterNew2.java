package com.evvalor.funnyfaceswap.funnyfacechanger;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * The category strip: for each position the icon drawable of that name and the category's name.
 */
public class StickerAdapterNew2 extends RecyclerView.Adapter<StickerAdapterNew2.ViewHolder> {

    private final Context context;
    private final List<String> icons;
    private final String[] names;

    public StickerAdapterNew2(Context context, List<String> icons, String[] names) {
        this.context = context;
        this.icons = icons;
        this.names = names;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.icon.setImageResource(context.getResources().getIdentifier(icons.get(position), "drawable", context.getPackageName()));
        holder.name.setText(names[position]);
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_category);
            name = (TextView) itemView.findViewById(R.id.tv_category);
        }
    }
}
