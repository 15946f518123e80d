/*
 * Bridges a barcode result collector listener from Java to a managed .NET peer. Unlike the cradle
 * bridges, it has two callbacks: one for arriving complex results and one for dropped simple
 * results. The static block registers both native methods with the Mono runtime, and the
 * constructor activates the managed object. Each callback forwards its result object unchanged to
 * its own native method.
 */
package mono.com.solvilio.mobile.barcode.sdk.resultcollector;

public class ResultCollector_ResultCollectorListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.solvilio.mobile.barcode.sdk.resultcollector.ResultCollector.ResultCollectorListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Two newline-terminated entries, one per callback; each gives the native name, JNI
		// signature, handler getter and invoker type, separated by colons.
		__md_methods = 
			"n_onComplexResultArrived:(Lcom/solvilio/mobile/barcode/sdk/resultcollector/ComplexResult;)V:GetOnComplexResultArrived_Lcom_solvilio_mobile_barcode_sdk_resultcollector_ComplexResult_Handler:Com.Solvilio.Mobile.Barcode.Sdk.Resultcollector.ResultCollector/IResultCollectorListenerInvoker, XamarinDataManLibrary\n" +
			"n_onSimpleResultDropped:(Lcom/solvilio/mobile/barcode/sdk/resultcollector/SimpleResult;)V:GetOnSimpleResultDropped_Lcom_solvilio_mobile_barcode_sdk_resultcollector_SimpleResult_Handler:Com.Solvilio.Mobile.Barcode.Sdk.Resultcollector.ResultCollector/IResultCollectorListenerInvoker, XamarinDataManLibrary\n" +
			"";
		// A plus sign separates the nested managed type here, while the invoker entries above use
		// a slash.
		mono.android.Runtime.register ("Com.Solvilio.Mobile.Barcode.Sdk.Resultcollector.ResultCollector+IResultCollectorListenerImplementor, XamarinDataManLibrary", ResultCollector_ResultCollectorListenerImplementor.class, __md_methods);
	}


	public ResultCollector_ResultCollectorListenerImplementor ()
	{
		super ();
		// Activation is skipped when the runtime class is a subclass rather than this class
		// itself.
		if (getClass () == ResultCollector_ResultCollectorListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Solvilio.Mobile.Barcode.Sdk.Resultcollector.ResultCollector+IResultCollectorListenerImplementor, XamarinDataManLibrary", "", this, new java.lang.Object[] {  });
	}

	@Override
	public void onComplexResultArrived (com.solvilio.mobile.barcode.sdk.resultcollector.ComplexResult p0)
	{
		// Passes the arriving complex result straight to native code, with no filtering or copying
		// on the Java side.
		n_onComplexResultArrived (p0);
	}

	private native void n_onComplexResultArrived (com.solvilio.mobile.barcode.sdk.resultcollector.ComplexResult p0);


	@Override
	public void onSimpleResultDropped (com.solvilio.mobile.barcode.sdk.resultcollector.SimpleResult p0)
	{
		// A dropped simple result takes its own native path, separate from arriving complex
		// results.
		n_onSimpleResultDropped (p0);
	}

	private native void n_onSimpleResultDropped (com.solvilio.mobile.barcode.sdk.resultcollector.SimpleResult p0);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is allocated on first use, and monodroidClearReferences only empties it, so the
		// same instance is reused afterwards.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
