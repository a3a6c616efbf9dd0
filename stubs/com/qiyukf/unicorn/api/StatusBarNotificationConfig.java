/* Stand-in for the Qiyu SDK's status bar notification settings (the defaults). */
package com.qiyukf.unicorn.api;

public class StatusBarNotificationConfig {
}
