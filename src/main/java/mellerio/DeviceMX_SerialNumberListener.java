/*
 * Receives DataManSystem responses for a managed listener, presumably one that reads a serial
 * number. A static registration links this class to its managed type and declares one native
 * callback. A constructor then creates the managed counterpart. Every onResponseReceived call is
 * forwarded unchanged to the native method.
 */
package mellerio;

public class DeviceMX_SerialNumberListener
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
		// Registration uses the same method table string as the other DeviceMX response listeners,
		// differing only in the managed type name.
		mono.android.Runtime.register ("Inexto.Solvilio.MXDevice.DeviceMX+SerialNumberListener, Scanner.Solvilio.Impl.Droid", DeviceMX_SerialNumberListener.class, __md_methods);
	}


	public DeviceMX_SerialNumberListener ()
	{
		super ();
		// With an exact-class match, the call uses an empty signature and no arguments.
		if (getClass () == DeviceMX_SerialNumberListener.class) {
			mono.android.TypeManager.Activate ("Inexto.Solvilio.MXDevice.DeviceMX+SerialNumberListener, Scanner.Solvilio.Impl.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	public DeviceMX_SerialNumberListener (DeviceMX p0)
	{
		super ();
		if (getClass () == DeviceMX_SerialNumberListener.class) {
			// The single element in the argument array matches the one managed type name given.
			mono.android.TypeManager.Activate ("Inexto.Solvilio.MXDevice.DeviceMX+SerialNumberListener, Scanner.Solvilio.Impl.Droid", "Inexto.Solvilio.MXDevice.DeviceMX, Scanner.Solvilio.Impl.Droid", this, new java.lang.Object[] { p0 });
		}
	}


	public void onResponseReceived (com.solvilio.dataman.sdk.DataManSystem p0, com.solvilio.dataman.sdk.DmccResponse p1)
	{
		// Exceptions from managed handling would surface here, since the call is made directly.
		n_onResponseReceived (p0, p1);
	}

	private native void n_onResponseReceived (com.solvilio.dataman.sdk.DataManSystem p0, com.solvilio.dataman.sdk.DmccResponse p1);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Clearing keeps the list object for later adds instead of setting it to null.
		if (refList != null)
			refList.clear ();
	}
}
