/*
 * A click listener whose onClick does nothing, so any click it receives is ignored.
 */
package com.tordarix.photobgchanger.activity;

import android.view.View;

class PlaceholderClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }
}
