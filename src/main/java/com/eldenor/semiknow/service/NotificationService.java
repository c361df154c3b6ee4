/*
 * Background service that keeps a WebSocket open to the push server and turns its messages into
 * message-list rows and a follow count. Each start command makes sure a single-thread executor
 * exists and connects if no socket is open. Socket text goes through mainHandler, which drops
 * heartbeats and queues payloads on the executor. There processPushPayload parses each payload,
 * upserts the interaction and system rows through msgDao, and posts a ChatEvent. An abnormal close
 * schedules a reconnect 3 seconds later on delayedHandler, and onDestroy cancels pending
 * reconnects, closes the socket and shuts the executor down.
 */
package com.eldenor.semiknow.service;

import app.endpoints.ServerUrls;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.eldenor.semiknow.db.bean.UserListBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.event.ChatEvent;
import com.eldenor.semiknow.utils.LogUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.java_websocket.handshake.ServerHandshake;

import app.endpoints.UserSession;

/**
 * 长期运行在后台
 */
public class NotificationService extends Service implements Handler.Callback {

  // -Dsemiknow.server points the push socket at the backend replacement on this machine.
  private static final String WS_URL = ServerUrls.address("/push/ws", "wss://api.push-service.example/push/ws").replaceFirst("^http", "ws");
  // The message rows' icons come from the same server when -Dsemiknow.server is set.
  private static final String ASSETS = ServerUrls.address("/assets/appAssets", "https://static.app-assets.example/assets/appAssets");
  /**
   * Current client: null after closeSocket and replaced on each reconnect; connectSocket returns
   * early while it is non-null and not closed, which prevents a second connection.
   */
  public WebSocketClient socketClient;

  /**
   * Brings raw socket text onto the main thread; this service's handleMessage is its callback.
   */
  public final Handler mainHandler = new Handler(Looper.getMainLooper(), this);
  /**
   * Used only for the pending reconnect, so clearing all of its callbacks cancels a reconnect.
   */
  public final Handler delayedHandler = new Handler(Looper.getMainLooper());

  public ExecutorService executorService;

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // The executor is created on the first start command and reused by later ones. Its single
    // worker thread processes payloads one at a time, in arrival order.
    if (executorService == null || executorService.isShutdown()) {
      executorService = Executors.newSingleThreadExecutor();
    }
    connectSocket();
    // START_STICKY asks the system to recreate the service after it is killed, which runs
    // onStartCommand again and reconnects.
    return START_STICKY;
  }

  public final void connectSocket() {
    if (socketClient != null && !socketClient.isClosed()) return;
    try {
      Map<String, String> headers = new HashMap<>();
      // Headers are fixed when the client is built, so a changed access token reaches the server
      // only after a reconnect builds a new client.
      headers.put("token", UserSession.accessToken);
      headers.put("Indeep-Version", "0.1.2");
      headers.put("Indeep-Build", String.valueOf(1746225));
      headers.put("Indeep-OS-Version", Build.VERSION.RELEASE);
      headers.put("Indeep-Platform", "android");

      socketClient = new WebSocketClient(new URI(WS_URL), headers) {
        @Override
        public void onOpen(ServerHandshake handshake) {
          LogUtils.d("CXC_NotificationService", "连接成功");
          // A successful open cancels any reconnect still pending, so a late reconnect cannot tear
          // down this live connection.
          delayedHandler.removeCallbacksAndMessages(null);
        }

        @Override
        public void onMessage(String message) {
          // Socket callbacks run off the main thread; the text is handed over with what 0, the
          // only code handleMessage acts on.
          Message msg = Message.obtain();
          msg.what = 0;
          msg.obj = message;
          mainHandler.sendMessage(msg);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
          LogUtils.e("CXC_NotificationService",
              "连接关闭: code = " + code + ", remote = " + remote);
          // Only a close with code 1000 started locally skips the reconnect; a server-side close,
          // or for example code 1006, schedules one.
          if (code != 1000 || remote) {
            scheduleReconnect();
          }
        }

        @Override
        public void onError(Exception ex) {
          LogUtils.e("CXC_NotificationService", "连接错误: " + ex.getMessage());
        }
      };
      // Interval in seconds for the client's lost-connection check.
      socketClient.setConnectionLostTimeout(60);
      socketClient.connect();
    } catch (URISyntaxException e) {
      LogUtils.e("CXC_NotificationService",
          "URISyntaxException: socket初始化异常" + e.getMessage());
    }
  }

  public final void scheduleReconnect() {
    delayedHandler.postDelayed(() -> {
      // Closing first sets socketClient to null, so the early return in connectSocket does not
      // block the new connection.
      closeSocket();
      connectSocket();
    }, 3000);
  }

  public final void closeSocket() {
    if (socketClient != null) {
      try {
        if (socketClient.isOpen()) {
          socketClient.close();
        } else if (!socketClient.isClosed()) {
          // A client that is neither open nor closed, such as one still connecting, is torn down
          // with closeConnection.
          socketClient.closeConnection(1000, "");
        }
      } catch (Exception e) {
        LogUtils.e("CXC_NotificationService", "Exception: " + e.getMessage());
      } finally {
        // Cleared even if closing threw, so the next connectSocket always builds a new client.
        socketClient = null;
      }
    }
  }

  /**
   * A task submitted after shutdown is logged and dropped, because execute on a shut-down executor
   * would throw.
   */
  public final void runOnExecutor(Runnable task) {
    if (executorService != null && !executorService.isShutdown()) {
      executorService.execute(task);
    } else {
      LogUtils.e("CXC_NotificationService", "executorService is shutdown, task ignored.");
    }
  }

  @Override
  public boolean handleMessage(Message msg) {
    if (msg.what == 0) {
      String jsonData = (String) msg.obj;
      if (!TextUtils.isEmpty(jsonData)) {
        // Any non-array text containing "ping" is treated as a heartbeat and never parsed.
        if (jsonData.contains("ping") && !jsonData.trim().startsWith("[")) {
          return false;
        }
        // Parsing and database writes run on the single worker thread, off the main thread.
        runOnExecutor(() -> processPushPayload(jsonData));
        return false;
      } else {
        return false;
      }
    }
    return false;
  }

  /**
   * 处理推送数据的逻辑，包括数据更新。
   */
  public final void processPushPayload(String jsonData) {
    // A payload queued before the socket closed is dropped once the socket is null or closed.
    if (socketClient == null || socketClient.isClosed()) {
      return;
    }
    // A category missing from the payload keeps these defaults, so its row is written with count 0
    // and empty text.
    int followNum = 0;
    int interactionNum = 0;
    String interactionMsg = "";
    String interactionTime = "";
    int systemNum = 0;
    String systemMsg = "";
    String systemTime = "";
    try {
      JSONArray jsonArray = new JSONArray(jsonData);

      // When a type repeats, the later entry wins; for example, [{type:9,num:2},{type:9,num:5}]
      // leaves interactionNum at 5.
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject jsonObject = jsonArray.optJSONObject(i);
        int type = jsonObject.optInt("type");
        int num = jsonObject.optInt("num");
        String msg = jsonObject.optString("msg");
        String time = jsonObject.optString("time");
        // Types 8, 9 and 10 fill the follow, interaction and system values; any other type is
        // ignored.
        switch (type) {
          case 8:
            followNum = num;
            break;
          case 9:
            interactionNum = num;
            interactionMsg = msg;
            interactionTime = time;
            break;
          case 10:
            systemNum = num;
            systemMsg = msg;
            systemTime = time;
            break;
          default:
            break;
        }
      }

      // Both rows are upserted for every parsed payload, even with zero counts, before the follow
      // count is posted.
      upsertUserList("MESSAGE_INTERACTION1", interactionMsg, interactionTime, "互动消息",
          ASSETS +
              "/interaction_icon.png", interactionNum);
      upsertUserList("MESSAGE_SYSTEM1", systemMsg, systemTime, "系统通知",
          ASSETS +
              "/system_icon.png", systemNum);
      // Posted from the worker thread, with the follow count in messageInt.
      EventBus.getDefault().post(new ChatEvent(ChatEvent.COUNT_POST, followNum));
    } catch (JSONException e) {
      LogUtils.e("CXC_NotificationService", "JSONException: " + e.getMessage());
    }
  }

  /**
   * 插入或更新 UserList
   */
  public final void upsertUserList(String userId, String msg, String time, String name,
      String userImage, int messageNum) {
    // The version query is added on every call, so the stored icon URL always ends in
    // "?version=0.1.2".
    userImage = userImage + "?version=0.1.2";
    // Rows are looked up by their fixed id: a missing row is inserted, and an existing one is
    // updated in place.
    if (AppDatabase.getInstance().msgDao().getUserListByUserId(userId) == null) {
      UserListBean userListBean = new UserListBean();
      // With no time, the insert uses the overload without a time argument; otherwise the time
      // string is stored.
      if (TextUtils.isEmpty(time)) {
        userListBean.setSingleList(2, userId, msg, false,
            0,0, messageNum, name, userImage);
      } else {
        userListBean.setSingleList(2, userId, msg, time, false,
            0, 0, messageNum, name, userImage);
      }
      AppDatabase.getInstance().msgDao().insertUserList(userListBean);
    } else {
      if (TextUtils.isEmpty(time)) {
        // For an existing row, an empty time is replaced by the current epoch milliseconds.
        AppDatabase.getInstance().msgDao().updateMainUserList(userId, msg, userImage,
            System.currentTimeMillis(), messageNum);
      }
      else {
        AppDatabase.getInstance().msgDao().updateMainUserList(userId, msg, userImage,
            time, messageNum);
      }
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Returning null means clients cannot bind; the service runs only through start commands.
    return null;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // 移除所有延迟任务
    delayedHandler.removeCallbacksAndMessages(null);

    // Pending reconnects were cancelled just before, so none can reopen the socket after this
    // close.
    closeSocket();

    // 关闭 ExecutorService
    if (executorService != null && !executorService.isShutdown()) {
      // Payloads already queued still run, but they return early because closeSocket has set
      // socketClient to null.
      executorService.shutdown();
    }
  }
}
