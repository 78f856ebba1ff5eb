// Stand-in for the card-OCR cloud service (the URLs of LFIDCardResultPresenter and
// LFBANKCardResultPresenter, under setting youyi.ocr). It cannot read a card off the pixels: a run
// shows it the card the next image holds, and it answers for that image from then on.
package standin.server;

import static standin.server.Reply.obj;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonObject;

/**
 * The recognition paths. A request is JSON {api_id, api_secret, orientation, image (Base64), ...}
 * (LFHttpRequestUtils); the reply is the JSON LFIDCardParser / LFBankcardParser read, with status
 * "OK", or another status when the caller is unknown or the image shows no card.
 */
public final class OcrPaths implements StandInServer.Area {
    /** The account this service gives the app (settings youyi.ocr.appId / youyi.ocr.appSecret). */
    private static final String APP_ID = State.randomHex(8);
    private static final String APP_SECRET = State.randomHex(16);
    /** Cards shown and not yet uploaded, by kind ("idcard", "bankcard"). */
    private static final Map<String, Deque<Map<String, Object>>> shown = new ConcurrentHashMap<>();
    /** SHA-256 of an uploaded image → the card it holds. */
    private static final Map<String, Map<String, Object>> seen = new ConcurrentHashMap<>();
    /** "front", "back" or "bankcard" → the card last read of that side. */
    private static final Map<String, Map<String, String>> lastRead = new ConcurrentHashMap<>();

    /**
     * The next ID card image uploaded that the service has not seen holds this side ("front":
     * name, sex, nation, year, month, day, address, number; "back": authority, timelimit).
     */
    public static void showIdCard(String side, Map<String, String> info) {
        show("idcard", obj("side", side, "info", info));
    }

    /** The next bank card image uploaded holds this card (bank_name, card_name, card_type, card_number, bank_identification_number). */
    public static void showBankCard(Map<String, String> card) {
        show("bankcard", obj("result", card));
    }

    /** The card this service last read of side "front" or "back" (ID card) or "bankcard", or null. */
    public static Map<String, String> lastRead(String side) {
        return lastRead.get(side);
    }

    private static void show(String kind, Map<String, Object> card) {
        Deque<Map<String, Object>> queue = shown.computeIfAbsent(kind, k -> new ArrayDeque<>());
        synchronized (queue) {
            queue.add(card);
        }
    }

    @Override
    public void install(StandInServer server) {
        System.setProperty("youyi.ocr.appId", APP_ID);
        System.setProperty("youyi.ocr.appSecret", APP_SECRET);
        server.onPlain("/ocr/idcard/sdk", body -> recognize("idcard", body));
        server.onPlain("/ocr/bankcard/sdk", body -> recognize("bankcard", body));
    }

    private Map<String, Object> recognize(String kind, JsonObject body) {
        String requestId = State.randomHex(16);
        if (!APP_ID.equals(text(body, "api_id")) || !APP_SECRET.equals(text(body, "api_secret"))) {
            return obj("request_id", requestId, "status", "UNAUTHORIZED");
        }
        String image = text(body, "image");
        if (image == null || image.isEmpty()) {
            return obj("request_id", requestId, "status", "INVALID_ARGUMENT");
        }
        String imageId = sha256(Base64.getDecoder().decode(image));
        Map<String, Object> card = seen.get(imageId);
        Deque<Map<String, Object>> queue = shown.get(kind);
        if (card == null && queue != null) {
            synchronized (queue) {
                card = queue.poll();
            }
            if (card != null) {
                seen.put(imageId, card);
            }
        }
        if (card == null) {
            return obj("request_id", requestId, "status", "NO_CARD", "image_id", imageId);
        }
        Map<String, Object> reply = obj("request_id", requestId, "status", "OK", "image_id", imageId);
        reply.putAll(card);
        @SuppressWarnings("unchecked")
        Map<String, String> info = (Map<String, String>) card.get(kind.equals("idcard") ? "info" : "result");
        lastRead.put(kind.equals("idcard") ? (String) card.get("side") : kind, info);
        if (kind.equals("idcard")) {
            reply.put("rotate", "0");
            reply.put("type", "normal");
            // The card image it read comes back as the aligned image.
            reply.put("image64", image);
            reply.put("validity", validity("front".equals(card.get("side")), info));
        }
        return reply;
    }

    /** Which fields of the side read well: present and well formed (a real date, the number's check digit). */
    private static Map<String, Object> validity(boolean front, Map<String, String> info) {
        return obj("name", front && !empty(info.get("name")),
                "sex", front && ("男".equals(info.get("sex")) || "女".equals(info.get("sex"))),
                "birthday", front && date(info.get("year") + "." + info.get("month") + "." + info.get("day")),
                "address", front && !empty(info.get("address")),
                "number", front && idNumber(info.get("number")),
                "authority", !front && !empty(info.get("authority")),
                "timelimit", !front && timelimit(info.get("timelimit")));
    }

    /** 18 characters whose last is the GB 11643 check character of the first 17 digits. */
    private static boolean idNumber(String number) {
        if (number == null || !number.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(number.charAt(17));
    }

    /** "yyyy.MM.dd-yyyy.MM.dd" or "yyyy.MM.dd-长期". */
    private static boolean timelimit(String text) {
        String[] parts = text == null ? new String[0] : text.split("-");
        return parts.length == 2 && date(parts[0]) && ("长期".equals(parts[1]) || date(parts[1]));
    }

    private static boolean date(String text) {
        String[] p = text.split("\\.");
        try {
            LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
            return p.length == 3;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
    }

    private static String sha256(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
