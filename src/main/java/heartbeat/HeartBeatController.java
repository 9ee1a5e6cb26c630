package heartbeat;

import a8.c_2;
import a8.e_2;
import a8.f0_2;

import a9.b_2;

import android.content.Context;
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

/**
 * Turns stored heartbeats into a compressed header and records new ones. Storage is reached only
 * through storageProvider, and every storage access happens while holding this instance's lock.
 */
public class HeartBeatController implements HeartBeatHeaderSource, HeartBeatChecker {
    private final Executor executor;
    private final Context context;
    private final b_2<j9.i_2> userAgentProvider;
    private final Set<HeartBeatCallback> registrars;
    private final b_2<HeartBeatStorage> storageProvider;

    /**
     * Storage creation is put off into the provider lambda, which builds a HeartBeatStorage for
     * persistenceKey when asked.
     */
    private HeartBeatController(Context context, String persistenceKey, Set<HeartBeatCallback> set, b_2<j9.i_2> userAgentProvider, Executor executor) {
        this(() -> createStorage(context, persistenceKey), set, executor, userAgentProvider, context);
    }

    public static c_2<HeartBeatController> component() {
        final f0_2 executorKey = f0_2.a(z7.a_2.class, Executor.class);
        // executorKey is shared with create, so the executor dependency declared here is the one
        // fetched there.
        return c_2.f(HeartBeatController.class, HeartBeatHeaderSource.class, HeartBeatChecker.class).b(a8.r_2.k(Context.class)).b(a8.r_2.k(x7.f_2.class)).b(a8.r_2.n(HeartBeatCallback.class)).b(a8.r_2.m(j9.i_2.class)).b(a8.r_2.j(executorKey)).f(container -> create(executorKey, container)).d();
    }

    private static HeartBeatController create(f0_2 executorKey, e_2 container) {
        return new HeartBeatController(container.a(Context.class), container.a(x7.f_2.class).s(), container.f(HeartBeatCallback.class), container.e(j9.i_2.class), (Executor) container.d(executorKey));
    }

    private static HeartBeatStorage createStorage(Context context, String persistenceKey) {
        return new HeartBeatStorage(context, persistenceKey);
    }

    /**
     * Reads and then clears all stored heartbeats before encoding, so each one is sent at most
     * once. If encoding throws after the clear, those entries are not put back. Empty storage
     * still yields a payload, {"heartbeats":[],"version":"2"}.
     */
    private synchronized String buildHeartBeatPayload() throws Exception {
        HeartBeatStorage heartBeatStorage;
        heartBeatStorage = this.storageProvider.get();
        List<HeartBeatResult> heartBeats = heartBeatStorage.getAllHeartBeats();
        heartBeatStorage.clearHeartBeats();
        JSONArray heartBeatArray = new JSONArray();
        for (int i = 0; i < heartBeats.size(); i++) {
            HeartBeatResult heartBeatResult = heartBeats.get(i);
            JSONObject heartBeatObject = new JSONObject();
            heartBeatObject.put("agent", heartBeatResult.getUserAgent());
            heartBeatObject.put("dates", new JSONArray(heartBeatResult.getUsedDates()));
            heartBeatArray.put(heartBeatObject);
        }
        JSONObject payload = new JSONObject();
        payload.put("heartbeats", heartBeatArray);
        payload.put("version", "2");
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // gzip-compressed JSON, encoded as URL-safe Base64 without padding or line wraps
        try (Base64OutputStream base64OutputStream = new Base64OutputStream(byteArrayOutputStream, 11);
             GZIPOutputStream gzipOutputStream = new GZIPOutputStream(base64OutputStream)) {
            // The try block closes gzip before Base64, which writes the gzip trailer first and
            // then the final Base64 chunk. The buffer is complete only after the block ends.
            gzipOutputStream.write(payload.toString().getBytes("UTF-8"));
        }
        // Base64 output is ASCII, so reading it as UTF-8 loses nothing.
        return byteArrayOutputStream.toString("UTF-8");
    }

    private Void flushSynchronously() throws Exception {
        synchronized (this) {
            // Stores one heartbeat stamped with the current wall-clock time and the user agent.
            this.storageProvider.get().storeHeartBeat(System.currentTimeMillis(), this.userAgentProvider.get().a());
        }
        return null;
    }

    @Override
    public Task<String> getHeartBeatHeader() {
        // Before the user first unlocks, credential-protected storage can't be read, so this
        // returns an empty header and leaves storage alone.
        if (!UserManagerCompat.isUserUnlocked(this.context)) {
            return Tasks.forResult("");
        }
        return Tasks.call(this.executor, () -> buildHeartBeatPayload());
    }

    /**
     * The argument is unused. The check and the record happen under one lock, so two callers can't
     * both pass the check before either records.
     */
    @Override
    public synchronized Result shouldSendHeartBeat(String str) {
        long currentTimeMillis = System.currentTimeMillis();
        HeartBeatStorage heartBeatStorage = this.storageProvider.get();
        if (heartBeatStorage.shouldSendGlobalHeartBeat(currentTimeMillis)) {
            heartBeatStorage.recordGlobalHeartBeat();
            return Result.GLOBAL;
        }
        return Result.NONE;
    }

    public Task<Void> flushHeartBeats() {
        // With no registered callbacks, or while the user is still locked, nothing is stored and
        // the task completes with null.
        if (this.registrars.size() <= 0) {
            return Tasks.forResult(null);
        }
        if (!UserManagerCompat.isUserUnlocked(this.context)) {
            return Tasks.forResult(null);
        }
        return Tasks.call(this.executor, () -> flushSynchronously());
    }

    HeartBeatController(b_2<HeartBeatStorage> storageProvider, Set<HeartBeatCallback> set, Executor executor, b_2<j9.i_2> userAgentProvider, Context context) {
        this.storageProvider = storageProvider;
        this.registrars = set;
        this.executor = executor;
        this.userAgentProvider = userAgentProvider;
        this.context = context;
    }
}
