package app.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.eldenor.semiknow.bean.ChannelBean;

import java.util.List;
import java.util.function.Function;

/**
 * ViewPager 适配器
 * 用于管理多个子 Fragment，通过动态传入的工厂函数创建不同实例
 */
public class ChannelPagerAdapter extends FragmentStateAdapter {
    /**
     * The list is kept by reference and must not be null. getItemCount calls size() on it
     * directly.
     */
    public final List<ChannelBean> items;
    public final Function<ChannelBean, Fragment> fragmentFactory;

    /**
     * 构造适配器
     * @param activity -> 宿主 Activity
     * @param items -> 数据集合
     * @param fragmentFactory -> Fragment 创建逻辑函数
     */
    public ChannelPagerAdapter(@NonNull FragmentActivity activity,
                               List<ChannelBean> items,
                               Function<ChannelBean, Fragment> fragmentFactory) {
        // 调用父类构造：传递 Activity 以便管理生命周期
        super(activity);

        // 初始化成员变量：保存数据源及工厂函数引用
        this.items = items;
        this.fragmentFactory = fragmentFactory;
    }

    /**
     * FragmentStateAdapter calls this only for pages that have no existing fragment. The factory
     * must return a new Fragment on every call.
     */
    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // 从数据集中获取当前页对应的 ChannelBean 实体
        ChannelBean bean = items.get(position);

        // 调用外部传入的工厂函数，传入当前数据并返回创建好的 Fragment 实例
        return fragmentFactory.apply(bean);
    }

    @Override
    public int getItemCount() {
        // 返回 ViewPager 总页数，即数据源长度
        return items.size();
    }
}
