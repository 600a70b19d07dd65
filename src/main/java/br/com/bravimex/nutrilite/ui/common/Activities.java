/*
 * Keeps one static reference to the activity in front and a queue of callbacks waiting for one.
 * run queues a listener and setCurrent stores the activity, and both then drain the queue.
 * Draining calls each waiting listener once with the current activity, but only while one is set.
 */
package br.com.bravimex.nutrilite.ui.common;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.util.LinkedList;

/**
 * Get the current instance of Activity registered.
 */
public class Activities {

    private static FragmentActivity sCurrent;

    private static LinkedList<OnActivityListener> sOnActivityListeners = new LinkedList<OnActivityListener>();

    public static void run(OnActivityListener listener) {
        sOnActivityListeners.add(listener);
        runListeners();
    }

    public static FragmentActivity getCurrent() throws ActivityNotFoundException {
        if (sCurrent == null)
            throw new ActivityNotFoundException();
        return sCurrent;
    }

    public static synchronized void setCurrent(FragmentActivity currentActivity) {
        sCurrent = currentActivity;
        runListeners();
    }

    /**
     * Clears the reference only when the given activity is the one stored, so a late call from an
     * activity already replaced does not wipe its successor.
     */
    public static void clearCurrentActivity(FragmentActivity activity) {

        if (sCurrent != null) {

            try {

                FragmentActivity currentActivity = getCurrent();

                if (currentActivity.equals(activity)) {
                    setCurrent(null);
                }

            } catch (Exception exception) {
                Log.e("ERROR", exception.toString());
            }
        }
    }

    /**
     * Listeners queued while no activity is set stay queued until setCurrent supplies one.
     */
    private static void runListeners() {
        if (sCurrent != null) {
            while (!sOnActivityListeners.isEmpty()) {
                sOnActivityListeners.poll().onActivityStarted(sCurrent);
            }
        }
    }

    /* HELPER CLASSES */

    public static class ActivityNotFoundException extends RuntimeException {

        private static final long serialVersionUID = 1L;

    }

    public interface OnActivityListener {

        void onActivityStarted(FragmentActivity activity);

    }
}
