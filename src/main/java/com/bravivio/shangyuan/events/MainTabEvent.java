/*
 * Mutable event carrying a tab index, login type and unread count.
 */
package com.bravivio.shangyuan.events;

import com.bravivio.shangyuan.SYApplication;

public class MainTabEvent {
    public int index;
    public SYApplication.LoginType loginType;
    public int unread;
}
