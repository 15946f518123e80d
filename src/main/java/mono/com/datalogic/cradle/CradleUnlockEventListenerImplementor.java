/*
 * Relays cradle lever unlock events from Java to a managed .NET peer. The static block ties the
 * class and its single native method to the Mono runtime, and the constructor activates the
 * managed object. Each onUnlockEvent then hands its LeverStatus to native code.
 */
package mono.com.datalogic.cradle;

public class CradleUnlockEventListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.datalogic.cradle.CradleUnlockEventListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// There is one newline-terminated entry, naming the native method, its JNI signature, the
		// handler getter and the invoker type.
		__md_methods = 
			"n_onUnlockEvent:(Lcom/datalogic/cradle/LeverStatus;)V:GetOnUnlockEvent_Lcom_datalogic_cradle_LeverStatus_Handler:Com.Datalogic.Cradle.ICradleUnlockEventListenerInvoker, datalogic-xamarin-sdk\n" +
			"";
		mono.android.Runtime.register ("Com.Datalogic.Cradle.ICradleUnlockEventListenerImplementor, datalogic-xamarin-sdk", CradleUnlockEventListenerImplementor.class, __md_methods);
	}


	public CradleUnlockEventListenerImplementor ()
	{
		super ();
		// Activation happens only for an exact instance of this class, never for a subclass.
		if (getClass () == CradleUnlockEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Datalogic.Cradle.ICradleUnlockEventListenerImplementor, datalogic-xamarin-sdk", "", this, new java.lang.Object[] {  });
	}

	@Override
	public void onUnlockEvent (com.datalogic.cradle.LeverStatus p0)
	{
		n_onUnlockEvent (p0);
	}

	private native void n_onUnlockEvent (com.datalogic.cradle.LeverStatus p0);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Created lazily; clearing the list empties it but keeps the instance for later additions.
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
