package com.velvinex.ah.auction;

import com.velvinex.lib.data.DatabaseManager;
import com.mojang.logging.LogUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.commands.CommandSourceStack;

import org.slf4j.Logger;

/**
 * Audit trail for operator actions on the AH. Every entry is written to the
 * server log and, when a database is active, inserted asynchronously into
 * {@code arcadia_ah_audit}; otherwise it is kept in a bounded in-memory tail.
 */
public final class AuditLog {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * In-memory tail used when no database is active, bounded to
     * {@link #DEBUG_CAP} entries.
     */
    private static final int DEBUG_CAP = 500;
    /**
     * Readers iterate a snapshot without locking. Each add copies the array, and DEBUG_CAP keeps
     * that copy small.
     */
    private static final List<Entry> DEBUG_ENTRIES = new CopyOnWriteArrayList<>();

    /** One audit row. {@code details} is a free-form short string, truncated to 256 chars. */
    public record Entry(
            UUID auditId,
            UUID actorUuid,
            String actorName,
            String action,
            String target,
            String details,
            long   at
    ) {}

    private AuditLog() {}

    /**
     * Append a row. Safe to call from any thread — the actual insert is
     * scheduled on the DB executor. {@code source} is read for the actor
     * name; for a player caller the uuid lands in {@code actorUuid}, for a
     * console caller it lands as the nil-UUID sentinel.
     */
    public static void record(CommandSourceStack source, String action, String target, String details) {
        // The nil UUID marks any non-player source; rows read back with an unparsable id get the
        // same value.
        UUID actorUuid = new UUID(0L, 0L);
        String actorName = "console";
        if (source.getEntity() instanceof net.minecraft.server.level.ServerPlayer sp) {
            actorUuid = sp.getUUID();
            actorName = sp.getGameProfile().getName();
        } else if (source.getTextName() != null && !source.getTextName().isEmpty()) {
            actorName = source.getTextName();
        }
        record(actorUuid, actorName, action, target, details);
    }

    /** Lower-level entry for callers without a command source. */
    public static void record(UUID actorUuid, String actorName, String action, String target, String details) {
        // Field caps are 32/32/128/256 characters, and a null field is stored as "".
        Entry entry = new Entry(
                UUID.randomUUID(),
                actorUuid,
                truncate(actorName, 32),
                truncate(action, 32),
                truncate(target, 128),
                truncate(details, 256),
                System.currentTimeMillis());
        // Keep a server-log copy as a forensic safety net — survives a DB
        // outage during an incident.
        LOGGER.info("[AhAudit] {} ({}) {} {} {}",
                entry.actorName(), entry.actorUuid(), entry.action(),
                entry.target(), entry.details());

        if (!DatabaseManager.isDatabaseActive()) {
            // No database: keep the entry in the bounded in-memory tail.
            DEBUG_ENTRIES.add(entry);
            // A loop rather than a single removal, because concurrent adds can push the size past
            // the cap by more than one. The oldest entries are dropped first.
            while (DEBUG_ENTRIES.size() > DEBUG_CAP) {
                DEBUG_ENTRIES.remove(0);
            }
            return;
        }
        try {
            // The insert runs later on the pool, so an immediate recent() or count() may not
            // include this entry yet.
            DatabaseManager.executeAsync(() -> insert(entry));
        } catch (Throwable submissionRejected) {
            LOGGER.warn("[AhAudit] Could not queue audit insert (pool closing) — server log line above is the record.");
        }
    }

    /** Latest {@code limit} rows, newest first. {@code offset} pages older. */
    public static List<Entry> recent(int limit, int offset) {
        // The limit is clamped to 1..100 (for example 0 → 1 and 500 → 100), and a negative offset
        // is treated as 0.
        int cap = Math.max(1, Math.min(limit, 100));
        int skip = Math.max(0, offset);
        if (!DatabaseManager.isDatabaseActive()) {
            List<Entry> snapshot = new ArrayList<>(DEBUG_ENTRIES);
            // The tail is held in insertion order, so it is re-sorted to newest first to match the
            // database query.
            snapshot.sort((a, b) -> Long.compare(b.at(), a.at()));
            if (skip >= snapshot.size()) {
                return List.of();
            }
            // Copied so the result does not stay a view into the snapshot list.
            return List.copyOf(snapshot.subList(skip, Math.min(snapshot.size(), skip + cap)));
        }
        List<Entry> result = new ArrayList<>();
        try (Connection conn = DatabaseManager.getConnection();
             java.sql.PreparedStatement ps = conn.prepareStatement(
                     "SELECT audit_id, actor_uuid, actor_name, action, target, details, at "
                     + "FROM arcadia_ah_audit ORDER BY at DESC LIMIT ? OFFSET ?")) {
            ps.setInt(1, cap);
            ps.setInt(2, skip);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(new Entry(
                            parseUuid(rs.getString("audit_id")),
                            parseUuid(rs.getString("actor_uuid")),
                            rs.getString("actor_name"),
                            rs.getString("action"),
                            rs.getString("target"),
                            rs.getString("details"),
                            rs.getLong("at")));
                }
            }
        } catch (Exception e) {
            // On failure, the rows read before the error are returned, possibly none.
            LOGGER.error("[AhAudit] Failed to read audit log", e);
        }
        return result;
    }

    /** Total row count. */
    public static int count() {
        if (!DatabaseManager.isDatabaseActive()) {
            return DEBUG_ENTRIES.size();
        }
        try (Connection conn = DatabaseManager.getConnection();
             java.sql.PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM arcadia_ah_audit");
             ResultSet rs = ps.executeQuery()) {
            // Returns 0 on failure as well, so a failed count is indistinguishable from an empty
            // table.
            if (rs.next()) return rs.getInt(1);
        } catch (Exception e) {
            LOGGER.error("[AhAudit] Failed to count audit log", e);
        }
        return 0;
    }

    private static void insert(Entry entry) {
        try (Connection conn = DatabaseManager.getConnection();
             java.sql.PreparedStatement ps = conn.prepareStatement(
                     "INSERT INTO arcadia_ah_audit " +
                     "(audit_id, actor_uuid, actor_name, action, target, details, at) " +
                     "VALUES (?, ?, ?, ?, ?, ?, ?)")) {
            // UUIDs are stored as text; parseUuid reverses this when reading.
            ps.setString(1, entry.auditId().toString());
            ps.setString(2, entry.actorUuid().toString());
            ps.setString(3, entry.actorName());
            ps.setString(4, entry.action());
            ps.setString(5, entry.target());
            ps.setString(6, entry.details());
            ps.setLong(7, entry.at());
            ps.executeUpdate();
        } catch (Exception e) {
            // Loud failure — the server-log line above is the only remaining record.
            LOGGER.error("[AhAudit] Audit insert FAILED for {} {} — server log line is the only record.",
                    entry.action(), entry.target(), e);
        }
    }

    private static UUID parseUuid(String raw) {
        try { return UUID.fromString(raw); } catch (Exception ignored) { return new UUID(0L, 0L); }
    }

    private static String truncate(String value, int max) {
        if (value == null) return "";
        return value.length() <= max ? value : value.substring(0, max);
    }
}
