/*
 * Fragment that only inflates the listview_parent layout, without attaching it to the container,
 * and adds no list behaviour of its own.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.mivonia.music.player.R;

public class ParentListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        return layoutInflater.inflate(R.layout.listview_parent, viewGroup, false);
    }

}
