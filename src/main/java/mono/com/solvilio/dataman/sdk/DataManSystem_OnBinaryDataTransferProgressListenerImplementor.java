/*
 * Carries transfer-progress reports from DataManSystem to a managed listener under the Mono
 * runtime. Registration in the static block ties this class to its managed type. Each instance
 * activates a managed peer on construction, and every progress callback hands the system, the
 * direction and two int values to that peer through a native method.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnBinaryDataTransferProgressListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnBinaryDataTransferProgressListener
{
	/**
	 * Entries are colon-separated fields (name, JNI signature, handler getter, invoker type with
	 * assembly), one per line. Here (L…DataManSystem;L…TransferDirection;II)V reads as two objects
	 * then two ints returning void, matching the four-argument callback.
	 */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onBinaryDataTransferProgress:(Lcom/solvilio/dataman/sdk/DataManSystem;Lcom/solvilio/dataman/sdk/TransferDirection;II)V:GetOnBinaryDataTransferProgress_Lcom_solvilio_dataman_sdk_DataManSystem_Lcom_solvilio_dataman_sdk_TransferDirection_IIHandler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnBinaryDataTransferProgressListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnBinaryDataTransferProgressListenerImplementor, XamarinDataManLibrary", DataManSystem_OnBinaryDataTransferProgressListenerImplementor.class, __md_methods);
	}


	public DataManSystem_OnBinaryDataTransferProgressListenerImplementor ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == DataManSystem_OnBinaryDataTransferProgressListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnBinaryDataTransferProgressListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}


	public void onBinaryDataTransferProgress (com.solvilio.dataman.sdk.DataManSystem p0, com.solvilio.dataman.sdk.TransferDirection p1, int p2, int p3)
	{
		// Values pass through unchanged; nothing here checks their range or nullness.
		n_onBinaryDataTransferProgress (p0, p1, p2, p3);
	}

	private native void n_onBinaryDataTransferProgress (com.solvilio.dataman.sdk.DataManSystem p0, com.solvilio.dataman.sdk.TransferDirection p1, int p2, int p3);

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
