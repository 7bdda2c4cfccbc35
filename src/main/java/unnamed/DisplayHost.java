/*
 * Keeps the Android display objects in static fields: a surface holder, a view, the bridge
 * activity and a display id, each set through a static setter. The surface holder's getter and
 * setter and the display id setter are synchronized on the class, and both of those fields are
 * also volatile. reset and attach have empty bodies.
 */
package unnamed;

import android.view.SurfaceHolder;
import android.view.View;

import com.javaground.android.AndroidBridgeActivity;

public class DisplayHost {
    private static volatile SurfaceHolder surfaceHolder;
    private static View view;
    private static volatile int displayId;
    private static AndroidBridgeActivity activity;

    public static AndroidBridgeActivity getActivity() {
        return activity;
    }

    public static synchronized SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    public static void reset() {
    }

    public static synchronized void setSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    public static void setActivity(AndroidBridgeActivity activity) {
        DisplayHost.activity = activity;
    }

    public static void attach(Object obj) {
    }

    public static View getView() {
        return view;
    }

    public static void setView(View view) {
        DisplayHost.view = view;
    }

    public static synchronized void setDisplayId(int id) {
        displayId = id;
    }
}
