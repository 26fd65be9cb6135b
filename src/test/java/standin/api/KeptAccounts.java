/*
 * Lets tests outside the package read and change the shared StandInServer's Store. Every method
 * calls StandInServer.startShared() for the store, then works on it inside a synchronized block on
 * that store object, so each read or write happens as one step against any other code locking the
 * same object.
 */
package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Test helper: the accounts, sessions and mail the shared API stand-in keeps, for tests outside its package. */
public final class KeptAccounts {

    private KeptAccounts() {
    }

    /** An account as the stand-in keeps it (passwordHash, resetToken, verified, pushDevices, ...), or null. */
    public static JsonObject account(String username) throws Exception {
        Store store = StandInServer.startShared().store();
        synchronized (store) {
            Store.Account a = store.account(username);
            // Gson builds a new tree, so edits to the returned object do not reach the kept
            // account.
            return a == null ? null : Call.GSON.toJsonTree(a).getAsJsonObject();
        }
    }

    /** How many sessions of the account the stand-in holds. */
    public static long sessions(String username) throws Exception {
        Store store = StandInServer.startShared().store();
        synchronized (store) {
            // Sessions flagged grace are left out, and the username matches regardless of case, so
            // "Ann" and "ann" count the same sessions.
            return store.sessions.stream().filter(s -> !s.grace && s.username.equalsIgnoreCase(username)).count();
        }
    }

    /** The mail the stand-in sent, oldest first: {to, subject, body, code, timestamp}. */
    public static JsonArray outbox() throws Exception {
        Store store = StandInServer.startShared().store();
        synchronized (store) {
            return store.toJsonArray(store.outbox);
        }
    }

    /** Sets a value of config.json until the next reset (e.g. minimumAndroidVersion). */
    public static void config(String key, int value) throws Exception {
        Store store = StandInServer.startShared().store();
        synchronized (store) {
            store.config.addProperty(key, value);
        }
    }
}
