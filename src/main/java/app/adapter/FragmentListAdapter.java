/*
 * Serves a caller-built list of fragments as ViewPager2 pages, one page per entry in list order.
 */
package app.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

// 配置ViewPager2
public class FragmentListAdapter extends FragmentStateAdapter {

    private final List<Fragment> fragments;

    public FragmentListAdapter(@NonNull FragmentActivity fragmentActivity, List<Fragment> fragments) {
        super(fragmentActivity);
        // Kept by reference, so the page count follows the caller's list.
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Hands back the caller's own instance rather than creating a new one.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

}
