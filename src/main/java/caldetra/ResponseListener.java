/*
 * Bridges a Java response-received callback into managed code through the Mono runtime. The static
 * block registers the class with its native method table, the constructor creates the matching
 * managed peer, and onResponseReceived passes each call to the native method that this
 * registration binds.
 */
package caldetra;

public class ResponseListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnResponseReceivedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry holds a native method name, its JNI signature, the managed handler getter and
		// the invoker type, separated by colons and ended by a newline.
		__md_methods = 
			"n_onResponseReceived:(Lcom/solvilio/dataman/sdk/DataManSystem;Lcom/solvilio/dataman/sdk/DmccResponse;)V:GetOnResponseReceived_Lcom_solvilio_dataman_sdk_DataManSystem_Lcom_solvilio_dataman_sdk_DmccResponse_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnResponseReceivedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Solvilio.cmbSDK.XamarinForms.Android.ResponseListener, Solvilio.cmbSDK.XamarinForms", ResponseListener.class, __md_methods);
	}


	public ResponseListener ()
	{
		super ();
		// The class check lets only an exact ResponseListener activate its managed peer with the
		// empty signature; a subclass does its own activation, so the peer is not created twice.
		if (getClass () == ResponseListener.class)
			mono.android.TypeManager.Activate ("Solvilio.cmbSDK.XamarinForms.Android.ResponseListener, Solvilio.cmbSDK.XamarinForms", "", this, new java.lang.Object[] {  });
	}


	public void onResponseReceived (com.solvilio.dataman.sdk.DataManSystem system, com.solvilio.dataman.sdk.DmccResponse response)
	{
		n_onResponseReceived (system, response);
	}

	private native void n_onResponseReceived (com.solvilio.dataman.sdk.DataManSystem system, com.solvilio.dataman.sdk.DmccResponse response);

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

	private java.util.ArrayList refList;
}
