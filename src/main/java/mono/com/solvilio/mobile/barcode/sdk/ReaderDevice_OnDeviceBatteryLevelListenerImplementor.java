/*
 * Forwards battery-level results from Java to a paired .NET listener. The static block registers
 * n_onDeviceBatteryLevelReceived and the constructor activates the managed object.
 * onDeviceBatteryLevelReceived then hands each call to that object unchanged.
 */
package mono.com.solvilio.mobile.barcode.sdk;

public class ReaderDevice_OnDeviceBatteryLevelListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvilio.mobile.barcode.sdk.ReaderDevice.OnDeviceBatteryLevelListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onDeviceBatteryLevelReceived:(Lcom/solvilio/mobile/barcode/sdk/ReaderDevice;ILjava/lang/Throwable;)V:GetOnDeviceBatteryLevelReceived_Lcom_solvilio_mobile_barcode_sdk_ReaderDevice_ILjava_lang_Throwable_Handler:Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice/IOnDeviceBatteryLevelListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice+IOnDeviceBatteryLevelListenerImplementor, XamarinDataManLibrary", ReaderDevice_OnDeviceBatteryLevelListenerImplementor.class, __md_methods);
	}
	
	public ReaderDevice_OnDeviceBatteryLevelListenerImplementor ()
	{
		super ();
		if (getClass () == ReaderDevice_OnDeviceBatteryLevelListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Mobile.Barcode.Sdk.ReaderDevice+IOnDeviceBatteryLevelListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}
	
	public void onDeviceBatteryLevelReceived (com.solvilio.mobile.barcode.sdk.ReaderDevice p0, int p1, java.lang.Throwable p2)
	{
		n_onDeviceBatteryLevelReceived (p0, p1, p2);
	}
	
	private native void n_onDeviceBatteryLevelReceived (com.solvilio.mobile.barcode.sdk.ReaderDevice p0, int p1, java.lang.Throwable p2);
	
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	/**
	 * Clearing empties the list but keeps it, so a later monodroidAddReference reuses it; if
	 * nothing was ever added, refList is still null and nothing happens.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
