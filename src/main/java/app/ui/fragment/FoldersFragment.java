/*
 * Folder list screen: BaseListFragment does all the work, driven by the key and prefix set here.
 */
package app.ui.fragment;

import app.list.adapter.ItemChosenCallback;
import app.ui.fragment.base.BaseListFragment;

public class FoldersFragment extends BaseListFragment implements ItemChosenCallback {

    public FoldersFragment() {
        this.key = "chugaTEfaspE";
        this.prefix = "FragmentFolders";
    }

}
