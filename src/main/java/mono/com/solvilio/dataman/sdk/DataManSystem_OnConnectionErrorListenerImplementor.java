/*
 * Reports DataManSystem connection errors to a managed listener under the Mono runtime. The static
 * block registers the class with its managed type. The constructor activates the managed peer, and
 * onConnectionError forwards the system and the Exception through a native method.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnConnectionErrorListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnConnectionErrorListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onConnectionError:(Lcom/solvilio/dataman/sdk/DataManSystem;Ljava/lang/Exception;)V:GetOnConnectionError_Lcom_solvilio_dataman_sdk_DataManSystem_Ljava_lang_Exception_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnConnectionErrorListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnConnectionErrorListenerImplementor, XamarinDataManLibrary", DataManSystem_OnConnectionErrorListenerImplementor.class, __md_methods);
	}


	public DataManSystem_OnConnectionErrorListenerImplementor ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == DataManSystem_OnConnectionErrorListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnConnectionErrorListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The exception arrives as an argument and is passed on, not thrown here.
	 */
	public void onConnectionError (com.solvilio.dataman.sdk.DataManSystem p0, java.lang.Exception p1)
	{
		n_onConnectionError (p0, p1);
	}

	private native void n_onConnectionError (com.solvilio.dataman.sdk.DataManSystem p0, java.lang.Exception p1);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clearing drops the held references but keeps the list for reuse; before any add, refList is
	 * null and this does nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
