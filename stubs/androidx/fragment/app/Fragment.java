// Stand-in for androidx.fragment.app.Fragment: android.app.Fragment under the androidx name, whose
// FragmentManager drives its lifecycle (onCreate, onCreateView, onResume, onPause, onDestroy).
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
