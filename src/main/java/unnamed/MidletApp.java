package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.javaground.android.AndroidBridgeActivity;

import java.util.Map;

public abstract class MidletApp {

	private Map manifest;
	
	/**
	 * Constructor.
	 */
	public MidletApp() {
		DisplayHost.attach(this);
		// Runs inside the constructor, so the manifest is fetched from the activity properties
		// unless a subclass set it first.
		MediaCache.init(getManifestAttribute("MIDlet-Name"), getManifestAttribute("MIDlet-Version"));
	}
	
	/**
	 * Sets the map which is used for looking up manifest values.
	 * @param items hash table which is used for looking for manifest values
	 */
	public final void setManifest(Map items){
		this.manifest = items;
	}

	/**
	 * Returns attributes from manifest.
	 * @param name some attribute name. For example "MIDlet-Name"
	 * @return attribute value or null
	 */
	public final String getManifestAttribute(String name){
		if(name == null){
			throw new NullPointerException("The key must not be null");
		}
		// Fetched lazily on first lookup and kept; a map set later with setManifest replaces it.
		if(this.manifest == null){
			this.manifest = AndroidBridgeActivity.getAppProperties();
		}
		return (String)this.manifest.get(name);
	}
	
	/**
	 * Application's state notification.
	 */
	public abstract void onStart();
	
	/**
	 * Application's state notification.
	 */
	public abstract void onStop();
	
	public abstract void onFocusChanged(boolean hasWindowFocus);
	
	/**
	 * Open some url.
	 * 
	 * @param uri the Url to open
	 * @return always <code>false</code>
	 */
	public final boolean openUrl(String uri){
		Activity activity = DisplayHost.getActivity();
		if(activity != null){
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		}
		// Returns false even when an activity was found and started.
		return false;
	}
	
	/**
	 * Finishes the Android activity, if there is one.
	 */
	public final void closeApp(){
		Activity activity = DisplayHost.getActivity();
		if(activity != null){
			activity.finish();
		}
	}
}
