/*
 * The app's main activity peer: pause, resume, create, destroy and permission-result callbacks are
 * each forwarded to a native method bound by the static registration. None of these overrides
 * calls its superclass version in Java, so any call to the base implementation has to come from
 * the managed side. Two constructors activate the managed activity, one of them passing a content
 * layout id.
 */
package solridex;

public class MainActivity
	extends crc643f46942d9dd1fff9.FormsAppCompatActivity
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onPause:()V:GetOnPauseHandler\n" +
			"n_onResume:()V:GetOnResumeHandler\n" +
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onDestroy:()V:GetOnDestroyHandler\n" +
			"n_onRequestPermissionsResult:(I[Ljava/lang/String;[I)V:GetOnRequestPermissionsResult_IarrayLjava_lang_String_arrayIHandler\n" +
			"";
		mono.android.Runtime.register ("Inexto.Tracking.Logistic.Mobile.Droid.Main.MainActivity, Inexto.Tracking.Logistic.Mobile.Droid", MainActivity.class, __md_methods);
	}


	public MainActivity ()
	{
		super ();
		if (getClass () == MainActivity.class)
			mono.android.TypeManager.Activate ("Inexto.Tracking.Logistic.Mobile.Droid.Main.MainActivity, Inexto.Tracking.Logistic.Mobile.Droid", "", this, new java.lang.Object[] {  });
	}


	/**
	 * contentLayoutId reaches both the superclass constructor and the managed constructor, where
	 * it is matched to System.Int32.
	 */
	public MainActivity (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == MainActivity.class)
			mono.android.TypeManager.Activate ("Inexto.Tracking.Logistic.Mobile.Droid.Main.MainActivity, Inexto.Tracking.Logistic.Mobile.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}


	public void onPause ()
	{
		n_onPause ();
	}

	private native void n_onPause ();


	public void onResume ()
	{
		n_onResume ();
	}

	private native void n_onResume ();


	/**
	 * The bundle is forwarded unchanged; Android passes null on a first launch and saved state
	 * when the activity is recreated.
	 */
	public void onCreate (android.os.Bundle bundle)
	{
		n_onCreate (bundle);
	}

	private native void n_onCreate (android.os.Bundle bundle);


	public void onDestroy ()
	{
		n_onDestroy ();
	}

	private native void n_onDestroy ();


	/**
	 * grantResults[i] is the outcome for permissions[i]; both arrays and requestCode are passed on
	 * exactly as the system supplied them.
	 */
	public void onRequestPermissionsResult (int requestCode, java.lang.String[] permissions, int[] grantResults)
	{
		n_onRequestPermissionsResult (requestCode, permissions, grantResults);
	}

	private native void n_onRequestPermissionsResult (int requestCode, java.lang.String[] permissions, int[] grantResults);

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
