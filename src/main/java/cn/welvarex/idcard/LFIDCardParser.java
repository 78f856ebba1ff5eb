/*
 * Converts an ID-card OCR JSON reply into an LFIDCardResult. The top-level fields are copied
 * first. An optional info object becomes an LFIDCard, and an optional validity object becomes an
 * LFIDCardValidity of per-field flags. The presenter relies on these: a missing validity or info
 * object leads to a parse failure there.
 */
package cn.welvarex.idcard;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LFIDCardParser {

    /**
     * Returns null only for null or empty input. For malformed JSON, a null object reaches
     * getIDCardResult, whose catch turns it into a result with no fields set.
     */
    public static LFIDCardResult getIDCardResultFromJsonStr(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return getIDCardResult(jsonObject);
        }
        return null;
    }

    public static LFIDCardResult getIDCardResult(JSONObject json) {
        LFIDCardResult result = new LFIDCardResult();
        LFIDCard info;
        LFIDCardValidity validity;
        try {
            String request = json.optString("request_id");
            result.setRequestId(request);
            result.setStatus(json.optString("status"));
            result.setImageId(json.optString("image_id"));
            result.setSide(json.optString("side"));
            result.setRotate(json.optString("rotate"));
            result.setType(json.optString("type"));
            // The image64 string is stored unchanged as the face image and is later handed to the
            // callback alongside the card.
            result.setFaceImage(json.optString("image64"));
            JSONObject resultJson = json.optJSONObject("info");
            if (resultJson != null) {
                info = new LFIDCard();
                // The card takes the top-level request id, because the info object is read only
                // for the personal fields below.
                info.setRequestID(request);
                info.setName(resultJson.optString("name"));
                info.setSex(resultJson.optString("sex"));
                info.setNation(resultJson.optString("nation"));
                info.setYear(resultJson.optString("year"));
                info.setMonth(resultJson.optString("month"));
                info.setDay(resultJson.optString("day"));
                info.setAddress(resultJson.optString("address"));
                info.setNumber(resultJson.optString("number"));
                info.setAuthority(resultJson.optString("authority"));
                info.setTimelimit(resultJson.optString("timelimit"));
                result.setInfo(info);
            }
            // optBoolean gives false for any missing flag. If every flag is missing or false,
            // isValid returns false and the presenter rejects the card.
            JSONObject validityJson = json.optJSONObject("validity");
            if (validityJson != null) {
                validity = new LFIDCardValidity();
                validity.setName(validityJson.optBoolean("name"));
                validity.setSex(validityJson.optBoolean("sex"));
                validity.setBirthday(validityJson.optBoolean("birthday"));
                validity.setAddress(validityJson.optBoolean("address"));
                validity.setNumber(validityJson.optBoolean("number"));
                validity.setAuthority(validityJson.optBoolean("authority"));
                validity.setTimelimit(validityJson.optBoolean("timelimit"));
                result.setValidity(validity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
