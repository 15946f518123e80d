/*
 * Acts as the Java peer of a managed renderer type that extends IconNavigationRenderer under the
 * Mono runtime. Its method table is empty, so this class itself routes no Java methods to managed
 * code. Each of the three constructors calls the matching superclass constructor, then activates
 * the managed instance with the same arguments.
 */
package quavivia;

public class TransitionNavigationPageRenderer
	extends crc641977bae1b28fcb53.IconNavigationRenderer
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// An empty table means registration binds the type but declares no native callbacks.
		__md_methods = 
			"";
		mono.android.Runtime.register ("Inexto.Tracking.Logistic.Mobile.Controls.TransitionNavigationPageRenderer, Inexto.Tracking.Logistic.Mobile.Droid", TransitionNavigationPageRenderer.class, __md_methods);
	}


	public TransitionNavigationPageRenderer (android.content.Context p0)
	{
		super (p0);
		// Subclasses activate their own managed peer
		if (getClass () == TransitionNavigationPageRenderer.class)
			mono.android.TypeManager.Activate ("Inexto.Tracking.Logistic.Mobile.Controls.TransitionNavigationPageRenderer, Inexto.Tracking.Logistic.Mobile.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { p0 });
	}


	public TransitionNavigationPageRenderer (android.content.Context p0, android.util.AttributeSet p1)
	{
		super (p0, p1);
		// The type string lists each managed parameter type with its assembly, separated by
		// colons, in the same order as the argument array: Context, then IAttributeSet.
		if (getClass () == TransitionNavigationPageRenderer.class)
			mono.android.TypeManager.Activate ("Inexto.Tracking.Logistic.Mobile.Controls.TransitionNavigationPageRenderer, Inexto.Tracking.Logistic.Mobile.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { p0, p1 });
	}


	public TransitionNavigationPageRenderer (android.content.Context p0, android.util.AttributeSet p1, int p2)
	{
		super (p0, p1, p2);
		// The int p2 is boxed into an Integer in the Object array and is listed as System.Int32 in
		// the type string.
		if (getClass () == TransitionNavigationPageRenderer.class)
			mono.android.TypeManager.Activate ("Inexto.Tracking.Logistic.Mobile.Controls.TransitionNavigationPageRenderer, Inexto.Tracking.Logistic.Mobile.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { p0, p1, p2 });
	}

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
