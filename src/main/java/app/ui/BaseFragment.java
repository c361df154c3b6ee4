/*
 * Base fragment that ties a main-thread message handler, EventBus registration and pending OkGo
 * requests to the view's lifetime. It also turns pause, resume and hide changes into the
 * onFragmentShown and onFragmentHidden hooks. The handler exists only between onViewCreated and
 * onDestroyView. At onDestroyView, requests tagged with this fragment are canceled, the fragment
 * leaves EventBus and queued messages are dropped.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.eldenor.semiknow.utils.WeakRefHandler;

import org.greenrobot.eventbus.EventBus;

import com.lzy.okgo.OkGo;

public class BaseFragment extends Fragment implements Handler.Callback {
    public WeakRefHandler handler;
    public View rootView;
    @Override
    public boolean handleMessage(Message message) {
        // Returning false marks the message as unhandled; subclasses override this to process it.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handler = new WeakRefHandler(Looper.getMainLooper(), this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        OkGo.getInstance().cancelTag(this);
        unregisterEventBus();
        if (handler != null) {
            // A null token removes every pending callback and message, so none reaches the
            // fragment after its view is gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
    @Override
    public void onPause() {
        if (isVisible()) { // 仅对可见的 Fragment 触发隐藏回调
            onFragmentHidden();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment hidden with hide() gets no shown callback on resume; onHiddenChanged reports
        // it when it is shown again.
        if (isAdded() && !isHidden()) { // 检查 Fragment 状态
            onFragmentShown();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onFragmentShown();
        } else {
            onFragmentHidden();
        }
    }
    public void onFragmentShown() {
        // 供子类覆写：Fragment 显示时回调
    }

    public void onFragmentHidden() {
        // 供子类覆写：Fragment 隐藏时回调
    }
}
