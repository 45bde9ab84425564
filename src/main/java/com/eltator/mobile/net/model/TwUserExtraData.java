/*
 * Carries one in-game event for reporting: an event name, for which six string constants are
 * provided, plus a server id and name, a role id, name and level, and a money count. A caller
 * fills it either all at once through the full constructor or field by field through the setters
 * after the no-arg constructor. toString renders every field for logging.
 */
package com.eltator.mobile.net.model;

/**
 * 游戏中提交数据的obj
 */
public class TwUserExtraData {

    /**
     * Each constant's value equals its own name. event_name is a plain String, and nothing ties it
     * to these six values.
     */
    public static final String game_enter = "game_enter";//进入游戏
    public static final String game_create_role = "game_create_role";// 创建角色
    public static final String game_select_server = "game_select_server";//选择服务器
    public static final String game_logout = "game_logout";//退出
    public static final String game_level_up = "game_level_up";//角色升级
    public static final String game_tutorial_completion = "game_tutorial_completion";//引导完成

    private String event_name;//事件类型
    private int serverId;
    private String serverName;
    /**
     * roleId and roleName start as empty strings only when the no-arg constructor is used. The
     * full constructor overwrites them with whatever is passed, null included.
     */
    private String roleId = "";
    private String roleName = "";

    private int roleLevel;
    private int moneyNum;


    /**
     * Leaves event_name and serverName null and the three int fields at 0 until the setters fill
     * them.
     */
    public TwUserExtraData() {
    }

    public TwUserExtraData(String event_name, int serverId, String serverName, String roleId, String roleName, int roleLevel, int moneyNum) {
        this.event_name = event_name;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.moneyNum = moneyNum;
    }


    public String getEvent_name() {
        return event_name;
    }

    public int getMoneyNum() {
        return moneyNum;
    }

    public String getRoleId() {
        return roleId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public void setMoneyNum(int moneyNum) {
        this.moneyNum = moneyNum;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    @Override
    public String toString() {
        // String concatenation prints a null field as the text null, so an unset event_name or
        // serverName shows up that way instead of throwing an exception.
        return "TwUserExtraData [event_name=" + event_name + ", serverId=" + serverId + ", serverName=" + serverName
                + ", roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel + ", moneyNum=" + moneyNum
                + "]";
    }


}
