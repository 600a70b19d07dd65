/*
 * Application object that sets up process-wide state at start-up. It stores a static Context for
 * code that has none, creates the analytics tracker once, schedules a terms download two seconds
 * later, and keeps mLocation current from GPS and network updates. Other code reads isLogged and
 * mLocation directly, and calls sendLoginLocation or sendPurchaseLocation to start a
 * GeolocationServer request.
 */
package br.com.bravimex.nutrilite.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import br.com.bravimex.nutrilite.core.server.GeolocationServer;
import br.com.bravimex.nutrilite.core.server.TermsServer;
import br.com.bravimex.nutrilite.helpers.analytics.AnalyticsManager;
import br.com.bravimex.nutrilite.ui.common.Activities;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class Nutrilite extends Application {

	LocationListener locationListener;
	public Location mLocation;
	
	public Boolean isLogged=false;
	
	public static final int DELAY_MILLIS = 2000;
	
    @Override
    public void onCreate() {
		super.onCreate();
		// Assigned first so getAppContext returns a value from here on; before this line runs it
		// returns null.
		context = getApplicationContext();
		getTracker();
		loadDataDelayed();
		startLocationMonitor();
        GoogleAnalytics.getInstance(this).dispatchLocalHits();
	}
    
    private void loadDataDelayed() {
    	// Created on the main thread inside onCreate, so the Runnable runs on the main looper
    	// about DELAY_MILLIS (2000 ms) after start-up.
    	Handler handler = new Handler();

    	handler.postDelayed(new Runnable() {
    		public void run() {
    			loadData();
    		}
    	}, DELAY_MILLIS);
    }
    
    private void loadData() {
    	TermsServer termsServer = new TermsServer();
    	termsServer.start(null, null);
    }
    
    private void startLocationMonitor() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Seeds with the last GPS fix and falls back to the network fix; if neither provider has
        // one, mLocation stays null until the first listener callback.
        mLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if(mLocation == null)
            mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        
        locationListener = new LocationListener() {
      
			@Override
			public void onLocationChanged(Location location) {
				mLocation = location;
				
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				
			}

			@Override
			public void onProviderEnabled(String provider) {
				
			}

			@Override
			public void onProviderDisabled(String provider) {
				
			}
            
        };
        // Both providers feed the same listener with no minimum time or distance, so mLocation
        // holds whichever fix arrived last, not necessarily the most accurate one.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
    }
    
    public void sendLoginLocation() {
        GeolocationServer server = new GeolocationServer();
        server.start(null, null);
    }

    public void sendPurchaseLocation(String purchaseId) {
        GeolocationServer server = new GeolocationServer();
        server.purchaseId = purchaseId;
        server.start(null, null);
    }
    
    private static Context context;
    private static Tracker tracker;
    
    public static Context getAppContext() {
    	return context;
    }
    
    public Activity getCurrentActivity() {
    	return Activities.getCurrent();
    }
    
    /**
     * Builds the shared tracker lazily on the first call. It is synchronized so concurrent first
     * callers create only one, and the static field keeps it for the life of the process.
     */
    public synchronized Tracker getTracker() {
		if (tracker == null) {
			AnalyticsManager analyticsManager = new AnalyticsManager(getApplicationContext());
			tracker = analyticsManager.getTracker();
		}
		return tracker;
	}
}
