package com.cydavan.jobs.logs;

import com.cydavan.host.AppHost;
import com.cydavan.modules.ClientLogger;
import com.cydavan.modules.utils.HttpClient;

import gameserver.GameServerStandIn;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A log line the gateway refuses is sent four times in all; one that finds no network, three times. */
@RunWith(RobolectricTestRunner.class)
public class LogRetryTest {
    private static final String PATH = "/client-log/prod/ddc2/error";

    @Test
    public void refusedLinesAreResentThreeTimes() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            new AppHost(server);
            for (int i = 0; i < 10; i++) {
                server.answerNext(PATH, 400, "{\"status\":\"fail\"}");
            }
            ClientLogger.sInstance.sendLog(ClientLogger.LogCategory.ERROR, "refused", "Retry");
            assertTrue(AppHost.pumpUntil(() -> sends(server) == 4, 20000));
            assertFalse("no fifth send", AppHost.pumpUntil(() -> sends(server) > 4, 3000));
        } finally {
            server.stop();
        }
    }

    @Test
    public void linesWithoutNetworkAreResentTwice() throws Exception {
        GameServerStandIn server = new GameServerStandIn().start();
        try {
            new AppHost(server);
            HttpClient http = HttpClient.SingletonHolder.INSTANCE;
            AtomicInteger tries = new AtomicInteger();
            OkHttpClient.Builder offline = http.overrideClient.newBuilder();
            offline.interceptors().add(0, chain -> {
                Buffer body = new Buffer();
                chain.request().body().writeTo(body);
                if (body.readUtf8().contains("offline")) {
                    tries.incrementAndGet();
                }
                throw new IOException("network down");
            });
            http.overrideClient = offline.build();
            ClientLogger.sInstance.sendLog(ClientLogger.LogCategory.ERROR, "offline", "Retry");
            assertTrue(AppHost.pumpUntil(() -> tries.get() == 3, 20000));
            assertFalse("no fourth try", AppHost.pumpUntil(() -> tries.get() > 3, 3000));
        } finally {
            server.stop();
        }
    }

    private static long sends(GameServerStandIn server) {
        return server.requests().stream().filter(r -> r.path.equals(PATH) && r.body.contains("refused")).count();
    }
}
