/*
 * Shared fragment base whose alert shows any value's text as a long toast, skipped while the
 * fragment is detached.
 */
package zw.co.loop.onlineauctionzim.base;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

  protected <T> void alert(T message) {
    if (getContext() != null) {
      Toast.makeText(requireContext(), message.toString(), Toast.LENGTH_LONG).show();
    }
  }
}
