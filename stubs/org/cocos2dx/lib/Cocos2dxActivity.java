/*
 * Stand-in for the Cocos2d-x engine's activity: no GL surface here, only a plain game view, and
 * Cocos2dxHelper learns the running activity.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        FrameLayout gameView = new FrameLayout(this);
        gameView.setBackgroundColor(Color.rgb(0, 60, 30));
        TextView label = new TextView(this);
        label.setText("Cocos2d-x game view");
        label.setTextColor(Color.WHITE);
        gameView.addView(label);
        setContentView(gameView);
    }
}
