package com.ei.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.ei.EIApplication;

import java.util.ArrayList;

/**
 * This singleton notifies all its observers when the location is updated.
 * <p>
 * If the location is not updated, it will ask for the last known location. It will also notify all the observer if a provider is disabled.
 * It will keep the last location in memory in case it is null.
 * </p>
 */
public class EILocationProvider implements LocationListener {

  // Configuration //////////////////////////////////////////////////////////////////////////////////
  /**
   * Maximal age of a user location, in ms.
   * {@link #customLocationMaxAge}
   */
  private static final int LOCATION_MAX_AGE = 300000;
  /**
   * The network provider takes priority if it has an accuracy under this value.
   */
  private static final float NETWORK_ACCEPTABLE_ACCURACY = 40;

  /** Singleton instance */
  public static EILocationProvider instance = null;

  // Observers //////////////////////////////////////////////////////////////////////////////////////
  /**
   * Interface used to be warned of location and provider status changes.
   */
  public interface EILocationObserver {
    public void onLocationChanged(Location location);
    public void onProviderDisabled(String provider);
    public void onProviderEnabled(String provider);
    public void onStatusChanged(String provider, int status, Bundle extras);
  }
  /**
   * Observers are notified in the order they were added.
   */
  private final ArrayList<EILocationObserver> observers = new ArrayList<EILocationObserver>();

  // Properties //////////////////////////////////////////////////////////////////////////////////////
  private LocationManager locationManager = null;
  private boolean gpsProvider = false;
  private boolean networkProvider = false;
  /**
   * Read by the static isValidLocation through the singleton. It defaults to 300000 ms, which is
   * five minutes.
   */
  private int customLocationMaxAge = LOCATION_MAX_AGE;
  private Location lastLocation = null;


  // Constructor ///////////////////////////////////////////////////////////////////////////////////
  /**
   * @see EILocationProvider#getInstance(Context)
   */
  private EILocationProvider(Context ctxt) {
    locationManager = (LocationManager)ctxt.getSystemService(Context.LOCATION_SERVICE);
    initProviders(ctxt);
  }
  /**
   * A provider flag needs both the permission and the provider to exist. Whether the user has
   * enabled it is checked separately in isFineLocationEnabled and isCoarseLocationEnabled.
   */
  private void initProviders(Context ctxt) {
    // Check if we can use the location services (depending on the availability and permissions).
    if (ContextCompat.checkSelfPermission(ctxt, Manifest.permission.ACCESS_FINE_LOCATION)
      == PackageManager.PERMISSION_GRANTED
      && locationManager.getProvider(LocationManager.GPS_PROVIDER)!=null)
      gpsProvider = true;
    else gpsProvider = false;
    if (ContextCompat.checkSelfPermission(ctxt, Manifest.permission.ACCESS_COARSE_LOCATION)
      == PackageManager.PERMISSION_GRANTED
      && locationManager.getProvider(LocationManager.NETWORK_PROVIDER)!=null)
      networkProvider = true;
    else networkProvider = false;
  }

  /**
   * Allows to set the time after which locations are considered old.
   * @param customLocationMaxAge Maximal age of a location, in ms
   */
  public void setCustomLocationMaxAge(int customLocationMaxAge) {
    this.customLocationMaxAge = customLocationMaxAge;
  }

  // Singleton //////////////////////////////////////////////////////////////////////////////////////
  /**
   * Get the single instance of EILocationProvider.
   * @param ctxt Context. Not used if the singleton already exists.
   * @return The instance.
   */
  public static EILocationProvider getInstance(Context ctxt) {
    // Only the first context is used. Later calls return the existing instance and ignore ctxt.
    if (instance==null) instance = new EILocationProvider(ctxt);
    return instance;
  }

  // Location updates ///////////////////////////////////////////////////////////////////////////////
  /**
   * Adds an observer to the list of updated locations.
   * Calls {@link #addObserver(EILocationObserver, long, float)} without any restriction on time or distance.
   * @param observer The EILocationObserver to add
   * {@link EILocationProvider#addObserver}
   */
  public void addObserver(EILocationObserver observer) {
    addObserver(observer, 0, 0);
  }

  /**
   * Adds an observer to the list of updated locations.
   * If this the first observer added, it will start the location updates.
   * @param observer An object to notify when the location is changed. The context of the application will be the context of this object if it is a context. Otherwise, the resources context of the application is used.
   * @param minTime The minimum interval between two updates.
   * @param minDistance The minimum distance between two updates.
   */
  public void addObserver(EILocationObserver observer, long minTime, float minDistance) {
    if (!observers.contains(observer)) {
      // Only the first observer starts updates, so minTime and minDistance from later observers
      // have no effect.
      if (observers.isEmpty()) {
        // Check if we have the permissions if the location is still null
        if(!gpsProvider && !networkProvider && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          Context context;
          if(observer instanceof Context)
            context = (Context) observer;
          else
            context = EIApplication.getResourcesContext();
          initProviders(context);
        }
        if (gpsProvider)
          locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, this);
        if (networkProvider)
          locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, this);
      }
      observers.add(observer);
      Location location = getLastLocation();
      // Only the new observer gets the cached location immediately; the existing observers are not
      // notified again.
      if (location!=null) observer.onLocationChanged(location); // Warn the observer if there is already a location
    }
  }

  /**
   * Removes an observer to the list of updated locations.
   * If no observers remain, it will stop the location updates.
   * @param observer The EILocationObserver to remove
   */
  public void removeObserver(EILocationObserver observer) {
    observers.remove(observer);
    // Updates stop once the list is empty, even if the observer was not registered.
    if (observers.isEmpty()&&locationManager!=null) locationManager.removeUpdates(this);
  }

  // Using last known location //////////////////////////////////////////////////////////////////////
  /**
   * Return the last location if it has been updated. Else return the last location known by one of the providers.
   * If the location came from a provider it will save it.
   * If the location is obtained through the network, even if is accurate (according to its own getter value), an update from the GPS can improve it.
   * @see EILocationProvider#getLastLocation(boolean)
   * @return The last location, or null.
   */
  public Location getLastLocation() {
    return getLastLocation(true);
  }

  /**
   * Gets the last location known by any of the LocationManager's provider.
   * This will update the last location saved.
   * @param withLastKnown {@code true} if the methods loads the last known location from the provider. {@code false} will only return the last location saved.
   * @see EILocationProvider#getLastLocation()
   * @return The last location
   */
  private Location getLastLocation(boolean withLastKnown) {
    // Check if the last location has never been updated or is too old
    if(lastLocation!=null&&!isValidLocation(lastLocation))
      lastLocation = null;
    if(withLastKnown) {
      // The network value is forced in, so even a stale or null result replaces the cache. The GPS
      // value then competes under the normal rules.
      if(lastLocation==null) {// Get the last localisation if it is no more updated
        // Gets the network location first.
        if (networkProvider)
          setLastLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER), true);
        // Gets the gps location if better.
        if (gpsProvider)
          setLastLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
      }
    }
    return lastLocation;
  }

  // Updating last location /////////////////////////////////////////////////////////////////////////
  /**
   * Update the last location if the new location is not worse (older, less accurate).
   * @param location The location to save
   * @return The last location saved
   */
  private Location setLastLocation(Location location) {
    return setLastLocation(location, false);
  }
  /**
   * Update the last location if the new location is not worse (older, less accurate).
   * @param location The location to save
   * @param force {@code true} if the location must be set without any check
   * @return The last location saved
   */
  private Location setLastLocation(Location location, boolean force) {
    // force stores the value as is, including null.
    if(force) lastLocation = location;
    else if(location!=null) {
      if (lastLocation==null) //First location is automatically accepted.
        lastLocation = location;
      // Compare with the last location. Update lastLocation with the best location (gps>interpolated, newest, most accurate).
      else if(!isValidLocation(lastLocation)) {// Takes any new location if the last location is too old.
        // While the cached location is stale, a newer one replaces it. Otherwise a stale GPS
        // location is dropped to null and a stale network location is kept.
        if(isNewerLocation(location, lastLocation)) lastLocation = location;
        else if (isFineLocation(lastLocation)) lastLocation = null;
      }
      else if(isNewerLocation(location, lastLocation)) {
        // Check the qualities of locations (fine > best accuracy).
        if(lastLocation.hasAccuracy() && location.hasAccuracy()) {
          // Only reached for a location at least as new as the cache. && binds before ||, so a
          // network fix replaces a network fix under 40 m, and anything replaces the cache when it
          // is more accurate. A new location without accuracy never replaces a fresh one.
          if (isFineLocation(location))//GPS are the best, take them in priority.
            lastLocation = location;
          else if (!isFineLocation(lastLocation) && location.getAccuracy()<NETWORK_ACCEPTABLE_ACCURACY
            || location.getAccuracy()<lastLocation.getAccuracy())
            // The network location is acceptable or at least more accurate than the old one.
            lastLocation = location;
        } else if(location.hasAccuracy()) lastLocation = location;
      }
    }
    return lastLocation;
  }

  // Status /////////////////////////////////////////////////////////////////////////////////////////
  /**
   * Check if the location provided is GPS.
   * @param location
   * @return True if the location has been provided by the GPS. False if the location has been interpolated by the network.
   */
  public static boolean isFineLocation(Location location) {
    return LocationManager.GPS_PROVIDER.equals(location.getProvider());
  }

  /**
   * Gives the status of a given location. It must not be older than {@link #LOCATION_MAX_AGE}.
   * @param location The location to check
   * @return {@code true} if the location is "fresh". {@code false} if the location is too old.
   */
  public static boolean isValidLocation(Location location) {
    int maxAge = instance==null ? LOCATION_MAX_AGE : instance.customLocationMaxAge;
    // A location time in the future gives a negative age and counts as fresh.
    return (System.currentTimeMillis() - location.getTime()<=maxAge);
  }

  /**
   * Checks if the new location is more recent than the last one.
   * @param newerlocation The new location
   * @param thanLocation The last location
   * @return True if the first location is newer.
   */
  public static boolean isNewerLocation(Location newerlocation, Location thanLocation) {
    // Equal times count as newer, so a fix with the same timestamp can replace the cached one.
    return newerlocation.getTime()>=thanLocation.getTime();
  }

  /**
   * Check if the providers are available on the device (device doesn't have a GPS hardware, user has disabled the permission to use it, etc...
   * @return true if if at least one provider is available.
   */
  public boolean areLocationServicesAvailable() {
    return gpsProvider || networkProvider;
  }
  /**
   * Check if the user has enabled the GPS Fine location on its phone.
   * @return true if if the GPS fine location is enabled.
   */
  public boolean isFineLocationEnabled() {
    return gpsProvider && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }
  /**
   * Check if the user has enabled the Coarse location on its phone.
   * @return true if if the coarse location is enabled.
   */
  public boolean isCoarseLocationEnabled() {
    return networkProvider && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
  }

  // Observer ///////////////////////////////////////////////////////////////////////////////////////
  @Override
  public void onLocationChanged(Location location) {
    // If the two locations has not the same coordinates, the location change.
    synchronized (this) {
      // Passing false means stale cached locations are dropped but no last-known location is
      // loaded. Identical coordinates are then ignored.
      Location lastLocation = getLastLocation(false);//Get the last already known location to check the "newer" property
      if (lastLocation == null || lastLocation.getLatitude() != location.getLatitude() || lastLocation.getLongitude() != location.getLongitude()) {
        // Save the new location (if it is more accurate).
        if (setLastLocation(location)==location) {
          synchronized (this) {
            for (EILocationObserver observer : new ArrayList<EILocationObserver>(observers))
              observer.onLocationChanged(location);
          }
        }
      }
    }
  }

  @Override
  public void onProviderDisabled(String provider) {
    for(EILocationObserver observer : new ArrayList<EILocationObserver>(observers))
      observer.onProviderDisabled(provider);
  }

  @Override
  public void onProviderEnabled(String provider) {
    // Re-registers with zero interval and distance, whatever values were given to addObserver.
    if (!observers.isEmpty()) locationManager.requestLocationUpdates(provider, 0, 0, this);
    for(EILocationObserver observer : new ArrayList<EILocationObserver>(observers))
      observer.onProviderEnabled(provider);
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
    // Only an AVAILABLE status triggers a new request; the other statuses are only forwarded.
    if (!observers.isEmpty()&&status==LocationProvider.AVAILABLE)
      locationManager.requestLocationUpdates(provider, 0, 0, this);
    for(EILocationObserver observer : new ArrayList<EILocationObserver>(observers))
      observer.onStatusChanged(provider, status, extras);
  }
}
