// Part of the backend stand-in (stubs/host, a test source root): not part of the app.
package com.talrivex.stub.backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's money beyond the balance: funds flow, the pre-withdraw checks (phone, real name, bank
 * card, identity photos), bank cards, withdrawals with their daily limit, detail and cancel.
 */
final class MoneyApi {

    static final String[] BANKS = {"广发银行", "浦发银行", "兴业银行", "招商银行", "中国银行", "中国农业银行",
            "中国建设银行", "中国光大银行", "平安银行", "中国民生银行", "交通银行", "华夏银行", "中国工商银行", "中信银行",
            "邮政储蓄银行", "上海银行", "北京银行"};

    private MoneyApi() {
    }

    interface UserRoute {
        Object handle(Call call, State.User user) throws Exception;
    }

    /** Routes that need a logged-in user. */
    static void userRoute(Backend backend, String path, UserRoute route) {
        backend.route(path, call -> {
            State.User user = call.state.userByToken(call.param("token"));
            if (user == null) {
                return Reply.fail(Reply.TOKEN_INVALID, "登录已失效，请重新登录");
            }
            synchronized (call.state) {
                return route.handle(call, user);
            }
        });
    }

    static void register(Backend backend) {
        userRoute(backend, "/financy/financy/fundsFlowList", (call, user) -> {
            int pageNo = call.intParam("pageNo", 1);
            int pageSize = call.intParam("pageSize", 10);
            List<Map<String, Object>> page = new ArrayList<>();
            for (int i = (pageNo - 1) * pageSize; i < Math.min(user.fundsFlows.size(), pageNo * pageSize); i++) {
                State.FundsFlow flow = user.fundsFlows.get(i);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("createDate", flow.createDate);
                item.put("remark", flow.remark);
                item.put("inOutAmt", flow.inOutAmt);
                page.add(item);
            }
            return Reply.ok(page);
        });

        userRoute(backend, "/user/user/checkTele", (call, user) -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("status", user.tele == null || user.tele.isEmpty() ? 0 : 1);
            data.put("tele", user.tele);
            return Reply.ok(data);
        });
        userRoute(backend, "/user/user/checkUserName", (call, user) -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("status", user.realName == null ? 0 : 1);
            data.put("userName", user.realName);
            data.put("idCardNum", user.idCard);
            return Reply.ok(data);
        });
        userRoute(backend, "/user/user/checkBankCard", (call, user) -> Reply.ok(bankCard(user)));
        userRoute(backend, "/user/user/checkIdentityImages", (call, user) -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("status", call.state.reviewIdentity(user));
            data.put("remark", user.identityRemark);
            for (String name : new String[]{"image1", "image2", "image3"}) {
                data.put(name, user.photos.containsKey(name) ? ProfileApi.imageUrl(call, user, name) : null);
            }
            return Reply.ok(data);
        });

        backend.route("/user/bank/bankList", call -> {
            List<Map<String, Object>> banks = new ArrayList<>();
            for (String name : BANKS) {
                Map<String, Object> bank = new LinkedHashMap<>();
                bank.put("bankName", name);
                bank.put("imgAddr", "");
                bank.put("remark", "单笔限额5万元，单日限额20万元");
                banks.add(bank);
            }
            return Reply.ok(banks);
        });
        userRoute(backend, "/user/user/bindBank", (call, user) -> {
            if (user.bankCard != null) {
                return Reply.fail(406, "已绑定银行卡，请勿重复绑定");
            }
            return bind(call, user);
        });
        userRoute(backend, "/user/user/updatebank", (call, user) -> {
            if (user.bankCard == null) {
                return Reply.fail(406, "尚未绑定银行卡");
            }
            return bind(call, user);
        });

        userRoute(backend, "/financy/financy/getTodayWithdrawCount", (call, user) -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("count", call.state.todayWithdrawCount(user));
            return Reply.ok(data);
        });
        userRoute(backend, "/financy/financy/withdraw", (call, user) -> {
            BigDecimal amount;
            try {
                amount = new BigDecimal(call.param("inoutAmt").trim());
            } catch (RuntimeException e) {
                return Reply.fail(400, "提现金额有误");
            }
            if (user.bankCard == null) {
                return Reply.fail(406, "请先绑定银行卡");
            }
            if (call.state.reviewIdentity(user) != 1) {
                return Reply.fail(406, "身份认证未通过");
            }
            if (amount.compareTo(State.WITHDRAW_FEE) <= 0) {
                return Reply.fail(406, "提现金额需大于手续费" + State.WITHDRAW_FEE.toPlainString() + "元");
            }
            if (amount.compareTo(call.state.withdrawable(user)) > 0) {
                return Reply.fail(406, "提现金额超过可提现余额");
            }
            if (call.state.todayWithdrawCount(user) >= State.DAILY_WITHDRAW_LIMIT) {
                return Reply.fail(406, "今天提现已经到达上限");
            }
            State.Withdrawal w = call.state.withdraw(user, amount);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", w.id);
            data.put("inOutAmt", w.amount);
            data.put("factAmt", w.amount.subtract(w.fee));
            data.put("factTax", w.fee);
            data.put("userName", user.realName);
            data.put("bank", w.bankInfo);
            return Reply.ok(data);
        });
        userRoute(backend, "/financy/financy/withdrawRecords", (call, user) -> {
            int pageNo = call.intParam("pageNo", 1);
            int pageSize = call.intParam("pageSize", 20);
            List<Map<String, Object>> page = new ArrayList<>();
            for (int i = (pageNo - 1) * pageSize; i < Math.min(user.withdrawals.size(), pageNo * pageSize); i++) {
                State.Withdrawal w = user.withdrawals.get(i);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", w.id);
                item.put("status", w.status);
                item.put("inOutAmt", w.amount);
                item.put("createDate", State.format(w.created));
                page.add(item);
            }
            return Reply.ok(page);
        });
        userRoute(backend, "/financy/financy/withdrawDetail", (call, user) -> {
            State.Withdrawal w = call.state.withdrawal(user, call.param("ioId"));
            if (w == null) {
                return Reply.fail(404, "提现记录不存在");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("inOutAmt", w.amount);
            data.put("payId", w.id);
            data.put("bankInfo", w.bankInfo);
            data.put("createDate", State.format(w.created));
            data.put("doneDate", State.format(w.done));
            data.put("factInAmt", w.amount.subtract(w.fee));
            data.put("factTax", w.fee);
            data.put("remark", "");
            data.put("status", w.status);
            data.put("resultStatus", STATUS_TEXT[w.status]);
            return Reply.ok(data);
        });
        userRoute(backend, "/financy/financy/withdrawCancel", (call, user) -> {
            State.Withdrawal w = call.state.withdrawal(user, call.param("ioId"));
            if (w == null || !call.state.cancelWithdrawal(user, w)) {
                return Reply.fail(406, "已审核，不能撤销");
            }
            return Reply.ok(null);
        });
        userRoute(backend, "/financy/financy/withdrawIntoTime", (call, user) -> {
            State.Withdrawal w = call.state.withdrawal(user, call.param("ioId"));
            if (w == null) {
                return Reply.fail(404, "提现记录不存在");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("mainTitle", "预计到账时间");
            data.put("subTitle", w.created.toLocalDate().plusDays(1) + " 24:00前");
            return Reply.ok(data);
        });
    }

    private static final String[] STATUS_TEXT = {"处理中", "已到账", "提现失败", "已撤回"};

    private static Object bind(Call call, State.User user) {
        String bankName = call.param("bankName");
        String bankNum = call.param("bankNum") == null ? "" : call.param("bankNum").replace(" ", "");
        if (bankName == null || !java.util.Arrays.asList(BANKS).contains(bankName)) {
            return Reply.fail(406, "请选择银行");
        }
        if (!bankNum.matches("\\d{16,19}")) {
            return Reply.fail(406, "银行卡号有误");
        }
        call.state.bindBankCard(user, bankName, bankNum);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("bankNum", bankNum);
        data.put("bankName", bankName);
        return Reply.ok(data);
    }

    private static Map<String, Object> bankCard(State.User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        State.BankCard card = user.bankCard;
        data.put("status", card == null ? 0 : 1);
        if (card != null) {
            data.put("id", card.id);
            data.put("bankName", card.bankName);
            data.put("bankNum", card.bankNum);
        }
        return data;
    }
}
