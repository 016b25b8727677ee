package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

import static stubserver.State.l;
import static stubserver.State.map;
import static stubserver.State.s;

/**
 * Stand-in for Qiniu's upload storage (stubs/server): the video storage can't be had, so this takes the
 * qiniu-android-sdk's uploads when the app's setting diaoyu.qiniu points the SDK's upload host here.
 * Form upload: POST / (multipart token, key, file, crc32). Chunked upload, for files over the app's threshold:
 * POST /mkblk/{blockSize}, /bput/{ctx}/{offset} (chunks), /mkfile/{size}[/key/{b64}]... (body: the blocks'
 * last ctx, comma separated), each with "Authorization: UpToken {token}". A file is kept under its key (the
 * content's hash when none is given) in table qiniu_files and served at /upload/{key}.
 */
class QiniuApi {
    static final int BLOCK = 4 * 1024 * 1024;
    private final State st;
    /** Blocks being uploaded: id -> [declared size, bytes so far]. */
    private final Map<String, Object[]> blocks = new HashMap<String, Object[]>();

    QiniuApi(State st) {
        this.st = st;
    }

    /** A token in the SDK's form (access key, sign, url-safe base64 of the put policy), kept by the server. */
    static String token(State st, long uid) {
        long deadline = st.now() + 3600;
        String policy = "{\"scope\":\"video\",\"deadline\":" + deadline + "}";
        String token = "stub:" + st.randomHex(28) + ":" + b64(policy.getBytes(StandardCharsets.UTF_8));
        st.table("upload_tokens").add(map("token", token, "uid", uid, "deadline", deadline, "addtime", st.now()));
        return token;
    }

    /** Null when the path is not Qiniu's. */
    Object handle(StubServer.Req r) {
        String[] p = r.path.substring(1).split("/");
        if (!r.method.equals("POST") || !r.path.equals("/") && !p[0].matches("mkblk|bput|mkfile")) return null;
        String auth = r.headers.getFirst("Authorization");
        Map<String, Object> token = token(r.path.equals("/") ? r.str("token") : auth == null ? "" : auth.replaceFirst("^UpToken ", ""));
        if (token == null) return error(401, "bad token");
        try {
            if (r.path.equals("/")) return form(r, token);
            if (p[0].equals("mkblk")) return chunk(st.randomHex(16), Integer.parseInt(p[1]), 0, r.body);
            if (p[0].equals("bput")) return chunk(p[1].split("_")[0], -1, Integer.parseInt(p[2]), r.body);
            return mkfile(p, new String(r.body, StandardCharsets.UTF_8), token);
        } catch (RuntimeException e) {
            return error(400, "bad request: " + e.getMessage());
        }
    }

    private Map<String, Object> token(String token) {
        for (Map<String, Object> t : st.table("upload_tokens")) {
            if (s(t, "token").equals(token) && l(t, "deadline") >= st.now()) return t;
        }
        return null;
    }

    private Object form(StubServer.Req r, Map<String, Object> token) {
        byte[] data = r.files.get("file");
        if (data == null) return error(400, "file is empty");
        if (r.has("crc32") && r.num("crc32", -1) != crc(data)) return error(406, "crc32 not match");
        return keep(data, r.has("key") ? r.str("key") : null, r.fileNames.get("file"), token);
    }

    /** mkblk (size given, offset 0) or bput (offset must be what the block holds). */
    private Object chunk(String id, int size, int offset, byte[] data) {
        Object[] b = size >= 0 ? new Object[]{size, new ByteArrayOutputStream()} : blocks.get(id);
        if (b == null) return error(701, "invalid ctx");
        ByteArrayOutputStream bytes = (ByteArrayOutputStream) b[1];
        if (offset != bytes.size() || bytes.size() + data.length > (Integer) b[0] || (Integer) b[0] > BLOCK) {
            return error(701, "invalid offset");
        }
        bytes.write(data, 0, data.length);
        blocks.put(id, b);
        return map("ctx", id + "_" + bytes.size(), "checksum", b64(sha1(data)), "crc32", crc(data),
                "offset", bytes.size(), "host", st.base, "expired_at", st.now() + 86400);
    }

    /** mkfile/{size}[/key/{b64}][/mimeType/{b64}][/fname/{b64}][/x:..]: the blocks joined in order. */
    private Object mkfile(String[] p, String ctxs, Map<String, Object> token) {
        long size = Long.parseLong(p[1]);
        String key = null, fname = "";
        for (int i = 2; i + 1 < p.length; i += 2) {
            if (p[i].equals("key")) key = new String(Base64.getUrlDecoder().decode(p[i + 1]), StandardCharsets.UTF_8);
            if (p[i].equals("fname")) fname = new String(Base64.getUrlDecoder().decode(p[i + 1]), StandardCharsets.UTF_8);
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (String ctx : ctxs.split(",")) {
            String[] c = ctx.trim().split("_");
            Object[] b = blocks.get(c[0]);
            if (b == null || c.length < 2 || Integer.parseInt(c[1]) != ((ByteArrayOutputStream) b[1]).size()
                    || ((ByteArrayOutputStream) b[1]).size() != (Integer) b[0]) {
                return error(701, "invalid ctx");
            }
            byte[] data = ((ByteArrayOutputStream) b[1]).toByteArray();
            all.write(data, 0, data.length);
        }
        if (all.size() != size) return error(400, "file size does not match");
        for (String ctx : ctxs.split(",")) blocks.remove(ctx.trim().split("_")[0]);
        return keep(all.toByteArray(), key, fname, token);
    }

    private Object keep(byte[] data, String key, String fname, Map<String, Object> token) {
        String hash = etag(data);
        if (key == null) key = hash;
        String path = "/upload/" + key;
        st.files.put(path, data);
        st.table("qiniu_files").add(map("key", key, "hash", hash, "fsize", (long) data.length, "fname", fname == null ? "" : fname,
                "uid", l(token, "uid"), "path", path, "addtime", st.now()));
        return map("key", key, "hash", hash);
    }

    /** Qiniu's content hash: SHA-1 of the file (0x16), or of its 4 MB blocks' SHA-1s (0x96). */
    static String etag(byte[] data) {
        if (data.length <= BLOCK) return b64(concat((byte) 0x16, sha1(data)));
        ByteArrayOutputStream sums = new ByteArrayOutputStream();
        for (int off = 0; off < data.length; off += BLOCK) {
            byte[] block = java.util.Arrays.copyOfRange(data, off, Math.min(data.length, off + BLOCK));
            sums.write(sha1(block), 0, 20);
        }
        return b64(concat((byte) 0x96, sha1(sums.toByteArray())));
    }

    private static byte[] concat(byte first, byte[] rest) {
        byte[] out = new byte[rest.length + 1];
        out[0] = first;
        System.arraycopy(rest, 0, out, 1, rest.length);
        return out;
    }

    private static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static long crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    private static String b64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    private static StubServer.Raw error(int status, String message) {
        return new StubServer.Raw(status, "application/json; charset=utf-8",
                Json.write(map("error", message)).getBytes(StandardCharsets.UTF_8));
    }
}
