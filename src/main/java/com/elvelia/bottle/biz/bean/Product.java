/*
 * Bundles score figures and display text: totals, content, score entries as string maps, tip and
 * rule lists, contact strings, and download text and source. The initializer block at the end runs
 * on every construction and fills tipList and ruleList. All other fields keep whatever their
 * setters give them.
 */
package com.elvelia.bottle.biz.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class Product
{

    private String total;

    private String content;

    /**
     * Each entry is a String-to-String map that this bean never reads, so the key names come from
     * whoever fills the list.
     */
    private ArrayList<Map<String,String>> scoreList;

    private ArrayList<String> tipList;

    private ArrayList<String> ruleList;

    /**
     * Defaults to the string "0" rather than null, so it reads as "0" until setUseScore is called.
     */
    private String useScore="0";

    private String downloadText;

    private String downloadSrc;

    private String qq;

    /**
     * Starts as an empty string, while qq and the other text fields start as null.
     */
    private String vx="";

    private String roomRule;

    private String onlineScore;




    public String getVx()
    {
        return vx;
    }

    public void setVx(String vx)
    {
        this.vx = vx;
    }

    public String getRoomRule()
    {
        return roomRule;
    }

    public void setRoomRule(String roomRule)
    {
        this.roomRule = roomRule;
    }

    public String getQq()
    {
        return qq;
    }

    public void setQq(String qq)
    {
        this.qq = qq;
    }

    public String getTotal()
    {
        return total;
    }

    public void setTotal(String total)
    {
        this.total = total;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public ArrayList<Map<String,String>> getScoreList()
    {
        return scoreList;
    }

    public void setScoreList(ArrayList<Map<String,String>> scoreList)
    {
        this.scoreList = scoreList;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show up in this instance.
     */
    public ArrayList<String> getTipList()
    {
        return tipList;
    }

    public void setTipList(ArrayList<String> tipList)
    {
        this.tipList = tipList;
    }

    public ArrayList<String> getRuleList()
    {
        return ruleList;
    }

    public void setRuleList(ArrayList<String> ruleList)
    {
        this.ruleList = ruleList;
    }

    public String getUseScore()
    {
        return useScore;
    }

    public void setUseScore(String useScore)
    {
        this.useScore = useScore;
    }

    public String getDownloadText()
    {
        return downloadText;
    }

    public void setDownloadText(String downloadText)
    {
        this.downloadText = downloadText;
    }

    public String getDownloadSrc()
    {
        return downloadSrc;
    }

    public void setDownloadSrc(String downloadSrc)
    {
        this.downloadSrc = downloadSrc;
    }

    public String getOnlineScore()
    {
        return onlineScore;
    }

    public void setOnlineScore(String onlineScore)
    {
        this.onlineScore = onlineScore;
    }

    {
        // Runs after the field initializers above. Wrapping Arrays.asList in a new ArrayList gives
        // each instance its own resizable list. The tips list member perks (10 bottles and 30 chat
        // points a day, image-and-text bottles) and point to customer support.
        tipList = new ArrayList<String>(Arrays.asList(
                "1. 成为会员后，每天免费赠送瓶子数量10，免费赠送聊天积分30，同时必定捡到异性瓶子",
                "2. 成为会员后，可以回应和发送图文瓶子",
                "3. 设备唯一码是当前设备的唯一支付认证",
                "4. 如果你有任何充值疑问或者使用疑问，请联系客服QQ",
                "5. 维护服务器需要高昂的费用，感谢你的支持"));

        // The rules say each bottle thrown earns 1 point, up to 10 a day. Once the daily bottles
        // are used up, each bottle costs 1 point. Daily grants (5 bottles and 15 points, or 10 and
        // 30 for members) do not carry over.
        ruleList = new ArrayList<String>(Arrays.asList(
                "1. 每丢一个瓶子 积分+1 每天上限10",
                "2. 每天瓶子用完后会消耗积分 1瓶子消耗1积分",
                "3. 每天普通用户赠送5瓶子和15积分，会员赠送10瓶子和30积分，该部分不可累积",
                "4. 会员可以回应和打开图文瓶子",
                "5. 商务合作请联系客服QQ"));
    }
}
