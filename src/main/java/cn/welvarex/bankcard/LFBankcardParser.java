/*
 * Converts a bank-card OCR JSON reply into an LFBankCardResult that holds the request id, status,
 * image id and, when a result object is present, an LFBankCard. Keys that are missing become empty
 * strings through optString rather than errors.
 */
package cn.welvarex.bankcard;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LFBankcardParser {
    /**
     * Returns null only for null or empty input. Malformed JSON is logged and a null object is
     * passed on; the resulting exception is caught below, so the caller gets a result with nothing
     * set rather than null.
     */
    public static LFBankCardResult getBankCardResultFromJsonStr(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return getBankCardResult(jsonObject);
        }
        return null;
    }

    public static LFBankCardResult getBankCardResult(JSONObject json) {
        LFBankCardResult result = new LFBankCardResult();
        LFBankCard bankCard;
        try {
            String request = json.optString("request_id");
            result.setRequestId(request);
            result.setStatus(json.optString("status"));
            result.setImageId(json.optString("image_id"));
            // setBankCard is called only when the result object exists. Without it, the presenter
            // sees no card and reports a parse failure.
            JSONObject resultJson = json.optJSONObject("result");
            if (resultJson != null) {
                bankCard = new LFBankCard();
                bankCard.setBankName(resultJson.optString("bank_name"));
                bankCard.setCardName(resultJson.optString("card_name"));
                bankCard.setCardType(resultJson.optString("card_type"));
                bankCard.setCardNumber(resultJson.optString("card_number"));
                // The top-level request id is copied onto the card, so a caller that keeps only
                // the card can still refer to the request.
                bankCard.setRequestID(request);
                bankCard.setBankIdentificationNumber(resultJson.optString("bank_identification_number"));
                result.setBankCard(bankCard);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
