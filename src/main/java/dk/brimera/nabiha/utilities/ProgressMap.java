/*
 * Turns one venue address into map coordinates off the main thread and then marks them on the
 * shared map held in LiveEventView.mMap, which must be set before the task finishes.
 * doInBackground geocodes params[0] and returns a LatLng or null. onPostExecute runs on the UI
 * thread and either adds a marker and moves the camera or shows a toast.
 */
package dk.brimera.nabiha.utilities;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import dk.brimera.nabiha.views.LiveEventView;

import java.io.IOException;
import java.util.List;

/**
 * 
 * This class is used map the venues for the band events.
 * 
 */
public class ProgressMap extends AsyncTask<String,Void, LatLng> {
	private Context mContext;
	
	public ProgressMap(Context c){
		this.mContext = c;
	}

	@Override
	protected LatLng doInBackground(String... params) {
		Geocoder coder = new Geocoder(mContext);
		String venueAddress = params[0];
		
	    List<Address> addressList = null;

	    try {
	     // Asking for at most one result means only the first match is ever used.
	     addressList = coder.getFromLocationName(venueAddress, 1);
	    } catch (IOException e) {   		
			e.getMessage().equalsIgnoreCase("Service not Available");
	    	e.printStackTrace();
	    }
	    // Null here also covers the IOException path, where addressList stays null.
	    if (addressList == null || addressList.isEmpty())
	    	return null;
	    
	    Address address = addressList.get(0);
	    if (address.hasLatitude() && address.hasLongitude())
	    	return new LatLng(address.getLatitude(), address.getLongitude());
		return null;
	}
	
	/**
	 * After task have been completed then it will put a marker on the map.
	 */
	@Override
	public void onPostExecute(LatLng location){
		// Every failure in doInBackground arrives here as null, so the toast appears whether the
		// lookup threw or simply found no coordinates.
		if (location != null){
			LiveEventView.mMap.addMarker(new MarkerOptions().position( location));
			LiveEventView.mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			LiveEventView.mMap.animateCamera(CameraUpdateFactory.newLatLng(location));
		}
		else
			Toast.makeText(mContext, "Couldn't connect to Google Service", Toast.LENGTH_LONG).show();
	}
}
