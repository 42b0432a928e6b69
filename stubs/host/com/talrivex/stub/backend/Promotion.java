package com.talrivex.stub.backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The backend stand-in's promoter book: who invited whom, what the invited users traded, the
 * commissions their trading earned the inviter, the share-reward tiers each user has claimed and
 * each user's application to become a promoter (partner). Every method is synchronized on the book.
 */
public class Promotion {

    /** Net consumption (元) of the invited friends that unlocks each share-reward tier 1, 2, 3. */
    public static final int[] TIER_CONSUMPTION = {10, 100, 300};
    /** The coupon (元) each tier gives. */
    public static final int[] TIER_REWARD = {10, 90, 500};
    /** Share of an invited user's trading fee that the inviter earns. */
    public static final BigDecimal COMMISSION_RATE = new BigDecimal("0.3");
    /** Promote status: 0 not applied, 1 under audit, 2 rejected, 3 promoter. */
    public static final int NOT_APPLIED = 0, AUDITING = 1, REJECTED = 2, PROMOTER = 3;

    /** One commission entry: earned (positive) or drawn into the balance (negative). */
    public static class Commission {
        public final String createDate;
        public final BigDecimal amount;
        public final String status;

        Commission(String createDate, BigDecimal amount, String status) {
            this.createDate = createDate;
            this.amount = amount;
            this.status = status;
        }
    }

    /** What the book knows of one user. */
    public static class Member {
        final State.User user;
        final String registerDate;
        Long inviterId;
        final List<Long> invited = new ArrayList<>();
        BigDecimal consumption = BigDecimal.ZERO;
        int hands;
        BigDecimal commissionTotal = BigDecimal.ZERO;
        BigDecimal commissionUndrawn = BigDecimal.ZERO;
        final List<Commission> commissions = new ArrayList<>();
        final boolean[] tierClaimed = new boolean[3];
        int promoteStatus = NOT_APPLIED;
        String applyReason;
        String lastModifyTime;

        Member(State.User user, String registerDate) {
            this.user = user;
            this.registerDate = registerDate;
        }
    }

    private final State state;
    private final Map<Long, Member> members = new LinkedHashMap<>();

    Promotion(State state) {
        this.state = state;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private Member member(State.User user) {
        return members.computeIfAbsent(user.id, id -> new Member(user, now()));
    }

    /**
     * Records that the promoter invited the user (the user registered through the promoter's link,
     * the invitation page's inviter).
     */
    public synchronized void invite(State.User promoter, State.User user) {
        Member invited = member(user);
        if (invited.inviterId != null || promoter.id == user.id) {
            return;
        }
        invited.inviterId = promoter.id;
        member(promoter).invited.add(user.id);
    }

    /**
     * An invited user traded: adds the net consumption (元) and the hands to the user, and the
     * commission (a share of the fee) to the inviter.
     */
    public synchronized void recordTrade(State.User user, BigDecimal consumption, int hands, BigDecimal fee) {
        Member trader = member(user);
        trader.consumption = trader.consumption.add(consumption);
        trader.hands += hands;
        if (trader.inviterId == null) {
            return;
        }
        Member inviter = members.get(trader.inviterId);
        BigDecimal commission = fee.multiply(COMMISSION_RATE).setScale(2, RoundingMode.HALF_UP);
        inviter.commissionTotal = inviter.commissionTotal.add(commission);
        inviter.commissionUndrawn = inviter.commissionUndrawn.add(commission);
        inviter.lastModifyTime = now();
        inviter.commissions.add(0, new Commission(now(), commission, "已入账"));
    }

    public synchronized int registeredCount(State.User user) {
        return member(user).invited.size();
    }

    /** Users the promoter invited who have traded. */
    public synchronized int consumerCount(State.User user) {
        int count = 0;
        for (Long id : member(user).invited) {
            if (members.get(id).hands > 0) {
                count++;
            }
        }
        return count;
    }

    public synchronized int consumerHandSum(State.User user) {
        int sum = 0;
        for (Long id : member(user).invited) {
            sum += members.get(id).hands;
        }
        return sum;
    }

    /** The invited friends' net consumption, whole 元. */
    public synchronized int consumerSum(State.User user) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Long id : member(user).invited) {
            sum = sum.add(members.get(id).consumption);
        }
        return sum.setScale(0, RoundingMode.DOWN).intValue();
    }

    public synchronized boolean[] claimedTiers(State.User user) {
        return member(user).tierClaimed.clone();
    }

    /**
     * Claims share-reward tier 1..3: null when done (a coupon of the tier's reward is given), else
     * the reason it was refused.
     */
    public synchronized String claimTier(State.User user, int tier) {
        if (tier < 1 || tier > 3) {
            return "领取阶梯有误";
        }
        Member member = member(user);
        if (member.tierClaimed[tier - 1]) {
            return "该奖励已领取";
        }
        if (consumerSum(user) < TIER_CONSUMPTION[tier - 1]) {
            return "好友累计消费未达到" + TIER_CONSUMPTION[tier - 1] + "元";
        }
        member.tierClaimed[tier - 1] = true;
        state.giveCoupon(user, new BigDecimal(TIER_REWARD[tier - 1]));
        return null;
    }

    public synchronized int promoteStatus(State.User user) {
        return member(user).promoteStatus;
    }

    /** Sends an application with its reason: null when accepted, else the reason it was refused. */
    public synchronized String apply(State.User user, String reason) {
        Member member = member(user);
        if (reason == null || reason.trim().isEmpty()) {
            return "请填写申请理由";
        }
        if (member.promoteStatus == AUDITING) {
            return "申请审核中，请耐心等待";
        }
        if (member.promoteStatus == PROMOTER) {
            return "您已经是合伙人";
        }
        member.promoteStatus = AUDITING;
        member.applyReason = reason.trim();
        return null;
    }

    public synchronized String applyReason(State.User user) {
        return member(user).applyReason;
    }

    /** The audit of an application: approved makes the user a promoter, else it is rejected. */
    public synchronized void review(State.User user, boolean approved) {
        Member member = member(user);
        if (member.promoteStatus == AUDITING) {
            member.promoteStatus = approved ? PROMOTER : REJECTED;
        }
    }

    public synchronized BigDecimal commissionTotal(State.User user) {
        return member(user).commissionTotal;
    }

    public synchronized BigDecimal commissionUndrawn(State.User user) {
        return member(user).commissionUndrawn;
    }

    public synchronized String lastModifyTime(State.User user) {
        return member(user).lastModifyTime;
    }

    public synchronized List<Commission> commissions(State.User user) {
        return new ArrayList<>(member(user).commissions);
    }

    /**
     * Draws undrawn commission into the balance: null when done, else the reason it was refused.
     */
    public synchronized String drawCommission(State.User user, BigDecimal amount) {
        Member member = member(user);
        if (amount == null || amount.signum() <= 0) {
            return "提现金额有误";
        }
        if (amount.compareTo(member.commissionUndrawn) > 0) {
            return "可提现佣金不足";
        }
        member.commissionUndrawn = member.commissionUndrawn.subtract(amount);
        member.commissions.add(0, new Commission(now(), amount.negate(), "已提现"));
        state.deposit(user, amount);
        return null;
    }

    /** The promoter's invited users as rows of the sub-user list. */
    public synchronized List<Map<String, Object>> subUsers(State.User user) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Long id : member(user).invited) {
            Member sub = members.get(id);
            int subHands = 0;
            for (Long subId : sub.invited) {
                subHands += members.get(subId).hands;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("userId", String.valueOf(sub.user.id));
            row.put("nickName", sub.user.nickName);
            row.put("createDate", sub.registerDate);
            row.put("consumerHands", sub.hands);
            // The hands of the friends this invited user invited in turn.
            row.put("subConsumerHands", subHands);
            rows.add(row);
        }
        return rows;
    }
}
