/*
 * Reads a task id and its ticket (id 402) and red-packet (id 404) rewards from JSON, with status
 * starting at 0.
 */
package com.telmenia.game;

import org.json.JSONArray;
import org.json.JSONObject;

/** 任务进度
 */
public class TaskProgress {
    public int id;              //任务ID
    public int status;           //任务当前状态
    public int amountReward;    //红包奖励  -1无该奖励
    public int quanReward;         //奖券奖励

    public TaskProgress(JSONObject taskData) {
        this.id = taskData.optInt("id");
        this.status = 0;
        this.amountReward = -1;
        this.quanReward = 0;
        try {
            // A missing "items" array throws inside the loop; the catch keeps the defaults of 0
            // tickets and -1 red packets, and a repeated id keeps its last count.
            JSONArray itemArr = taskData.optJSONArray("items");
            for (int i = 0; i<itemArr.length(); i++) {
                JSONObject item = (JSONObject) itemArr.get(i);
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
        return "id=" + this.id + ", status=" + this.status;
    }
}
