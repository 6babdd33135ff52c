/*
 * Inflates fragment_search_results into its container and keeps the view in rootView. It loads no
 * data and sets no listeners.
 */
package zw.co.loop.onlineauctionzim.fragment.feed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import zw.co.loop.onlineauctionzim.R;

public class SearchResultsFragment extends Fragment {
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       rootView = inflater.inflate(R.layout.fragment_search_results,container,false);



        return rootView;
    }
}
