/*
 * Hosts three child list fragments below a spinner and swaps them in a single container when the
 * user picks an entry. onCreateView creates the three children once per view, so picking an entry
 * again reuses the same instance. Each pick replaces the child in interaction_layout and pushes a
 * named entry onto this fragment's child back stack. 500 ms later, updateCount copies the static
 * MySalesFragment.selectionMsg into the count view.
 */
package zw.co.loop.onlineauctionzim.fragment.profile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.Objects;

import zw.co.loop.onlineauctionzim.R;
import zw.co.loop.onlineauctionzim.auth.helper.SessionManager;

public class InteractionsFragment extends Fragment {

    private View rootView;
    private SessionManager sessionManager;
    private LinearLayout spinnerLayout;
    private TabLayout tabLayout;
    private Button backBtn;
    TextView countTxt;

    /**
     * An empty public constructor, which the framework needs to recreate the fragment.
     */
    public InteractionsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final MySalesFragment salesFragment = new MySalesFragment();
        final BidsWonFragment bidsWonFragment = new BidsWonFragment();
        final ParticipatingBidsFragment participatingBidsFragment = new ParticipatingBidsFragment();
        rootView = inflater.inflate(R.layout.fragment_interactions, container, false);
        sessionManager = new SessionManager(getContext());
        spinnerLayout = rootView.findViewById(R.id.backgroundLayout);
        // Tile view uses the card background colour, and any other setting uses white.
        if (sessionManager.isTileView()) {
            spinnerLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.feed_card_background));
        } else {
            spinnerLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.white));
        }

        countTxt = rootView.findViewById(R.id.count);

        Spinner spin = rootView.findViewById(R.id.choiceSpinner);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View container, int position, long id) {
                // Matches on the item's text, so entries must read exactly "Bids Won", "My Sales"
                // or "Participating". Any other text falls through to the participating list.
                String selected = parent.getItemAtPosition(position).toString();
                switch (selected) {
                    case "Bids Won":
                        replaceFragment(R.id.interaction_layout, bidsWonFragment, "bidsWonFragment", "oldBidsFrag");
                        break;
                    case "My Sales":
                        replaceFragment(R.id.interaction_layout, salesFragment, "salesFragment", "oldSalesFrag");
                        break;
                    case "Participating":
                        replaceFragment(R.id.interaction_layout, participatingBidsFragment, "participatingFragment", "oldParticipatingFrag");
                        break;
                    default:
                        replaceFragment(R.id.interaction_layout, participatingBidsFragment, "participatingFragment", "oldParticipatingFrag");
                        break;
                }
                // commit() schedules the transaction rather than running it at once, so the count
                // is read after a 500 ms delay instead of immediately.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        updateCount(MySalesFragment.selectionMsg);
                    }
                }, 500);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, the participating list is added without a back-stack
                // entry.
                addFragment(R.id.interaction_layout, participatingBidsFragment, "participatingFragment");
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        updateCount(MySalesFragment.selectionMsg);
                    }
                }, 500);
            }
        });

        return rootView;
    }

    protected void addFragment(@IdRes int containerViewId,
                               @NonNull Fragment fragment,
                               @NonNull String fragmentTag) {
        // getFragmentManager() returns null when the fragment is not attached. In that case no
        // transaction runs. The children go in this fragment's own manager, so they live and die
        // with its container.
        if (getFragmentManager() != null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .add(containerViewId, fragment, fragmentTag)
                    .disallowAddToBackStack()
                    .commit();
        }
    }

    /**
     * Each call pushes an entry named backStackStateName onto the child manager's back stack, so
     * repeated picks keep adding entries there.
     */
    protected void replaceFragment(@IdRes int containerViewId,
                                   @NonNull Fragment fragment,
                                   @NonNull String fragmentTag,
                                   @Nullable String backStackStateName) {
        if (getFragmentManager() != null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(containerViewId, fragment, fragmentTag)
                    .addToBackStack(backStackStateName)
                    .commit();
        }
    }

    @SuppressLint("SetTextI18n")
    void updateCount(String val) {
        countTxt.setText(val);
    }

}
