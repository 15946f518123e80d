/*
 * Receives DataMan system command responses and forwards each one, with its system, to a native
 * handler on a managed listener type. The class registers that handler when it loads. Either
 * constructor activates the managed side, and the second one also passes a DeviceMX to it.
 */
package mellerio;

public class DeviceMX_ChargerPresenceListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnResponseReceivedListener
{
	/**
	 * Single-entry table binding n_onResponseReceived to its managed invoker for the register call
	 * below.
	 */
	public static final String __md_methods = 
			"n_onResponseReceived:(Lcom/solvilio/dataman/sdk/DataManSystem;Lcom/solvilio/dataman/sdk/DmccResponse;)V:GetOnResponseReceived_Lcom_solvilio_dataman_sdk_DataManSystem_Lcom_solvilio_dataman_sdk_DmccResponse_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnResponseReceivedListenerInvoker, XamarinDataManLibrary\n" +
			"";
	static {
		mono.android.Runtime.register ("Inexto.Solvilio.MXDevice.DeviceMX+ChargerPresenceListener, Scanner.Solvilio.Impl.Droid", DeviceMX_ChargerPresenceListener.class, __md_methods);
	}


	public DeviceMX_ChargerPresenceListener ()
	{
		super ();
		if (getClass () == DeviceMX_ChargerPresenceListener.class) {
			mono.android.TypeManager.Activate ("Inexto.Solvilio.MXDevice.DeviceMX+ChargerPresenceListener, Scanner.Solvilio.Impl.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	public DeviceMX_ChargerPresenceListener (mellerio.DeviceMX mx)
	{
		super ();
		// The second string names the DeviceMX managed type, so the managed constructor taking a
		// DeviceMX is chosen, and mx is passed to it.
		if (getClass () == DeviceMX_ChargerPresenceListener.class) {
			mono.android.TypeManager.Activate ("Inexto.Solvilio.MXDevice.DeviceMX+ChargerPresenceListener, Scanner.Solvilio.Impl.Droid", "Inexto.Solvilio.MXDevice.DeviceMX, Scanner.Solvilio.Impl.Droid", this, new java.lang.Object[] { mx });
		}
	}


	public void onResponseReceived (com.solvilio.dataman.sdk.DataManSystem system, com.solvilio.dataman.sdk.DmccResponse response)
	{
		n_onResponseReceived (system, response);
	}

	private native void n_onResponseReceived (com.solvilio.dataman.sdk.DataManSystem system, com.solvilio.dataman.sdk.DmccResponse response);

	/**
	 * Lazily created holder for references pinned through monodroidAddReference; cleared but never
	 * set back to null.
	 */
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
