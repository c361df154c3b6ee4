package backend.parts;

import backend.Auth;
import backend.J;
import backend.Part;
import backend.Reply;
import backend.Router;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

/**
 * Backend replacement: temporary upload credentials for the OSS client (storage.AuthManager):
 * content {accessKeyId, accessKeySecret, securityToken, expiration (ISO 8601, one hour)}. The file
 * store (backend.Uploads) takes a PUT only with a live securityToken (header x-oss-security-token).
 * Records: stsTokens {userId, accessKeyId, securityToken, expires}.
 */
public final class UploadPart implements Part {
    @Override
    public void register(Router r) {
        r.route("/aliyun/sts/oss/token", c -> {
            long expires = c.store.now() + 3600_000L;
            String keyId = "STS." + Auth.randomHex(8);
            String token = Auth.randomHex(24);
            c.table("stsTokens").insert(J.obj("userId", c.userId(), "accessKeyId", keyId, "securityToken", token, "expires", expires));
            return Reply.ok(J.obj("accessKeyId", keyId, "accessKeySecret", Auth.randomHex(16), "securityToken", token,
                    "expiration", Instant.ofEpochMilli(expires).truncatedTo(ChronoUnit.SECONDS).toString()));
        });
    }
}
