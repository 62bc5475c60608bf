package brinovan.hdscreenrecorder;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

/**
 * Shows a full-screen splash image, then moves on to the main screen.
 */
public class SplashScreen extends Activity {
    private final int SPLASH_DISPLAY_LENGTH = 3000;// for 3 seconds delay is made
    private final Handler handler = new Handler();

    /**
     * View.setBackground(Drawable) needs API 16 (Jelly Bean).
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView sp = new ImageView(this);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.splash);
        sp.setBackground(drawable);
        sp.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setContentView(sp);


        // After 3000 ms the main screen opens and the splash finishes, so Back does not return to
        // it. A splash closed or rotated before then opens nothing (onDestroy).
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent mySuperIntent = new Intent(SplashScreen.this, Main2Activity.class);
                SplashScreen.this.startActivity(mySuperIntent);
                SplashScreen.this.finish();
            }
        }, SPLASH_DISPLAY_LENGTH);

    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
