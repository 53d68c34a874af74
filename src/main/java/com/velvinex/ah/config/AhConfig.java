package com.velvinex.ah.config;

/**
 * Réglages de l'Hôtel des Ventes, lus comme champs statiques par les managers.
 */
public final class AhConfig {

    private AhConfig() {}

    /** Identifiant du serveur enregistré sur chaque enchère. */
    public static String SERVER_ID = "main";

    /** Prix maximal d'une mise en vente ou d'une offre. */
    public static long MAX_LISTING_PRICE = 1_000_000_000L;

    /** Durée de vie d'une enchère : 48 heures. */
    public static long LISTING_DURATION_MS = 48L * 60 * 60 * 1000;

    /** Durée de la mise en avant d'une enchère : 24 heures. */
    public static long FEATURED_DURATION_MS = 24L * 60 * 60 * 1000;

    /** Longueur maximale du message de vente personnalisé. */
    public static int BROADCAST_MAX_LENGTH = 120;

    /** Historique des ventes : lignes par page et fenêtre en jours. */
    public static int HISTORY_PAGE_SIZE = 10;
    public static int HISTORY_MAX_DAYS = 30;

    /** Liste de souhaits : activation, entrées par joueur et délai entre deux alertes. */
    public static boolean WATCHLIST_ENABLED = true;
    public static int WATCHLIST_MAX_ENTRIES = 20;
    public static long WATCHLIST_NOTIFY_COOLDOWN_MS = 60_000L;
}
