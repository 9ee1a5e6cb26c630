/*
 * Registers one native module, RNTasLibModule, and no view managers with React Native, after
 * trying to load the shared C++ runtime library when the class is first loaded.
 */
package reactnative;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.reactlibrary.RNTasLibModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ReactNativePackage implements ReactPackage {

    static {
        try {
            // Runs once, when the class initializes and before any module is created; an
            // UnsatisfiedLinkError does not stop the class from initializing.
            System.loadLibrary("c++_shared");
        } catch (UnsatisfiedLinkError e) {
            // a failed load is ignored
        }
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Returns a new module instance on every call, bound to the given context.
        return Arrays.<NativeModule>asList(new RNTasLibModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

}
