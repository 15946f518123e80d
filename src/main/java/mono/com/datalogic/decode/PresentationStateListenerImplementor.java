/*
 * Passes the PresentationStateListener callback into the Mono runtime: the static block registers
 * this class and its method table with the runtime, the constructor activates a managed peer, and
 * each callback is handed to a native method. A list holds references to added objects until it is
 * cleared.
 */
package mono.com.datalogic.decode;


public class PresentationStateListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.datalogic.decode.PresentationStateListener
{
	public static final String __md_methods;
	static {
		// Each newline-ended entry joins, with colons, a native method name, its JNI signature, a
		// handler name and a managed type.
		__md_methods = 
			"n_onPresentationStateChange:(Lcom/datalogic/decode/PresentationState;)V:GetOnPresentationStateChange_Lcom_datalogic_decode_PresentationState_Handler:Com.Datalogic.Decode.IPresentationStateListenerInvoker, datalogic-xamarin-sdk\n" +
			"";
		mono.android.Runtime.register ("Com.Datalogic.Decode.IPresentationStateListenerImplementor, datalogic-xamarin-sdk", PresentationStateListenerImplementor.class, __md_methods);
	}
	
	
	public PresentationStateListenerImplementor ()
	{
		super ();
		// Activation runs only when the object's exact class is this one, so subclasses skip it
		// here.
		if (getClass () == PresentationStateListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Datalogic.Decode.IPresentationStateListenerImplementor, datalogic-xamarin-sdk", "", this, new java.lang.Object[] {  });
	}
	
	
	public void onPresentationStateChange (com.datalogic.decode.PresentationState p0)
	{
		n_onPresentationStateChange (p0);
	}
	
	private native void n_onPresentationStateChange (com.datalogic.decode.PresentationState p0);
	
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on the first add, so clearing before any add does nothing.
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
