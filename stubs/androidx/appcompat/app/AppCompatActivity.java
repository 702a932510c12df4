// Stand-in for androidx.appcompat.app.AppCompatActivity: the FragmentActivity stand-in, with the
// framework action bar and menus of android.app.Activity.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
