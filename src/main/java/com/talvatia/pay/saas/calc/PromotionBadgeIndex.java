/*
 * Keeps a per-product map of promotion badge text for the current member and the current time, and
 * rebuilds it off the main thread. Rule and member input arrives through updatePromotions,
 * setMember and refreshProducts, and each change calls refresh. refresh snapshots the synchronized
 * state and hands it to a single worker thread, which selects the rules, filters them by time and
 * expands them onto product IDs. The result is posted back to the main thread, where publish drops
 * it if a newer generation exists, swaps the map read by getBadge, schedules the next time-based
 * rebuild, and runs the weakly held listeners only when the map changed. The first listener also
 * starts clock, date and screen-on broadcasts, and removing the last one stops them.
 */
package com.talvatia.pay.saas.calc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.elvishew.xlog.XLog;
import com.talvatia.pay.saas.constants.ProductConst;
import com.talvatia.pay.saas.data.ConstHelps;
import com.talvatia.pay.saas.jarmodel.ProductPromotionModel;
import com.talvatia.pay.saas.jarmodel.member.MemberInfoModel;
import com.talvatia.pay.saas.login.LoginCtrl;
import com.talvatia.pay.saas.manager.SqliteProductManager;
import com.talvatia.pay.saas.model.ProductModel;
import com.talvatia.saas.order.client.data.GoodsPromotionData;
import com.talvatia.saas.order.client.service.PromotionFilterService;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 商品活动角标索引：按商品 ID 汇总当前生效的单品活动展示名，在后台线程重建并通知监听者。
 */
public final class PromotionBadgeIndex {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Having one thread means rebuilds run one at a time in submission order, and the cached
     * product list is only ever read and written here.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Each refresh takes a new number. A queued rebuild or a posted publish whose number is no
     * longer current is discarded, so only the latest request reaches the listeners.
     */
    private final AtomicLong generation = new AtomicLong();
    /**
     * Held weakly, so a listener that nothing else references drops out at the next publish or
     * removal.
     */
    private final List<WeakReference<Runnable>> listeners = new ArrayList<>();
    /**
     * One fixed instance, so removeCallbacks can cancel a pending timed rebuild before a new one
     * is scheduled.
     */
    private final Runnable timeRefresh = this::refresh;
    /**
     * A change to the clock, time zone or date, or the screen turning on, can move a rule into or
     * out of its time window, so each one triggers a rebuild.
     */
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    private Context observerContext;
    /**
     * Always replaced whole and never changed in place, so getBadge reads it without locking.
     */
    private volatile Map<Long, String> badges = Collections.emptyMap();

    private List<GoodsPromotionData> allUsers = Collections.emptyList();
    private List<GoodsPromotionData> members = Collections.emptyList();
    private Map<String, List<GoodsPromotionData>> levels = Collections.emptyMap();
    private boolean memberLoggedIn;
    private int memberLevel;
    /**
     * Bumped by refreshProducts. The worker compares it with loadedProductsRevision, which starts
     * at -1 so the first rebuild that needs products always loads them.
     */
    private long productsRevision;
    private long loadedProductsRevision = -1;
    /**
     * Written and read only inside the worker task.
     */
    private List<ProductRef> products = Collections.emptyList();

    private static class Holder {
        private static final PromotionBadgeIndex INSTANCE = new PromotionBadgeIndex();
    }

    public static PromotionBadgeIndex getInstance() {
        return Holder.INSTANCE;
    }

    private PromotionBadgeIndex() {
    }

    /**
     * An unknown product, or a product with no live promotion, gives an empty string rather than
     * null.
     */
    public String getBadge(long productId) {
        String badge = badges.get(productId);
        return badge == null ? "" : badge;
    }

    /**
     * Rules go through copyRules, so only single-product promotions are kept. levelDefaults must
     * be non-null because its entries are iterated, and selectPromotions matches its keys against
     * the member level as a decimal string.
     */
    public synchronized void updatePromotions(
            List<ProductPromotionModel> allPromotions,
            List<ProductPromotionModel> memberDefaults,
            Map<String, List<ProductPromotionModel>> levelDefaults,
            MemberInfoModel member) {
        allUsers = copyRules(allPromotions);
        members = copyRules(memberDefaults);
        Map<String, List<GoodsPromotionData>> copiedLevels = new HashMap<>();
        for (Map.Entry<String, List<ProductPromotionModel>> entry : levelDefaults.entrySet()) {
            copiedLevels.put(entry.getKey(), copyRules(entry.getValue()));
        }
        levels = copiedLevels;
        memberLoggedIn = member != null;
        memberLevel = member != null ? member.getLevelValue() : 0;
        refresh();
    }

    /**
     * Skips the rebuild when login state and level are unchanged. A logged-out member is stored as
     * level 0.
     */
    public synchronized void setMember(MemberInfoModel member) {
        boolean loggedIn = member != null;
        int level = member != null ? member.getLevelValue() : 0;
        if (memberLoggedIn == loggedIn && memberLevel == level) {
            return;
        }
        memberLoggedIn = loggedIn;
        memberLevel = level;
        refresh();
    }

    /**
     * Only marks the cached product list stale. The worker reloads it from the database on the
     * next rebuild, and only if at least one rule is live.
     */
    public synchronized void refreshProducts() {
        productsRevision++;
        refresh();
    }

    /**
     * Registering the same runnable twice is ignored. The application context is stored so the
     * broadcast receiver is not tied to the caller's context. The rebuild requested here runs the
     * listeners only if the new map differs from the current one.
     */
    public synchronized void addListener(Context context, Runnable listener) {
        for (WeakReference<Runnable> weakReference : listeners) {
            if (weakReference.get() == listener) {
                return;
            }
        }
        listeners.add(new WeakReference<>(listener));
        if (observerContext == null) {
            observerContext = context.getApplicationContext();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            observerContext.registerReceiver(timeReceiver, filter);
        }
        refresh();
    }

    /**
     * Also prunes references that have been cleared. When none remain, the broadcast receiver and
     * any pending timed rebuild are dropped.
     */
    public synchronized void removeListener(Runnable listener) {
        for (Iterator<WeakReference<Runnable>> it = listeners.iterator(); it.hasNext(); ) {
            Runnable current = it.next().get();
            if (current == null || current == listener) {
                it.remove();
            }
        }
        if (listeners.isEmpty()) {
            stopObservingTime();
        }
    }

    /**
     * A null observerContext means no receiver is registered, so the unregister call runs at most
     * once per registration.
     */
    private void stopObservingTime() {
        mainHandler.removeCallbacks(timeRefresh);
        if (observerContext != null) {
            observerContext.unregisterReceiver(timeReceiver);
            observerContext = null;
        }
    }

    private synchronized void refresh() {
        // All fields are captured under the lock, so the worker sees one consistent state even if
        // they change before it runs. Any pending timed rebuild is cancelled because publish
        // schedules a fresh one.
        long currentGeneration = generation.incrementAndGet();
        long productRevision = productsRevision;
        List<GoodsPromotionData> allSnapshot = allUsers;
        List<GoodsPromotionData> memberSnapshot = members;
        Map<String, List<GoodsPromotionData>> levelSnapshot = levels;
        boolean loggedInSnapshot = memberLoggedIn;
        int memberLevelSnapshot = memberLevel;
        mainHandler.removeCallbacks(timeRefresh);

        worker.execute(() -> {
            // A later refresh has already been requested, so this one skips its work.
            if (currentGeneration != generation.get()) {
                return;
            }
            List<GoodsPromotionData> activeRules = selectPromotions(
                    allSnapshot, memberSnapshot, levelSnapshot,
                    loggedInSnapshot, memberLevelSnapshot);
            long now = System.currentTimeMillis();
            // Worked out from the member-selected rules before time filtering, so the start time
            // of a rule that is not yet live still gets a rebuild scheduled.
            long nextRefreshAt = nextRefreshTime(activeRules, now);
            Map<Long, String> built;
            try {
                List<String> holidays = LoginCtrl.getInstance().getUserModel().getHolidays();
                // Today's date as yyyyMMdd is matched against the user's holiday list to pick the
                // holiday time rules.
                String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
                List<GoodsPromotionData> liveRules = filterByTime(
                        activeRules, holidays != null && holidays.contains(today));

                // With no live rules, buildBadges returns an empty map without touching products,
                // so the database read is skipped.
                if (!liveRules.isEmpty() && loadedProductsRevision != productRevision) {
                    List<ProductRef> refs = new ArrayList<>();
                    for (ProductModel product :
                            SqliteProductManager.getInstance().findProductsForPromotionPreview()) {
                        refs.add(new ProductRef(
                                product.getGoodsId(),
                                product.getRelateGoodsId(),
                                product.getParentGoodsId()));
                    }
                    products = refs;
                    loadedProductsRevision = productRevision;
                }
                built = buildBadges(liveRules, products);
            } catch (Exception e) {
                XLog.e("\u91cd\u5efa\u5546\u54c1\u6d3b\u52a8\u9884\u89c8\u5931\u8d25", e);
                built = Collections.emptyMap();
            }
            // Compared against the map current at this moment. publish uses the result only to
            // decide whether to run the listeners.
            boolean changed = !badges.equals(built);
            Map<Long, String> finalBadges = built;
            mainHandler.post(() -> publish(currentGeneration, finalBadges, nextRefreshAt, changed));
        });
    }

    /**
     * Runs on the main thread through mainHandler.
     */
    private synchronized void publish(long generation, Map<Long, String> newBadges,
                                      long nextRefreshAt, boolean changed) {
        if (generation != this.generation.get()) {
            return;
        }
        badges = newBadges;
        List<Runnable> activeListeners = new ArrayList<>();
        for (Iterator<WeakReference<Runnable>> it = listeners.iterator(); it.hasNext(); ) {
            Runnable listener = it.next().get();
            if (listener == null) {
                it.remove();
            } else {
                activeListeners.add(listener);
            }
        }
        if (activeListeners.isEmpty()) {
            stopObservingTime();
        }
        // Long.MAX_VALUE means there is no upcoming boundary. The delay is at least 1 ms, so a
        // boundary that has already passed still fires promptly.
        if (!activeListeners.isEmpty() && nextRefreshAt != Long.MAX_VALUE) {
            mainHandler.postDelayed(timeRefresh,
                    Math.max(1, nextRefreshAt - System.currentTimeMillis()));
        }
        // When the badges are unchanged, the timed rebuild above is still scheduled but the
        // listeners are not run.
        if (!changed) {
            return;
        }
        for (Runnable listener : activeListeners) {
            listener.run();
        }
    }

    /**
     * Drops promotions that are not single-product. A blank memo is replaced with the default text
     * for the promotion type, so every kept rule has a title.
     */
    private static List<GoodsPromotionData> copyRules(List<ProductPromotionModel> source) {
        List<GoodsPromotionData> result = new ArrayList<>();
        for (ProductPromotionModel promotion : source) {
            if (!promotion.isSinglePromotion()) {
                continue;
            }
            GoodsPromotionData rule = CopyBeanUtils.copyPromotionModel(promotion);
            // 复制为独立列表，不与源对象共享
            rule.setGoodsIdList(copyList(rule.getGoodsIdList()));
            rule.setDayOfWeekArray(copyList(rule.getDayOfWeekArray()));
            rule.setLimitLevelList(copyList(rule.getLimitLevelList()));
            rule.setPauseDateList(copyList(rule.getPauseDateList()));
            if (rule.getPromotionMemo() == null || rule.getPromotionMemo().trim().isEmpty()) {
                rule.setPromotionMemo(ConstHelps.getProductPromotionStr(rule.getPromotionType()));
            }
            result.add(rule);
        }
        return result;
    }

    /**
     * A null list becomes an empty list.
     */
    private static <T> List<T> copyList(List<T> source) {
        return source == null ? Collections.<T>emptyList() : new ArrayList<>(source);
    }

    /**
     * Member-only and level rules join only when a member is logged in, and level rules are looked
     * up by the level as a string, so level 3 uses key "3". Only types in ADD_DISCOUNT_PRICE_LIST
     * survive. Sorting by ascending priority (null last), then by promotion ID (null as 0), sets
     * the order of titles inside each badge.
     */
    static List<GoodsPromotionData> selectPromotions(
            List<GoodsPromotionData> allUsers,
            List<GoodsPromotionData> members,
            Map<String, List<GoodsPromotionData>> levels,
            boolean memberLoggedIn,
            int memberLevel) {
        List<GoodsPromotionData> source = new ArrayList<>(allUsers);
        if (memberLoggedIn) {
            source.addAll(members);
            List<GoodsPromotionData> levelRules = levels.get(String.valueOf(memberLevel));
            if (levelRules != null) {
                source.addAll(levelRules);
            }
        }
        source.removeIf(rule ->
                !ProductConst.PromotionType.ADD_DISCOUNT_PRICE_LIST.contains(rule.getPromotionType()));
        source.sort(Comparator.comparingInt((GoodsPromotionData rule) ->
                rule.getPriority() == null ? Integer.MAX_VALUE : rule.getPriority())
                .thenComparingLong(rule -> rule.getPromotionId() == null ? 0 : rule.getPromotionId()));
        return source;
    }

    /**
     * 按当前时间逐条过滤活动，单条活动规则异常时只跳过该活动。
     */
    static List<GoodsPromotionData> filterByTime(List<GoodsPromotionData> source, boolean isHoliday) {
        PromotionFilterService promotionFilterService = new PromotionFilterService();
        List<GoodsPromotionData> result = new ArrayList<>();
        for (GoodsPromotionData rule : source) {
            // Wrapped in a mutable list so the service can drop the rule. Whatever remains in the
            // list afterwards is kept.
            List<GoodsPromotionData> one = new ArrayList<>(Collections.singletonList(rule));
            try {
                promotionFilterService.filterPromotionByTime(one, isHoliday);
                result.addAll(one);
            } catch (Exception e) {
                XLog.e("\u5546\u54c1\u6d3b\u52a8\u65f6\u6548\u89c4\u5219\u5f02\u5e38\uff0c\u6d3b\u52a8 ID=" + rule.getPromotionId(), e);
            }
        }
        return result;
    }

    /**
     * Products are indexed under their goodsId and under a distinct positive relateGoodsId, so a
     * rule that lists either ID reaches the product. A rule with isAllGoods "1" applies to every
     * product. Each product's titles stay in first-seen order without duplicates and are joined
     * with " / ", so rules A and B give "A / B".
     */
    static Map<Long, String> buildBadges(List<GoodsPromotionData> promotions, List<ProductRef> products) {
        if (promotions.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<Long, List<ProductRef>> byProductId = new HashMap<>();
        for (ProductRef product : products) {
            byProductId.computeIfAbsent(product.goodsId, key -> new ArrayList<>()).add(product);
            if (product.relateGoodsId > 0 && product.relateGoodsId != product.goodsId) {
                byProductId.computeIfAbsent(product.relateGoodsId, key -> new ArrayList<>()).add(product);
            }
        }
        Map<Long, LinkedHashSet<String>> names = new HashMap<>();
        for (GoodsPromotionData promotion : promotions) {
            String title = promotion.getPromotionMemo();
            if (title == null || title.trim().isEmpty()) {
                continue;
            }
            // Line breaks become spaces so the badge stays on one line.
            title = title.trim().replace('\n', ' ').replace('\r', ' ');
            if ("1".equals(promotion.getIsAllGoods())) {
                for (ProductRef product : products) {
                    addName(names, product, title);
                }
                continue;
            }
            if (promotion.getGoodsIdList() == null) {
                continue;
            }
            for (Long productId : promotion.getGoodsIdList()) {
                if (productId == null || productId <= 0) {
                    continue;
                }
                List<ProductRef> related = byProductId.get(productId);
                if (related == null) {
                    continue;
                }
                for (ProductRef product : related) {
                    addName(names, product, title);
                }
            }
        }
        Map<Long, String> result = new HashMap<>();
        for (Map.Entry<Long, LinkedHashSet<String>> entry : names.entrySet()) {
            result.put(entry.getKey(), String.join(" / ", entry.getValue()));
        }
        return Collections.unmodifiableMap(result);
    }

    /**
     * Product IDs of zero or less are skipped. A positive parentGoodsId also receives the title,
     * so the parent product shows its children's promotions.
     */
    private static void addName(Map<Long, LinkedHashSet<String>> result, ProductRef product, String title) {
        if (product.goodsId <= 0) {
            return;
        }
        result.computeIfAbsent(product.goodsId, key -> new LinkedHashSet<>()).add(title);
        if (product.parentGoodsId > 0) {
            result.computeIfAbsent(product.parentGoodsId, key -> new LinkedHashSet<>()).add(title);
        }
    }

    /**
     * Rules whose hasExpire is "0" add no boundary. Every other rule adds the next local midnight,
     * plus each start and end time taken from comma-separated "start-end" ranges in effectiveTime,
     * or from startHours and endHours when effectiveTime is empty. Example: at 10:30 with range
     * "09:00-11:00", the start gives 09:00 tomorrow and the end gives 11:01 today, so the result
     * is 11:01. With no contributing rule the result is Long.MAX_VALUE.
     */
    static long nextRefreshTime(List<GoodsPromotionData> promotions, long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long result = Long.MAX_VALUE;
        for (GoodsPromotionData promotion : promotions) {
            if ("0".equals(promotion.getHasExpire())) {
                continue;
            }
            result = Math.min(result, calendar.getTimeInMillis());
            String effectiveTime = promotion.getEffectiveTime();
            if (effectiveTime != null && !effectiveTime.isEmpty()) {
                for (String range : effectiveTime.split(",")) {
                    String[] parts = range.split("-");
                    if (parts.length != 2) {
                        continue;
                    }
                    result = Math.min(result, nextTimeOfDay(parts[0], false, now));
                    result = Math.min(result, nextTimeOfDay(parts[1], true, now));
                }
                continue;
            }
            if (promotion.getStartHours() == null || promotion.getEndHours() == null
                    || promotion.getStartHours().isEmpty() || promotion.getEndHours().isEmpty()) {
                continue;
            }
            result = Math.min(result, nextTimeOfDay(promotion.getStartHours(), false, now));
            result = Math.min(result, nextTimeOfDay(promotion.getEndHours(), true, now));
        }
        return result;
    }

    /**
     * Accepts "HH:mm" or "HHmm", and any other form or out-of-range value returns Long.MAX_VALUE.
     * End times move one minute forward so the window includes its last minute. A time not after
     * now rolls to tomorrow, so "08:00" evaluated at 09:00 gives 08:00 the next day.
     */
    private static long nextTimeOfDay(String value, boolean endOfMinute, long now) {
        try {
            String digits = value.trim().replace(":", "");
            if (digits.length() != 4) {
                return Long.MAX_VALUE;
            }
            int hour = Integer.parseInt(digits.substring(0, 2));
            int minute = Integer.parseInt(digits.substring(2));
            if (hour > 23 || minute > 59 || hour < 0 || minute < 0) {
                return Long.MAX_VALUE;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(now);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            if (endOfMinute) {
                calendar.add(Calendar.MINUTE, 1);
            }
            if (calendar.getTimeInMillis() <= now) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            return calendar.getTimeInMillis();
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    /**
     * In buildBadges, ID values of zero or less are treated as absent.
     */
    static final class ProductRef {
        final long goodsId;
        final long relateGoodsId;
        final long parentGoodsId;

        ProductRef(long goodsId, long relateGoodsId, long parentGoodsId) {
            this.goodsId = goodsId;
            this.relateGoodsId = relateGoodsId;
            this.parentGoodsId = parentGoodsId;
        }
    }
}
