// Stand-in for the support library's android.support.v7.app.AppCompatActivity: a plain Activity,
// since its one caller uses only Activity's members.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
