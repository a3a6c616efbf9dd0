/*
 * Robolectric tests that drive an audio message holder the way the chat list does: create the row,
 * bind a message, tap it, and advance the main looper's clock so playback moves on. Each test
 * first starts the game and opens customer service. Checks read the row's views by resource id and
 * by child position, where child 0 is the failure mark, 1 the content and 2 the progress mark, and
 * read player calls from the log tagged AudioPlayer.
 */
package com.mitanor.luckyStar.vn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mitanor.goodlucky.GameSocial;
import com.qiyukf.nim.uikit.session.c.a;
import com.qiyukf.nimlib.sdk.msg.attachment.AudioAttachment;
import com.qiyukf.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.qiyukf.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The audio message row of the customer-service chat. */
@RunWith(RobolectricTestRunner.class)
public class AudioRowTest {

    private GoodluckyActivity game;

    @Before
    public void openChat() throws Exception {
        // The log is cleared after opening the chat so each test sees only the player lines it
        // causes.
        game = Host.start().get();
        GameSocial.CustomerService("http://avatar.test/me.png", "Player", "account-77");
        ShadowLog.clear();
    }

    /** A row made and bound as the chat list does. */
    private View row(a holder, IMMessage message) {
        // create must come before bind, which fills the row just made with the message.
        View row = holder.create(game, new ArrayAdapter<IMMessage>(game, 0));
        holder.bind(message);
        return row;
    }

    private static IMMessage audio(String id, boolean received, long millis, MsgStatusEnum status,
            AttachStatusEnum attach) {
        // The file path is built from the id, so each message has its own path; the length is in
        // milliseconds.
        return new IMMessage(id, received, new AudioAttachment("/sdcard/nim/audio/" + id + ".aac",
                millis), status, attach);
    }

    private static void play(long millis) {
        // Runs every main-looper task due within the given time, which is how these tests let
        // playback progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A tap on the row's content, the message itself. */
    private static void tap(View row) {
        ((ViewGroup) row).getChildAt(1).performClick();
    }

    private static int width(View row) {
        return row.findViewById(R.id.message_item_audio_container).getLayoutParams().width;
    }

    private static String duration(View row) {
        return ((TextView) row.findViewById(R.id.message_item_audio_duration)).getText().toString();
    }

    private static AnimationDrawable animation(View row) {
        return (AnimationDrawable) row.findViewById(R.id.message_item_audio_playing_animation)
                .getBackground();
    }

    /** The animation's side, the bubble's background, the text colour and the unread dot. */
    private static void assertLooks(View row, int side, int background, int textColor, int dot) {
        // Gravity is compared with CENTER_VERTICAL added, so only the horizontal side differs
        // between received and sent rows.
        assertEquals(side | Gravity.CENTER_VERTICAL, ((FrameLayout.LayoutParams) row.findViewById(
                R.id.message_item_audio_playing_animation).getLayoutParams()).gravity);
        assertEquals(background, shadowOf(row.findViewById(R.id.message_item_audio_container)
                .getBackground()).getCreatedFromResId());
        assertEquals(textColor, ((TextView) row.findViewById(R.id.message_item_audio_duration))
                .getCurrentTextColor());
        assertEquals(dot, row.findViewById(R.id.message_item_audio_unread_indicator).getVisibility());
    }

    @Test
    public void receivedRowShowsItsSideDotWidthAndDuration() {
        View row = row(new a(), audio("r1", true, 10000, MsgStatusEnum.success,
                AttachStatusEnum.transferred));
        assertLooks(row, Gravity.LEFT, R.drawable.nim_message_item_left_selector, Color.BLACK,
                View.VISIBLE);
        assertEquals("10\"", duration(row));
        assertEquals(View.GONE, ((ViewGroup) row).getChildAt(0).getVisibility());
        assertEquals(126, width(row)); // base width 320: 60 + (192 - 60) * 2/π * atan(1)
        assertFalse(animation(row).isRunning());
    }

    @Test
    public void widthFollowsTheDurationBetweenItsBounds() {
        // Zero length gives the 60 minimum and 121 seconds the 192 maximum, the two ends of the
        // width curve.
        assertEquals(60, width(row(new a(), audio("w0", true, 0, MsgStatusEnum.read,
                AttachStatusEnum.transferred))));
        assertEquals(192, width(row(new a(), audio("w121", true, 121000, MsgStatusEnum.read,
                AttachStatusEnum.transferred))));
    }

    @Test
    public void sentRowSitsOnTheRightAndShowsItsState() {
        View sending = row(new a(), audio("s1", false, 3000, MsgStatusEnum.sending,
                AttachStatusEnum.transferred));
        assertLooks(sending, Gravity.RIGHT, R.drawable.nim_message_item_right_selector, Color.WHITE,
                View.GONE);
        // the row: failure mark, content, progress mark
        ViewGroup failed = (ViewGroup) row(new a(), audio("s2", false, 3000, MsgStatusEnum.fail,
                AttachStatusEnum.transferred));
        // A failed send shows child 0 and hides the progress child 2; a message still sending
        // shows the reverse.
        assertEquals(View.VISIBLE, failed.getChildAt(0).getVisibility());
        assertEquals(View.GONE, failed.getChildAt(2).getVisibility());
        assertEquals(View.GONE, ((ViewGroup) sending).getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, ((ViewGroup) sending).getChildAt(2).getVisibility());
        // without its file, a failed attachment also shows the mark
        ViewGroup lost = (ViewGroup) row(new a(), new IMMessage("s3", false,
                new AudioAttachment("", 3000), MsgStatusEnum.success, AttachStatusEnum.fail));
        // An empty path with a failed attachment state shows the failure mark even though the
        // message status is success.
        assertEquals(View.VISIBLE, lost.getChildAt(0).getVisibility());
    }

    @Test
    public void tapPlaysTheMessageAndTheRowFollowsThePlayback() {
        IMMessage message = audio("p1", true, 3000, MsgStatusEnum.unread, AttachStatusEnum.transferred);
        View row = row(new a(), message);
        View other = row(new a(), audio("p2", true, 5000, MsgStatusEnum.unread,
                AttachStatusEnum.transferred));
        tap(row);
        // Tapping clears the unread dot at once, before any playback time passes.
        assertEquals(View.GONE, row.findViewById(R.id.message_item_audio_unread_indicator).getVisibility());
        // Stream 3 is Android's music stream, used while ear-phone mode is off.
        assertTrue(Host.logs("AudioPlayer").contains("play on stream 3"));

        // After 500 ms only the tapped row animates; the other row is left alone.
        play(500);
        assertTrue(animation(row).isRunning());
        assertFalse(animation(other).isRunning());
        // At 2.5 s the tapped row shows 2 seconds played while the untouched row keeps its full 5.
        play(2000);
        assertEquals("2\"", duration(row));
        assertEquals("5\"", duration(other));
        // Past the 3 s length the animation stops on frame 2 and the full duration returns.
        play(1000);
        assertFalse(animation(row).isRunning());
        assertEquals(animation(row).getFrame(2), animation(row).getCurrent());
        assertEquals("3\"", duration(row));

        // a tap on another message while this one plays stops this row
        tap(row);
        // The row is replayed and at 1.5 s a tap on the other message stops it at once, leaving
        // the stopped frame and full 3 seconds.
        play(1500);
        assertEquals("1\"", duration(row));
        tap(other);
        assertFalse(animation(row).isRunning());
        assertEquals(animation(row).getFrame(2), animation(row).getCurrent());
        assertEquals("3\"", duration(row));
        play(500);
        // The second message is playing within 500 ms of its tap.
        assertTrue(animation(other).isRunning());
    }

    @Test
    public void rowReboundWithTheReloadedMessageKeepsFollowingIt() {
        a holder = new a();
        View row = row(holder, audio("l1", true, 3000, MsgStatusEnum.read, AttachStatusEnum.transferred));
        tap(row);
        play(500);
        // Rebinding the same holder with a fresh message object of the same id keeps the row
        // following the playback already running.
        holder.bind(audio("l1", true, 3000, MsgStatusEnum.read, AttachStatusEnum.transferred));
        play(2000);
        assertEquals("2\"", duration(row));
        play(1000);
        assertFalse(animation(row).isRunning());
        assertEquals("3\"", duration(row));
    }

    @Test
    public void earPhoneModePlaysOnTheVoiceCallStream() {
        // The preference is set before the row is made and tapped; true sends playback to stream
        // 0, Android's voice-call stream.
        game.getSharedPreferences("ysf", 0).edit().putBoolean("YSF_EAR_PHONE_MODE", true).commit();
        View row = row(new a(), audio("e1", true, 2000, MsgStatusEnum.read, AttachStatusEnum.transferred));
        tap(row);
        assertTrue(Host.logs("AudioPlayer").contains("play on stream 0"));
    }

    @Test
    public void tapOnAMessageNotYetTransferredPlaysNothing() {
        View row = row(new a(), audio("t1", true, 2000, MsgStatusEnum.unread,
                AttachStatusEnum.transferring));
        tap(row);
        // A message still transferring starts no player: nothing is logged and b.h().i() returns
        // null.
        assertTrue(Host.logs("AudioPlayer").isEmpty());
        assertNull(com.qiyukf.nim.uikit.session.b.b.h().i());
    }

    @Test
    public void recycledRowNoLongerFollowsThePlayback() {
        a holder = new a();
        View row = row(holder, audio("c1", true, 2000, MsgStatusEnum.read, AttachStatusEnum.transferred));
        tap(row);
        // c() is called after the tap but before playback starts, and the row must then not
        // animate.
        holder.c();
        play(500);
        assertFalse(animation(row).isRunning());
    }
}
