package rtc;

import com.eldenor.semiknow.utils.LogUtils;

import org.webrtc.SdpObserver;

/**
 * SdpObserver for the voice screens, which handle only the successes: a failure to create or apply
 * a description is logged.
 */
public interface SimpleSdpObserver extends SdpObserver {
    @Override
    default void onCreateFailure(String error) {
        LogUtils.e("CXC_SdpObserver", "onCreateFailure: " + error);
    }

    @Override
    default void onSetFailure(String error) {
        LogUtils.e("CXC_SdpObserver", "onSetFailure: " + error);
    }
}
