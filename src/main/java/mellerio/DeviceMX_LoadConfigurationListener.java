/*
 * Java peer for a managed listener that handles DataManSystem responses, presumably to a
 * configuration-load request. Class loading registers the peer with the Mono runtime together with
 * its native callback table. Constructing an exact instance creates the managed counterpart. After
 * that, each response arriving on onResponseReceived goes straight to the native
 * n_onResponseReceived.
 */
package mellerio;

public class DeviceMX_LoadConfigurationListener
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
		// Registration has to finish before the native method can be called, which is why it runs
		// in the static initializer.
		mono.android.Runtime.register ("Inexto.Solvilio.MXDevice.DeviceMX+LoadConfigurationListener, Scanner.Solvilio.Impl.Droid", DeviceMX_LoadConfigurationListener.class, __md_methods);
	}


	public DeviceMX_LoadConfigurationListener ()
	{
		super ();
		// Only an exact instance activates here; a subclass instance skips the call.
		if (getClass () == DeviceMX_LoadConfigurationListener.class) {
			mono.android.TypeManager.Activate ("Inexto.Solvilio.MXDevice.DeviceMX+LoadConfigurationListener, Scanner.Solvilio.Impl.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	public DeviceMX_LoadConfigurationListener (DeviceMX p0)
	{
		super ();
		if (getClass () == DeviceMX_LoadConfigurationListener.class) {
			// The managed side receives the owning DeviceMX as its single constructor argument,
			// described by the second type-name string.
			mono.android.TypeManager.Activate ("Inexto.Solvilio.MXDevice.DeviceMX+LoadConfigurationListener, Scanner.Solvilio.Impl.Droid", "Inexto.Solvilio.MXDevice.DeviceMX, Scanner.Solvilio.Impl.Droid", this, new java.lang.Object[] { p0 });
		}
	}


	public void onResponseReceived (com.solvilio.dataman.sdk.DataManSystem p0, com.solvilio.dataman.sdk.DmccResponse p1)
	{
		// No work is done in Java; the DataManSystem and DmccResponse arguments are passed on
		// unchanged.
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
		// Clearing an unused peer is a no-op because the list is only allocated on the first add.
		if (refList != null)
			refList.clear ();
	}
}
