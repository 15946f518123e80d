/*
 * Delivers three reader-device events from Java to one paired .NET listener: availability changes,
 * connection-state changes and received read results. The static block registers all three native
 * methods from a single table, and the constructor activates the managed object. Each public
 * callback forwards to its own native method, so one instance serves every event.
 */
package mono.com.solvilio.mobile.barcode.sdk;

public class ReaderDevice_ReaderDeviceListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvilio.mobile.barcode.sdk.ReaderDevice.ReaderDeviceListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Three entries, one per native method and separated by newlines, bind
		// n_onAvailabilityChanged, n_onConnectionStateChanged and n_onReadResultReceived to their
		// managed handlers.
		__md_methods = 
			"n_onAvailabilityChanged:(Lcom/solvilio/mobile/barcode/sdk/ReaderDevice;)V:GetOnAvailabilityChanged_Lcom_solvilio_mobile_barcode_sdk_ReaderDevice_Handler:Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice/IReaderDeviceListenerInvoker, XamarinDataManLibrary\n" +
			"n_onConnectionStateChanged:(Lcom/solvilio/mobile/barcode/sdk/ReaderDevice;)V:GetOnConnectionStateChanged_Lcom_solvilio_mobile_barcode_sdk_ReaderDevice_Handler:Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice/IReaderDeviceListenerInvoker, XamarinDataManLibrary\n" +
			"n_onReadResultReceived:(Lcom/solvilio/mobile/barcode/sdk/ReaderDevice;Lcom/solvilio/mobile/barcode/sdk/ReadResults;)V:GetOnReadResultReceived_Lcom_solvilio_mobile_barcode_sdk_ReaderDevice_Lcom_solvilio_mobile_barcode_sdk_ReadResults_Handler:Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice/IReaderDeviceListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice+IReaderDeviceListenerImplementor, XamarinDataManLibrary", ReaderDevice_ReaderDeviceListenerImplementor.class, __md_methods);
	}
	
	public ReaderDevice_ReaderDeviceListenerImplementor ()
	{
		super ();
		if (getClass () == ReaderDevice_ReaderDeviceListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice+IReaderDeviceListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}
	
	public void onAvailabilityChanged (com.solvilio.mobile.barcode.sdk.ReaderDevice p0)
	{
		// Availability and connection-state events carry only the device, so any new state is
		// available to the handler only through p0.
		n_onAvailabilityChanged (p0);
	}
	
	private native void n_onAvailabilityChanged (com.solvilio.mobile.barcode.sdk.ReaderDevice p0);
	
	
	public void onConnectionStateChanged (com.solvilio.mobile.barcode.sdk.ReaderDevice p0)
	{
		n_onConnectionStateChanged (p0);
	}
	
	private native void n_onConnectionStateChanged (com.solvilio.mobile.barcode.sdk.ReaderDevice p0);
	
	
	public void onReadResultReceived (com.solvilio.mobile.barcode.sdk.ReaderDevice p0, com.solvilio.mobile.barcode.sdk.ReadResults p1)
	{
		// The read results p1 go to managed code together with the device p0.
		n_onReadResultReceived (p0, p1);
	}
	
	private native void n_onReadResultReceived (com.solvilio.mobile.barcode.sdk.ReaderDevice p0, com.solvilio.mobile.barcode.sdk.ReadResults p1);
	
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	/**
	 * Drops the held references while keeping the list object for reuse.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
