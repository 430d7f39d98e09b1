package com.cydavan.jobs.sound;

import com.cydavan.host.AppHost;
import com.cydavan.host.RecordingWebViewShadow;

import gameserver.GameServerStandIn;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Sound packs as the game's servers serve them: a zip (named *.dat) of short mono 8 kHz WAV files. */
final class SoundPacks {
    private SoundPacks() {
    }

    /** A silent 16-bit PCM WAV of ms milliseconds. */
    static byte[] wav(int ms) {
        int rate = 8000;
        int data = rate * ms / 1000 * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
        return b.array();
    }

    /** Writes dir/file as a zip holding each name (a path inside the pack, without ".wav") as a WAV of ms. */
    static void pack(Path dir, String file, int ms, String... names) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name + ".wav"));
                zip.write(wav(ms));
                zip.closeEntry();
            }
        }
        Path target = dir.resolve(file);
        Files.createDirectories(target.getParent());
        Files.write(target, bytes.toByteArray());
    }

    /** The server stand-in, serving the packs under dir. */
    static GameServerStandIn serve(Path dir) throws IOException {
        GameServerStandIn server = new GameServerStandIn().start();
        server.setSoundDir(dir);
        return server;
    }

    /** Has the page download testpack version 1; true once the page was told it is downloaded. */
    static boolean downloadTestpack(AppHost host) {
        host.alert(download("testpack", "1", ""));
        return AppHost.pumpUntil(() -> events("audioDownloaded").size() == 1, 30000);
    }

    /** The page's "download" message of a pack served from the stand-in's audio/ folder. */
    static String download(String packName, String version, String extra) {
        return "{\"command\":\"au\",\"action\":\"download\",\"params\":{\"packName\":\"" + packName
                + "\",\"assetBaseURL\":\"https://cdn.gameapp.example/audio/\",\"path\":\""
                + packName.replace("/", "_") + "-" + version + ".dat\",\"version\":\"" + version + "\"" + extra + "}}";
    }

    /** The payloads of every event of this name the app sent to the page, in order. */
    static List<JsonObject> events(String name) {
        String head = "DD.Controller.sendEvent(\"" + name + "\", ";
        List<JsonObject> found = new ArrayList<>();
        for (String script : new ArrayList<>(RecordingWebViewShadow.scripts)) {
            if (script.startsWith(head)) {
                found.add(JsonParser.parseString(script.substring(head.length(), script.length() - 1)).getAsJsonObject());
            }
        }
        return found;
    }

    static String au(String action, String params) {
        return "{\"command\":\"au\",\"action\":\"" + action + "\",\"params\":" + params + "}";
    }
}
