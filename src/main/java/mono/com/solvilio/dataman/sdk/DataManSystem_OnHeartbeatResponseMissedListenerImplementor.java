/*
 * Notifies a managed listener under the Mono runtime when DataManSystem reports a missed heartbeat
 * response. The static block registers the class with its method table, and the constructor
 * activates its managed peer. onHeartbeatResponseMissed then reaches that peer through a native
 * method.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnHeartbeatResponseMissedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnHeartbeatResponseMissedListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onHeartbeatResponseMissed:(Lcom/solvilio/dataman/sdk/DataManSystem;)V:GetOnHeartbeatResponseMissed_Lcom_solvilio_dataman_sdk_DataManSystem_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnHeartbeatResponseMissedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnHeartbeatResponseMissedListenerImplementor, XamarinDataManLibrary", DataManSystem_OnHeartbeatResponseMissedListenerImplementor.class, __md_methods);
	}


	public DataManSystem_OnHeartbeatResponseMissedListenerImplementor ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == DataManSystem_OnHeartbeatResponseMissedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnHeartbeatResponseMissedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Only the system instance crosses over; the callback carries no count or timing data.
	 */
	public void onHeartbeatResponseMissed (com.solvilio.dataman.sdk.DataManSystem p0)
	{
		n_onHeartbeatResponseMissed (p0);
	}

	private native void n_onHeartbeatResponseMissed (com.solvilio.dataman.sdk.DataManSystem p0);

	/**
	 * Strong references kept here stay reachable for the managed side until cleared. The list is
	 * allocated on the first add, and repeated adds of one object keep every copy.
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
