package backend;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Backend replacement: the file store behind every path that no endpoint holds. PUT stores the
 * bytes under the path (the object storage stand-in: the OSS client puts /bucket/key when its
 * endpoint is this server; it needs a live upload token from /aliyun/sts/oss/token in the
 * x-oss-security-token header); GET gives them back. A GET of an image path (.png .jpg .jpeg .webp
 * .gif) that nothing was stored under gets a small one-colour PNG (colour from the path), so
 * seeded image URLs ({base}/files/...) show; any other /files/ path gets a few placeholder bytes.
 * Anything else answers HTTP 404 and is noted in the log.
 */
final class Uploads {
    private static final Map<String, byte[]> FILES = new HashMap<>();
    private static final Map<String, String> TYPES = new HashMap<>();

    private Uploads() {
    }

    static Reply handle(Router router, String method, String path, Map<String, String> headers, byte[] raw) {
        synchronized (router.store) {
            if (method.equals("PUT") || (method.equals("POST") && isFilePath(path))) {
                JsonObject sts = router.store.table("stsTokens").find("securityToken", headers.getOrDefault("x-oss-security-token", ""));
                if (sts == null || J.num(sts, "expires") <= router.store.now()) {
                    ServerLog.note("upload refused (no live upload token): " + method + " " + path);
                    return Reply.status(403, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>InvalidSecurityToken</Code>"
                            + "<Message>The security token you provided is invalid.</Message></Error>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
                }
                FILES.put(path, raw == null ? new byte[0] : raw);
                TYPES.put(path, headers.getOrDefault("content-type", "application/octet-stream"));
                return Reply.status(200, "text/plain", new byte[0]).header("ETag", "\"" + md5(raw) + "\"")
                        .header("x-oss-request-id", Auth.randomHex(12));
            }
            if (method.equals("GET") || method.equals("HEAD")) {
                byte[] stored = FILES.get(path);
                if (stored != null) return Reply.bytes(TYPES.get(path), stored);
                if (isImagePath(path)) return Reply.bytes("image/png", placeholderPng(path));
                if (path.startsWith("/files/")) {
                    return Reply.bytes("application/octet-stream", ("placeholder " + path).getBytes(java.nio.charset.StandardCharsets.UTF_8));
                }
            }
        }
        ServerLog.note("no endpoint: " + method + " " + path + (raw != null && raw.length > 0 && raw.length < 2000
                ? " body=" + new String(raw, java.nio.charset.StandardCharsets.UTF_8) : ""));
        return Reply.json(404, J.obj("code", 404, "message", "接口不存在: " + path, "content", null));
    }

    private static boolean isImagePath(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".webp") || p.endsWith(".gif");
    }

    private static boolean isFilePath(String path) {
        int slash = path.lastIndexOf('/');
        return slash >= 0 && path.indexOf('.', slash) > 0;
    }

    private static byte[] placeholderPng(String path) {
        byte[] h = md5Bytes(path.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        Color c = new Color(80 + (h[0] & 0x7f), 80 + (h[1] & 0x7f), 80 + (h[2] & 0x7f));
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) img.setRGB(x, y, c.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : md5Bytes(data == null ? new byte[0] : data)) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    private static byte[] md5Bytes(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            return Base64.getEncoder().encode(data);
        }
    }
}
