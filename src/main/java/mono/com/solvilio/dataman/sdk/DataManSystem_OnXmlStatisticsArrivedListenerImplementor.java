/*
 * Forwards XML statistics from the Java SDK to a managed listener. The class registers its native
 * method table when it is loaded and creates its managed peer in the constructor. It then hands
 * each statistics string through onXmlStatisticsArrived to that peer.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnXmlStatisticsArrivedListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnXmlStatisticsArrivedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onXmlStatisticsArrived:(Lcom/solvilio/dataman/sdk/DataManSystem;Ljava/lang/String;)V:GetOnXmlStatisticsArrived_Lcom_solvilio_dataman_sdk_DataManSystem_Ljava_lang_String_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnXmlStatisticsArrivedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnXmlStatisticsArrivedListenerImplementor, XamarinDataManLibrary", DataManSystem_OnXmlStatisticsArrivedListenerImplementor.class, __md_methods);
	}
	
	
	public DataManSystem_OnXmlStatisticsArrivedListenerImplementor ()
	{
		super ();
		// The empty signature string and empty argument array ask for the managed peer to be built
		// without constructor arguments.
		if (getClass () == DataManSystem_OnXmlStatisticsArrivedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnXmlStatisticsArrivedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}
	
	public void onXmlStatisticsArrived (com.solvilio.dataman.sdk.DataManSystem system, java.lang.String xmlStatistics)
	{
		n_onXmlStatisticsArrived (system, xmlStatistics);
	}
	
	private native void n_onXmlStatisticsArrived (com.solvilio.dataman.sdk.DataManSystem p0, java.lang.String p1);
	
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	/**
	 * Clearing keeps the list object, so later monodroidAddReference calls reuse it; when no list
	 * exists yet, the call does nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
