/*
 * Process-wide singleton holding the current connector, user, house and activity as public
 * volatile fields, so a value set on one thread is seen by the others. showLoader briefly shows an
 * indeterminate spinner in the current activity's action bar: it hops to the UI thread, adds a
 * wrapper layout holding the spinner to the action bar view, and removes that wrapper 500 ms
 * later.
 */
package com.welvera.android.domovea.services;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.bo.User;
import com.welvera.android.domovea.connector.ServerConnector;

public class ServicesContext {

    public volatile ServerConnector currentConnector;
    public volatile User currentUser;
    public volatile Server currentHouse;
    public volatile Activity currentActivity;

    /**
     * Created eagerly when the class loads; with the private constructor, getInstance always
     * returns this one object.
     */
    private static final ServicesContext instance = new ServicesContext();

    private ServicesContext() {
    }

    public void showLoader() {
        // Copied to a local so the null check and the later UI work use the same activity even if
        // another thread changes the field.
        final Activity activity = currentActivity;
        if (activity != null) {

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Does nothing when the current layout has no view with this id.
                    final ViewGroup vg = (ViewGroup) activity.findViewById(R.id.actionbar_compat);
                    if (vg == null) {
                        return;
                    }

                    final RelativeLayout r = new RelativeLayout(activity);
                    r.setLayoutParams(new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                    lp2.width = activity.getResources().getDimensionPixelOffset(R.dimen.activity_indicator);
                    lp2.height = activity.getResources().getDimensionPixelOffset(R.dimen.activity_indicator);


                    final ProgressBar pb = new ProgressBar(activity);
                    pb.setLayoutParams(lp2);
                    pb.setIndeterminate(true);
                    pb.setKeepScreenOn(true);

                    r.addView(pb);

                    vg.addView(r);

                    // remove the loader again after a short delay
                    Handler handler = new Handler();
                    // The Handler is built inside the UI-thread runnable, so it binds to the main
                    // looper and the removal runs on the UI thread; removing the wrapper takes the
                    // spinner with it.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            vg.removeView(r);

                        }
                    }, 500);

                }
            });


        }
    }

    public static ServicesContext getInstance() {
        return instance;
    }


}
