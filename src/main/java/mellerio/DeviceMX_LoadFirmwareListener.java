/*
 * Bridges DataManSystem response callbacks to a managed listener, presumably one tied to a
 * firmware-load request. The static block binds this class to its managed type and native method
 * list. Either constructor activates the managed object, and the no-argument form passes an empty
 * type signature. Each response is then delivered through the native n_onResponseReceived.
 */
package mellerio;

public class DeviceMX_LoadFirmwareListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnResponseReceivedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onResponseReceived:(Lcom/solvilio/dataman/sdk/DataManSystem;Lcom/solvilio/dataman/sdk/DmccResponse;)V:GetOnResponseReceived_Lcom_solvilio_dataman_sdk_DataManSystem_Lcom_solvilio_dataman_sdk_DmccResponse_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnResponseReceivedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		// Binds the Java class to the managed type, using the method table built above.
		mono.android.Runtime.register ("Inexto.Solvilio.MXDevice.DeviceMX+LoadFirmwareListener, Scanner.Solvilio.Impl.Droid", DeviceMX_LoadFirmwareListener.class, __md_methods);
	}


	public DeviceMX_LoadFirmwareListener ()
	{
		super ();
		// The exact-class check keeps a subclass instance from activating this managed type.
		if (getClass () == DeviceMX_LoadFirmwareListener.class) {
			mono.android.TypeManager.Activate ("Inexto.Solvilio.MXDevice.DeviceMX+LoadFirmwareListener, Scanner.Solvilio.Impl.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	public DeviceMX_LoadFirmwareListener (DeviceMX p0)
	{
		super ();
		if (getClass () == DeviceMX_LoadFirmwareListener.class) {
			// This passes one argument, so the owner's managed type name is a single entry that
			// matches the one-element array.
			mono.android.TypeManager.Activate ("Inexto.Solvilio.MXDevice.DeviceMX+LoadFirmwareListener, Scanner.Solvilio.Impl.Droid", "Inexto.Solvilio.MXDevice.DeviceMX, Scanner.Solvilio.Impl.Droid", this, new java.lang.Object[] { p0 });
		}
	}


	public void onResponseReceived (com.solvilio.dataman.sdk.DataManSystem p0, com.solvilio.dataman.sdk.DmccResponse p1)
	{
		// The DmccResponse object itself is passed through unchanged; nothing here inspects or
		// copies it.
		n_onResponseReceived (p0, p1);
	}

	private native void n_onResponseReceived (com.solvilio.dataman.sdk.DataManSystem p0, com.solvilio.dataman.sdk.DmccResponse p1);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Repeated adds of the same object are all kept, because ArrayList does not remove
		// duplicates.
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
