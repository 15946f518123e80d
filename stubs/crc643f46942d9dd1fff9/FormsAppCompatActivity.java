/*
 * Stand-in for the Xamarin.Forms activity base that the app's build generates from managed code: a plain
 * Activity with the two constructors the app's MainActivity calls.
 */
package crc643f46942d9dd1fff9;

import android.app.Activity;

public class FormsAppCompatActivity extends Activity {
    public FormsAppCompatActivity() {
    }

    public FormsAppCompatActivity(int contentLayoutId) {
    }
}
