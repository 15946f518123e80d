/*
 * Java listener for DataManSystem responses whose behaviour lives entirely in managed code. On
 * class load it registers its single native callback under the managed type name. A constructor
 * then creates the paired managed object, with dataman as its argument when one is given. The
 * incoming system and response go straight to n_onResponseReceived, and the class keeps a list of
 * references for the managed side.
 */
package dalnefen;

public class DeviceDataman_LoadFirmwareListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnResponseReceivedListener
{

	public static final String __md_methods;
	// Registers this Java peer and its native callbacks with the managed runtime
	static {
		// The JNI signature in the entry, (DataManSystem, DmccResponse) returning void, must match
		// the native method declared below, or the binding for that callback cannot be made.
		__md_methods = 
			"n_onResponseReceived:(Lcom/solvilio/dataman/sdk/DataManSystem;Lcom/solvilio/dataman/sdk/DmccResponse;)V:GetOnResponseReceived_Lcom_solvilio_dataman_sdk_DataManSystem_Lcom_solvilio_dataman_sdk_DmccResponse_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnResponseReceivedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Inexto.Solvilio.MXDevice.Solvilio.DeviceDataman+LoadFirmwareListener, Scanner.Solvilio.Impl.Droid", DeviceDataman_LoadFirmwareListener.class, __md_methods);
	}


	public DeviceDataman_LoadFirmwareListener ()
	{
		super ();
		if (getClass () == DeviceDataman_LoadFirmwareListener.class)
			mono.android.TypeManager.Activate ("Inexto.Solvilio.MXDevice.Solvilio.DeviceDataman+LoadFirmwareListener, Scanner.Solvilio.Impl.Droid", "", this, new java.lang.Object[] {  });
	}


	public DeviceDataman_LoadFirmwareListener (dalnefen.DeviceDataman dataman)
	{
		super ();
		// Passing an empty parameter-type string, as the no-argument constructor does, selects the
		// managed default constructor; here the DeviceDataman type is named instead.
		if (getClass () == DeviceDataman_LoadFirmwareListener.class)
			mono.android.TypeManager.Activate ("Inexto.Solvilio.MXDevice.Solvilio.DeviceDataman+LoadFirmwareListener, Scanner.Solvilio.Impl.Droid", "Inexto.Solvilio.MXDevice.Solvilio.DeviceDataman, Scanner.Solvilio.Impl.Droid", this, new java.lang.Object[] { dataman });
	}


	public void onResponseReceived (com.solvilio.dataman.sdk.DataManSystem system, com.solvilio.dataman.sdk.DmccResponse response)
	{
		n_onResponseReceived (system, response);
	}

	private native void n_onResponseReceived (com.solvilio.dataman.sdk.DataManSystem system, com.solvilio.dataman.sdk.DmccResponse response);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
