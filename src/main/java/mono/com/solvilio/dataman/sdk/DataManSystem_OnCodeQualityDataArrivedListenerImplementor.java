/*
 * Passes code-quality data from DataManSystem, as a String, to a managed listener under the Mono
 * runtime. The static block registers the class with its managed type, and the constructor
 * activates the managed peer. onCodeQualityDataArrived then forwards both arguments through a
 * native method.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnCodeQualityDataArrivedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnCodeQualityDataArrivedListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCodeQualityDataArrived:(Lcom/solvilio/dataman/sdk/DataManSystem;Ljava/lang/String;)V:GetOnCodeQualityDataArrived_Lcom_solvilio_dataman_sdk_DataManSystem_Ljava_lang_String_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnCodeQualityDataArrivedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnCodeQualityDataArrivedListenerImplementor, XamarinDataManLibrary", DataManSystem_OnCodeQualityDataArrivedListenerImplementor.class, __md_methods);
	}


	public DataManSystem_OnCodeQualityDataArrivedListenerImplementor ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == DataManSystem_OnCodeQualityDataArrivedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnCodeQualityDataArrivedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Both arguments go to the native method as given; nothing here checks for null.
	 */
	public void onCodeQualityDataArrived (com.solvilio.dataman.sdk.DataManSystem p0, java.lang.String p1)
	{
		n_onCodeQualityDataArrived (p0, p1);
	}

	private native void n_onCodeQualityDataArrived (com.solvilio.dataman.sdk.DataManSystem p0, java.lang.String p1);

	/**
	 * Holds strong references for the managed side, so each added object stays reachable while
	 * listed. The list is created lazily on the first add, and duplicates are kept.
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
