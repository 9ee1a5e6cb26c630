package host;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;

import java.util.Collections;
import java.util.List;

import heartbeat.HeartBeatCallback;

/**
 * The example caller's part of the heartbeat job: one HeartBeatCallback component.
 */
public class HeartBeatCallbackRegistrar implements ComponentRegistrar {
    @Override
    public List<Component<?>> getComponents() {
        return Collections.<Component<?>>singletonList(Component.intoSet(new HeartBeatCallback() {
        }, HeartBeatCallback.class));
    }
}
