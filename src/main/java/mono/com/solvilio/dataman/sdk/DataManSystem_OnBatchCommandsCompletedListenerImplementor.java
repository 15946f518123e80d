/*
 * Relays the batch-commands-completed event from DataManSystem to a managed listener under the
 * Mono runtime. The static block registers this class with its managed type and method table. The
 * constructor activates the managed peer, and onBatchCommandsCompleted passes the DataManSystem
 * instance across through a native method.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnBatchCommandsCompletedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnBatchCommandsCompletedListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onBatchCommandsCompleted:(Lcom/solvilio/dataman/sdk/DataManSystem;)V:GetOnBatchCommandsCompleted_Lcom_solvilio_dataman_sdk_DataManSystem_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnBatchCommandsCompletedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnBatchCommandsCompletedListenerImplementor, XamarinDataManLibrary", DataManSystem_OnBatchCommandsCompletedListenerImplementor.class, __md_methods);
	}


	public DataManSystem_OnBatchCommandsCompletedListenerImplementor ()
	{
		// An exact-class check keeps activation from running twice for a subclass instance; the
		// empty signature string and empty argument array select the managed type's parameterless
		// constructor.
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == DataManSystem_OnBatchCommandsCompletedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnBatchCommandsCompletedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}


	public void onBatchCommandsCompleted (com.solvilio.dataman.sdk.DataManSystem p0)
	{
		n_onBatchCommandsCompleted (p0);
	}

	private native void n_onBatchCommandsCompleted (com.solvilio.dataman.sdk.DataManSystem p0);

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
