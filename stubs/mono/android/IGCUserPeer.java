/*
 * Stand-in for the Xamarin/Mono runtime's peer interface, which every generated Java peer implements.
 */
package mono.android;

public interface IGCUserPeer {
    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
