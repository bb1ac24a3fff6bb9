/*
 * Reads a task's id, daily limit, cool time and reward items from JSON, with doneCount and
 * finished starting at 0 and false.
 */
package com.telmenia.game;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**任务配置
 */
public class TaskConfig {
    public int id;
    public int dailyLimit;
    public int coolTime;
    public int doneCount;
    public boolean finished;
    public List<ItemCount> items;

    public TaskConfig(JSONObject json) {
        try {
            this.id = json.optInt("id");
            this.dailyLimit = json.optInt("daily_limit");
            // getInt throws when "cool_time" is missing, and the catch then leaves items null
            // because the list is only created below.
            this.coolTime = json.getInt("cool_time");
            this.doneCount = 0;
            this.finished = false;
            //初始时先清空
            this.items = new ArrayList<>();
            // "items" is read as text and parsed as an array whose elements must each be JSON
            // objects.
            String itemsText = json.getString("items");
            if (itemsText != null && !itemsText.isEmpty()) {
                JSONArray itemArr = new JSONArray(itemsText);
                for (int i = 0; i<itemArr.length(); i++) {
                    JSONObject detailObj = (JSONObject) itemArr.get(i);
                    ItemCount itemCount = new ItemCount(detailObj);
                    this.items.add(itemCount);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
