package com.talrivex.stub.backend;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Whether today is a market holiday (the holiday game runs on holidays).
 */
final class HolidayApi {

    private HolidayApi() {
    }

    static void register(Backend backend) {
        backend.route("/market/market/isHoliday", call -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("holiday", call.state.isHoliday(LocalDate.now()));
            return Reply.ok(data);
        });
    }
}
