package com.evvalor.funnyfaceswap.funnyfacechanger;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;

/**
 * The base of the app's screens: an Activity whose action bar shows the up arrow.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
