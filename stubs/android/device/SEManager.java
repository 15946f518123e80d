/*
 * Stand-in for a device vendor's SDK type (not on this machine), as the app's peers use it.
 */
package android.device;

public class SEManager {
    public interface PedInputListener {
        void onChanged(int event, int value, byte[] data);
    }
}
