package heartbeat;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;

import java.util.Collections;
import java.util.List;

/**
 * Named in the manifest, so that Firebase's component discovery serves HeartBeatController.
 */
public class HeartBeatRegistrar implements ComponentRegistrar {
    @Override
    public List<Component<?>> getComponents() {
        return Collections.<Component<?>>singletonList(HeartBeatController.component());
    }
}
