/*
 * Stand-in for the Xamarin/Mono runtime's TypeManager. Without the managed side there is no managed twin to
 * create, so activating one does nothing.
 */
package mono.android;

public class TypeManager {
    public static void Activate(String managedType, String constructorSignature, Object instance, Object[] args) {
    }
}
