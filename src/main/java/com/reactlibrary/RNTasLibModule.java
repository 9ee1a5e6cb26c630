/*
 * Exposes a native risk-assessment library to React Native JavaScript as promise-returning methods
 * of the module named RNTasLib. Each method calls into the library and resolves its promise with a
 * map whose tasResult field holds the library's int code, adding output fields only when that code
 * is 0. A promise is rejected only when an exception is thrown. Native handle objects for risk
 * assessments, sessions and activity data are kept in three maps and handed to JavaScript as int
 * keys, which later calls pass back to find them. A handle must be created, then used, then
 * released or destroyed; its key is removed only after a successful release, and getConstants
 * publishes the codes, flags, regions and limits those calls use.
 */
package com.reactlibrary;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.trusteer.tas.TAS_CLIENT_INFO;
import com.trusteer.tas.TAS_DRA_ITEM_INFO;
import com.trusteer.tas.TAS_INT_REF;
import com.trusteer.tas.TAS_LONG_REF;
import com.trusteer.tas.TAS_OBJECT_REF;
import com.trusteer.tas.TAS_RA_ACTIVITY_DATA;
import com.trusteer.tas.TAS_RA_ACTIVITY_DATA_REF;
import com.trusteer.tas.TAS_RA_RISK_ASSESSMENT;
import com.trusteer.tas.TAS_STATUS_INFO;
import com.trusteer.tas.TAS_STRING_REF;
import com.trusteer.tas.TAS_VERSION_INFO;
import com.trusteer.tas.a_2;
import com.trusteer.tas.c_2;
import com.trusteer.tas.e_2;

import java.util.HashMap;
import java.util.Map;

public class RNTasLibModule extends ReactContextBaseJavaModule {

  /**
   * Kept so that TasInitialize and TasStart can pass the application context, not the React
   * context, to the library.
   */
  private final ReactApplicationContext reactContext;
  /**
   * Risk-assessment handles from TasDraGetRiskAssessment, keyed by the boxed Integer hashCode of
   * each TAS_OBJECT_REF; read by the TasDra* methods and emptied only by
   * TasDraReleaseRiskAssessment.
   */
  private final Map<Object, Object> tasRiskObjects;
  /**
   * Session handles from TasRaCreateSession and TasResetAppId, keyed the same way; a key from this
   * map means nothing in tasRiskObjects even though both are returned under "tasObject".
   */
  private final Map<Object, Object> raSessionObjects;
  /**
   * Activity-data handles from TasRaCreateActivityData, read by TasRaActivityAddData and the two
   * TasRa* calls that take an activityDataKey.
   */
  private final Map<Object, Object> activityDataObjects;
  private static final String LOG_TAG = "TasReact";

  public RNTasLibModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.tasRiskObjects = new HashMap<Object, Object>();
    this.raSessionObjects = new HashMap<Object, Object>();
    this.activityDataObjects = new HashMap<Object, Object>();
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    // JavaScript finds this module under this name in React Native's NativeModules, so changing it
    // breaks every caller.
    return "RNTasLib";
  }

  @ReactMethod
  public void TasDraGetRiskAssessment(Promise promise) {

    TAS_OBJECT_REF tasRiskObject = new TAS_OBJECT_REF();
    int ret;

    try
    {
      // The fresh TAS_OBJECT_REF is passed as an out-parameter; it is stored only when the call
      // returns 0, so a failed call leaves no entry behind.
      ret = c_2.a(tasRiskObject);
      WritableMap tasResult = Arguments.createMap();
      tasResult.putInt("tasResult", ret);

      if (ret == 0)
      {
        // The int key is autoboxed to Integer on put, and every later get(int) boxes the same way,
        // so Integer.equals matches; for example a hashCode of 12345 is stored as Integer 12345
        // and found again when JavaScript sends back 12345.
        int key = tasRiskObject.hashCode();
        tasRiskObjects.put(key, tasRiskObject);
        tasResult.putInt("tasObject", key);
      }
      // A non-zero tasResult still resolves the promise; JavaScript must check tasResult itself,
      // because reject happens only on an exception.
      promise.resolve(tasResult);
    } catch (Exception e) {
      Log.d(LOG_TAG,"TasDraGetRiskAssessment Exception: " + e.getMessage());
      promise.reject(e);
    }
  }

  @ReactMethod
  public void TasDraGetRiskAssessmentItemByIndex(int engineKey, int index, Promise promise) {
    TAS_DRA_ITEM_INFO itemInfo = new TAS_DRA_ITEM_INFO();
    WritableMap tasResult = Arguments.createMap();
    int ret;

    // An unknown key yields null here; the get_value call inside the try then throws
    // NullPointerException, and the catch turns it into an "engineKey not found" rejection instead
    // of passing the exception on.
    TAS_OBJECT_REF engine = (TAS_OBJECT_REF)tasRiskObjects.get(engineKey);
    try
    {
      // The index is passed unchecked; whatever an out-of-range index does is decided by the
      // library and shows up only in tasResult.
      ret = c_2.b(engine.get_value(), index,itemInfo);
      tasResult.putInt("tasResult", ret);
      if (ret == 0)
      {
        tasResult.putString("name", itemInfo.getItemName());
        tasResult.putInt("value", itemInfo.getItemValue());
        // lastCalculated reaches JavaScript as the toString text of the value, not as a number, so
        // its format follows that object's toString.
        tasResult.putString("lastCalculated", itemInfo.getLastCalculated().toString());
        tasResult.putString("additionalData", itemInfo.getAdditionalData());
        tasResult.putInt("error", itemInfo.getItemError());
      }
      promise.resolve(tasResult);
    } catch (Exception e) {
      // Checked after the fact because a missing handle and a library exception both land in this
      // catch; only the null handle gets its own message.
      if (null == engine) {
        promise.reject("TasDraGetRiskAssessmentItemByIndex", "engineKey not found");
      } else {
        promise.reject(e);
      }
    }
  }

  @ReactMethod
  public void TasDraGetRiskAssessmentItemByName(int engineKey, String name,
                                                Promise promise) {
    TAS_DRA_ITEM_INFO itemInfo = new TAS_DRA_ITEM_INFO();
    int ret;
    WritableMap tasResult = Arguments.createMap();

    // Same lookup-and-reject pattern as the by-index method, with the item chosen by name instead
    // of position.
    TAS_OBJECT_REF engine = (TAS_OBJECT_REF)tasRiskObjects.get(engineKey);
    try
    {
      ret = c_2.c(engine.get_value(), name,itemInfo);
      tasResult.putInt("tasResult", ret);
      if (ret == 0)
      {
        tasResult.putString("name", itemInfo.getItemName());
        tasResult.putInt("value", itemInfo.getItemValue());
        tasResult.putString("lastCalculated", itemInfo.getLastCalculated().toString());
        tasResult.putString("additionalData", itemInfo.getAdditionalData());
        tasResult.putInt("error", itemInfo.getItemError());
      }
      promise.resolve(tasResult);
    } catch (Exception e) {
      if (null == engine) {
        promise.reject("TasDraGetRiskAssessmentItemByName", "engineKey not found");
      } else {
        promise.reject(e);
      }
    }

  }

  @ReactMethod
  public void TasDraGetRiskItemCount(int engineKey, Promise promise) {
    TAS_INT_REF riskCount = new TAS_INT_REF();
    WritableMap tasResult = Arguments.createMap();
    int ret;

    TAS_OBJECT_REF engine = (TAS_OBJECT_REF)tasRiskObjects.get(engineKey);
    try {
      // The count is read through a TAS_INT_REF out-parameter and only copied to numOfRisks when
      // the call succeeds.
      ret = c_2.d(engine.get_value(), riskCount);
      tasResult.putInt("tasResult", ret);
      if (ret == 0)
      {
        tasResult.putInt("numOfRisks", riskCount.get_value());
      }
      promise.resolve(tasResult);
    } catch (Exception e) {
      if (null == engine) {
        promise.reject("TasDraGetRiskItemCount", "engineKey not found");
      } else {
        promise.reject(e);
      }
    }
  }


  @ReactMethod
  public void TasDraRecalcRiskAssessment(int engineKey, Promise promise) {
    int ret;
    TAS_OBJECT_REF engine = (TAS_OBJECT_REF)tasRiskObjects.get(engineKey);

    try
    {
      // Only the code is returned; fresh values must be read afterwards through the item getters
      // on the same engineKey.
      ret = c_2.e(engine.get_value());
      WritableMap tasResult = Arguments.createMap();
      tasResult.putInt("tasResult", ret);
      promise.resolve(tasResult);
    } catch (Exception e) {
      Log.d(LOG_TAG,"TasDraRecalcRiskAssessment Exception: " + e.getMessage());
      if (null == engine) {
        promise.reject("TasDraRecalcRiskAssessment", "engineKey not found");
      } else {
        promise.reject(e);
      }
    }
  }

  @ReactMethod
  public void TasDraReleaseRiskAssessment(int engineKey, Promise promise) {
    TAS_OBJECT_REF tasRiskObject = (TAS_OBJECT_REF) tasRiskObjects.get(engineKey);
    int ret;

    try
    {
      ret = c_2.f(tasRiskObject.get_value());
      WritableMap tasResult = Arguments.createMap();
      tasResult.putInt("tasResult", ret);
      if (ret == 0)
      {
        // Removing only on success keeps the key usable after a failed release, so the caller can
        // retry with the same key.
        tasRiskObjects.remove(engineKey);
      }
      promise.resolve(tasResult);

    } catch (Exception e) {
      if (null == tasRiskObject) {
        promise.reject("TasDraReleaseRiskAssessment", "engineKey not found");
      } else {
        promise.reject(e);
      }
    }
  }

  @ReactMethod
  public void TasFinalize(Promise promise) {
    int result = 0;
    WritableMap tasResult;

    try
    {
      // None of the three handle maps is cleared here, so keys issued earlier stay in them after
      // this call.
      result = c_2.g();
      tasResult = Arguments.createMap();
      tasResult.putInt("tasResult", result);
      promise.resolve(tasResult);

    } catch (Exception e) {
      promise.reject(e);
      Log.d(LOG_TAG,"TasFinalize Exception: " + e.getMessage());
    }
  }

  @ReactMethod
  public void TasGetCurrentVersion(Promise promise) {

    TAS_VERSION_INFO info = new TAS_VERSION_INFO();
    int ret;

    try
    {
      ret = c_2.h(info);
      WritableMap tasResult = Arguments.createMap();
      tasResult.putInt("tasResult", ret);
      if (ret == 0)
      {
        tasResult.putInt("major", info.getMajor());
        tasResult.putInt("minor", info.getMinor());
        tasResult.putInt("build", info.getBuild());
        tasResult.putInt("apiLevel", info.getApiLevel());
        tasResult.putInt("confVer", info.getConfVer());
        // getTime gives milliseconds, divided by 1000 for whole seconds, e.g. 5999 ms becomes 5;
        // the int cast wraps any result above 2147483647 seconds.
        tasResult.putInt("lastUpdated", (int)(info.getConfLastUpdated().getTime() / 1000L));
      }
      promise.resolve(tasResult);

    } catch (Exception e) {
      promise.reject(e);
      Log.d(LOG_TAG,"TasGetCurrentVersion Exception: " + e.getMessage());
    }
  }

  @ReactMethod
  public void TasGetDeviceKey(Promise promise) {
    TAS_STRING_REF deviceKey = new TAS_STRING_REF();
    TAS_LONG_REF bufSize = new TAS_LONG_REF();
    int result = 0;

    try {
      // first call only queries the buffer size
      result = c_2.i(null, bufSize);
      // The second, filling call runs only when the size query returned 0; the deviceKey field is
      // still written from the ref when either call fails.
      if (0 == result) {
        result = c_2.i(deviceKey, bufSize);
      }
      WritableMap tasResult = Arguments.createMap();
      tasResult.putInt("tasResult", result);
      tasResult.putString("deviceKey", deviceKey.get_value());
      promise.resolve(tasResult);
    } catch (Exception e) {
      promise.reject(e);
      Log.d(LOG_TAG,"TasGetDeviceKey Exception: " + e.getMessage());
    }
  }

  @ReactMethod
  public void TasGetSecuredDeviceKey(Promise promise) {
    TAS_STRING_REF deviceKey = new TAS_STRING_REF();
    TAS_LONG_REF bufSize = new TAS_LONG_REF();
    int result = 0;

    try {
      // first call only queries the buffer size
      result = c_2.j(null, bufSize);
      if (0 == result) {
        result = c_2.j(deviceKey, bufSize);
      }
      WritableMap tasResult = Arguments.createMap();
      tasResult.putInt("tasResult", result);
      // As in TasGetDeviceKey, deviceKey is put into the map whatever the result code is.
      tasResult.putString("deviceKey", deviceKey.get_value());
      promise.resolve(tasResult);
    } catch (Exception e) {
      promise.reject(e);
      Log.d(LOG_TAG,"TasGetSecuredDeviceKey Exception: " + e.getMessage());
    }
  }

  @ReactMethod
  public void TasInitialize(String vendorId,
                            String appId,
                            String accessKey,
                            String deviceKey,
                            Integer region,
                            Integer options,
                            Promise promise) {

    TAS_CLIENT_INFO tasClientInfo = new TAS_CLIENT_INFO();
    int result = 0;
    // appId goes to ClientId, deviceKey to ClientKey and accessKey to Comment; keep this mapping
    // in step with TasStart, which fills the same fields the same way.
    tasClientInfo.setVendorId(vendorId);
    tasClientInfo.setClientId(appId);
    tasClientInfo.setClientKey(deviceKey);
    tasClientInfo.setComment(accessKey);

    try
    {
      // region and options arrive as boxed Integer from JavaScript and are handed on unchanged.
      result = a_2.a(this.reactContext.getApplicationContext(), tasClientInfo, region, options);
      WritableMap tasResult = Arguments.createMap();
      tasResult.putInt("tasResult", result);
      promise.resolve(tasResult);
    } catch (Exception e) {
      promise.reject(e);
      Log.d(LOG_TAG,"TasInitialize Exception: " + e.getMessage());
    }
  }

  @ReactMethod
  public void TasRaActivityAddData(int activityDataKey, String dataName, String dataVal, Promise promise) {
    int result = 0;

    // Handled like the engine lookups: a missing key becomes an "activityDataKey not found"
    // rejection via the NullPointerException from get_value.
    TAS_RA_ACTIVITY_DATA_REF activityData = (TAS_RA_ACTIVITY_DATA_REF)activityDataObjects.get(activityDataKey);
    try {
      result = c_2.k(activityData.get_value(), dataName, dataVal);
      WritableMap tasResult = Arguments.createMap();
      tasResult.putInt("tasResult", result);
      promise.resolve(tasResult);
    } catch (Exception e) {
      if (null == activityData) {
        promise.reject("TasRaActivityAddData", "activityDataKey not found");
      } else {
        promise.reject(e);
      }
    }

  }

  @ReactMethod
  public void TasRaCreateActivityData(Promise promise) {
    TAS_RA_ACTIVITY_DATA_REF activityData = new TAS_RA_ACTIVITY_DATA_REF();
    int ret;

    try
    {
      // activityData is filled as an out-parameter and stored under its hashCode only when the
      // call returns 0.
      ret = c_2.l(activityData);
      WritableMap tasResult = Arguments.createMap();
      tasResult.putInt("tasResult", ret);
      if (ret == 0)
      {
        int key = activityData.hashCode();
        activityDataObjects.put(key, activityData);
        tasResult.putInt("raActivityData", key);
      }
      promise.resolve(tasResult);
    } catch (Exception e) {
      Log.d(LOG_TAG,"TasRaCreateActivityData Exception: " + e.getMessage());
      promise.reject(e);
    }
  }

  @ReactMethod
  public void TasRaCreateSession(String accessKey, Promise promise) {
    TAS_OBJECT_REF newSession = new TAS_OBJECT_REF();
    int ret;

    try
    {
      // The new session is keyed and stored like a DRA handle but in raSessionObjects, so its key
      // works only with the TasRa* session methods and TasResetAppId.
      ret = c_2.m(newSession, accessKey);
      WritableMap tasResult = Arguments.createMap();
      tasResult.putInt("tasResult", ret);
      if (ret == 0)
      {
        int key = newSession.hashCode();
        this.raSessionObjects.put(key, newSession);
        tasResult.putInt("tasObject", key);
      }
      promise.resolve(tasResult);
    } catch (Exception e) {
      Log.d(LOG_TAG,"TasRaCreateSession Exception: " + e.getMessage());
      promise.reject(e);
    }
  }

  @ReactMethod
  public void TasRaDestroyActivityData(int activityDataKey, Promise promise) {
    TAS_RA_ACTIVITY_DATA_REF activityData = (TAS_RA_ACTIVITY_DATA_REF)activityDataObjects.get(activityDataKey);
    int ret;

    try
    {
      ret = c_2.n(activityData.get_value());
      WritableMap tasResult = Arguments.createMap();
      tasResult.putInt("tasResult", ret);
      if (ret == 0)
      {
        // The key is dropped only after a successful destroy, so a failure leaves it in place for
        // another attempt.
        activityDataObjects.remove(activityDataKey);
      }
      promise.resolve(tasResult);
    } catch (Exception e) {
      if (null == activityData) {
        promise.reject("TasRaDestroyActivityData", "activityDataKey not found");
      } else {
        promise.reject(e);
      }
    }
  }

  @ReactMethod
  public void TasRaDestroySession(int sessionKey, Promise promise) {
    TAS_OBJECT_REF session = (TAS_OBJECT_REF)this.raSessionObjects.get(sessionKey);
    int ret;

    try
    {
      ret = c_2.o(session.get_value());
      WritableMap tasResult = Arguments.createMap();
      tasResult.putInt("tasResult", ret);
      if (ret == 0)
      {
        // Same success-only removal as for activity data.
        this.raSessionObjects.remove(sessionKey);
      }
      promise.resolve(tasResult);
    } catch (Exception e) {
      if (null == session) {
        promise.reject("TasRaDestroySession", "sessionKey not found");
      } else {
        promise.reject(e);
      }
    }

  }

  @ReactMethod
  public void TasRaGetRiskAssessment(int sessionKey, String activityName, int activityDataKey, int options, Promise promise) {
    TAS_OBJECT_REF session = (TAS_OBJECT_REF)this.raSessionObjects.get(sessionKey);
    // Activity data is optional: an unknown activityDataKey is not an error here, it just sends
    // null to the library, while an unknown sessionKey is rejected.
    TAS_RA_ACTIVITY_DATA_REF activityDataRef = (TAS_RA_ACTIVITY_DATA_REF)this.activityDataObjects.get(activityDataKey);
    int ret;

    try
    {
      TAS_RA_RISK_ASSESSMENT riskAssessment = new TAS_RA_RISK_ASSESSMENT();
      TAS_RA_ACTIVITY_DATA activityData = null;
      if (null != activityDataRef) {
        activityData = activityDataRef.get_value();
      }
      // The result is written into riskAssessment, whose fields are copied to the map only on a 0
      // code.
      ret = c_2.p(session.get_value(), activityName,
              activityData, riskAssessment, options);
      WritableMap tasResult = Arguments.createMap();
      tasResult.putInt("tasResult", ret);
      if (ret == 0)
      {
        tasResult.putString("recommendation", riskAssessment.getRecommendation());
        tasResult.putInt("reasonId", riskAssessment.getReason_id());
        tasResult.putString("reason", riskAssessment.getReason());
        tasResult.putInt("riskScore", riskAssessment.getRisk_score());
        tasResult.putString("resolutionId", riskAssessment.getResolution_id());
      }
      promise.resolve(tasResult);
    } catch (Exception e) {
      if (null == session) {
        promise.reject("TasRaGetRiskAssessment", "sessionKey not found");
      } else {
        promise.reject(e);
      }
    }
  }

  @ReactMethod
  public void TasRaGetStatus(Promise promise) {
    TAS_STATUS_INFO statusInfo = new TAS_STATUS_INFO();
    int ret;

    try {
      ret = c_2.q(statusInfo);
      WritableMap tasResult = Arguments.createMap();
      tasResult.putInt("tasResult", ret);
      if (ret == 0)
      {
        // Both status fields are ints; no handle is needed, so this can be called without any
        // session.
        tasResult.putInt("lastPinpointResponse", statusInfo.getLastPinpointResponse());
        tasResult.putInt("state", statusInfo.getState());
      }
      promise.resolve(tasResult);
    } catch (Exception e) {
      promise.reject(e);
      Log.d(LOG_TAG,"TasRaGetStatus Exception: " + e.getMessage());
    }
  }

  @ReactMethod
  public void TasRaNotifyUserActivity(int sessionKey, String activityName, int activityDataKey, int option, Promise promise) {
    TAS_OBJECT_REF session = (TAS_OBJECT_REF)this.raSessionObjects.get(sessionKey);
    TAS_RA_ACTIVITY_DATA_REF activityDataRef = (TAS_RA_ACTIVITY_DATA_REF)this.activityDataObjects.get(activityDataKey);
    int ret;
    try
    {
      TAS_RA_ACTIVITY_DATA activityData = null;
      if (null != activityDataRef) {
        activityData = activityDataRef.get_value();
      }
      // Unlike TasRaGetRiskAssessment this returns only the code, using the same optional
      // activity-data rule.
      ret = c_2.r(session.get_value(), activityName, activityData, option);
      WritableMap tasResult = Arguments.createMap();
      tasResult.putInt("tasResult", ret);
      promise.resolve(tasResult);
    } catch (Exception e) {
      if (null == session) {
        promise.reject("TasRaNotifyUserActivity", "sessionKey not found");
      } else {
        promise.reject(e);
      }
    }
  }

  @ReactMethod
  public void TasResetAppId(int sessionKey, String newAccessKey, int delay, Promise promise) {
    TAS_OBJECT_REF oldSession = (TAS_OBJECT_REF)this.raSessionObjects.get(sessionKey);

    try
    {
      // The ref itself, not its get_value, is handed over, unlike the other session calls.
      int ret = c_2.s(oldSession, newAccessKey, delay);
      WritableMap tasResult = Arguments.createMap();
      tasResult.putInt("tasResult",ret);
      if (ret == 0)
      {
        // On success the ref is stored under its current hashCode and that key is returned as
        // tasObject; the entry under sessionKey is not removed here, so the caller should keep
        // using the returned key.
        int key = oldSession.hashCode();
        raSessionObjects.put(key, oldSession);
        tasResult.putInt("tasObject", key);
      }
      promise.resolve(tasResult);
    } catch (Exception e) {
      if (null == oldSession) {
        promise.reject("TasResetAppId", "sessionKey not found");
      } else {
        promise.reject(e);
      }
    }
  }

  @ReactMethod
  public void TasResetSession(String dsid, Promise promise) {
    int ret;
    try
    {
      // Takes only the dsid string and returns only the code; no handle maps are touched.
      ret = e_2.a(dsid);
      WritableMap tasResult = Arguments.createMap();
      tasResult.putInt("tasResult", ret);
      promise.resolve(tasResult);
    } catch (Exception e) {
      Log.d(LOG_TAG,"TasResetSession Exception: " + e.getMessage());
      promise.reject(e);
    }
  }

  @ReactMethod
  public void TasSetPUID(String puid, Promise promise) {
    int ret;
    try
    {
      // The puid is passed straight through and only the code is returned.
      ret = c_2.t(puid);
      WritableMap tasResult = Arguments.createMap();
      tasResult.putInt("tasResult", ret);
      promise.resolve(tasResult);
    } catch (Exception e) {
      Log.d(LOG_TAG,"TasSetPUID Exception: " + e.getMessage());
      promise.reject(e);
    }
  }

  @ReactMethod
  public void TasSetUserId(String userId, Promise promise) {
    int ret;
    try
    {
      // The userId is passed straight through; TasStart also receives a userId at start-up.
      ret = c_2.u(userId);
      WritableMap tasResult = Arguments.createMap();
      tasResult.putInt("tasResult", ret);
      promise.resolve(tasResult);
    } catch (Exception e) {
      Log.d(LOG_TAG,"TasSetUserId Exception: " + e.getMessage());
      promise.reject(e);
    }
  }

  @ReactMethod
  public void TasStart(String vendorId,
                       String appId,
                       String accessKey,
                       String deviceKey,
                       Integer region,
                       String userId,
                       Integer options,
                       Promise promise) {
    int result = 0;
    TAS_CLIENT_INFO tasClientInfo = new TAS_CLIENT_INFO();
    tasClientInfo.setVendorId(vendorId);
    tasClientInfo.setClientId(appId);
    tasClientInfo.setClientKey(deviceKey);
    tasClientInfo.setComment(accessKey);

    try
    {
      // Fills the client info exactly as TasInitialize does, but also passes userId, and null in
      // the fourth position.
      result = e_2.b(this.reactContext.getApplicationContext(), tasClientInfo, region, null, userId, options);
      WritableMap tasResult = Arguments.createMap();
      tasResult.putInt("tasResult", result);
      promise.resolve(tasResult);
    } catch (Exception e) {
      promise.reject(e);
      Log.d(LOG_TAG,"TasStart Exception: " + e.getMessage());
    }
  }

  @ReactMethod
  public void TasStartBackgroundOps(Promise promise) {
    int ret;
    try
    {
      // Returns only the code; TAS_INIT_MANUAL_BG_OPS and TAS_INIT_DELAYED_BG_OPS among the
      // constants below are the options named for background work.
      ret = c_2.v();
      WritableMap tasResult = Arguments.createMap();
      tasResult.putInt("tasResult", ret);
      promise.resolve(tasResult);
    } catch (Exception e) {
      Log.d(LOG_TAG,"TasStartBackgroundOps Exception: " + e.getMessage());
      promise.reject(e);
    }
  }

  @ReactMethod
  public void TasStop(Promise promise) {
    int result = 0;
    try
    {
      // None of the handle maps is cleared here either.
      result = e_2.c();
      WritableMap tasResult = Arguments.createMap();
      tasResult.putInt("tasResult", result);
      promise.resolve(tasResult);
    } catch (Exception e) {
      promise.reject(e);
      Log.d(LOG_TAG,"TasStop Exception: " + e.getMessage());
    }

  }

  @ReactMethod
  public void TasWaitForBackgroundOps(int timeToWait, Promise promise) {
    int ret ;
    try
    {
      // timeToWait is passed unchanged; its unit is set by the library, not here.
      ret = c_2.w(timeToWait);
      WritableMap tasResult = Arguments.createMap();
      tasResult.putInt("tasResult", ret);
      promise.resolve(tasResult);
    } catch (Exception e) {
      Log.d(LOG_TAG,"TasWaitForBackgroundOps Exception: " + e.getMessage());
      promise.reject(e);
    }
  }

  @Override
  public Map<String, Object> getConstants() {
    // React Native reads these once when the module loads and exposes them as constants on the
    // JavaScript module object.
    final Map<String, Object> constants = new HashMap<>();

    // tas result codes
    constants.put("TAS_RESULT_SUCCESS", 0);
    // Every failure code is negative, and 0 is success, matching the ret == 0 checks used
    // throughout this class.
    constants.put("TAS_RESULT_GENERAL_ERROR", -1);
    constants.put("TAS_RESULT_INTERNAL_ERROR", -2);
    constants.put("TAS_RESULT_WRONG_ARGUMENTS", -3);
    constants.put("TAS_RESULT_DRA_ITEM_NOT_FOUND", -4);
    constants.put("TAS_RESULT_NO_POLLING", -5);
    constants.put("TAS_RESULT_TIMEOUT", -6);
    constants.put("TAS_RESULT_NOT_INITIALIZED", -7);
    constants.put("TAS_RESULT_UNAUTHORIZED", -8);
    constants.put("TAS_RESULT_ALREADY_INITIALIZED", -9);
    constants.put("TAS_RESULT_ARCH_NOT_SUPPORTED", -10);
    constants.put("TAS_RESULT_INTERNAL_EXCEPTION", -11);
    constants.put("TAS_RESULT_INCORRECT_SETUP", -12);
    constants.put("TAS_RESULT_INSUFFICIENT_PERMISSIONS", -13);
    constants.put("TAS_RESULT_MISSING_PERMISSIONS_IN_FOLDER", -14);
    constants.put("TAS_RESULT_DISABLED_BY_CONFIGURATION", -15);
    constants.put("TAS_RESULT_NETWORK_ERROR", -16);
    constants.put("TAS_RESULT_CONNECTION_INTERNAL_TIMEOUT", -17);
    constants.put("TAS_RESULT_PINPOINT_CERTIFICATE_PROBLEM", -18);
    constants.put("TAS_RESULT_INVALID_CONFIGURATION", -19);
    constants.put("TAS_RESULT_DEVICE_IS_COMPROMISED", -20);
    constants.put("TAS_RESULT_WRONG_DEVICE_KEY_METHOD", -21);

    // DRA options
    constants.put("TAS_DRA_NO_OPT", 0);
    // These values match the options names; no method in this class takes a DRA option argument.
    constants.put("TAS_DRA_FORCE_RECALC", 1);
    constants.put("TAS_DRA_FAST_RECALC", 2);

    // Initialization options
    constants.put("TAS_INIT_NO_OPT", 0);
    // Each init option is a distinct power of two, so they combine with bitwise OR into the
    // options argument, e.g. MANUAL_BG_OPS 2 | SUPPRESS_LOGS 8 gives 10.
    constants.put("TAS_INIT_MANUAL_BG_OPS", 2);
    constants.put("TAS_INIT_DELAYED_BG_OPS", 4);
    constants.put("TAS_INIT_SUPPRESS_LOGS", 8);
    constants.put("TAS_INIT_AVOID_UPLOAD_IN_MOBILE_DATA", 16);
    constants.put("TAS_INIT_EXTRA_DRA_DATA", 32);
    constants.put("TAS_INIT_NO_SERVICE", 64);

    // Regions
    constants.put("TAS_US_REGION", 1);
    constants.put("TAS_EU_REGION", 2);
    constants.put("TAS_JP_REGION", 3);

    // Limits
    constants.put("ADDITIONAL_DATA_MAX_LENGTH", 4096);
    constants.put("RA_RISK_ASSESSMENT_RECOMMENDATION_MAX_LENGTH", 256);
    constants.put("RA_RISK_ASSESSMENT_RESOLUTION_ID_MAX_LENGTH", 64);
    constants.put("RA_RISK_ASSESSMENT_REASON_MAX_LENGTH", 1024);

    return constants;
  }

}
