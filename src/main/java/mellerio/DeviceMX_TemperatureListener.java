/*
 * Java peer for a managed DataManSystem response listener, presumably one that reads temperature.
 * Class loading registers the peer and its native callback. Constructing the exact class activates
 * the managed object. Each response is then handed to n_onResponseReceived.
 */
package mellerio;

public class DeviceMX_TemperatureListener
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
		// This must complete before n_onResponseReceived can be bound to its managed handler.
		mono.android.Runtime.register ("Inexto.Solvilio.MXDevice.DeviceMX+TemperatureListener, Scanner.Solvilio.Impl.Droid", DeviceMX_TemperatureListener.class, __md_methods);
	}


	public DeviceMX_TemperatureListener ()
	{
		super ();
		// A subclass instance bypasses activation here.
		if (getClass () == DeviceMX_TemperatureListener.class) {
			mono.android.TypeManager.Activate ("Inexto.Solvilio.MXDevice.DeviceMX+TemperatureListener, Scanner.Solvilio.Impl.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	public DeviceMX_TemperatureListener (DeviceMX p0)
	{
		super ();
		if (getClass () == DeviceMX_TemperatureListener.class) {
			// The owning DeviceMX goes across together with its managed type name.
			mono.android.TypeManager.Activate ("Inexto.Solvilio.MXDevice.DeviceMX+TemperatureListener, Scanner.Solvilio.Impl.Droid", "Inexto.Solvilio.MXDevice.DeviceMX, Scanner.Solvilio.Impl.Droid", this, new java.lang.Object[] { p0 });
		}
	}


	public void onResponseReceived (com.solvilio.dataman.sdk.DataManSystem p0, com.solvilio.dataman.sdk.DmccResponse p1)
	{
		// Both the DataManSystem and the response are passed on unchanged.
		n_onResponseReceived (p0, p1);
	}

	private native void n_onResponseReceived (com.solvilio.dataman.sdk.DataManSystem p0, com.solvilio.dataman.sdk.DmccResponse p1);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Each add appends, so references accumulate until monodroidClearReferences runs.
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
