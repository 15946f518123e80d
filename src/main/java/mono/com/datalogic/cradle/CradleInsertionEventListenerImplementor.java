/*
 * Forwards cradle insertion events from Java to a managed .NET peer. Class loading registers the
 * native method table with the Mono runtime, and construction activates the managed counterpart.
 * After that, each onInsertionEvent passes its InsertionState straight to the native method.
 */
package mono.com.datalogic.cradle;

public class CradleInsertionEventListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.datalogic.cradle.CradleInsertionEventListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onInsertionEvent:(Lcom/datalogic/cradle/InsertionState;)V:GetOnInsertionEvent_Lcom_datalogic_cradle_InsertionState_Handler:Com.Datalogic.Cradle.ICradleInsertionEventListenerInvoker, datalogic-xamarin-sdk\n" +
			"";
		// Registration must happen before any native method is called, which is why it sits in the
		// static initializer that runs when the class loads.
		mono.android.Runtime.register ("Com.Datalogic.Cradle.ICradleInsertionEventListenerImplementor, datalogic-xamarin-sdk", CradleInsertionEventListenerImplementor.class, __md_methods);
	}


	public CradleInsertionEventListenerImplementor ()
	{
		super ();
		// The exact-class check keeps a subclass instance from activating this managed type.
		if (getClass () == CradleInsertionEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Datalogic.Cradle.ICradleInsertionEventListenerImplementor, datalogic-xamarin-sdk", "", this, new java.lang.Object[] {  });
	}

	@Override
	public void onInsertionEvent (com.datalogic.cradle.InsertionState p0)
	{
		n_onInsertionEvent (p0);
	}

	private native void n_onInsertionEvent (com.datalogic.cradle.InsertionState p0);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Added objects stay reachable from this peer until monodroidClearReferences empties the
		// list.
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
