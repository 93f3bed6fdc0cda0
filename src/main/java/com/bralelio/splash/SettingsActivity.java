/*
 * Settings screen where a seek bar sets the brush size, and saveButton stores it in the static
 * brushsize before closing.
 */
package com.bralelio.splash;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

public class SettingsActivity extends Activity {
    public static int brushsize = 55;
    /**
     * Static, so the last saved position is restored the next time the screen opens.
     */
    private static int setBrushSizeValue = 50;
    private SeekBar brushControl;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        brushControl = (SeekBar)findViewById(R.id.seek);
        brushControl.setIndeterminate(false);
        brushControl.setProgress(setBrushSizeValue);
    }

    public void saveButton(View Button) throws InterruptedException {

        setBrushSizeValue = brushControl.getProgress();
        // Offset by 5, so progress 0 gives 5 and the starting progress 50 gives 55, the default
        // brushsize.
        brushsize = (setBrushSizeValue + 5);
        finish();

    }

}
