/*
 * Stand-in for the Xamarin/Mono runtime's Java side (the host that binds the Java peers to the app's managed
 * code). Registering binds nothing here: the peers' static initialisers run, and their native n_* callbacks
 * stay unbound without the real host.
 */
package mono.android;

public class Runtime {
    public static void register(String managedType, Class javaClass, String methods) {
    }
}
