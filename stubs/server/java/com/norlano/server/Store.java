// Part of the stand-in for the app's backend host (see Server): the in-memory store and served files.
package com.norlano.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stands in for the backend's database: the rows of data.json (one array per kind, each row with
 * a "uid"), held in memory for the life of the server and changed by Api. Uploaded files are kept
 * in memory too; downloads (images, video, dictionary, latex zips, APK) are made here on demand.
 */
final class Store {
    final JSONObject db;
    final Map<String, byte[]> uploads = new HashMap<>();

    Store(File dir) throws IOException, JSONException {
        db = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    JSONArray array(String kind) {
        JSONArray array = db.optJSONArray(kind);
        if (array == null) {
            array = new JSONArray();
            put(db, kind, array);
        }
        return array;
    }

    List<JSONObject> all(String kind) {
        return where(kind, null, null);
    }

    /** Rows of a kind whose field key has the string value (all rows when key is null). */
    List<JSONObject> where(String kind, String key, String value) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray array = array(kind);
        for (int i = 0; i < array.length(); i++) {
            JSONObject row = array.optJSONObject(i);
            if (row != null && (key == null || row.optString(key).equals(value))) {
                rows.add(row);
            }
        }
        return rows;
    }

    JSONObject find(String kind, String uid) {
        List<JSONObject> rows = where(kind, "uid", uid);
        return rows.isEmpty() ? null : rows.get(0);
    }

    JSONObject insert(String kind, JSONObject row) {
        int max = 0;
        for (JSONObject other : all(kind)) {
            max = Math.max(max, other.optInt("uid"));
        }
        put(row, "uid", String.valueOf(max + 1));
        array(kind).put(row);
        return row;
    }

    boolean delete(String kind, String uid) {
        JSONArray array = array(kind);
        for (int i = 0; i < array.length(); i++) {
            JSONObject row = array.optJSONObject(i);
            if (row != null && row.optString("uid").equals(uid)) {
                array.remove(i);
                return true;
            }
        }
        return false;
    }

    /** JSONObject.put without the checked exception (keys here are never null). */
    static JSONObject put(JSONObject json, String key, Object value) {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    static JSONObject json(Object... pairs) {
        JSONObject json = new JSONObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            put(json, (String) pairs[i], pairs[i + 1]);
        }
        return json;
    }

    static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "avi": return "video/x-msvideo";
            case "zip": return "application/zip";
            case "apk": return "application/vnd.android.package-archive";
            case "txt": return "text/plain; charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    /**
     * The files the API links to: img/NAME.png (a solid image, colour from the name),
     * upload/NAME (kept uploads), files/video_UID.avi (a short video), files/dict.hs (the dictionary
     * from the "words" rows), files/latex_UID.zip (a chapter's formula images), files/app.apk.
     */
    byte[] file(String path) throws IOException {
        if (path.startsWith("upload/")) {
            return uploads.containsKey(path) ? uploads.get(path) : uploads.get(path.replace("_large", ""));
        } else if (path.startsWith("img/") && path.endsWith(".png")) {
            return png(path.hashCode() | 0x404040, 64, 48);
        } else if (path.matches("files/video_\\d+\\.avi")) {
            return video();
        } else if (path.equals("files/dict.hs")) {
            return dictionary();
        } else if (path.equals("files/app.apk")) {
            return zip(json("AndroidManifest.xml", "package com.norlano\n",
                    "classes.dex", "dex\n035\n"), "");
        } else if (path.matches("files/latex_\\d+\\.zip")) {
            JSONObject material = find("materials", path.replaceAll("\\D", ""));
            if (material == null) {
                return null;
            }
            // One entry per formula image its questions show, named as the image URL's last
            // segment: the app stores each as images/<name>.latex and the question view reads it.
            JSONObject entries = new JSONObject();
            for (JSONObject question : all("questions")) {
                if (question.optString("material_id").equals(material.optString("uid"))
                        && !question.optString("latex").isEmpty()) {
                    String image = question.optString("latex");
                    put(entries, image.substring(image.lastIndexOf('/') + 1), image);
                }
            }
            return zip(entries, "png");
        }
        return null;
    }

    /**
     * The dictionary file, a zip: words.json (one JSON array of the word rows: name, symbol, mean,
     * source, story, dictionary, remember) and audios/NAME.mp3 and pictures/NAME.jpg for each word.
     */
    private byte[] dictionary() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("words.json"));
            zip.write(array("words").toString().getBytes(StandardCharsets.UTF_8));
            for (JSONObject word : all("words")) {
                String name = word.optString("name");
                zip.putNextEntry(new ZipEntry("audios/" + name + ".mp3"));
                zip.write(silence());
                zip.putNextEntry(new ZipEntry("pictures/" + name + ".jpg"));
                zip.write(jpg(name.hashCode() | 0x404040, 96, 64));
            }
        }
        return bytes.toByteArray();
    }

    /** A quarter second of silence: ten MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz) of zero data. */
    private static byte[] silence() {
        byte[] frames = new byte[417 * 10];
        for (int i = 0; i < frames.length; i += 417) {
            frames[i] = (byte) 0xFF;
            frames[i + 1] = (byte) 0xFB;
            frames[i + 2] = (byte) 0x90;
        }
        return frames;
    }

    /** A solid-colour JPEG. */
    private static byte[] jpg(int rgb, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** A zip of name → text entries; with kind "png" each value is an image path drawn as a PNG. */
    private byte[] zip(JSONObject entries, String kind) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (java.util.Iterator<String> it = entries.keys(); it.hasNext(); ) {
                String name = it.next();
                zip.putNextEntry(new ZipEntry(name));
                String value = entries.optString(name);
                zip.write(kind.equals("png") ? png(value.hashCode() | 0x404040, 120, 30)
                        : value.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int rgb, int width, int height) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        return png(raw.toByteArray(), width, height);
    }

    /** A PNG of filtered RGB rows (each row: filter byte 0, then width x RGB). */
    private static byte[] png(byte[] raw, int width, int height) throws IOException {
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated, new Deflater(9))) {
            out.write(raw);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteBuffer header = ByteBuffer.allocate(13).putInt(width).putInt(height);
        header.put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(png, "IHDR", header.array());
        chunk(png, "IDAT", deflated.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    /** 3x5 dot patterns of the digits 0-9, one row of three bits each. */
    private static final int[] DIGITS = {075557, 022222, 071747, 071717, 055711, 074717, 074757, 071111, 075757, 075717};

    /** An image code: the digits drawn dark on light, 6 pixels per dot. */
    static byte[] digits(String code) throws IOException {
        int scale = 6, width = (code.length() * 4 + 1) * scale, height = 7 * scale;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                int dotX = x / scale - 1, dotY = y / scale - 1, digit = dotX / 4, column = dotX % 4;
                boolean on = dotX >= 0 && dotY >= 0 && dotY < 5 && digit < code.length() && column < 3
                        && (DIGITS[code.charAt(digit) - '0'] >> ((4 - dotY) * 3 + (2 - column)) & 1) == 1;
                int rgb = on ? 0x203060 : 0xE8E8E0;
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        return png(raw.toByteArray(), width, height);
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.ISO_8859_1);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(name);
        png.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A 2-second, 5 fps, 32x24 uncompressed AVI whose frames step through colours. */
    static byte[] video() {
        int width = 32, height = 24, frames = 10, frameSize = width * height * 3;
        ByteBuffer movi = ByteBuffer.allocate(4 + frames * (8 + frameSize)).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer index = ByteBuffer.allocate(frames * 16).order(ByteOrder.LITTLE_ENDIAN);
        movi.put(fourcc("movi"));
        for (int f = 0; f < frames; f++) {
            index.put(fourcc("00db")).putInt(0x10).putInt(movi.position()).putInt(frameSize);
            movi.put(fourcc("00db")).putInt(frameSize);
            for (int i = 0; i < width * height; i++) {
                movi.put((byte) (f * 25)).put((byte) (200 - f * 15)).put((byte) (60 + f * 18));
            }
        }
        ByteBuffer strf = ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN);
        strf.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24)
                .putInt(0).putInt(frameSize).putInt(0).putInt(0).putInt(0).putInt(0);
        ByteBuffer strh = ByteBuffer.allocate(56).order(ByteOrder.LITTLE_ENDIAN);
        strh.put(fourcc("vids")).put(fourcc("DIB ")).putInt(0).putInt(0).putInt(0)
                .putInt(1).putInt(5).putInt(0).putInt(frames).putInt(frameSize).putInt(-1).putInt(0)
                .putShort((short) 0).putShort((short) 0).putShort((short) width).putShort((short) height);
        ByteBuffer avih = ByteBuffer.allocate(56).order(ByteOrder.LITTLE_ENDIAN);
        avih.putInt(200000).putInt(frameSize * 5).putInt(0).putInt(0x10).putInt(frames).putInt(0)
                .putInt(1).putInt(frameSize).putInt(width).putInt(height);
        byte[] strl = list("strl", riff("strh", strh.array()), riff("strf", strf.array()));
        byte[] hdrl = list("hdrl", riff("avih", avih.array()), strl);
        return list("RIFF", "AVI ", hdrl, riff("LIST", movi.array()), riff("idx1", index.array()));
    }

    private static byte[] fourcc(String code) {
        return code.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] riff(String code, byte[] data) {
        return ByteBuffer.allocate(8 + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .put(fourcc(code)).putInt(data.length).put(data).array();
    }

    private static byte[] list(String code, byte[]... parts) {
        return list("LIST", code, parts);
    }

    private static byte[] list(String outer, String code, byte[]... parts) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.writeBytes(fourcc(code));
        for (byte[] part : parts) {
            data.writeBytes(part);
        }
        return riff(outer, data.toByteArray());
    }
}
