// Stand-in for androidx.fragment.app.Fragment: the lifecycle under the names the app overrides,
// handed on to android.app.Fragment, whose FragmentManager drives it.
package androidx.fragment.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {

    /** Creates the fragment's view; called from onCreateView. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** Called from onCreate. */
    public void c(Bundle savedInstanceState) {
    }

    /** Called from onResume. */
    public void N() {
    }

    /** Called from onPause. */
    public void M() {
    }

    /** Called from onDestroy. */
    public void I() {
    }

    /** The activity the fragment is attached to. */
    public final Context d() {
        return getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        c(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        N();
    }

    @Override
    public void onPause() {
        super.onPause();
        M();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        I();
    }
}
