/*
 * Reads a task's id, description, condition and its ticket and red-packet rewards from JSON.
 * Progress, state and done start at 0, 0 and false.
 */
package com.telmenia.game;

import org.json.JSONArray;
import org.json.JSONObject;

/**任务奖励
 */
public class TaskDetail {
    public int id;                          //任务ID
    public String desc;                     //任务描述
    public int condition;                   //完成条件
    public int progress;              //任务进度
    public boolean done;          //是否完成
    public int state;               //任务状态
    public int amountReward;                            //红包奖励
    public int quanReward;                                         //奖券奖励

    public TaskDetail(JSONObject detailObj) {
        this.id = detailObj.optInt("id");
        this.desc = detailObj.optString("desc");
        this.condition = detailObj.optInt("condition");
        this.progress = 0;
        // -1 means no red-packet reward, so only an item with id 404 gives another value.
        this.amountReward = -1;
        this.quanReward = 0;
        this.state = 0;
        this.done = false;
        try {
            // A missing "items" array makes optJSONArray return null; the exception from the loop
            // is caught and the reward defaults stay.
            JSONArray rewardArr = detailObj.optJSONArray("items");
            for (int i = 0; i<rewardArr.length(); i++) {
                JSONObject item = (JSONObject) rewardArr.get(i);
                // Id 402 sets the ticket reward and 404 the red-packet reward; other ids are
                // skipped and a repeated id keeps its last count.
                if (item.optInt("id") == 402) {
                    this.quanReward = item.optInt("count");
                } else if (item.optInt("id") == 404) {
                    this.amountReward = item.optInt("count");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "id=" + this.id + ", title=" + this.desc;
    }
}
