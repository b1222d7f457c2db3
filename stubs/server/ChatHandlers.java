/*
 * Part of the stand-in for the app's own server (see ReplacementServer): the confirmation of a
 * wallet transfer sent in a chat, once the message carrying it is delivered. The transfers are kept
 * in the data under "transactions", keyed by id, each with its payer, payee, amount and status
 * ("pending" until its payer confirms it, then "confirmed").
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ChatHandlers {

    static final int ERROR_NO_TRANSACTION = 40001;
    static final int ERROR_TRANSACTION_CONFIRMED = 40002;

    private ChatHandlers() {
    }

    static void register(ReplacementServer server) {
        server.route("/v1/wallet/transaction/confirm", request -> confirmTransaction(server, request));
    }

    private static JsonElement confirmTransaction(ReplacementServer server, ReplacementServer.Request request) throws ReplacementServer.ApiException {
        String userId = request.requireUserId();
        JsonObject transactions = server.getData().getAsJsonObject("transactions");
        JsonElement found = null == transactions ? null : transactions.get(request.string("transaction_id"));
        if (null == found || !found.getAsJsonObject().get("payer").getAsString().equals(userId)) {
            throw new ReplacementServer.ApiException(ERROR_NO_TRANSACTION, "No such transaction");
        }
        JsonObject transaction = found.getAsJsonObject();
        if (!"pending".equals(transaction.get("status").getAsString())) {
            throw new ReplacementServer.ApiException(ERROR_TRANSACTION_CONFIRMED, "The transaction is confirmed already");
        }
        transaction.addProperty("status", "confirmed");
        return transaction;
    }
}
