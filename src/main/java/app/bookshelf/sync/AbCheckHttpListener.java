/*
 * Turns the HTTP reply of the A/B check request into two boolean flags for a callback. onHttpEvent
 * receives the network event and parses the JSON text on the success event. Each outcome goes to
 * one of the static notify methods, posted through PluginRely.runOnUiThread rather than called on
 * the network thread. The first flag means the recommendation should show and the second that the
 * request failed, as ShelfCheckCallback reads them: (false, false) for type "0", (true, false) for
 * type "1", and (false, true) for a network error or a parse exception.
 */
package app.bookshelf.sync;

import com.torbedor.iReader.plugin.PluginRely;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

public final class AbCheckHttpListener implements PluginRely.IPluginHttpListener {
      /**
       * Receives (show, failed); it is called at most once per event, and some replies call it not
       * at all.
       */
      public final Function2<Boolean, Boolean, Unit> finishCallback;

      @Override
      public <T> void onHttpEvent(int eventId, @NotNull Object data, @NotNull Object... params) {
         Intrinsics.checkNotNullParameter(data, "data");
         Intrinsics.checkNotNullParameter(params, "objects");
         // Event 0 is the failure path and event 5 the success path; any other event id is
         // ignored.
         switch(eventId) {
            case 0:
               PluginRely.runOnUiThread(new Runnable() {
                  public final void run() {
                     notifyErrorResponse(finishCallback);
                  }
               });
               break;
            case 5:
               // Success data that is not a String is ignored, with no callback.
               if (data instanceof String) {
                  try {
                     String json = data.toString();
                     JSONObject jsonObject = new JSONObject(json);
                     int code = jsonObject.getInt("code");
                     JSONObject body = jsonObject.optJSONObject("body");
                     // A non-zero code, or a missing body, result, nested object or params, falls
                     // through without calling finishCallback.
                     if (code == 0 && body != null) {
                        JSONObject result = body.optJSONObject("result");
                        if (result != null) {
                           JSONObject abTest = result.optJSONObject("");
                           if (abTest != null) {
                              JSONObject abParams = abTest.optJSONObject("params");
                              if (abParams != null) {
                                 String type = abParams.optString("");
                                 if (type != null) {
                                    // The hash picks the case and equals confirms it; a
                                    // one-character string hashes to its char code, so "0" gives
                                    // 48 and "1" gives 49. Any other value fires no callback.
                                    switch(type.hashCode()) {
                                       case 48:
                                          if (type.equals("0")) {
                                             PluginRely.runOnUiThread(new Runnable() {
                                                public final void run() {
                                                   notifyNoChange(finishCallback);
                                                }
                                             });
                                             return;
                                          }
                                          break;
                                       case 49:
                                          if (type.equals("1")) {
                                             PluginRely.runOnUiThread(new Runnable() {
                                                public final void run() {
                                                   notifyNeedShow(finishCallback);
                                                }
                                             });
                                             return;
                                          }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                     PluginRely.runOnUiThread(new Runnable() {
                        public final void run() {
                           notifyRequestFailed(finishCallback);
                        }
                     });
                  }
               }
         }

      }

      public AbCheckHttpListener(Function2<? super Boolean, ? super Boolean, Unit> finishCallback) {
         // The cast only narrows the wildcard generic types; Function2 is erased at run time, so
         // nothing is checked here.
         this.finishCallback = (Function2<Boolean, Boolean, Unit>) finishCallback;
      }

      public static final void notifyNoChange(Function2 finishCallback) {
         Intrinsics.checkNotNullParameter(finishCallback, "$finishCallback");
         Boolean value = false;
         finishCallback.invoke(value, value);
      }

      public static final void notifyNeedShow(Function2 finishCallback) {
         Intrinsics.checkNotNullParameter(finishCallback, "$finishCallback");
         finishCallback.invoke(true, false);
      }

      public static final void notifyRequestFailed(Function2 finishCallback) {
         Intrinsics.checkNotNullParameter(finishCallback, "$finishCallback");
         finishCallback.invoke(false, true);
      }

      public static final void notifyErrorResponse(Function2 finishCallback) {
         Intrinsics.checkNotNullParameter(finishCallback, "$finishCallback");
         finishCallback.invoke(false, true);
      }
   }
