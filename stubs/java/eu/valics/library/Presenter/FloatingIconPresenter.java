// Stand-in for a part of eu.valics.library, the maker's library, which no registry serves.
package eu.valics.library.Presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.TextView;

import eu.valics.library.AppInfo;
import eu.valics.library.NicheAppUtils;

/**
 * Stand-in for FloatingIconPresenter of the maker's library eu.valics.library: while the screen
 * is left, the floating icon from NicheAppUtils floats over other apps, and a tap on it brings the
 * app back.
 */
public class FloatingIconPresenter extends AdPresenter {
    private WindowManager mWindowManager;
    private View mFloatingIcon;

    public FloatingIconPresenter(Activity activity, AppInfo appInfo) {
        super(activity, appInfo);
        mWindowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void onResume() {
        if (mFloatingIcon != null) {
            mWindowManager.removeView(mFloatingIcon);
            mFloatingIcon = null;
        }
        super.onResume();
    }

    @Override
    public void onPause(View rootView) {
        super.onPause(rootView);
        if (mFloatingIcon == null) {
            mFloatingIcon = createFloatingIcon();
            mWindowManager.addView(mFloatingIcon, new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT));
        }
    }

    private View createFloatingIcon() {
        final Context appContext = mContext.getApplicationContext();
        LinearLayout icon = new LinearLayout(appContext);
        icon.setOrientation(LinearLayout.VERTICAL);
        icon.setGravity(Gravity.CENTER_HORIZONTAL);
        icon.setContentDescription(NicheAppUtils.getFloatingIconDescription());

        ImageView image = new ImageView(appContext);
        image.setImageResource(NicheAppUtils.getFloatingIconRes());
        icon.addView(image);

        TextView title = new TextView(appContext);
        title.setText(NicheAppUtils.getFloatingIconTitle());
        icon.addView(title);

        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                appContext.startActivity(intent);
            }
        });
        return icon;
    }
}
