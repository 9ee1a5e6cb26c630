/*
 * Records app heartbeats and turns them into a compressed header string, and is wired up as a
 * Firebase component. component() declares the dependencies, and create() pulls them from the
 * container, with storage reached lazily through a provider. flushHeartBeats stores one heartbeat
 * (time and user agent) on the background executor. getHeartBeatHeader reads, clears and encodes
 * all stored heartbeats on that executor. shouldSendHeartBeat asks storage whether a global
 * heartbeat is due. The steps that touch storage synchronize on the controller, and both task
 * methods leave storage alone until the user unlocks the device.
 */
package heartbeat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.annotations.concurrent.Background;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Qualified;
import com.google.firebase.inject.Provider;
import com.google.firebase.platforminfo.UserAgentPublisher;

import android.content.Context;
import android.util.Base64;
import android.util.Base64OutputStream;

import androidx.core.os.UserManagerCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeartBeatController implements HeartBeatHeaderSource, HeartBeatChecker {
    private final Executor executor;
    private final Context context;
    private final Provider<UserAgentPublisher> userAgentProvider;
    private final Set<HeartBeatCallback> registrars;
    private final Provider<HeartBeatStorage> storageProvider;

    private HeartBeatController(Context context, String persistenceKey, Set<HeartBeatCallback> registrars, Provider<UserAgentPublisher> userAgentProvider, Executor executor) {
        // Each get() on this provider constructs a new HeartBeatStorage for the same context and
        // persistence key.
        this(() -> createStorage(context, persistenceKey), registrars, executor, userAgentProvider, context);
    }

    public static Component<HeartBeatController> component() {
        final Qualified<Executor> executorKey = Qualified.qualified(Background.class, Executor.class);
        // Registers the controller under its own class and both interfaces, so it can be looked up
        // by any of them; the Background-qualified executor is the one its tasks run on.
        return Component.builder(HeartBeatController.class, HeartBeatHeaderSource.class, HeartBeatChecker.class).add(Dependency.required(Context.class)).add(Dependency.required(FirebaseApp.class)).add(Dependency.setOf(HeartBeatCallback.class)).add(Dependency.requiredProvider(UserAgentPublisher.class)).add(Dependency.required(executorKey)).factory(container -> create(executorKey, container)).build();
    }

    private static HeartBeatController create(Qualified<Executor> executorKey, ComponentContainer container) {
        return new HeartBeatController(container.get(Context.class), container.get(FirebaseApp.class).getPersistenceKey(), container.setOf(HeartBeatCallback.class), container.getProvider(UserAgentPublisher.class), container.get(executorKey));
    }

    private static HeartBeatStorage createStorage(Context context, String persistenceKey) {
        return new HeartBeatStorage(context, persistenceKey);
    }

    private synchronized String buildHeartBeatPayload() throws Exception {
        HeartBeatStorage heartBeatStorage = this.storageProvider.get();
        List<HeartBeatResult> heartBeats = heartBeatStorage.getAllHeartBeats();
        // Stored heartbeats are cleared as soon as they are read, before encoding, so each appears
        // in at most one header; an exception thrown later in this method does not restore them.
        heartBeatStorage.clearHeartBeats();
        JSONArray heartBeatArray = new JSONArray();
        for (int i = 0; i < heartBeats.size(); i++) {
            HeartBeatResult heartBeatResult = heartBeats.get(i);
            JSONObject heartBeatObject = new JSONObject();
            // Each entry becomes {"agent": ..., "dates": [...]}, and the payload wraps them as
            // {"heartbeats": [...], "version": "2"}.
            heartBeatObject.put("agent", heartBeatResult.getUserAgent());
            heartBeatObject.put("dates", new JSONArray(heartBeatResult.getUsedDates()));
            heartBeatArray.put(heartBeatObject);
        }
        JSONObject payload = new JSONObject();
        payload.put("heartbeats", heartBeatArray);
        payload.put("version", "2");
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // gzip-compressed JSON, encoded as URL-safe Base64 without padding or line wraps
        try (Base64OutputStream base64OutputStream = new Base64OutputStream(byteArrayOutputStream, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
             GZIPOutputStream gzipOutputStream = new GZIPOutputStream(base64OutputStream)) {
            gzipOutputStream.write(payload.toString().getBytes("UTF-8"));
        }
        // Base64 output is ASCII, so reading the bytes as UTF-8 yields the header text.
        return byteArrayOutputStream.toString("UTF-8");
    }

    private Void flushSynchronously() throws Exception {
        synchronized (this) {
            // The time is taken when the task runs on the executor, not when flushHeartBeats was
            // called.
            this.storageProvider.get().storeHeartBeat(System.currentTimeMillis(), this.userAgentProvider.get().getUserAgent());
        }
        return null;
    }

    @Override
    public Task<String> getHeartBeatHeader() {
        if (!UserManagerCompat.isUserUnlocked(this.context)) {
            // Before the user unlocks the device, the header is an empty string and storage is not
            // touched.
            return Tasks.forResult("");
        }
        return Tasks.call(this.executor, () -> buildHeartBeatPayload());
    }

    @Override
    public synchronized Result shouldSendHeartBeat(String heartBeatTag) {
        long currentTimeMillis = System.currentTimeMillis();
        HeartBeatStorage heartBeatStorage = this.storageProvider.get();
        // The check and the record happen inside one synchronized call, so no other synchronized
        // method of this controller runs between them.
        if (heartBeatStorage.shouldSendGlobalHeartBeat(currentTimeMillis)) {
            heartBeatStorage.recordGlobalHeartBeat();
            return Result.GLOBAL;
        }
        return Result.NONE;
    }

    public Task<Void> flushHeartBeats() {
        // With no registered callbacks nothing is stored, and an already completed task is
        // returned.
        if (this.registrars.size() <= 0) {
            return Tasks.forResult(null);
        }
        if (!UserManagerCompat.isUserUnlocked(this.context)) {
            return Tasks.forResult(null);
        }
        return Tasks.call(this.executor, () -> flushSynchronously());
    }

    /**
     * Takes the storage provider directly, so code in this package can supply its own storage.
     */
    HeartBeatController(Provider<HeartBeatStorage> storageProvider, Set<HeartBeatCallback> registrars, Executor executor, Provider<UserAgentPublisher> userAgentProvider, Context context) {
        this.storageProvider = storageProvider;
        this.registrars = registrars;
        this.executor = executor;
        this.userAgentProvider = userAgentProvider;
        this.context = context;
    }
}
