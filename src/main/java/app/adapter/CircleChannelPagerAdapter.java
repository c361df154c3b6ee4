/*
 * Shows one GenericPostFragment page per channel in a ViewPager2 and lets the whole set of pages
 * be rebuilt for another circle. Page ids combine a generation counter with the channel id.
 * updateCircleId rewrites every channel's circle id and bumps the generation, so containsItem
 * rejects every earlier id and the base adapter builds fresh fragments through createFragment when
 * it next refreshes.
 */
package app.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.eldenor.semiknow.bean.ChannelBean;
import com.eldenor.semiknow.core.fragment.GenericPostFragment;

import java.util.List;

// 适配器：配置 ViewPager2
public class CircleChannelPagerAdapter extends FragmentStateAdapter {

    private final List<ChannelBean> channels;
    private final boolean showAll;
    private long generation = 0;

    // 构造方法：传入 Activity 和频道数据
    public CircleChannelPagerAdapter(@NonNull FragmentActivity fragmentActivity, List<ChannelBean> channels, boolean showAll) {
        super(fragmentActivity);
        this.channels = channels; // 保存频道数据
        // Passed unchanged to every fragment this adapter creates.
        this.showAll = showAll;
    }

    @Override
    public boolean containsItem(long itemId) {
        // 1. 先用除法运算过滤出不属于当前版本的ID
        if (itemId / 1000 != generation) {
            return false;
        }

        // 2. 再检查ID是否存在于当前channels列表中
        long channelId = itemId % 1000;
        for (ChannelBean channel: channels) {
            if (channel.getChannelId() == channelId) {
                return true;
            }
        }
        return false;
    }

    // 创建 Fragment：根据位置返回对应的 Fragment 实例
    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // 每个位置返回一个新的 GenericPostFragment
        return GenericPostFragment.newInstance(channels.get(position).getCircleId(), channels.get(position).getChannelId(), showAll);
    }

    // 获取页面总数：返回频道列表的大小
    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public long getItemId(int position) {
        // 使用当前版本号 + channelId 生成唯一ID
        return generation * 1000 + channels.get(position).getChannelId();
    }

    // 设置 circleID
    public void updateCircleId(int circleId) {
        // Changes the shared ChannelBean objects in place and does not notify the adapter itself.
        for (ChannelBean channel : channels) {
            channel.setCircleId(circleId);
        }
        generation += 1; // 发出更新信号
    }
}
