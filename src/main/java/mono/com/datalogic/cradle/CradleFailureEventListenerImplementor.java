/*
 * Bridges the cradle failure listener from Java to a managed .NET peer. The static block registers
 * this class and its native method table with the Mono runtime. The constructor then activates the
 * matching managed object, and every onFailureEvent call is passed unchanged to native code.
 */
package mono.com.datalogic.cradle;

public class CradleFailureEventListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.datalogic.cradle.CradleFailureEventListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-terminated entry holds four colon-separated parts: the native method, its
		// JNI signature, the handler getter and the managed invoker type.
		__md_methods = 
			"n_onFailureEvent:(Lcom/datalogic/cradle/Failure;Z)V:GetOnFailureEvent_Lcom_datalogic_cradle_Failure_ZHandler:Com.Datalogic.Cradle.ICradleFailureEventListenerInvoker, datalogic-xamarin-sdk\n" +
			"";
		mono.android.Runtime.register ("Com.Datalogic.Cradle.ICradleFailureEventListenerImplementor, datalogic-xamarin-sdk", CradleFailureEventListenerImplementor.class, __md_methods);
	}


	public CradleFailureEventListenerImplementor ()
	{
		super ();
		// Activation runs only when the runtime class is exactly this one, not a subclass.
		if (getClass () == CradleFailureEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Datalogic.Cradle.ICradleFailureEventListenerImplementor, datalogic-xamarin-sdk", "", this, new java.lang.Object[] {  });
	}

	@Override
	public void onFailureEvent (com.datalogic.cradle.Failure p0, boolean p1)
	{
		n_onFailureEvent (p0, p1);
	}

	private native void n_onFailureEvent (com.datalogic.cradle.Failure p0, boolean p1);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on the first added reference, so a peer that never receives one
		// allocates nothing.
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
