/*
 * Turns each raw GPS fix into smoothed signals, trip totals and driving events, using one shared
 * instance that owns every filter and detector. reset builds new filters and CUSUM detectors for a
 * trip. It must run before update, getTripSummary or toString, because the private constructor
 * creates none of them. The full update records the raw fix and advances the timestamp handler.
 * Only if the fix passes isValidGpsMeasurement does it feed the filters, the derived curve values,
 * the event detectors, the distance filter and finally the trip info signal, in a fixed order.
 * getTripSummary copies the trip info totals into a TripSummary.
 */
package com.quavavia.dashiosensor;

/**
 * Singleton composition of feature generators like alpha-beta filters,
 * CUSUM detectors, the drive event detector and the idling event detector.
 * 
 * Responsibilities:
 * - setting parameters for feature generators
 * - initializing feature generators
 * - making concrete instance objects by calling class constructors
 * - define calling sequence and data communication between feature generators
 * - update feature signals upon new GPS measurements received
 */
public class DashioSensor {
	
	/**
	 * Created eagerly when the class loads, so getInstance returns this same object and every
	 * caller shares one pipeline state.
	 */
	private static DashioSensor singleton = new DashioSensor();
	
	public static final int ALGORITHM_VERSION=1;
	
	/**
	 * These public fields stay null until reset assigns them, and each reset replaces them with
	 * new objects, so references taken during an earlier trip no longer see updates.
	 */
	public TimestampHandler timestampSignal;
	public AlphaBetaFilter altitudeSignal;
	public AlphaBetaFilter accuracySignal;
	public AlphaBetaFilter latitudeSignal;
	public AlphaBetaFilter longitudeSignal;
	public AlphaBetaFilter speedSignal;
	public AlphaBetaFilter angularVelocitySignal;
	public AlphaBetaFilter centripetalAccelerationSignal;
	public AlphaBetaFilter curveRadius;
	public DistanceFilter distanceSignal;
	public TripInfoSignal tripInfoSignal;
	public BlackBox blackBox;
	
	/**
	 * Bearing of the last accepted fix in degrees; the -1 set by reset means none exists yet,
	 * which makes getAngleDiff return zero for the first accepted fix.
	 */
	private float bearing;

	public DriveEventDetector driveEventDetector;
	
	public IdlingEventDetector idlingEventDetector;
	
	public OneSidedCusumDetector softAccelerationEventDetector;
	public OneSidedCusumDetector softBrakeEventDetector;
	public OneSidedCusumDetector hardAccelerationEventDetector;
	public OneSidedCusumDetector hardBrakeEventDetector;
	public OneSidedCusumDetector crashEventDetector;
	public OneSidedCusumDetector softLeftCurveEventDetector;
	public OneSidedCusumDetector softRightCurveEventDetector;
	public OneSidedCusumDetector hardLeftCurveEventDetector;
	public OneSidedCusumDetector hardRightCurveEventDetector;

	private static final String LOG_TAG = "misc: " + DashioSensor.class.getSimpleName();

	/**
	 * Stored by reset and passed to every TripSummary built afterwards.
	 */
	private String tripId = "";
	
	// Declaring constructor to be private for singleton pattern
	private DashioSensor() {
	}
	
	public static synchronized DashioSensor getInstance() {
		return singleton;
	}
	
	/**
	 * Reads tripInfoSignal, so reset must have run; the values reflect only fixes accepted by
	 * update plus calls to update(long).
	 */
	public synchronized TripSummary getTripSummary() {
		TripSummary tripSummary = new TripSummary(tripId);
		tripSummary.algorithmVersion = DashioSensor.ALGORITHM_VERSION;
		tripSummary.averageMovingSpeed = this.tripInfoSignal.averageMovingSpeed;
		tripSummary.topSpeed = this.tripInfoSignal.topSpeed;
		tripSummary.peakAcceleration = this.tripInfoSignal.peakAcceleration;
		tripSummary.peakDeceleration = this.tripInfoSignal.peakDeceleration;
		tripSummary.peakCentripetalAcceleration = this.tripInfoSignal.peakCentripetalAcceleration;
		
		tripSummary.totalSmoothnessValue = this.tripInfoSignal.totalSmoothnessValue;
		tripSummary.curveSmoothnessValue = this.tripInfoSignal.curveSmoothnessValue;
		tripSummary.accelerationSmoothnessValue = this.tripInfoSignal.accelerationSmoothnessValue;

		// Set true on every call, however many fixes were accepted since reset.
		tripSummary.hasData = true;
		return tripSummary;
	}

	// Reset all the filters and detectors for a new trip.
	public synchronized void reset(String tripId,
							    	long systemTimestamp) {
		// Replaces every filter and detector instead of clearing them, so no state from the
		// previous trip carries over.
		this.tripId = tripId;
		
		blackBox = new BlackBox();
		
		// Supplies the samplePeriod used for validation and the timestamp passed to every filter
		// and detector.
		timestampSignal = new TimestampHandler("TIMESTAMP");
		
		latitudeSignal = new AlphaBetaFilter("LATITUDE",
       		 								 AlgoParameters.LAT_LONG_FILTER_ALPHA);
		
		longitudeSignal = new AlphaBetaFilter("LONGITUDE",
		 									  AlgoParameters.LAT_LONG_FILTER_ALPHA);
		
		altitudeSignal = new AlphaBetaFilter("ALTITUDE",
											 AlgoParameters.ALTITUDE_FILTER_ALPHA);
	 
		speedSignal = new AlphaBetaFilter("SPEED",
			 							  AlgoParameters.SPEED_FILTER_ALPHA);
		 
		accuracySignal = new AlphaBetaFilter("ACCURACY",
											 AlgoParameters.ACCURACY_FILTER_ALPHA);
		 
		angularVelocitySignal = new AlphaBetaFilter("ANGULAR_VELOCITY",
													AlgoParameters.ANGULAR_VELOCITY_FILTER_ALPHA);
		
		centripetalAccelerationSignal = new AlphaBetaFilter("CENTRIPETAL_ACCELERATION",
														    AlgoParameters.CENTRIPETAL_ACCELERATION__FILTER_ALPHA);
		
		curveRadius = new AlphaBetaFilter("CURVE_RADIUS",
										  AlgoParameters.CURVE_RADIUS_FILTER_ALPHA);
		
		distanceSignal = new DistanceFilter("DISTANCE");
		
		tripInfoSignal = new TripInfoSignal("TRIP_INFO");
		
		bearing = -1;
		
		// Its trigger, 0 when not driving, feeds the idling detector, the distance filter and trip
		// info, so update runs it before them.
		driveEventDetector = new DriveEventDetector(AlgoParameters.EVENT_DRIVE);
		
		// The soft and hard variants of each event receive the same input in update and differ
		// only in alert level and thresholds.
		softAccelerationEventDetector = new OneSidedCusumDetector(AlgoParameters.EVENT_SOFT_ACCELERATION, 
	   		  						            				  AlgoParameters.ALERT_LEVEL_SOFT,
	   		  						            				  AlgoParameters.SOFT_ACCELERATION_START_THRESHOLD,
	   		  						            				  AlgoParameters.SOFT_ACCELERATION_RESET_THRESHOLD,
	   		  						            				  AlgoParameters.SOFT_ACCELERATION_TRIGGER_THRESHOLD);
		
		hardAccelerationEventDetector = new OneSidedCusumDetector(AlgoParameters.EVENT_HARD_ACCELERATION,
																	AlgoParameters.ALERT_LEVEL_HARD,
																	AlgoParameters.HARD_ACCELERATION_START_THRESHOLD,
																	AlgoParameters.HARD_ACCELERATION_RESET_THRESHOLD,
																	AlgoParameters.HARD_ACCELERATION_TRIGGER_THRESHOLD);
		
		softBrakeEventDetector = new OneSidedCusumDetector(AlgoParameters.EVENT_SOFT_BRAKE, 
	   		  						            		   AlgoParameters.ALERT_LEVEL_SOFT,
															AlgoParameters.SOFT_BRAKE_START_THRESHOLD,
															AlgoParameters.SOFT_BRAKE_RESET_THRESHOLD,
															AlgoParameters.SOFT_BRAKE_TRIGGER_THRESHOLD);
		
		hardBrakeEventDetector = new OneSidedCusumDetector(AlgoParameters.EVENT_HARD_BRAKE, 
				            								AlgoParameters.ALERT_LEVEL_HARD,
				            								AlgoParameters.HARD_BRAKE_START_THRESHOLD,
				            								AlgoParameters.HARD_BRAKE_RESET_THRESHOLD,
				            								AlgoParameters.HARD_BRAKE_TRIGGER_THRESHOLD);
		
		crashEventDetector = new OneSidedCusumDetector(AlgoParameters.EVENT_CRASH, 
				            						    AlgoParameters.ALERT_LEVEL_EXTREME,
				            						    AlgoParameters.CRASH_START_THRESHOLD,
				            						    AlgoParameters.CRASH_RESET_THRESHOLD,
				            						    AlgoParameters.CRASH_TRIGGER_THRESHOLD);
		
		// Left and right share the same thresholds; direction comes only from the sign of the
		// input each gets in update.
		softLeftCurveEventDetector = new OneSidedCusumDetector(AlgoParameters.EVENT_SOFT_LEFT_CURVE, 
			             									  AlgoParameters.ALERT_LEVEL_SOFT,
			             									  AlgoParameters.SOFT_CURVE_START_THRESHOLD,
			             									  AlgoParameters.SOFT_CURVE_RESET_THRESHOLD,
			             									  AlgoParameters.SOFT_CURVE_TRIGGER_THRESHOLD);
		
		softRightCurveEventDetector = new OneSidedCusumDetector(AlgoParameters.EVENT_SOFT_RIGHT_CURVE, 
			             									   AlgoParameters.ALERT_LEVEL_SOFT,
			             									   AlgoParameters.SOFT_CURVE_START_THRESHOLD,
			             									   AlgoParameters.SOFT_CURVE_RESET_THRESHOLD,
			             									   AlgoParameters.SOFT_CURVE_TRIGGER_THRESHOLD);
		
		hardLeftCurveEventDetector = new OneSidedCusumDetector(AlgoParameters.EVENT_HARD_LEFT_CURVE, 
			             										AlgoParameters.ALERT_LEVEL_HARD,
			             										AlgoParameters.HARD_CURVE_START_THRESHOLD,
			             										AlgoParameters.HARD_CURVE_RESET_THRESHOLD,
			             										AlgoParameters.HARD_CURVE_TRIGGER_THRESHOLD);
		
		hardRightCurveEventDetector = new OneSidedCusumDetector(AlgoParameters.EVENT_HARD_RIGHT_CURVE, 
			             										AlgoParameters.ALERT_LEVEL_HARD,
			             										AlgoParameters.HARD_CURVE_START_THRESHOLD,
			             										AlgoParameters.HARD_CURVE_RESET_THRESHOLD,
			             										AlgoParameters.HARD_CURVE_TRIGGER_THRESHOLD);
		
		// MAX_IDLING_TIME is the idling limit, 60000 ms. The idling alert needs more than one minute
		// with drive state 0.
		idlingEventDetector = new IdlingEventDetector(AlgoParameters.EVENT_IDLING, AlgoParameters.MAX_IDLING_TIME);
	}

	/**
	 * Decides whether a measurement is a good one to use
	 * based on sample period, coordinates and confidently zero values
	 */
	public synchronized boolean isValidGpsMeasurement(long samplePeriod, 
													  double latitude,
													  double longitude,
													  double altitude,
													  float speed, 
													  float bearing,
													  float accuracy) {
		boolean isValid;
		// A fix whose samplePeriod is under 20 ms is rejected before any of its values are
		// checked.
		if (samplePeriod < 20L) {
			isValid = false;
		}
		else {
			int nZeroMeasurements = 0;
			// Double.MIN_VALUE is the smallest positive double, so each of these tests is true
			// only for an exact zero.
			if (Math.abs(latitude) < Double.MIN_VALUE) {
				nZeroMeasurements++;;
			}
			if (Math.abs(longitude) < Double.MIN_VALUE) {
				nZeroMeasurements++;;
			}
			// A zero altitude alone rejects the fix, whatever the other fields hold; the later
			// checks run only when altitude is non-zero.
			if (Math.abs(altitude) < Double.MIN_VALUE) {
				nZeroMeasurements++;;
				isValid = false;
			}
			else {
				if (Math.abs(speed) < Double.MIN_VALUE) {
					nZeroMeasurements++;;
				}
				if (Math.abs(bearing) < Double.MIN_VALUE) {
					nZeroMeasurements++;;
				}
				if (Math.abs(accuracy) < Double.MIN_VALUE) {
					nZeroMeasurements++;;
				}
				// Rejects the fix when three or more of latitude, longitude, speed, bearing and
				// accuracy are exactly zero. For example, zero speed, bearing and accuracy fail
				// even with real coordinates, while zero speed and bearing alone pass.
				if (nZeroMeasurements >= 3) {
					isValid = false;
				}
				else if (accuracy > 100.0f) { // accuracy must be within 100 meter 
					isValid = false;
				}
				else if (speed > AlgoParameters.MAX_SPEED) {	// limit speed to 80 m/s
					isValid = false;
				}
				else {
					isValid = true;
				}
			}
		}
		return isValid;
	}
	
	/**
	 * Returns the signed bearing change, wrapped into -180 to 180. Previous 350 and current 10
	 * give -340, plus 360 = 20; previous 10 and current 350 give 340, minus 360 = -20. It returns
	 * 0 when the filtered speed is below 1 or there is no previous bearing.
	 */
	private float getAngleDiff(float bearingCurrent, float bearingPrevious, double speed) {
		float angleDiff = 0.0f;
		
		if ( speed < 1.0 || bearingPrevious < 0 )
			return 0.0f;
		
		angleDiff = bearingCurrent - bearingPrevious;
		
		if( angleDiff < 180.0 ) {
			angleDiff += 360;
		}
		
		if( angleDiff > 180.0 ) {
			angleDiff -= 360;
		}
		
		return angleDiff;
	}
	
	/**
	 * The main function of the algorithm.
	 * Updates all signals with new measurement.
	 * This function creates a way for instances to interact.
	 * 
	 * @param systemTimestamp		: system timestamp
	 * @param gpsTimestamp		: the time in milliseconds at which 
	 * 							  the location was determined
	 * @param latitude			: in degrees north
	 * @param longitude			: in degrees east
	 * @param altitude			: in meters
	 * @param speed				: in meters per second
	 * @param bearing			: in degrees
	 * @param accuracy			: in meters
	 */
	public synchronized void update(final long systemTimestamp,
							   		final long gpsTimestamp,
								    final double latitude, 
								    final double longitude,
								    final double altitude,
								    final float  speed,
								    final float  bearing,
								    final float  accuracy) {

		// Every raw fix is recorded here, including fixes rejected below.
		blackBox.update(systemTimestamp, 
				gpsTimestamp, 
				latitude, 
				longitude, 
				altitude, 
				speed, 
				bearing, 
				accuracy);

		// Updated before validation because isValidGpsMeasurement reads its samplePeriod.
		timestampSignal.update(systemTimestamp, gpsTimestamp);

		// Test if we have a valid measurement
		if ( isValidGpsMeasurement(timestampSignal.samplePeriod,
								   latitude, 
								   longitude, 
								   altitude, 
								   speed, 
								   bearing,
								   accuracy)) {

			// Every filter is stamped with timestampSignal.timestamp rather than the raw GPS time.
			latitudeSignal.update(timestampSignal.timestamp,
								  latitude);
			
			longitudeSignal.update(timestampSignal.timestamp,
								   longitude);
			
			altitudeSignal.update(timestampSignal.timestamp,
					   			  altitude);
			
			speedSignal.update(timestampSignal.timestamp,
					           speed);
			
			accuracySignal.update(timestampSignal.timestamp,
						          accuracy);
			
			// The speed filter was updated just above, so its new x is what gates the bearing
			// change; the degree change between accepted fixes serves as the angular velocity
			// input.
			float angularVelocityMeasured = getAngleDiff(bearing, this.bearing, speedSignal.x);
			angularVelocitySignal.update(timestampSignal.timestamp,
						          angularVelocityMeasured);
			
			// Multiplying by PI/180 turns degrees into radians, e.g. speed 10 with a 2 degree
			// change gives about 0.349.
			centripetalAccelerationSignal.update(timestampSignal.timestamp, 
												 speed*angularVelocityMeasured/180*Math.PI);
			
			// The radius is updated only for changes above 1.5 degrees, which keeps the division
			// away from near-zero values; otherwise it keeps its last value. For example, 10 and 2
			// give 10/2*180/PI, about 286.5.
			if ( Math.abs(angularVelocityMeasured) > 1.5f )
				curveRadius.update(timestampSignal.timestamp,
							       speed/angularVelocityMeasured*180/Math.PI);

			// The drive detector takes the raw speed, not the filtered one.
			driveEventDetector.update(timestampSignal.timestamp, 
									  speed);
			
			// The acceleration detectors see speedSignal.dx as it is; the brake and crash
			// detectors get it negated, so slowing down becomes a positive input for them.
			softAccelerationEventDetector.update(timestampSignal.timestamp,
												 speedSignal.dx);
			softBrakeEventDetector.update(timestampSignal.timestamp,
										  -speedSignal.dx);
			
			hardAccelerationEventDetector.update(timestampSignal.timestamp,
												 speedSignal.dx);
			hardBrakeEventDetector.update(timestampSignal.timestamp,
										  -speedSignal.dx);
			
			crashEventDetector.update(timestampSignal.timestamp, 
									  -speedSignal.dx);

			// The left-curve detectors get the negated centripetal value, so a negative bearing
			// change counts toward left and a positive one toward right.
			softLeftCurveEventDetector.update(timestampSignal.timestamp,
											  -centripetalAccelerationSignal.x);
			softRightCurveEventDetector.update(timestampSignal.timestamp,
											   centripetalAccelerationSignal.x);
			
			hardLeftCurveEventDetector.update(timestampSignal.timestamp,
											  -centripetalAccelerationSignal.x);
			hardRightCurveEventDetector.update(timestampSignal.timestamp,
											   centripetalAccelerationSignal.x);
			
			// Runs after the drive detector so it sees this fix's drive state, where 0 lets idling
			// time accumulate.
			idlingEventDetector.update(timestampSignal.timestamp, 
									   driveEventDetector.trigger);
			
			// Uses the filtered coordinates and speed, and gets the drive trigger that decides
			// whether movement is added.
			distanceSignal.update(latitudeSignal.x,
								  longitudeSignal.x,
								  speedSignal.x,
								  driveEventDetector.trigger);
			
			// Runs last because it reads outputs of every signal and detector updated above for
			// this fix.
			tripInfoSignal.update(speedSignal.dx,
			        			  centripetalAccelerationSignal.x,
			        			  speedSignal.x,
			        			  distanceSignal.x,
			        			  timestampSignal.firstSystemTimestamp,
			        			  timestampSignal.latestSystemTimestamp,
			        			  driveEventDetector.trigger,
			        			  idlingEventDetector.trigger,
			        			  softAccelerationEventDetector.trigger,
			        			  softBrakeEventDetector.trigger,
			        			  hardAccelerationEventDetector.trigger,
			        			  hardBrakeEventDetector.trigger,
			        			  softLeftCurveEventDetector.trigger,
			        			  softRightCurveEventDetector.trigger,
			        			  hardLeftCurveEventDetector.trigger,
			        			  hardRightCurveEventDetector.trigger,
			        			  crashEventDetector.trigger);

			// Saved only for accepted fixes, so the next bearing change is measured against the
			// last accepted fix.
			this.bearing = bearing;
		}
	}

	// Updates the trip info signal with the current system timestamp only
	public synchronized void update(final long systemTimestamp) {
			// Advances trip info with a system time when no fix arrives; reset must have run
			// first.
			tripInfoSignal.update(systemTimestamp);
	}

	@Override
	public String toString() {
		// Calls toString on four filters, so it needs reset to have run.
		return String.format("%s %s %s %s\n", this.speedSignal.toString(), 
												  this.angularVelocitySignal.toString(),
												  this.altitudeSignal.toString(),
												  this.accuracySignal.toString());
	}
}
