/*
 * Drives the app from a call file. boot() must run first: it loads the application, binds the SDK
 * service, opens an activity and collects every package's native modules by name. Each line() then
 * fills in saved results, sends the line to a device command, a heartbeat command or a reflective
 * module call, and finally runs settle(). settle() pumps the main looper, service starts and
 * stops, activity starts and pending jobs until things go quiet. Service controllers live in one
 * map keyed by class, shared by settle(), runJobs() and the ActivityManager report, so a service
 * exists at most once until it stops. close() destroys the services still held.
 */
package host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import androidx.work.testing.WorkManagerTestInitHelper;

import com.brilevel.android.BrileVelApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jalmelor.pwfvpnsdk.PwfAPIService;
import com.jalmelor.pwfvpnsdk.services.request.AsyncRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import heartbeat.HeartBeatChecker;
import heartbeat.HeartBeatHeaderSource;
import mobileapi.RefusingMobileApi;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does React Native's part and the Android system's part, no more: boots the application from the
 * manifest, creates the modules of its packages, gives them an activity, runs one call a line
 * ("Module.method [json arguments]") and prints each promise's outcome, each event and each
 * headless task. "device ..." lines set what the device holds; "heartbeat ..." lines drive the
 * heartbeat component through Firebase. Services that the app starts or binds, its scheduled jobs
 * and its alarms are run as Android would run them. It runs under Robolectric.
 */
public class Runner {
    /**
     * serializeNulls makes null map values print as "key": null instead of being dropped, so
     * printed outcomes show every key a module sets.
     */
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Set<Class<?>> BRIDGE_TYPES = Set.of(boolean.class, Boolean.class, int.class, Integer.class,
            double.class, Double.class, float.class, Float.class, String.class, ReadableArray.class, Promise.class);
    /**
     * Created lazily by mobileApi() and shared by every Runner in the process; Host stops it after
     * the run.
     */
    private static RefusingMobileApi mobileApi;

    private final PrintStream out;

    /**
     * Modules by getName(), in package order; a later module with the same name replaces an
     * earlier one.
     */
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    /**
     * One controller per service class, created on first start, bind or job and removed when the
     * service stops, so a second start reuses the same instance.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Ids of jobs already started; an id is kept only while the scheduler still lists that job as
     * pending.
     */
    private final Set<Integer> runningJobs = new HashSet<>();
    /** The last value resolved under each key; "$key" in a line names it. */
    private final Map<String, Object> results = new HashMap<>();
    private BrileVelApplication app;
    private ReactApplicationContext reactContext;
    private Activity activity;
    /**
     * Start id passed to each startCommand, counting 1, 2, 3 and so on across all services
     * together.
     */
    private int startId;

    public Runner(PrintStream out) {
        this.out = out;
    }

    /** The mobile API stand-in, started once on loopback; the SDK's base-URL setting names it. */
    public static synchronized RefusingMobileApi mobileApi() throws java.io.IOException {
        // The first call starts the server and publishes its URL in the pwf.baseUrl system
        // property; later calls return the same instance.
        if (mobileApi == null) {
            mobileApi = new RefusingMobileApi();
            System.setProperty("pwf.baseUrl", mobileApi.url());
        }
        return mobileApi;
    }

    public BrileVelApplication app() {
        return app;
    }

    /** Runs one line of a call file, then what it handed to the system. */
    public void line(String line) throws Exception {
        // ${files} is replaced first with the absolute files folder, so after "device file a.txt"
        // a later line can pass "${files}/a.txt".
        line = line.trim().replace("${files}", app.getFilesDir().getPath());
        // $name references are then swapped for values saved from earlier resolved maps, and an
        // unknown name stays as written: after a resolve of {"id":42}, "[$id]" becomes "[42]"
        // while "$other" is left alone.
        Matcher reference = Pattern.compile("\\$(\\w+)").matcher(line);
        StringBuffer resolved = new StringBuffer();
        while (reference.find()) {
            Object value = results.get(reference.group(1));
            // quoteReplacement keeps a $ or backslash inside a saved value literal instead of
            // letting it be read as a group reference.
            reference.appendReplacement(resolved, Matcher.quoteReplacement(value != null ? String.valueOf(value) : reference.group()));
        }
        line = reference.appendTail(resolved).toString();
        // Blank lines and # comments are dropped after substitution, with no echo and no settling.
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        out.println("> " + line);
        if (line.startsWith("device ")) {
            device(line.substring(7).trim().split("\\s+", 2));
        } else if (line.startsWith("heartbeat ")) {
            heartbeat(line.substring(10).trim());
        } else {
            call(line);
        }
        // Every line, device and heartbeat ones included, is followed by settling, so the
        // broadcasts, services and jobs it triggered print before the next line's echo.
        settle();
    }

    /** Android ends the app's services. */
    public void close() {
        // Destroys every service still held, then forgets them; the ActivityManager report is not
        // updated here.
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
    }

    public void boot() throws Exception {
        // Called first so pwf.baseUrl is set before the SDK service below is created.
        mobileApi();
        app = (BrileVelApplication) RuntimeEnvironment.getApplication();
        // Keeps Robolectric from calling the connection's onServiceDisconnected when the app
        // unbinds.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // Every device holds an ANDROID_ID: 16 lowercase hex digits.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                String.format("%016x", new SecureRandom().nextLong()));
        // WorkManager is set up with its test initializer before any module can ask for it.
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        // Every event a module emits and every headless task it starts prints as one indented line
        // with its data as JSON.
        ReactContext.setJavaScript(new ReactContext.JavaScript() {
            @Override
            public void emit(String eventName, Object data) {
                out.println("  event " + eventName + " " + json(data));
            }

            @Override
            public void startHeadlessTask(String taskKey, WritableMap data) {
                out.println("  headless task " + taskKey + " " + json(data));
            }
        });
        // Binding creates the SDK's service; Android hands its binder to the connection.
        Intent pwfIntent = new Intent(app, PwfAPIService.class);
        // service() creates PwfAPIService here and records it in services, so settle() and the
        // running-services report treat it as running from boot on.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(pwfIntent,
                new ComponentName(app, PwfAPIService.class), service(PwfAPIService.class).get().onBind(pwfIntent));

        // One React context serves the whole run; onHostResume makes the built activity its
        // current activity, so modules that start activities or wait for results have one.
        reactContext = new ReactApplicationContext(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        reactContext.onHostResume(activity);
        // The order of app.getPackages() decides the order of the printed module list.
        for (ReactPackage reactPackage : app.getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                modules.put(module.getName(), module);
            }
        }
        out.println("modules " + modules.keySet());
    }

    private void call(String line) throws Exception {
        // A line splits at the first whitespace into "Module.method" and an optional JSON array of
        // arguments, e.g. "Module.method [\"a\", 1]".
        String[] parts = line.split("\\s+", 2);
        int dot = parts[0].indexOf('.');
        NativeModule module = modules.get(parts[0].substring(0, dot));
        String name = parts[0].substring(dot + 1);
        // Arguments are parsed before the module lookup, so malformed JSON throws even for an
        // unknown module.
        JsonArray args = parts.length > 1 ? JsonParser.parseString(parts[1]).getAsJsonArray() : new JsonArray();
        if (module == null) {
            out.println("  no module " + parts[0].substring(0, dot));
            return;
        }
        // getConstants is answered directly, without the @ReactMethod search below.
        if (name.equals("getConstants")) {
            out.println("  constants " + json(((ReactContextBaseJavaModule) module).getConstants()));
            return;
        }
        // Like React Native, a module whose methods share a name can't be used at all.
        Method method = null;
        Set<String> registered = new HashSet<>();
        // Only methods declared on the module's own class are searched; inherited @ReactMethod
        // methods are neither found nor counted as duplicates.
        for (Method candidate : module.getClass().getDeclaredMethods()) {
            if (!candidate.isAnnotationPresent(ReactMethod.class)) {
                continue;
            }
            // A repeated name aborts the call even when the requested method is a different one.
            if (!registered.add(candidate.getName())) {
                out.println("  threw java.lang.IllegalArgumentException: Java Module " + module.getName()
                        + " method name already registered: " + candidate.getName());
                return;
            }
            if (candidate.getName().equals(name)) {
                method = candidate;
            }
        }
        if (method == null) {
            out.println("  no method " + name);
            return;
        }
        Class<?>[] types = method.getParameterTypes();
        // The argument types React Native's bridge converts.
        for (Class<?> type : types) {
            if (!BRIDGE_TYPES.contains(type)) {
                out.println("  threw java.lang.RuntimeException: Got unknown argument class: " + type.getSimpleName());
                return;
            }
        }
        Object[] values = new Object[types.length];
        int given = 0;
        // Promise parameters get a fresh PrintingPromise and use no JSON argument; other
        // parameters take the arguments in order, extra arguments are ignored and parameters left
        // without one stay null. For (String, String, Promise) and ["a"], values become {"a",
        // null, promise}.
        for (int i = 0; i < types.length; i++) {
            if (types[i] == Promise.class) {
                values[i] = new PrintingPromise();
            } else if (given < args.size()) {
                values[i] = convert(args.get(given++), types[i]);
            }
        }
        // setAccessible lets methods of non-public module classes be invoked.
        method.setAccessible(true);
        Object returned;
        try {
            returned = method.invoke(module, values);
        } catch (java.lang.reflect.InvocationTargetException e) {
            out.println("  threw " + e.getCause());
            return;
        }
        // A non-void result prints as JSON after any promise outcome printed during the call.
        if (method.getReturnType() != void.class) {
            out.println("  returned " + json(returned));
        }
    }

    /**
     * JSON null becomes 0 for int, false for boolean and null otherwise; an array becomes a
     * WritableNativeArray with numbers as doubles and everything else as strings, so [1, "a"]
     * gives [1.0, "a"]; other values go through Gson to the parameter type.
     */
    private static Object convert(JsonElement value, Class<?> type) {
        if (value.isJsonNull()) {
            return type == int.class ? 0 : type == boolean.class ? false : null;
        }
        if (type == ReadableArray.class) {
            WritableNativeArray array = new WritableNativeArray();
            for (JsonElement element : value.getAsJsonArray()) {
                if (element.getAsJsonPrimitive().isNumber()) {
                    array.pushDouble(element.getAsDouble());
                } else {
                    array.pushString(element.getAsString());
                }
            }
            return array;
        }
        return GSON.fromJson(value, type);
    }

    /** Like React Native's promise, it settles once; later calls are ignored. */
    private class PrintingPromise implements Promise {
        private boolean settled;

        /**
         * Prints only the first outcome, so a reject after a resolve prints nothing.
         */
        private void settle(String outcome) {
            if (!settled) {
                settled = true;
                out.println("  " + outcome);
            }
        }

        @Override
        public void resolve(Object value) {
            // Entries of a resolved map are saved into results, overwriting equal keys, before
            // printing, so the next lines can refer to them as $key.
            if (value instanceof WritableMap) {
                results.putAll(((WritableMap) value).toHashMap());
            }
            settle("resolve " + json(value));
        }

        @Override
        public void reject(Throwable throwable) {
            settle("reject " + throwable);
        }

        @Override
        public void reject(String code, String message) {
            settle("reject " + code + ": " + message);
        }
    }

    /**
     * Writable maps and arrays are first turned into plain maps and lists so Gson prints their
     * entries.
     */
    static String json(Object value) {
        if (value instanceof WritableMap) {
            value = ((WritableMap) value).toHashMap();
        } else if (value instanceof WritableNativeArray) {
            value = ((WritableNativeArray) value).toArrayList();
        }
        return GSON.toJson(value);
    }

    /** What the device holds: Wi-Fi, mobile data, permissions, passcode, SMS, consent, alarms. */
    private void device(String[] command) throws Exception {
        // rest is everything after the command word, or empty when there is none.
        String rest = command.length > 1 ? command[1] : "";
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        switch (command[0]) {
            case "wifi": {
                // device wifi SSID BSSID CAPABILITIES, or device wifi off
                String[] wifi = rest.split("\\s+", 3);
                WifiInfo info = ShadowWifiInfo.newInstance();
                // Off means not connected: network id -1, no scan results and no active network.
                if (wifi[0].equals("off")) {
                    wifiManager.setWifiEnabled(false);
                    shadowOf(info).setNetworkId(-1);
                    shadowOf(wifiManager).setScanResults(new ArrayList<>());
                    shadowOf(connectivityManager).setActiveNetworkInfo(null);
                } else {
                    wifiManager.setWifiEnabled(true);
                    shadowOf(info).setSSID(wifi[0]);
                    shadowOf(info).setBSSID(wifi[1]);
                    // Network id 1 plus one matching scan result marks the device as connected to
                    // that access point, and the active network becomes a connected Wi-Fi one.
                    shadowOf(info).setNetworkId(1);
                    ScanResult scanResult = new ScanResult();
                    scanResult.SSID = wifi[0];
                    scanResult.BSSID = wifi[1];
                    scanResult.capabilities = wifi.length > 2 ? wifi[2] : "";
                    shadowOf(wifiManager).setScanResults(new ArrayList<>(Arrays.asList(scanResult)));
                    shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
                }
                // The new connection info is set in both branches, then CONNECTIVITY_ACTION is
                // broadcast so receivers registered by the app see the change.
                shadowOf(wifiManager).setConnectionInfo(info);
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                break;
            }
            case "mobile":
                // Only the active network changes; the Wi-Fi enabled state and scan results stay
                // as they were.
                shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                break;
            case "grant":
                // Space-separated permission names, e.g. "device grant
                // android.permission.ACCESS_FINE_LOCATION".
                shadowOf(app).grantPermissions(rest.split("\\s+"));
                break;
            case "deny":
                shadowOf(app).denyPermissions(rest.split("\\s+"));
                break;
            case "passcode":
                // Only the exact word "on" makes the keyguard secure; any other word clears it.
                shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(rest.equals("on"));
                break;
            case "file": {
                // device file NAME: a file in the app's files folder; ${files} in later lines names it
                File file = new File(app.getFilesDir(), rest);
                // The file holds a single byte; its absolute path is printed.
                Files.write(file.toPath(), new byte[] {1});
                out.println("  file " + file);
                break;
            }
            case "sms": {
                Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
                // The SMS arrives as one PDU from a fixed sender, with format 3gpp, the extras an
                // SMS_RECEIVED receiver reads.
                sms.putExtra("pdus", new Object[] {smsDeliverPdu("+15550100", rest)});
                sms.putExtra("format", "3gpp");
                app.sendBroadcast(sms);
                break;
            }
            case "vpn-consent":
                // "no" makes prepare return a consent intent, which also makes establish() in
                // ShadowVpnServiceBuilder return null; any other word means consent is already
                // given.
                ShadowVpnService.setPrepareResult(rest.equals("no") ? new Intent("android.net.vpn.PREPARE") : null);
                break;
            case "answer": {
                // device answer RESULT: the user answers the last activity started for a result
                ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
                // Takes the next pending result request and answers with its request code; rest is
                // the result code, e.g. -1 for Activity.RESULT_OK, with no data intent.
                reactContext.onActivityResult(activity, started.requestCode, Integer.parseInt(rest), null);
                break;
            }
            case "alarms": {
                ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
                // Each scheduled alarm fires once, in list order, with one line printed per alarm.
                for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                    out.println("  alarm fires");
                    alarms.fireAlarm(alarm);
                }
                break;
            }
            default:
                out.println("  unknown device command " + command[0]);
        }
    }

    /** heartbeat init|flush|header|check, through the FirebaseApp's components. */
    private void heartbeat(String command) throws Exception {
        // init must come before flush, header or check, since those ask FirebaseApp.getInstance()
        // for components.
        switch (command) {
            case "init": {
                // The caller's part: register a HeartBeatCallback component the way Firebase finds
                // components, then initialize Firebase.
                PackageManager packageManager = app.getPackageManager();
                ServiceInfo discovery = packageManager.getServiceInfo(new ComponentName(app,
                        com.google.firebase.components.ComponentDiscoveryService.class), PackageManager.GET_META_DATA);
                // Firebase's discovery reads registrar class names from this service's metadata,
                // so the entry must be in place before initializeApp.
                discovery.metaData.putString("com.google.firebase.components:" + HeartBeatCallbackRegistrar.class.getName(),
                        "com.google.firebase.components.ComponentRegistrar");
                shadowOf(packageManager).addOrUpdateService(discovery);
                // Creates the default app that every later heartbeat command uses.
                FirebaseApp.initializeApp(app, new FirebaseOptions.Builder().setApplicationId("1:1:android:1")
                        .setApiKey("host").setProjectId("host").build());
                out.println("  firebase initialized");
                break;
            }
            case "flush":
                // Flushing runs as a task; await pumps the main looper until it completes.
                await(FirebaseApp.getInstance().get(heartbeat.HeartBeatController.class).flushHeartBeats());
                out.println("  flushed");
                break;
            case "header": {
                String header = await(FirebaseApp.getInstance().get(HeartBeatHeaderSource.class).getHeartBeatHeader());
                out.println("  header " + header);
                if (!header.isEmpty()) {
                    // A non-empty header is URL-safe Base64 without padding over gzip data, and
                    // inflating it prints the JSON it carries; an empty header prints only the
                    // header line.
                    byte[] gzip = Base64.decode(header, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                    ByteArrayOutputStream json = new ByteArrayOutputStream();
                    try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gzip))) {
                        in.transferTo(json);
                    }
                    out.println("  header json " + json.toString("UTF-8"));
                }
                break;
            }
            case "check":
                HeartBeatChecker checker = FirebaseApp.getInstance().get(HeartBeatChecker.class);
                // Prints true or false: whether a heartbeat is due for the "fire-global" key.
                out.println("  " + checker.shouldSendHeartBeat("fire-global"));
                break;
            default:
                out.println("  unknown heartbeat command " + command);
        }
    }

    /**
     * Polls every 10 ms for up to 10 s, idling the main looper each time so callbacks posted there
     * can run. A task still unfinished at the deadline is not successful and throws like a failed
     * one.
     */
    private <T> T await(Task<T> task) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!task.isComplete() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!task.isSuccessful()) {
            throw new IllegalStateException("task failed", task.getException());
        }
        return task.getResult();
    }

    /**
     * Runs what the app handed to the system until nothing moves for a while: main-thread work,
     * started and stopped services, scheduled jobs. Requests in flight finish on the main thread.
     */
    private void settle() throws Exception {
        // Ends once 200 ms pass with nothing moving, or after 15 s in all; any movement or an SDK
        // request in flight restarts the 200 ms window.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15_000;
        while (System.currentTimeMillis() - quietSince < 200 && System.currentTimeMillis() < end) {
            // Work queued on the main looper before idling counts as movement.
            boolean moved = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                moved = true;
                // Each started intent goes to its class's controller, creating the service if
                // needed, with the next start id.
                ServiceController<? extends Service> controller = service(Class.forName(intent.getComponent().getClassName()));
                controller.withIntent(intent).startCommand(0, ++startId);
            }
            // Iterates a copy because services that stopped themselves are removed from the map
            // inside the loop.
            for (Class<?> type : new ArrayList<>(services.keySet())) {
                if (shadowOf(services.get(type).get()).isStoppedBySelf()) {
                    moved = true;
                    out.println("  service stopped itself " + type.getSimpleName());
                    services.remove(type).destroy();
                    reportRunningServices();
                }
            }
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                moved = true;
                // A stop for a service not held is ignored and prints nothing.
                ServiceController<? extends Service> controller = services.remove(Class.forName(intent.getComponent().getClassName()));
                if (controller != null) {
                    out.println("  service stopped " + intent.getComponent().getShortClassName());
                    controller.destroy();
                    reportRunningServices();
                }
            }
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                moved = true;
                out.println("  activity started " + intent + " clip " + intent.getClipData());
            }
            // Started jobs count as movement, so a job that starts services is settled in the same
            // call.
            moved |= runJobs();
            if (moved || requestsInFlight()) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }

    /** True while an SDK request runs on a background thread. */
    private static boolean requestsInFlight() {
        // Any thread with a frame from AsyncRequest or one of its nested classes counts, since the
        // match is by class-name prefix.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(AsyncRequest.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean runJobs() throws Exception {
        boolean moved = false;
        JobScheduler jobScheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Set<Integer> pending = new HashSet<>();
        // A job starts when it first appears as pending and is not started again while it stays
        // pending.
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            pending.add(job.getId());
            if (runningJobs.add(job.getId())) {
                moved = true;
                out.println("  job " + job.getId() + " starts " + job.getService().getShortClassName());
                ((android.app.job.JobService) service(Class.forName(job.getService().getClassName())).get()).onStartJob(null);
            }
        }
        // Ids that left the pending list are forgotten, so a job scheduled again later with the
        // same id starts anew.
        runningJobs.retainAll(pending);
        return moved;
    }

    /** What ActivityManager tells the app about its running services. */
    private void reportRunningServices() {
        // Replaces the ActivityManager's list with one entry per service held, so the app's
        // running-service checks match the controllers.
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Class<?> type : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, type);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> service(Class<?> type) {
        // Creates the service and calls its onCreate only the first time; the new service is then
        // reported as running and its creation printed.
        ServiceController<? extends Service> controller = services.get(type);
        if (controller == null) {
            controller = Robolectric.buildService((Class<? extends Service>) type).create();
            services.put(type, controller);
            reportRunningServices();
            out.println("  service created " + type.getSimpleName());
        }
        return controller;
    }

    /** A GSM SMS-DELIVER PDU with a 7-bit text (ASCII letters, digits and spaces). */
    private static byte[] smsDeliverPdu(String from, String text) {
        // Byte order: no SMSC, first octet, sender length in digits, type 0x91, sender in swapped
        // nibbles, protocol, data coding, seven fixed bytes, text length, then the packed text.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC
        pdu.write(0x04); // SMS-DELIVER
        String digits = from.replace("+", "");
        pdu.write(digits.length());
        pdu.write(0x91); // international number
        // An odd digit count is padded with F, and each pair is written low digit first, so
        // "15550100" is written as 51 55 10 00.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            pdu.write(Character.digit(padded.charAt(i + 1), 16) << 4 | Character.digit(padded.charAt(i), 16));
        }
        pdu.write(0x00); // protocol
        pdu.write(0x00); // 7-bit alphabet
        pdu.write(new byte[] {0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00}, 0, 7);
        // The length counts septets, that is characters, not bytes.
        pdu.write(text.length());
        int bits = 0;
        int carry = 0;
        // Each character's low 7 bits join the carry above the bits already held, and full bytes
        // leave from the bottom: "Hi" (0x48, 0x69) writes C8, and the leftover 34 is written after
        // the loop.
        for (char c : text.toCharArray()) {
            carry |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(carry & 0xff);
                carry >>= 8;
                bits -= 8;
            }
        }
        // A leftover of fewer than 8 bits becomes a last byte with zero high bits.
        if (bits > 0) {
            pdu.write(carry & 0xff);
        }
        return pdu.toByteArray();
    }
}
