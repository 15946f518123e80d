/*
 * Tells a managed listener under the Mono runtime that a DataManSystem has disconnected. The
 * static block registers the class, the constructor activates its managed peer, and onDisconnected
 * passes the system instance to that peer through a native method.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnDisconnectedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnDisconnectedListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onDisconnected:(Lcom/solvilio/dataman/sdk/DataManSystem;)V:GetOnDisconnected_Lcom_solvilio_dataman_sdk_DataManSystem_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnDisconnectedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		// Runs once when the class loads, before any instance is built, and links this class to
		// the managed type named in the string.
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnDisconnectedListenerImplementor, XamarinDataManLibrary", DataManSystem_OnDisconnectedListenerImplementor.class, __md_methods);
	}


	public DataManSystem_OnDisconnectedListenerImplementor ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == DataManSystem_OnDisconnectedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnDisconnectedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The single argument is forwarded as is, with no null check.
	 */
	public void onDisconnected (com.solvilio.dataman.sdk.DataManSystem p0)
	{
		n_onDisconnected (p0);
	}

	private native void n_onDisconnected (com.solvilio.dataman.sdk.DataManSystem p0);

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
