package com.evvalor.funnyfaceswap.funnyfacechanger;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ImageView;

/**
 * The screen after the editor: it shows the saved image, whose URI is the intent's data.
 */
public class final_activity extends BaseActivity {

    public static void startWithUri(@NonNull Context context, @NonNull Uri uri) {
        Intent intent = new Intent(context, final_activity.class);
        intent.setData(uri);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.final_activity);
        ((ImageView) findViewById(R.id.iv_final_image)).setImageURI(getIntent().getData());
    }
}
