/*
 * Binds an audio message to a chat row: it sets left or right styling, status and progress
 * visibility, an unread dot, and a bar width that grows with the clip length. f() runs on each
 * bind and registers playListener with audioControl; c() removes that same listener and stops the
 * animation, so each bind is matched by one unregister. Whether the row's message is the one
 * audioControl is playing decides whether the animation runs or the duration label is shown. g()
 * marks the message as listened to and starts playback, choosing the audio stream from a stored
 * earphone preference.
 */
package com.qiyukf.nim.uikit.session.c;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiyukf.nimlib.sdk.msg.attachment.AudioAttachment;
import com.qiyukf.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.qiyukf.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.a_2;
import com.qiyukf.unicorn.api.UICustomization;

/**
 * 音频消息展示ViewHolder
 *
 */
public class a extends c {

    /**
     * Upper limit on audioTimes for curved scaling; any value above it gives the maximum bar
     * width.
     */
    public static int e = 120;

    private TextView durationLabel;     // 语音时长
    private View container;

    private View unreadIndicator;      // 未读红点
    private ImageView playingAnimation;             // 正在播放动画

    private com.qiyukf.nim.uikit.session.b.b audioControl;

    /**
     * 监听语音消息的播放状态，来修改语音播放动画
     */
    private com.qiyukf.nim.uikit.common.media.a.a.a_2 playListener = new AudioPlayListener(this);

    void showDuration(long milliseconds) {
        long duration = com.qiyukf.nim.uikit.common.b.e.d.a(milliseconds);
        // A non-negative value shows as, for example, 5" for 5; a negative value clears the label.
        if (duration >= 0) {
            durationLabel.setText(duration + "\"");
        } else {
            durationLabel.setText("");
        }
    }

    // 判断正在播放的音频是否为本条目的消息
    static boolean isOwnMessage(a holder, com.qiyukf.nim.uikit.common.media.a.d playable) {
        // True only when the playable is a session.b.a whose field a matches this holder's f
        // through isTheSame.
        return playable instanceof com.qiyukf.nim.uikit.session.b.a
                && ((com.qiyukf.nim.uikit.session.b.a) playable).a.isTheSame(holder.f);
    }

    final void startAnimation() {
        if (playingAnimation.getBackground() instanceof AnimationDrawable) {
            ((AnimationDrawable) playingAnimation.getBackground()).start();
        }
    }

    final void stopAnimation() {
        if (playingAnimation.getBackground() instanceof AnimationDrawable) {
            // 停止并选择最后一帧
            AnimationDrawable ad = (AnimationDrawable) playingAnimation.getBackground();
            ad.stop();
            // After stopping, the last frame is selected so the icon rests in a fixed pose rather
            // than mid-animation.
            ad.selectDrawable(ad.getNumberOfFrames() - 1);
        }
    }

    @Override
    public final void c() {
        // This is the same listener that f() passes to audioControl.a on every bind.
        audioControl.b(playListener);
        stopAnimation();
        super.c();
    }

    @Override
    protected final int d() {
        return R.layout.nim_message_item_audio;
    }

    @Override
    protected final void e() {
        durationLabel = (TextView) b(R.id.message_item_audio_duration);
        container = b(R.id.message_item_audio_container);
        unreadIndicator = b(R.id.message_item_audio_unread_indicator);
        playingAnimation = (ImageView) b(R.id.message_item_audio_playing_animation);
        // The control comes from the static b.b.h(), so all audio rows register their listeners
        // with the same object it returns.
        audioControl = com.qiyukf.nim.uikit.session.b.b.h();
    }

    @Override
    protected final int h() {
        return 0;
    }

    @Override
    protected final int i() {
        return 0;
    }

    @Override
    protected final void f() {
        // When l() is true the row gets the left-side resources; otherwise it is mirrored and the
        // unread dot is always hidden.
        if (l()) {
            a(playingAnimation, 19);
            a(durationLabel, 21);

            UICustomization customization = a_2.d().uiCustomization;
            // Each resource falls back to its default when uiCustomization is null or the custom
            // id is not positive; colours fall back when the value is zero.
            container.setBackgroundResource(customization != null && customization.msgItemBackgroundLeft > 0
                    ? customization.msgItemBackgroundLeft : R.drawable.nim_message_item_left_selector);
            customization = a_2.d().uiCustomization;
            playingAnimation.setBackgroundResource(customization != null && customization.audioMsgAnimationLeft > 0
                    ? customization.audioMsgAnimationLeft : R.drawable.nim_audio_animation_list_left);
            customization = a_2.d().uiCustomization;
            durationLabel.setTextColor(customization != null && customization.textMsgColorLeft != 0
                    ? customization.textMsgColorLeft : Color.BLACK);
        } else {
            a(playingAnimation, 21);
            a(durationLabel, 19);
            unreadIndicator.setVisibility(View.GONE);

            UICustomization customization = a_2.d().uiCustomization;
            container.setBackgroundResource(customization != null && customization.msgItemBackgroundRight > 0
                    ? customization.msgItemBackgroundRight : R.drawable.nim_message_item_right_selector);
            customization = a_2.d().uiCustomization;
            playingAnimation.setBackgroundResource(customization != null && customization.audioMsgAnimationRight > 0
                    ? customization.audioMsgAnimationRight : R.drawable.nim_audio_animation_list_right);
            customization = a_2.d().uiCustomization;
            durationLabel.setTextColor(customization != null && customization.textMsgColorRight != 0
                    ? customization.textMsgColorRight : Color.WHITE);
        }

        AudioAttachment attachment = (AudioAttachment) f.getAttachment();
        MsgStatusEnum status = f.getStatus();
        AttachStatusEnum attachStatus = f.getAttachStatus();

        // Visibility of g is set only when the attachment has no local path, shown only if the
        // message or attachment failed; with a path, g is left as it is.
        if (TextUtils.isEmpty(attachment.getPath())) {
            if ((attachStatus != AttachStatusEnum.fail) && (status != MsgStatusEnum.fail)) {
                g.setVisibility(View.GONE);
            } else {
                g.setVisibility(View.VISIBLE);
            }
        }

        // i shows while the message is sending or its attachment is transferring.
        if ((status == MsgStatusEnum.sending) || (attachStatus == AttachStatusEnum.transferring)) {
            i.setVisibility(View.VISIBLE);
        } else {
            i.setVisibility(View.GONE);
        }

        // 未读红点
        if (l() && (attachStatus == AttachStatusEnum.transferred)) {
            if (status == MsgStatusEnum.read) {
                unreadIndicator.setVisibility(View.GONE);
            } else {
                unreadIndicator.setVisibility(View.VISIBLE);
            }
        } else {
            unreadIndicator.setVisibility(View.GONE);
        }

        /**
         * 处理动画
         */

        long duration = attachment.getDuration();

        // 根据时长修改语音条目的背景长度
        long audioTimes = com.qiyukf.nim.uikit.common.b.e.d.a(duration);
        // Example with base width 1000: maxWidth 600, minWidth 187, range 413; audioTimes 10 gives
        // atan(1) × 0.6366… ≈ 0.5, so the width is 187 + 206 = 393.
        int maxWidth = (int) (0.6 * com.qiyukf.nim.uikit.common.b.e.c.c);    // 最长为基准宽度的0.6
        int minWidth = (int) (0.1875 * com.qiyukf.nim.uikit.common.b.e.c.c);
        int layoutWidth;
        if (audioTimes <= 0) {
            layoutWidth = minWidth;
        } else if ((audioTimes > 0) && (audioTimes <= e)) {
            double range = maxWidth - minWidth;
            // The atan factor multiplied by 0.6366… stays below about 1, so the width rises
            // quickly for short clips and levels off as it nears maxWidth.
            layoutWidth = (int) (minWidth + (range * 0.6366197723675814 * (Math.atan(audioTimes / 10.0))));
        } else {
            layoutWidth = maxWidth;
        }

        // The clamp keeps the width inside [minWidth, maxWidth] even after the int casts.
        if (layoutWidth < minWidth) {
            layoutWidth = minWidth;
        } else if (layoutWidth > maxWidth) {
            layoutWidth = maxWidth;
        }

        // 设置条目背景的宽度
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.width = layoutWidth;
        container.setLayoutParams(layoutParams);

        // 播放动画处理

        IMMessage currentPlayAudioMsg = f;

        boolean played = false;

        // The null check must come first, because audioControl.i() is called twice.
        if ((audioControl.i() != null) && audioControl.i().isTheSame(currentPlayAudioMsg)) {
            played = true;
        }
        // A row that is not playing shows its duration and rests on the last frame; a playing row
        // keeps its animation running.
        if (!played) {
            showDuration(duration);
            stopAnimation();
        } else {
            startAnimation();
        }
        // Registered on every bind; c() removes the same listener when the holder is released.
        audioControl.a(playListener);
    }

    @Override
    protected final void g() {
        if (audioControl != null) {
            // Does nothing unless audioControl exists and the attachment is transferred.
            if (f.getAttachStatus() == AttachStatusEnum.transferred) {
                if (f.getStatus() != MsgStatusEnum.read) {
                    // The dot is hidden before playback; an already read message has it hidden by
                    // f().
                    unreadIndicator.setVisibility(View.GONE);
                }

                // With the "YSF_EAR_PHONE_MODE" preference off or unset, audio plays on the music
                // stream; when it is on, the voice-call stream is used.
                int mode = !com.qiyukf.unicorn.a.b.b("YSF_EAR_PHONE_MODE", false) ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
                audioControl.a(f, mode, true, 500L);
                audioControl.a(true, c, f);
            }
        }
    }
}
