// Part of the backend stand-in (stubs/host, a test source root): not part of the app.
package com.talrivex.stub.backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The holiday game: whether today is a market holiday, the holiday lobby's (lobby 3) contracts as
 * one flat list of products, and one product's last quote (asked with futuresType). The other
 * lobbies and the whole quote list stay with the routes registered before this one.
 */
final class HolidayApi {

    static final String CONTRACT_LISTS = "/market/info/get-contract-lists";
    static final String LAST_QUOTES = "/market/quote/get-last-quote-list";
    static final int HOLIDAY_LOBBY = 3;

    private HolidayApi() {
    }

    @SuppressWarnings("unchecked")
    static void register(Backend backend) {
        backend.route("/market/market/isHoliday", call -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("holiday", call.state.isHoliday(LocalDate.now()));
            return Reply.ok(data);
        });
        final Backend.Route lists = backend.routeOf(CONTRACT_LISTS);
        backend.route(CONTRACT_LISTS, call -> {
            if (lists == null) {
                return Reply.fail(400, "没有行情数据");
            }
            Object reply = lists.handle(call);
            if (call.intParam("lobby", 1) != HOLIDAY_LOBBY || !(reply instanceof Map)
                    || !(((Map<String, Object>) reply).get("data") instanceof List)) {
                return reply;
            }
            List<Object> products = new ArrayList<>();
            for (Object group : (List<Object>) ((Map<String, Object>) reply).get("data")) {
                Object contracts = ((Map<String, Object>) group).get("contractList");
                if (contracts instanceof List) {
                    products.addAll((List<Object>) contracts);
                }
            }
            Map<String, Object> flat = new LinkedHashMap<>((Map<String, Object>) reply);
            flat.put("data", products);
            return flat;
        });
        final Backend.Route quotes = backend.routeOf(LAST_QUOTES);
        backend.route(LAST_QUOTES, call -> {
            if (quotes == null) {
                return Reply.fail(400, "没有行情数据");
            }
            Object reply = quotes.handle(call);
            String code = call.param("futuresType");
            if (code == null || !(reply instanceof Map) || !(((Map<String, Object>) reply).get("data") instanceof List)) {
                return reply;
            }
            for (Object item : (List<Object>) ((Map<String, Object>) reply).get("data")) {
                Map<String, Object> quote = (Map<String, Object>) item;
                if (code.equals(quote.get("symbol"))) {
                    BigDecimal last = new BigDecimal(String.valueOf(quote.get("lastPrice")));
                    BigDecimal preClose = new BigDecimal(String.valueOf(quote.get("preClosePrice")));
                    Map<String, Object> one = new LinkedHashMap<>();
                    one.put("code", code);
                    one.put("lastPrice", last);
                    one.put("percentage", last.subtract(preClose).multiply(BigDecimal.valueOf(100))
                            .divide(preClose, 2, RoundingMode.HALF_UP).toPlainString() + "%");
                    return Reply.ok(one);
                }
            }
            return Reply.fail(400, "没有行情数据");
        });
    }
}
