/*
 * Deep-link entry activity. It reads postId and type from the query of the intent's URI, picks a
 * destination, and finishes in onCreate so it never stays on screen. With no access token it
 * restarts the task at the launcher. With a token it opens the post directly if ControllerActivity
 * is already in the stack; otherwise it restarts the task at ControllerActivity with a postId
 * extra and an integer type extra. A link missing either parameter opens the launcher only when
 * ControllerActivity is not in the stack.
 */
package com.eldenor.semiknow.navigate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.nav.NavUtils;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.core.login.launcher.LauncherActivity;
import com.eldenor.semiknow.utils.ActivityUtils;

import app.endpoints.UserSession;

public class NavigateToPageActivity extends BaseActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handleIntent(getIntent());
    finish();
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent keeps getIntent() pointing at the newest link.
    setIntent(intent);
    handleIntent(intent);
  }

  public final void handleIntent(Intent intent) {
    // An intent without a data URI does nothing.
    Uri uri = intent.getData();
    if (uri != null) {
      String postId = uri.getQueryParameter("postId");
      String type = uri.getQueryParameter("type");
      if (!TextUtils.isEmpty(postId) && !TextUtils.isEmpty(type)) {
        if (TextUtils.isEmpty(UserSession.accessToken)) {
          Intent intent1 = new Intent(this, LauncherActivity.class);
          intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
              | Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent1);
        } else {
          if (ActivityUtils.isActivityInStack(this, ControllerActivity.class)) {
            openPostFromLink(postId, type);
          } else {
            Intent intent1 = new Intent(this, ControllerActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.putExtra("postId", postId);
            // A non-numeric type stops here before anything starts; for example, type=abc does
            // nothing.
            try {
              intent1.putExtra("type", Integer.parseInt(type));
            } catch (NumberFormatException e) {
              return;
            }
            startActivity(intent1);
          }
        }
      } else {
        if (!ActivityUtils.isActivityInStack(this, ControllerActivity.class)) {
          Intent intent1 = new Intent(this, LauncherActivity.class);
          intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
              | Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent1);
        }
      }
    }
  }

  public final void openPostFromLink(String postId, String type) {
    int typeValue;
    try {
      typeValue = Integer.parseInt(type);
    } catch (NumberFormatException e) {
      return;
    }
    // The post opens on top of the existing stack; an unparseable type has already returned above.
    NavUtils.openPostInfo(this, null, postId, typeValue, null, false);
  }
}
