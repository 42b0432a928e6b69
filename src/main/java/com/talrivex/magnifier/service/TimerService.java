package com.talrivex.magnifier.service;

import com.talrivex.magnifier.model.newmodel.MarketInfo;

public class TimerService {
    public static MarketInfo createMarketInfo() {
        return new MarketInfo();
    }
}
