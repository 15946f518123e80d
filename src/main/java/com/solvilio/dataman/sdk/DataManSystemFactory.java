package com.solvilio.dataman.sdk;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import java.net.InetAddress;

/**
 * Static creation methods only; abstract so it is not instantiated directly.
 */
abstract class DataManSystemFactory 
{
	/**
	 * Creates a DataManSystem object to communicate with another MX device.  Communication is based on DMCC.
	 * @param context The app context.
	 * @return The DataManSystem bound to the context.
	 */
	static DataManSystem createDataManSystemForMXDevice(Context context)
	{
		// Passes a null handler on to the two-argument form.
		return createDataManSystemForMXDevice(context, null);
	}
	
	/**
	 * Creates a DataManSystem object to communicate with another MX device.  Communication is based on DMCC.
	 * @param context The app context.
	 * @param handler: The handler to use when relaying messages to the UI thread.
	 * @return The DataManSystem bound to the context.
	 */
	static DataManSystem createDataManSystemForMXDevice(Context context, Handler handler)
	{
		// The same context goes to both the connector and the DataManSystem.
		return new DataManSystem(context, new MXConnectServiceConnector(context, false), handler);	
	}
	
	/**
	 * Creates a DataManSystem object used to communicate with the MX device over the camera.  Communication is based on DMCC.
	 * @param context: app context.
	 * @param cameraId: The camera to use.
	 * @param resolution: The resolution to use.
	 * @return The DataManSystem using the camera.
	 */
	static DataManSystem createDataManSystemOverCamera(Context context, int cameraId, int resolution)
	{
		// No preview container or registration is set, and no handler is passed.
		return new DataManSystem(new CameraConnector(context, cameraId, resolution));
	}
	
	/**
	 * Creates a DataManSystem object used to communicate with the MX device over the camera.  Communication is based on DMCC.
	 * @param context: app context.
	 * @param cameraId: The camera to use.
	 * @param resolution: The resolution to use.
	 * @param previewContainer: The container where the camera preview should appear.
	 * @return The DataManSystem using the camera.
	 */
	static DataManSystem createDataManSystemOverCamera(Context context, int cameraId, int resolution, ViewGroup previewContainer)
	{
		// Delegates with no registration key and no custom data.
		return createDataManSystemOverCamera(context, cameraId, resolution, previewContainer, null, null);
	}

	/**
	 * Creates a DataManSystem object used to communicate with the MX device over the camera.  Communication is based on DMCC.
	 * @param context: app context.
	 * @param cameraId: The camera to use.
	 * @param resolution: The resolution to use.
	 * @param previewContainer: The container where the camera preview should appear.
	 * @param registrationKey: The RegistrationKey for certain features.
	 * @return The DataManSystem using the camera.
	 */
	static DataManSystem createDataManSystemOverCamera(Context context, int cameraId, int resolution, ViewGroup previewContainer, String registrationKey)
	{
		// Delegates with no registration custom data.
		return createDataManSystemOverCamera(context, cameraId, resolution, previewContainer, registrationKey, null);
	}
	
	/**
	 * Creates a DataManSystem object used to communicate with the MX device over the camera.  Communication is based on DMCC.
	 * @param context: app context.
	 * @param cameraId: The camera to use.
	 * @param resolution: The resolution to use.
	 * @param previewContainer: The container where the camera preview should appear.
	 * @param registrationKey: The RegistrationKey for certain features.
	 * @param registrationCustomData: custom data passed along with the registration.
	 * @return The DataManSystem using the camera.
	 */
	static DataManSystem createDataManSystemOverCamera(Context context, int cameraId, int resolution, ViewGroup previewContainer, String registrationKey, String registrationCustomData)
	{
		CameraConnector cameraConnector = new CameraConnector(context, cameraId, resolution);
		// The container is passed on as given, including null.
		cameraConnector.setCameraContainer(previewContainer);
		// Custom data is applied before the key. A null argument is skipped, so the connector
		// keeps whatever it already holds.
		if(registrationCustomData != null)
			cameraConnector.setRegistrationCustomData(registrationCustomData);
		if(registrationKey != null)
			cameraConnector.setRegistrationKey(registrationKey);
		return new DataManSystem(cameraConnector);
	}
	
	/**
	 * Creates a DataManSystem object used to communicate with the MX device over an Ethernet connection.  Communication is based on DMCC.
	 * @param address: The network address of the MX device.
	 * @return The DataManSystem using the Ethernet connection.
	 */
	static DataManSystem createDataManSystemOverEthernet(InetAddress address)
	{
		// The port is whatever EthernetConnector uses when none is given; no handler is passed.
		return new DataManSystem(new EthernetConnector(address));
	}
	
	/**
	 * Creates a DataManSystem object used to communicate with the MX device over an Ethernet connection.  Communication is based on DMCC.
	 * @param address: The network address of the MX device.
	 * @param port: The port to communicate over.
	 * @return The DataManSystem using the Ethernet connection.
	 */
	static DataManSystem createDataManSystemOverEthernet(InetAddress address, int port)
	{
		return new DataManSystem(new EthernetConnector(address, port));
	}
	
	/**
	 * Creates a DataManSystem object used to communicate with the MX device over an Ethernet connection.  Communication is based on DMCC.
	 * @param address: The network address of the MX device.
	 * @param port: The port to communicate over.
	 * @param handler: The handler to use when relaying messages to the UI thread.
	 * @return The DataManSystem using the Ethernet connection.
	 */
	static DataManSystem createDataManSystemOverEthernet(InetAddress address, int port, Handler handler)
	{
		// Both port and handler are given explicitly.
		return new DataManSystem(new EthernetConnector(address, port), handler);
	}

	/**
	 * Creates a DataManSystem object used to communicate with the MX device over an Ethernet connection.  Communication is based on DMCC.
	 * @param address: The network address of the MX device.
	 * @param handler: The handler to use when relaying messages to the UI thread.
	 * @return The DataManSystem using the Ethernet connection.
	 */
	static DataManSystem createDataManSystemOverEthernet(InetAddress address, Handler handler)
	{
		// Uses EthernetConnector's own port choice together with the given handler.
		return new DataManSystem(new EthernetConnector(address), handler);
	}
}
