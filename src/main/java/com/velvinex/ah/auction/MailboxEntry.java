/*
 * Immutable mailbox entry for one recipient; "coins" entries carry coins, and "item" entries carry
 * itemNbt.
 */
package com.velvinex.ah.auction;

import java.util.UUID;

public record MailboxEntry(
        UUID entryId,
        UUID recipientUuid,
        String type,
        String itemNbt,
        long coins,
        String reason,
        long createdAt
) {}
