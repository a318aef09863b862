package com.evvalor.funnyfaceswap.funnyfacechanger;

import android.content.Context;

import java.util.List;

/**
 * The frame strip: a thumbnail for each frame drawable name, as the sticker grid shows its cells.
 */
public class StickerAdapterNew1 extends StickerAdapterNew {

    public StickerAdapterNew1(Context context, List<String> names) {
        super(context, names);
    }
}
