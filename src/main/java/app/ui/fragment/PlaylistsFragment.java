/*
 * Playlist list screen: BaseListFragment does all the work, driven by the key and prefix set here.
 */
package app.ui.fragment;

import app.list.adapter.ItemChosenCallback;
import app.ui.fragment.base.BaseListFragment;

public class PlaylistsFragment extends BaseListFragment implements ItemChosenCallback {

    public PlaylistsFragment() {
        this.key = "xetatrEcREcr";
        this.prefix = "FragmentPlaylists";
    }

}
