/*
 * Carries cradle unlock key events from Java to a managed .NET peer. Loading the class registers
 * its native method with the Mono runtime, and construction activates the managed object. Every
 * onUnlockKeyEvent then passes its UnlockKeyStatus directly to native code.
 */
package mono.com.datalogic.cradle;

public class CradleUnlockKeyEventListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.datalogic.cradle.CradleUnlockKeyEventListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// The JNI signature in this entry, taking UnlockKeyStatus and returning void, must match
		// the native declaration below for the binding to resolve.
		__md_methods = 
			"n_onUnlockKeyEvent:(Lcom/datalogic/cradle/UnlockKeyStatus;)V:GetOnUnlockKeyEvent_Lcom_datalogic_cradle_UnlockKeyStatus_Handler:Com.Datalogic.Cradle.ICradleUnlockKeyEventListenerInvoker, datalogic-xamarin-sdk\n" +
			"";
		mono.android.Runtime.register ("Com.Datalogic.Cradle.ICradleUnlockKeyEventListenerImplementor, datalogic-xamarin-sdk", CradleUnlockKeyEventListenerImplementor.class, __md_methods);
	}


	public CradleUnlockKeyEventListenerImplementor ()
	{
		super ();
		// The managed peer is activated only when this exact class is instantiated.
		if (getClass () == CradleUnlockKeyEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Datalogic.Cradle.ICradleUnlockKeyEventListenerImplementor, datalogic-xamarin-sdk", "", this, new java.lang.Object[] {  });
	}

	@Override
	public void onUnlockKeyEvent (com.datalogic.cradle.UnlockKeyStatus p0)
	{
		n_onUnlockKeyEvent (p0);
	}

	private native void n_onUnlockKeyEvent (com.datalogic.cradle.UnlockKeyStatus p0);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list keeps every added object referenced from this peer until
		// monodroidClearReferences is called.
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
