package com.quavavia.dashiosensor;

/*
 * DistanceFilter
 * 
 * Computes the distances of a trip according to a sequence of GPS coordinates and speedSignals
 * x_current = x_previous + delta_x
 * where delta_x is the great-circle distance between previous GPS coordinates and current GPS coordinates
 * A movement is only accumulated while driving and when the speed is above 3 m/s
 * or the movement is larger than 40 meters
 */
public class DistanceFilter {
	/**
	 * Mean Earth radius in meters, so x and dx are in meters.
	 */
	private static double EARTH_RADIUS = 6371000;
	
	public String signalType;
	public double x;
	public double dx;
	public double xPrevious;
	public double xMeasured;
	public double latitude;
	public double longitude;
	public boolean isInitialized;
	
	private static final String LOG_TAG = "hanx: " + DistanceFilter.class.getSimpleName();
	
	public DistanceFilter(String signalType){
		this.signalType = signalType;
		isInitialized = false;
	}
	
	public synchronized void init(double latitude, 
								  double longitude, 
								  int trigger) {
		// Nothing is set until the drive trigger is raised. Until then, each update only retries init.
		if(trigger > 0){
			this.latitude = latitude;
			this.longitude = longitude;
			x = 0.0;
			dx = 0.0;
			isInitialized = true;
		}
	}
	
	public synchronized void update(double latitude,
									double longitude,
									double speed,
			 						int trigger) {
		if(!isInitialized) {
			init(latitude, longitude, trigger);
		} else {
			// If the absolute degree differences sum to under 1e-5, the fix counts as no movement
			// and acos is not evaluated.
			if(Math.abs(latitude - this.latitude) + Math.abs(longitude - this.longitude) < 0.00001){
				dx = 0;
			} else {
				double lat1 = Math.toRadians(this.latitude);
				double lng1 = Math.toRadians(this.longitude);
				double lat2 = Math.toRadians(latitude);
				double lng2 = Math.toRadians(longitude);
				// Spherical law of cosines for the great-circle distance.
				dx = EARTH_RADIUS * Math.acos(Math.sin(lat2)*Math.sin(lat1) + Math.cos(lat2)*Math.cos(lat1)*Math.cos(lng1-lng2));
			}
			
			// Accept the movement only while driving and moving fast enough or far enough
			if(trigger > 0 && (speed > 3 || dx > 40)) { 
				// The reference point moves only when a movement is accepted. Rejected small steps
				// are measured again from the old point until they exceed 40 m or speed rises
				// above 3 m/s.
				x += dx;
				this.latitude = latitude;
				this.longitude = longitude;
			} else {
				dx = 0;				
			}
		}
	}
}
