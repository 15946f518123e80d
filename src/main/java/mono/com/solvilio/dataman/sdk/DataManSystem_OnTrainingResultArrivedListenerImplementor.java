/*
 * Relays a training result string from the Java SDK to a managed listener. The static block
 * registers the class and its single native method with the runtime before any instance exists.
 * Each instance gets a managed peer when it is constructed, and onTrainingResultArrived then
 * passes both arguments unchanged to that peer.
 */
package mono.com.solvilio.dataman.sdk;

public class DataManSystem_OnTrainingResultArrivedListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solvilio.dataman.sdk.DataManSystem.OnTrainingResultArrivedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// The entry gives the native method name, its JNI signature taking a DataManSystem and a
		// String and returning void, and the managed handler and invoker that serve it.
		__md_methods = 
			"n_onTrainingResultArrived:(Lcom/solvilio/dataman/sdk/DataManSystem;Ljava/lang/String;)V:GetOnTrainingResultArrived_Lcom_solvilio_dataman_sdk_DataManSystem_Ljava_lang_String_Handler:Com.Solvilio.Dataman.Sdk.DataManSystem/IOnTrainingResultArrivedListenerInvoker, XamarinDataManLibrary\n" +
			"";
		mono.android.Runtime.register ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnTrainingResultArrivedListenerImplementor, XamarinDataManLibrary", DataManSystem_OnTrainingResultArrivedListenerImplementor.class, __md_methods);
	}
	
	
	public DataManSystem_OnTrainingResultArrivedListenerImplementor ()
	{
		super ();
		if (getClass () == DataManSystem_OnTrainingResultArrivedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Dataman.Sdk.DataManSystem+IOnTrainingResultArrivedListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}
	
	public void onTrainingResultArrived (com.solvilio.dataman.sdk.DataManSystem system, java.lang.String trainingResult)
	{
		// Nothing is checked here, so a null trainingResult reaches managed code as it arrived.
		n_onTrainingResultArrived (system, trainingResult);
	}
	
	private native void n_onTrainingResultArrived (com.solvilio.dataman.sdk.DataManSystem p0, java.lang.String p1);
	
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
