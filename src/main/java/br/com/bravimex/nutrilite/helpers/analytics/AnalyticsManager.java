package br.com.bravimex.nutrilite.helpers.analytics;

import android.content.Context;

import br.com.bravimex.nutrilite.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Gerencia o uso do serviço de Analytics do Google.
 */
public class AnalyticsManager {

    /**
     * Contexto do APP.
     */
    private Context context;

    /**
     * Período para disparo.
     */
    private static final int DISPATCH_PERIOD_IN_SECONDS = 30;

    /**
     * Tipos de Trackers.
     */
    public enum TrackerType {

        /**
         * Debug.
         */
        DEBUG_TRACKER(R.xml.debug_tracker),

        /**
         * Release.
         */
        RELEASE_TRACKER(R.xml.release_tracker);

        /**
         * Holds an R.xml resource id, which newTracker reads as a tracker configuration.
         */
        private int trackingId;

        private TrackerType(final int trackingId) {
            this.trackingId = trackingId;
        }

    }

    /**
     * Construtor.
     * 
     * @param context
     *            contexto do APP.
     */
    public AnalyticsManager(final Context context) {
        this.context = context;
    }

    /**
     * Recupera um tracker para enviar os eventos.
     * 
     * @return Tracker
     */
    public synchronized Tracker getTracker() {
        // Every call builds a new Tracker. The 30 s dispatch period is set again on the shared
        // GoogleAnalytics instance each time.
        final GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        analytics.setLocalDispatchPeriod(DISPATCH_PERIOD_IN_SECONDS);
        // RELEASE_TRACKER is always used here, so DEBUG_TRACKER is never chosen by this method.
        final TrackerType trackerType = TrackerType.RELEASE_TRACKER;

        return analytics.newTracker(trackerType.trackingId);
    }

    /**
     * Envia um evento.
     * 
     * @param tracker
     *            Tracker com configurações do GA.
     * @param categoryId
     *            id da categoria.
     * @param action
     *            id da ação.
     * @param label
     *            label do evento
     */
    public void sendEvent(final Tracker tracker, final Integer categoryId, final Integer action,
            final String label) {
        // categoryId and action are string resource ids resolved through the context, and must not
        // be null because they are unboxed. The label is sent as given.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(context.getString(categoryId)).setAction(context.getString(action))
                .setLabel(label).build());
    }
}
