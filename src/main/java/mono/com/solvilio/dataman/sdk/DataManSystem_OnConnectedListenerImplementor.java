/*
 * Signals a DataManSystem connection to a managed listener under the Mono runtime. Class loading
 * registers this type and its one callback, construction activates a managed peer, and onConnected
 * hands the system instance to that peer through a native method.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnConnectedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnConnectedListener
{
	/**
	 * One newline-terminated entry; Runtime.register uses it to bind n_onConnected to the managed
	 * handler named in the entry.
	 */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onConnected:(Lcom/solvilio/dataman/sdk/DataManSystem;)V:GetOnConnected_Lcom_solvilio_dataman_sdk_DataManSystem_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnConnectedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnConnectedListenerImplementor, XamarinDataManLibrary", DataManSystem_OnConnectedListenerImplementor.class, __md_methods);
	}


	public DataManSystem_OnConnectedListenerImplementor ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == DataManSystem_OnConnectedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnConnectedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}


	public void onConnected (com.solvilio.dataman.sdk.DataManSystem p0)
	{
		n_onConnected (p0);
	}

	private native void n_onConnected (com.solvilio.dataman.sdk.DataManSystem p0);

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
