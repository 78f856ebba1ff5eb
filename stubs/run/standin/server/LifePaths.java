// Stand-in for the backend's life-circle paths: the regions found by the located place, the
// categories, and the nearby merchants of an area and category, taken from the merchants the
// stand-in's State holds (onboarded ones, by their fields).
package standin.server;

import static standin.server.Reply.obj;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The paths of the life circle (LifeCircleActivity) and its area picker (LifeAearActivity). */
final class LifePaths implements StandInServer.Area {
    private State state;

    @Override
    public void install(StandInServer server) {
        state = server.state;
        server.on("/v5/dxy/mccSel", req -> {
            List<Object> list = new ArrayList<>();
            for (String[] mcc : ScreensPaths2.MCCS) {
                list.add(obj("code", mcc[0], "shortName", mcc[1], "name", mcc[2]));
            }
            return Reply.ok(list);
        });
        server.on("/v5/dxy/areaSearch", this::areaSearch);
        server.on("/v5/dxy/raletedProvinceList", this::relatedProvinces);
        server.on("/v5/dxy/getLifeMerchants", this::lifeMerchants);
    }

    /** The regions under a code as code, name pairs: provinces under "", a province's cities, a city's counties. */
    static List<String[]> children(String parent) {
        List<String[]> list = new ArrayList<>();
        for (String[] row : OnboardingPaths.PROVINCES) {
            if (parent.isEmpty()) {
                list.add(row);
            } else if (row[0].equals(parent)) {
                pairs(row, 2, list);
            }
        }
        for (String[] row : OnboardingPaths.COUNTIES) {
            if (row[0].equals(parent)) {
                pairs(row, 1, list);
            }
        }
        return list;
    }

    private static void pairs(String[] row, int first, List<String[]> list) {
        for (int i = first; i < row.length; i += 2) {
            list.add(new String[]{row[i], row[i + 1]});
        }
    }

    /** Two names of one place, one holding the other ("上海市" and "上海"). */
    private static boolean sameName(String a, String b) {
        return !a.isEmpty() && !b.isEmpty() && (a.contains(b) || b.contains(a));
    }

    /** The cities of the province named areaName (the located province). */
    private Reply areaSearch(Req req) {
        List<Object> list = new ArrayList<>();
        for (String[] province : children("")) {
            if (sameName(province[1], req.get("areaName"))) {
                for (String[] city : children(province[0])) {
                    list.add(obj("areaCode", city[0], "areaName", city[1]));
                }
            }
        }
        return Reply.ok(list);
    }

    /** All provinces, the one named areaName first. */
    private Reply relatedProvinces(Req req) {
        List<Object> list = new ArrayList<>();
        for (String[] province : children("")) {
            Map<String, Object> area = obj("areaCode", province[0], "areaName", province[1]);
            if (sameName(province[1], req.get("areaName"))) {
                list.add(0, area);
            } else {
                list.add(area);
            }
        }
        return Reply.ok(list);
    }

    /**
     * One page of the onboarded merchants (real-name check passed) whose county lies in the area
     * (region codes share the area code's leading digits) and whose category is mccCode ("" any),
     * by merchant number.
     */
    private Reply lifeMerchants(Req req) {
        req.merchant();
        String area = req.get("areaCode").replaceAll("(00)+$", "");
        if (area.isEmpty()) {
            return Reply.fail("请选择地区");
        }
        List<State.Merchant> found = new ArrayList<>();
        for (State.Merchant m : state.merchants.values()) {
            Map<String, String> f = m.fields;
            if ("2".equals(f.get("supplyCheckStatus")) && f.containsKey("companyName")
                    && f.getOrDefault("countyCode", "").startsWith(area)
                    && (req.get("mccCode").isEmpty() || req.get("mccCode").equals(f.get("mcc")))) {
                found.add(m);
            }
        }
        found.sort((a, b) -> a.merchantNo.compareTo(b.merchantNo));
        int size = number(req.get("pageSize"), 20);
        int from = Math.min(found.size(), (number(req.get("pageNo"), 1) - 1) * size);
        List<Object> page = new ArrayList<>();
        for (State.Merchant m : found.subList(from, Math.min(found.size(), from + size))) {
            page.add(obj("merchName", m.fields.get("companyName"), "address", m.fields.get("addressDetail"),
                    "merchId", m.merchantNo, "merchGroupCode", groupCode(m)));
        }
        return Reply.ok(obj("pages", String.valueOf((found.size() + size - 1) / size), "lifeMerchants", page));
    }

    /** A merchant's group code: the city of its county. */
    static String groupCode(State.Merchant m) {
        return m.fields.getOrDefault("countyCode", "000000").substring(0, 4) + "00";
    }

    /** A positive whole number, or the default. */
    static int number(String text, int otherwise) {
        try {
            return Math.max(1, Integer.parseInt(text));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
