/*
 * Maps a URL to an in-app screen by joining its host and path into a key such as "circle/square".
 * openRoute returns false for an empty URL or one without a host or path, and for keys listed in
 * interceptPaths, which it checks before the routes table. For a key found in routes it starts the
 * mapped activity with a fixed set of extras. Both static collections are filled once in the
 * static initializer and read on every call.
 */
package app.nav;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.eldenor.semiknow.core.circle.square.CircleSquareActivity;
import com.eldenor.semiknow.core.circle.tools.course.CircleCourseActivity;
import com.eldenor.semiknow.core.circle.tools.talk.CircleTalkActivity;
import com.eldenor.semiknow.core.mine.drawer.signin.SignInActivity;
import com.eldenor.semiknow.core.mine.scan.QRCodeActivity;
import com.eldenor.semiknow.core.mine.setting.info.MineInfoActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.endpoints.UserSession;

public abstract class DeepLinkRouter {

    /**
     * Keys are host followed directly by the path, with no separator added.
     */
    public static final Map<String, Class<?>> routes = new HashMap<>();

    public static final Set<String> interceptPaths = new HashSet<>();

    static {
        routes.put("web/level", SignInActivity.class);
        routes.put("timetable/home", CircleCourseActivity.class);
        routes.put("circle/slip", CircleTalkActivity.class);
        routes.put("mine/myInfo", MineInfoActivity.class);
        routes.put("qrCode/code", QRCodeActivity.class);
        routes.put("circle/square", CircleSquareActivity.class);

        interceptPaths.add("post/alert");
        interceptPaths.add("qrCode/scan");
    }

    public static boolean openRoute(Context context, String url) {
        if (TextUtils.isEmpty(url)) return false;
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String path = uri.getPath();
        if (host == null || path == null) return false;
        String fullPath = host + path;
        // Intercepted keys are checked first, so a key in both collections would still return
        // false.
        if (interceptPaths.contains(fullPath)) {
            return false;
        }
        Class<?> targetClass = routes.get(fullPath);
        if (targetClass != null) {
            Intent intent = new Intent(context, targetClass);
            // Every routed screen receives the same three extras, whatever the target.
            intent.putExtra("circleId", UserSession.circleId);
            intent.putExtra("isPointsTask", true);
            intent.putExtra("isJoin", true);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

}
