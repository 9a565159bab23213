/*
 * Carries one flag, set at construction and read back through isLogoutBool.
 */
package cn.melveren.tvbusiness.common.eventbus;

/**
 * 注销事件
 */

public class LogoutEvent {
    private boolean logoutBool;
    public LogoutEvent(boolean logout){
        this.logoutBool=logout;
    }

    public boolean isLogoutBool() {
        return logoutBool;
    }
}
