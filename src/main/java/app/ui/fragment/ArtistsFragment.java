/*
 * Artist list screen: BaseListFragment does all the work, driven by the key and prefix set here.
 */
package app.ui.fragment;

import app.list.adapter.ItemChosenCallback;
import app.ui.fragment.base.BaseListFragment;

public class ArtistsFragment extends BaseListFragment implements ItemChosenCallback {

    public ArtistsFragment() {
        this.key = "cracHepHatru";
        this.prefix = "FragmentArtist";
    }

}
