package storage;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.eldenor.semiknow.base.BaseApp;
import com.eldenor.semiknow.utils.LogUtils;
import com.lzy.okgo.OkGo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import app.endpoints.ServerUrls;
import app.endpoints.UserSession;

/**
 * Holds the OSS client every upload uses. Its credentials are temporary STS tokens that the server
 * hands out to the logged-in user (ServerUrls.ossTokenUrl); the OSS SDK asks again when one runs
 * out. reset() drops the client at a login, so the next user gets a client with their own tokens.
 * With -Dsemiknow.server set, the endpoint is that server (path-style: PUT server/bucket/key).
 */
public class AuthManager {
    private static final String TAG = "CXC_AuthManager";
    private static final String ENDPOINT = "https://oss.example";

    private static AuthManager instance;

    private OSS oss;

    public static synchronized AuthManager getInstance() {
        if (instance == null) instance = new AuthManager();
        return instance;
    }

    public static synchronized void reset() {
        instance = null;
    }

    public synchronized OSS getOss() {
        if (oss == null) {
            String server = ServerUrls.address("", null);
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15 * 1000);
            conf.setSocketTimeout(15 * 1000);
            conf.setMaxConcurrentRequest(5);
            conf.setMaxErrorRetry(2);
            conf.setPathStyleAccessEnable(server != null);
            oss = new OSSClient(BaseApp.getInstance(), server != null ? server : ENDPOINT, new StsTokenProvider(), conf);
        }
        return oss;
    }

    /**
     * Fetches an STS token for the current user: POST ossTokenUrl with the "token" header, answered
     * {"code":200,"content":{"accessKeyId","accessKeySecret","securityToken","expiration"}}
     * (expiration in ISO 8601, e.g. "2024-05-01T12:00:00Z").
     */
    static class StsTokenProvider extends OSSFederationCredentialProvider {
        @Override
        public OSSFederationToken getFederationToken() throws ClientException {
            try (okhttp3.Response response = OkGo.post(ServerUrls.ossTokenUrl)
                    .headers("token", UserSession.accessToken)
                    .execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new ClientException("STS token request failed: HTTP " + response.code());
                }
                JSONObject json = new JSONObject(response.body().string());
                JSONObject content = json.optJSONObject("content");
                if (json.optInt("code") != 200 || content == null) {
                    throw new ClientException("STS token refused: " + json.optString("message"));
                }
                return new OSSFederationToken(content.getString("accessKeyId"), content.getString("accessKeySecret"),
                        content.getString("securityToken"), content.getString("expiration"));
            } catch (IOException | JSONException e) {
                LogUtils.e(TAG, "STS token: " + e.getMessage());
                throw new ClientException(e);
            }
        }
    }
}
