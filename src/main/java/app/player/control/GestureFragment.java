/*
 * Covers the player with a tappable layer. Any tap on its root view asks the host PlayerActivity
 * to hide its list fragment.
 */
package app.player.control;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import kr.co.belrator.lib.player.PlayerActivity;
import kr.co.belrator.mobile.filemaruplayer.R;

public class GestureFragment extends Fragment implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.fragment_guesture, container, false);

        rootView.setOnClickListener(this);
        Log.d("AAAA", "onCreateView");

        return rootView;

    }

    /**
     * The host activity must be a PlayerActivity for the cast to work. If the fragment is
     * detached, getActivity returns null and the call throws.
     */
    @Override
    public void onClick(View view) {
        Log.d("AAAA", "onClick");
        ((PlayerActivity) getActivity()).hideListFragment();


    }


}
