// Stand-in for a part of eu.valics.library, the maker's library, which no registry serves.
package eu.valics.library.FakeSplashScreen;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.valics.library.R;

/**
 * Stand-in for FakeSplashActivity of the maker's library eu.valics.library: a logo, a progress
 * bar and a loading text. Its ad step is a placeholder that reports once, shortly after each
 * resume, through onFinished(), which closes the screen.
 */
public class FakeSplashActivity extends AppCompatActivity {
    private static final long AD_STEP_MILLIS = 1000;

    private Handler mHandler = new Handler();
    private Runnable mAdStep = new Runnable() {
        @Override
        public void run() {
            onFinished();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_splash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHandler.postDelayed(mAdStep, AD_STEP_MILLIS);
    }

    @Override
    protected void onPause() {
        mHandler.removeCallbacks(mAdStep);
        super.onPause();
    }

    public void setBackgroundColor(int color) {
        findViewById(R.id.splashRoot).setBackgroundColor(color);
    }

    public void setLogo(Drawable logo) {
        ((ImageView) findViewById(R.id.splashLogo)).setImageDrawable(logo);
    }

    public void setLoadingTextColor(int color) {
        ((TextView) findViewById(R.id.splashLoadingText)).setTextColor(color);
    }

    public void setProgressColor(int color) {
        ((ProgressBar) findViewById(R.id.splashProgress)).getIndeterminateDrawable()
                .setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void onFinished() {
        finish();
    }
}
