// Stand-in for ArcadiaLib's DatabaseManager (the library mod this mod builds on; its code is not here).
package com.velvinex.lib.data;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.slf4j.Logger;

/**
 * JDBC access from a settings file ({@code url}, {@code user}, {@code password}); inactive when no
 * settings file names a database that answers. Async work runs in order on one background thread.
 */
public final class DatabaseManager {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "arcadia-db");
        t.setDaemon(true);
        return t;
    });
    private static final AtomicInteger PENDING = new AtomicInteger();
    private static volatile String url;
    private static volatile Properties credentials = new Properties();

    private DatabaseManager() {}

    /** Reads the settings file; a missing file or a blank url leaves the database inactive. */
    public static void init(Path settingsFile) {
        Properties p = new Properties();
        if (Files.exists(settingsFile)) {
            try (Reader r = Files.newBufferedReader(settingsFile)) {
                p.load(r);
            } catch (IOException e) {
                LOGGER.error("[ArcadiaDB] Cannot read {}", settingsFile, e);
            }
        }
        configure(p.getProperty("url", "").trim(), p.getProperty("user", ""), p.getProperty("password", ""));
    }

    /** Points the manager at a JDBC url (blank: no database) and keeps it only if it answers. */
    public static void configure(String jdbcUrl, String user, String password) {
        url = null;
        if (jdbcUrl == null || jdbcUrl.isBlank()) {
            LOGGER.info("[ArcadiaDB] No database configured — mods fall back to their own storage");
            return;
        }
        Properties c = new Properties();
        c.setProperty("user", user);
        c.setProperty("password", password);
        try (Connection ignored = DriverManager.getConnection(jdbcUrl, c)) {
            credentials = c;
            url = jdbcUrl;
            LOGGER.info("[ArcadiaDB] Connected to {}", jdbcUrl);
        } catch (SQLException e) {
            LOGGER.error("[ArcadiaDB] Database {} does not answer — running without it", jdbcUrl, e);
        }
    }

    public static boolean isDatabaseActive() {
        return url != null;
    }

    public static Connection getConnection() throws SQLException {
        String current = url;
        if (current == null) throw new SQLException("No database is active");
        return DriverManager.getConnection(current, credentials);
    }

    public static void executeAsync(Runnable task) {
        PENDING.incrementAndGet();
        EXECUTOR.execute(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                LOGGER.error("[ArcadiaDB] Async task failed", t);
            } finally {
                PENDING.decrementAndGet();
            }
        });
    }

    /** Waits until every queued task has run; true when the queue is empty. */
    public static boolean awaitIdle() {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (PENDING.get() > 0 && System.nanoTime() < deadline) LockSupport.parkNanos(100_000);
        return PENDING.get() == 0;
    }
}
