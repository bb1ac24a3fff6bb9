/*
 * Holds the app's shared game state in static fields: coin and ticket balances, sign-in and task
 * progress, unlocked and watched drama episodes, and the reward and withdraw rules for the user's
 * group. init restores saved values, setActivity supplies the Activity that persistence and toasts
 * use, and parseConfig builds tasks, sign rewards and rules from a JSON config. Reward paths such
 * as claimReward, signToday and finishTask work out amounts from those rules. They report the
 * amounts to the game through JavaToGame and announce them on the EventBus.
 */
package com.telmenia.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.telmenia.bridge.JavaToGame;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lib.sdk.util.AppUtils;
import lib.sdk.util.Logger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class GameManager {
    public static boolean enabled = true;
    public static boolean initialized;
    public static long coins = 0;
    public static int ticketCount = 0;
    public static int freeRdCount = 0;
    public static int signTotal = 0;
    /**
     * Reads the flag that signToday writes. It uses the static activity, so setActivity must have
     * run first.
     */
    public static boolean isTodaySigned() {
        return (int) AppUtils.getDaily(activity, "kTodaySigned", 0) == 1;
    }
    public static int userType = 0;
    public static String groupTag = "a";
    /**
     * Rules picked for the current group tag. Each maps a coin range to a reward range, a divisor
     * and a decimal count.
     */
    public static List<PointRule> rewardConfigs;
    public static int limit = 10;
    public static List<RewardInfo> withdrawConfigs;
    public static List<DramaItem> dramaList;
    private static JSONArray completedArr;//已看完的剧集：dramaId_idx
    public static List<TaskProgress> signRewards;
    public static List<TaskDetail> taskList;
    public static JSONObject cachedAdData;
    /**
     * The last parsed config, which loadWithdrawAndReward reads. Before parseConfig it is empty,
     * so the rule lists come out empty.
     */
    private static JSONObject config = new JSONObject();
    public static ad.bridge.DramaItem currentDrama;
    public static boolean dirty;

    /**
     * Set by setActivity. Daily lookups, stored values and toasts all go through it, so those
     * calls need setActivity first.
     */
    private static Activity activity;
    public static void setActivity(Activity activity){
        GameManager.activity = activity;
        AdManager.init(activity);
    }
    /**
     * Pays out one reward action, then drops the cached ad amount, records the action with
     * AdManager and adds one to task 3. Actions 1002 to 1005 and 1008 pay a fresh random amount.
     * 1001 pays totalCount and zeroes the free counter, 1006 signs in, and 1007 steps task 2 and
     * claims it. Any other code only runs the shared tail.
     */
    public static void claimReward(int action, int totalCount) {
        switch (action) {
            case 1001:{
                sendGainItems(action, true, 0, totalCount, totalCount);
                resetFreeRd();
            }
            break;
            case 1002:
            case 1003:
            case 1004:
            case 1005:{
                sendGainItems(action, false, 0, randomRewardAmount(true), totalCount);
            }
            break;
            case 1006:{
                signToday();
            }
            break;
            case 1007:{
                // Progress comes from the stored daily value, not detail.progress. It is capped at
                // the task's condition before finishTask decides whether task 2 stays claimable.
                TaskDetail detail = findTask(2);
                int p = loadTaskProgress(2);
                if(p < detail.condition){
                    detail.progress = ++p;
                    AppUtils.putDaily(activity, "kTask" + detail.id, p);
                }
                finishTask(2);
            }
            break;
            case 1008:{
                sendGainItems(action, true, 2, randomRewardAmount(true), totalCount);
            }
            break;
        }
        // Dropping the cache makes the next getAdData draw a new amount.
        clearCache();
        AdManager.recordAdShown(action);
        advanceTask(3);
    }
    public static void init(Application app){
        loadCache(app);
        AdManager.initApp(app);
    }
    /**
     * Signs in at most once while the stored kTodaySigned flag is unset, and at most seven times
     * per cycle. The reward is the SignConfig entry whose id equals the new total; for example,
     * the third sign-in pays entry 3.
     */
    public static void signToday(){
        if((int) AppUtils.getDaily(activity, "kTodaySigned", 0) == 0 && signTotal < 7){

            AppUtils.putDaily(activity, "kTodaySigned", 1);
            signTotal ++;

            AppUtils.put(activity, "kSignTotal", signTotal);

            for (int i = 0; i < signRewards.size(); i++) {
                TaskProgress detail = signRewards.get(i);
                if (detail.id == signTotal) {

                    long cAmt = 0;
                    // A positive amountReward is paid as it is. Zero draws a random amount from
                    // the current rule, and a negative value pays no coins.
                    if (detail.amountReward > 0) {
                        cAmt = detail.amountReward;
                    } else if (detail.amountReward == 0) {
                        cAmt = randomRewardAmount(true);
                    }
                    // The tickets from quanReward and the coins go out together in one gain event,
                    // with param 0.
                    sendGainItems(1006, false, detail.quanReward, cAmt, 0);
                    return;
                }
            }
        }
    }
    /**
     * Only tasks in state 1 pay out. Task 2 falls back to state 1 while progress is below its
     * condition, so it can be claimed again.
     */
    public static void finishTask(int taskId){

        TaskDetail detail = findTask(taskId);
        if (detail.state == 1) {
            detail.state = 2;
            // Task 1 also writes kTodayLoginRw, which parseConfig reads to mark the task as
            // claimed.
            if (detail.id == 1) {
                AppUtils.putDaily(activity, "kTodayLoginRw", 1);
            } else if(detail.id == 2){
                if (detail.progress < detail.condition) {
                    detail.state = 1;
                }
            }

            // The stored status lets parseConfig restore the state of tasks other than 1 and 2.
            AppUtils.putDaily(activity, "kTaskStatus" + detail.id, detail.state);

            // Same amount rule as sign-in: positive is fixed, zero is random, negative pays no
            // coins.
            long cAmt = 0;
            if (detail.amountReward > 0) {
                cAmt = detail.amountReward;
            } else if (detail.amountReward == 0) {
                cAmt = randomRewardAmount(true);
            }
            sendGainItems(taskId, false, detail.quanReward, cAmt, 0);
        }
    }
    /**
     * Rebuilds both rule lists from the parsed config, keeping only entries whose group tag equals
     * gName. Any exception, such as a missing array, stops the loops and leaves the lists as
     * filled so far.
     */
    private static void loadWithdrawAndReward(String gName){
        withdrawConfigs = new ArrayList<>();
        rewardConfigs = new ArrayList<>();
        try {
            JSONArray withArr = config.optJSONArray("WithdrawConfig");
            for (int i = 0; i < withArr.length(); i++) {
                RewardInfo detail = new RewardInfo((JSONObject) withArr.get(i));
                if (detail.groupTag.equals(gName)) {
                    withdrawConfigs.add(detail);
                }
            }

            JSONArray rwArr = config.optJSONArray("RewardConfig");
            for (int i = 0; i < rwArr.length(); i++) {
                JSONObject d = rwArr.getJSONObject(i);
                Logger.debug("数据管理", "奖励" + d.toString());
                if (d.optString("group_tag").equals(gName)) {
                    PointRule detail = new PointRule(d);
                    rewardConfigs.add(detail);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Clears the counter both in memory and under kFreeRdCount, so loadCache also restores zero.
     */
    public static void resetFreeRd() {
        freeRdCount = 0;
        AppUtils.put(activity, "kFreeRdCount", 0);
    }

    public static void clearCache() {
        cachedAdData = null;
    }

    /**
     * Writes every drama as {id, idxs} into one array under kDpUnlock. loadCache reads this same
     * shape back.
     */
    private static void saveDramaUnlocks() {
        JSONArray arr = new JSONArray();
        try {
            for (int i = 0; i < dramaList.size(); i++) {
                DramaItem detail = dramaList.get(i);
                JSONObject obj = new JSONObject();
                obj.put("id", detail.id);
                JSONArray unlockIdxs = new JSONArray();
                for (int j = 0; j < detail.unlockedIdxs.size(); j++) {
                    unlockIdxs.put(detail.unlockedIdxs.get(j));
                }
                obj.put("idxs", unlockIdxs);
                arr.put(obj);
            }
            AppUtils.put(activity, "kDpUnlock", arr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The data is logged with toString, so it must not be null.
     */
    public static void postEvent(EventType eventKey, int code, JSONObject data) {
        Logger.info("发送消息", eventKey + "：data=" + data.toString());
        EventMessage msg = new EventMessage(eventKey, code, data);
        EventBus.getDefault().post(msg);
    }

    /**
     * Episodes are keyed as dramaId_index; for example, drama 42 episode 3 gives 42_3. Each key
     * counts once toward task 4, and the whole array is saved on each new key.
     */
    public static void markWatched(long dramaId, int index) {
        if (!isCompleted(dramaId, index)) {
            String id = dramaId + "_" + index;

            completedArr.put(id);
            AppUtils.put(activity, "kDpCompletedArr", completedArr);
            advanceTask(4);
            Logger.info("数据管理", "该集看完，记录看完信息，累加看短剧任务");
        } else {
            Logger.debug("数据管理", "该集已经看过了，不给奖励！");
        }
    }

    /**
     * Needs a positive ticketCount and an episode that is not yet unlocked. The ticket is spent by
     * reporting -1 to the game; ticketCount itself is only reassigned in onCoinUpdate.
     */
    public static boolean unlockEpisode(DramaItem drama, int index) {
        if (ticketCount <= 0) {
            Logger.debug("数据管理", "解锁失败！！" + index);
            return false;
        }
        if (containsEpisode(drama, index)) {
            Logger.debug("数据管理", "不需要重新解锁！！" + index);
            showToast("短剧不需要重新解锁");
            return false;
        }
        reportQuan(-1);
        drama.unlockedIdxs.add(index);
        saveDramaUnlocks();
        EventTracker.reportLevelFail(drama.id, index);
        Logger.debug("数据管理", "解锁成功！！" + index + ":" + drama.unlockedIdxs.toString());
        showToast("解锁短剧成功，消耗一张观影券");
        return true;
    }

    /**
     * Applies balances for item 404 (coins) and 402 (tickets) and posts the matching event. Coins
     * are parsed from the value's text, so any number type works. Tickets are cast, so amount must
     * be an Integer.
     */
    public static void onCoinUpdate(String id, Object amount) {
        if (id.equals("404")) {
            coins = Long.parseLong(String.valueOf(amount));
            postEvent(EventType.EVENT_ADD_AMOUNT, 200, new JsonParam("amount", coins));
        } else if(id.equals("402")) {
            ticketCount = (int) amount;
            postEvent(EventType.EVENT_ADD_QUAN, 200, new JsonParam("quan", ticketCount));
        }
    }

    public static void setUserGroup(int type, String tag) {
        userType = type;
        groupTag = tag;
        // An empty tag or "a" keeps the rules that are already loaded.
        if (!tag.isEmpty() && !tag.equals("a")) {
            loadWithdrawAndReward(tag);
        }
    }


    /**
     * Posts to the UI thread, so it can be called from any thread.
     */
    public static void showToast(String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity,msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    public static void reportCoinItem(long val) {
        sendItemData(404, val);
    }

    /**
     * Accepts only positive steps that keep the total at 8 or below. For example, 6 plus 3 is
     * refused and nothing changes.
     */
    public static boolean addFreeRd(int val) {
        if (freeRdCount + val <= 8 && val > 0) {
            freeRdCount += val;
            AppUtils.put(activity, "kFreeRdCount", freeRdCount);
            return true;
        }
        return false;
    }
    /**
     * Wraps {id, count} in an addItemData message with code 200 and sends it through JavaToGame.
     * Item 404 carries coins and 402 carries tickets.
     */
    private static void sendItemData(int itemId, Object val) {
        JSONObject content = new JSONObject();
        try {
            content.putOpt("id", itemId);
            content.putOpt("count", val);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject msg = new JSONObject();
        try {
            msg.putOpt("module", "auth");
            msg.putOpt("sdkName", "sdk");
            msg.putOpt("eventKey", "addItemData");
            msg.putOpt("code", 200);
            msg.putOpt("data", content);
            msg.putOpt("errorMsg", "success");
        } catch (Exception e) {
            e.printStackTrace();
        }

        JavaToGame.send(msg);
    }

    /**
     * tc is a change, not a total: unlockEpisode passes -1 to spend a ticket, and sendGainItems
     * passes positive counts.
     */
    public static void reportQuan(int tc) {
        sendItemData(402, tc);
    }

    /**
     * Only tasks in state 0 advance. Progress comes from the stored daily value, rises by one, and
     * moves the task to state 1 when it reaches the condition. For example, condition 3 with 2
     * stored gives 3 and state 1. Listeners are told through EVENT_TASK_PROGRESS.
     */
    public static void advanceTask(int id) {
        TaskDetail detail = findTask(id);
        if (detail.state != 0) return;

        int p = loadTaskProgress(id);
        if (p >= detail.condition) return;
        p++;
        detail.progress = p;
        if (p == detail.condition) {
            detail.state = 1;
        }
        AppUtils.putDaily(activity,"kTask" + id, p);
        GameManager.postEvent(EventType.EVENT_TASK_PROGRESS, 200, new JsonParam("taskId", id));
    }

    /**
     * Uses the first rule whose coin range holds the balance, where a totalRange[1] of -1 means no
     * upper bound. The amount is rwRange[0] plus a random share of the span; for example, [100,
     * 200] with a draw of 0.37 gives 137. With false it is divided by the rule's divisor. If no
     * rule matches, it returns 0.
     */
    public static long randomRewardAmount(boolean originalOrRate) {
        PointRule match = null;
        for (int i = 0; i < rewardConfigs.size(); i++) {
            PointRule detail = rewardConfigs.get(i);

            if (coins >= detail.totalRange[0] && (detail.totalRange[1] == -1 || coins < detail.totalRange[1])) {
                match = detail;
                Logger.debug("数据管理", "当前金币" + coins + ":" + match.toString());
                break;
            }
        }

        if (match != null) {
            long amountRange = match.rwRange[1] - match.rwRange[0];
            long outAmount = match.rwRange[0] + (long) (amountRange * Math.random());
            if (originalOrRate) {
                return outAmount;
            } else {
                return outAmount / match.divisor;
            }
        }
        Logger.debug("数据管理", "红包奖励数值配置错误");
        return 0;
    }

    /**
     * Reports only positive ticket and coin amounts to the game and lists them as ItemCount
     * entries. The gain event is posted even when both are zero.
     */
    private static void sendGainItems(int positionId, boolean watching, int quanCount, long amount, int param) {
        JSONArray items = new JSONArray();
        if (quanCount > 0) {
            reportQuan(quanCount);
            items.put(new ItemCount(402, quanCount));
        }
        if (amount > 0) {
            reportCoinItem(amount);
            items.put(new ItemCount(404, amount));
        }

        JsonParam jp = new JsonParam("items", items);
        jp.putSafe("positionId", positionId);
        jp.putSafe("watching", watching);
        jp.putSafe("param", param);

        postEvent(EventType.EVENT_GAIN_ITEMS, 200, jp);
    }

    public static int completedCount() {
        return completedArr.length();
    }

    /**
     * An unknown id gets a new entry with episodes 1 to 7 unlocked, which is added and saved at
     * once. Lookups through isUnlocked therefore also create entries.
     */
    public static DramaItem getDrama(long id) {
        DramaItem result = null;
        for (int i = 0; i < dramaList.size(); i++) {
            DramaItem detail = dramaList.get(i);
            if (detail.id == id) {
                result = detail;
                break;
            }
        }
        if (result == null) {
            result = new DramaItem(id);
            dramaList.add(result);
            saveDramaUnlocks();
        }
        return result;
    }

    /**
     * Needs at least one withdraw rule; the first one in config order is used.
     */
    public static long firstWithdrawAmount() {
        return withdrawConfigs.get(0).amount;
    }

    /**
     * The amount is drawn once and reused until clearCache. fr_amount is the same amount divided
     * by the current divisor; for example, 5000 with divisor 100 gives 50.
     */
    public static JSONObject getAdData() {
        if (cachedAdData == null) {
            cachedAdData = new JSONObject();
            try {
                long adVal = randomRewardAmount(true);
                int rate = getCoinRate();
                cachedAdData.put("ad_amount", adVal);
                cachedAdData.put("fr_amount", adVal / rate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedAdData;
    }

    /**
     * Uses the same first-matching-range rule as randomRewardAmount, and returns 1 when no rule
     * matches.
     */
    public static int getCoinRate() {
        for (int i = 0; i < rewardConfigs.size(); i++) {
            PointRule detail = rewardConfigs.get(i);
            if (coins >= detail.totalRange[0] && (detail.totalRange[1] == -1 || coins < detail.totalRange[1])) {
                Logger.debug("数据管理", "当前金币" + coins + ":" + detail.toString());
                return detail.divisor;
            }
        }
        return 1;
    }
    /**
     * Returns the decimal count from the rule whose range holds val, or 2 when no rule does.
     */
    public static int getLevelType(long val) {
        for (int i = 0; i < rewardConfigs.size(); i++) {
            PointRule detail = rewardConfigs.get(i);
            if (val >= detail.totalRange[0] && (detail.totalRange[1] == -1 || val < detail.totalRange[1])) {
                return detail.pointCount;
            }
        }
        return 2;
    }

    /**
     * The decimal count follows the current coin balance, not val.
     */
    public static String formatCoins(long val) {
        int count = getLevelType(coins);
        return formatAmount(val, count);
    }

    @SuppressLint("DefaultLocale")
    public static String formatAmount(long val, int count) {
        switch (count) {
            case 8:
                return String.format("%.8f", (float)val / 100000000);
            case 7:
                return String.format("%.7f", (float)val / 100000000);
            case 6:
                return String.format("%.6f", (float)val / 100000000);
            case 5:
                return String.format("%.5f", (float)val / 100000000);
            case 4:
                return String.format("%.4f", (float)val / 100000000);
            case 3:
                return String.format("%.3f", (float)val / 100000000);
            case 2:
                return String.format("%.2f", (float)val / 100000000);
            case 1:
                return String.format("%.1f", (float)val / 100000000);
            case 0:
                return String.format("%.0f", (float)val / 100000000);
        }
        return String.format("%.2f", (float)val / 100000000);
    }

    /**
     * Returns null when no task has the id.
     */
    public static TaskDetail findTask(int id){
        for (int i = 0; i < taskList.size(); i++) {
            TaskDetail detail = taskList.get(i);
            if (detail.id == id) {
                return detail;
            }
        }
        return null;
    }
    private static int loadTaskProgress(int id) {
        return (int) AppUtils.getDaily(activity,"kTask" + id, 0);
    }

    private static int loadTaskStatus(int id) {
        return (int) AppUtils.getDaily(activity,"kTaskStatus" + id, 0);
    }
    public static String getCoinText() {
        int count = GameManager.getLevelType(GameManager.coins);
        return GameManager.formatAmount(GameManager.coins, count);
    }
    /**
     * Replaces the config and rebuilds the tasks, sign rewards and group rules, then hands
     * ad_positions to AdManager. An exception at any step skips the rest.
     */
    public static void parseConfig(String data) {
        try {
            config = new JSONObject(data);

            Iterator<String> it = config.keys();
            while (it.hasNext()) {
                String key = it.next();
                Logger.debug("数据管理", "key:" + key);
            }

            GameManager.taskList = new ArrayList<>();
            JSONArray taskArr = config.optJSONArray("TaskConfig");
            for (int i = 0; i < taskArr.length(); i++) {
                TaskDetail detail = new TaskDetail((JSONObject) taskArr.get(i));
                taskList.add(detail);
                Logger.debug("数据管理", "任务配置:" + taskArr.get(i).toString());
            }
            // Restores task states. Task 1 is claimable until today's login reward is taken, and
            // task 2 is claimable while below its condition. Other tasks keep a stored 2;
            // otherwise they get 0 below the condition and 1 at it.
            for (int i = 0; i < taskList.size(); i++) {
                TaskDetail detail = taskList.get(i);
                detail.progress = loadTaskProgress(detail.id);
                if (detail.id == 1) {
                    if (isTodayLoginRw()) {
                        detail.state = 2;
                    } else {
                        detail.state = 1;
                    }
                } else if (detail.id == 2) {
                    if (detail.progress < detail.condition) {
                        detail.state = 1;
                    } else {
                        detail.state = 2;
                    }
                } else {
                    detail.state = loadTaskStatus(detail.id);
                    if (detail.state != 2) {
                        if (detail.progress < detail.condition) {
                            detail.state = 0;
                        } else {
                            detail.state = 1;
                        }
                    }
                }
            }

            signRewards = new ArrayList<>();
            JSONArray signArr = config.optJSONArray("SignConfig");
            for (int i = 0; i < signArr.length(); i++) {
                TaskProgress detail = new TaskProgress((JSONObject) signArr.get(i));
                signRewards.add(detail);
            }
            // Falls back to group "a" when the user's group has no withdraw rules.
            loadWithdrawAndReward(GameManager.groupTag);
            if (withdrawConfigs.size() == 0 && !groupTag.equals("a")) {
                loadWithdrawAndReward("a");
            }
            AdManager.loadAdConfigs(config.optJSONArray("ad_positions"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Resets the in-memory state, then restores counters, unlocks and watched episodes through the
     * Application context given to init.
     */
    private static void loadCache(Context app) {
        signRewards = new ArrayList<>();
        taskList = new ArrayList<>();
        withdrawConfigs = new ArrayList<>();
        dramaList = new ArrayList<>();
        coins = 0;
        ticketCount = 0;

        freeRdCount = (int) AppUtils.get(app, "kFreeRdCount", 0);
        signTotal = (int) AppUtils.get(app, "kSignTotal", 0);

        int todaySigned = (int) AppUtils.getDaily(app, "kTodaySigned", 0);
        // After the seventh sign-in, the total restarts at 0 on the first load where kTodaySigned
        // is not set, which begins a new seven-sign cycle.
        if (signTotal >= 7 && todaySigned == 0) {
            signTotal = 0;
            AppUtils.put(app, "kSignTotal", 0);
        }

        // The stored value must be a JSONArray of {id, idxs}, the shape saveDramaUnlocks writes. A
        // bad entry stops the restore at that point.
        Object storedUnlocks = AppUtils.get(app, "kDpUnlock", null);
        if (storedUnlocks != null) {
            try {
                JSONArray arr = (JSONArray) storedUnlocks;
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject dramaObj = (JSONObject) arr.get(i);
                    JSONArray idxArr = dramaObj.optJSONArray("idxs");
                    List<Integer> idxs = new ArrayList<>();

                    for (int j = 0; j < idxArr.length(); j++) {
                        int idx = (int) idxArr.get(j);
                        idxs.add(idx);
                    }
                    DramaItem drama = new DramaItem(dramaObj.optLong("id"), idxs);
                    dramaList.add(drama);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With nothing stored, the watched list starts empty.
        completedArr = (JSONArray) AppUtils.get(app, "kDpCompletedArr", null);
        if (completedArr == null) {
            completedArr = new JSONArray();
        }
    }
    public static boolean isTodayLoginRw() {
        return (int) AppUtils.getDaily(activity, "kTodayLoginRw", 0) == 1;
    }
    /**
     * Scans, one by one, the dramaId_index keys that markWatched stores.
     */
    private static boolean isCompleted(long dramaId, int idx) {
        try {
            String target = dramaId + "_" + idx;
            for (int i = 0; i < completedArr.length(); i++) {
                String val = (String) completedArr.get(i);
                if (target.equals(val)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    public static boolean isUnlocked(long id, int ix) {
        DramaItem drama = getDrama(id);
        for (int i = 0; i < drama.unlockedIdxs.size(); i++) {
            int r = drama.unlockedIdxs.get(i);
            if (r == ix) {
                return true;
            }
        }
        return false;
    }
    /**
     * Unlike isUnlocked, checks only the given object and never creates a drama entry.
     */
    public static boolean containsEpisode(DramaItem drama, int ix) {
        for (int i = 0; i < drama.unlockedIdxs.size(); i++) {
            int r = drama.unlockedIdxs.get(i);
            if (r == ix) {
                return true;
            }
        }
        return false;
    }
    /**
     * Local record of which episode indexes a drama has unlocked; this is what kDpUnlock persists.
     */
    public static class DramaItem {
        public long id;
        public List<Integer> unlockedIdxs;
        public DramaItem(long id) {
            this.id = id;
            unlockedIdxs = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                unlockedIdxs.add(i+1);
            }
        }
        /**
         * Keeps the given list itself rather than a copy.
         */
        public DramaItem(long id, List<Integer> unlocks) {
            this.id = id;
            unlockedIdxs = unlocks;
        }
    }
    /**
     * Callbacks for binding a list item view and for handling clicks on it.
     */
    public interface ItemListener{
        void onItemBind(View item);
        void onItemClick(View item, int position);
    }
}
