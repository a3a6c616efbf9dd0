/* Stand-in for the Qiyu SDK's look of the chat: 0 keeps the default. */
package com.qiyukf.unicorn.api;

public class UICustomization {
    public int avatarShape;
    public String leftAvatar;
    public String rightAvatar;
    public int titleBarStyle;
    public int msgItemBackgroundLeft;
    public int msgItemBackgroundRight;
    public int audioMsgAnimationLeft;
    public int audioMsgAnimationRight;
    public int textMsgColorLeft;
    public int textMsgColorRight;
}
