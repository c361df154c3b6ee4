/*
 * Supplies a fixed list of fragments to a ViewPager2 page by page. Each page's id is its
 * fragment's hashCode, and containsItem checks ids against the same hashCodes, so
 * FragmentStateAdapter can tell which saved fragments still belong to the list.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.ui.BaseFragment;

import java.util.List;

public class TabFragmentAdapter extends FragmentStateAdapter {
    public final List fragments;

    public TabFragmentAdapter(FragmentActivity activity, List fragments) {
        super(activity);
        this.fragments = fragments;
    }

    @Override
    public Fragment createFragment(int position) {
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    @Override
    public long getItemId(int position) {
        // Each element must be a BaseFragment; getItemId and containsItem both rely on hashCode,
        // so the two agree on what an id means.
        return ((BaseFragment) fragments.get(position)).hashCode(); // 使用 hashCode 作为唯一标识
    }

    @Override
    public boolean containsItem(long itemId) {
        // Scans the whole list for each lookup and returns true on the first fragment whose
        // hashCode equals the id.
        for (BaseFragment fragment : (List<BaseFragment>) fragments) {
            if (fragment.hashCode() == itemId) {
                return true;
            }
        }
        return false;
    }
}
