// Part of the backend stand-in (stubs/host, a test source root): not part of the app.
package com.talrivex.stub.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Contract lists by group (all, or the hot ones), the last quotes (they move on every read) and
 * the user's open position counts per contract.
 */
final class MarketApi {

    private MarketApi() {
    }

    static void register(Backend backend) {
        backend.route("/market/info/get-contract-lists", call -> {
            int lobby = call.intParam("lobby", 1);
            boolean hotOnly = call.intParam("tag", 0) == 1;
            List<Map<String, Object>> groups = new ArrayList<>();
            for (Map.Entry<String, List<Market.Contract>> entry : call.state.market.groups(hotOnly).entrySet()) {
                List<Map<String, Object>> contracts = new ArrayList<>();
                for (Market.Contract contract : entry.getValue()) {
                    contracts.add(product(contract, lobby));
                }
                Map<String, Object> group = new LinkedHashMap<>();
                group.put("title", entry.getKey());
                group.put("contractList", contracts);
                groups.add(group);
            }
            if (!hotOnly && lobby == 1) {
                groups.add(0, StockApi.stockGroup(lobby));
                groups.add(1, spotGroup(lobby));
            }
            return Reply.ok(groups);
        });
        backend.route("/market/quote/get-last-quote-list", call -> Reply.ok(call.state.market.tickAndQuote()));
        backend.route("/order/info/get-position-order-size", call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return Reply.fail(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
            }
            return Reply.ok(call.state.market.positionCounts(user));
        });
    }

    /** The spot contract the trade server (/cots, CotsBook) trades, in the cash lobby's list: priced, like its wares, by the futures quote of its code. */
    private static Map<String, Object> spotGroup(int lobby) {
        Map<String, Object> spot = product(new Market.Contract(2001, 2, "现货白银", "AG", "1812", "NJS", "CNY", "1", "1", 0, "3612"), lobby);
        spot.put("contractType", "cots");
        List<Map<String, Object>> contracts = new ArrayList<>();
        contracts.add(spot);
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("title", "现货");
        group.put("contractList", contracts);
        return group;
    }

    private static Map<String, Object> product(Market.Contract contract, int lobby) {
        Map<String, Object> product = new LinkedHashMap<>();
        product.put("contractId", contract.contractId);
        product.put("commodityId", contract.commodityId);
        product.put("commodityName", contract.commodityName);
        product.put("symbol", contract.symbol);
        product.put("lastTradeDateOrContractMonth", contract.lastTradeDateOrContractMonth);
        product.put("contractNo", contract.lastTradeDateOrContractMonth);
        product.put("exchange", contract.exchange);
        product.put("exchangeName", contract.exchange);
        product.put("currency", contract.currency);
        product.put("currencyRate", "CNY".equals(contract.currency) ? "1" : "6.8");
        product.put("priceIncrement", contract.priceIncrement);
        product.put("multiple", contract.multiple);
        product.put("multiplier", contract.multiple);
        product.put("customTag", contract.customTag);
        product.put("tradingStatus", contract.tradingStatus);
        product.put("sizeIncrement", 1);
        product.put("lobbyType", lobby);
        product.put("contractType", "futures");
        product.put("commodityBrief", contract.commodityName + " " + contract.instrumentId());
        return product;
    }
}
