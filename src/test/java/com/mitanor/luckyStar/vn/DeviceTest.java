/*
 * Drives the FCUtlJni static bridge under Robolectric after Host.start has launched the game. Each
 * test first sets device state through Robolectric shadows, then checks what the bridge returns,
 * starts or sends. The tests cover the device identifiers and the signing key, how the active
 * network is classified, the browser and SMS (through a proxied ISms service), the photo picker
 * through PhotoActivity, and the activation report to a local HTTP server. Calls that reach the
 * engine are read back as log lines from Host.engine(), so tests clear ShadowLog just before the
 * step they check.
 */
package com.mitanor.luckyStar.vn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.mitanor.goodlucky.FCUtlJni;
import com.mitanor.goodlucky.PhotoActivity;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.security.cert.CertificateFactory;
import java.security.interfaces.ECPublicKey;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowWifiInfo;

/** Device facts, the browser and SMS, photos and the activation report. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /**
     * Returns the application Robolectric created for the running test, whose system services the
     * shadows below change.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void deviceIdsAndTheSigningKey() throws Exception {
        // Device id and Android id are set before Host.start, and the expected ids are built from
        // exactly these two values.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("356938035643809");
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Host.start();
        // getUUID joins the two ids with a hyphen, while getDeviceUUID concatenates them with no
        // separator: "356938035643809" + "9774d56d682e549c".
        assertEquals("356938035643809-9774d56d682e549c", FCUtlJni.getUUID());
        assertEquals("3569380356438099774d56d682e549c", FCUtlJni.getDeviceUUID());

        // The text GetApkInfo returns has the signing key in it, possibly split by colons and line
        // breaks, which the check strips before searching.
        String key = FCUtlJni.GetApkInfo();
        try (InputStream cert = getClass().getResourceAsStream("/cert.der")) {
            ECPublicKey signer = (ECPublicKey) CertificateFactory.getInstance("X.509")
                    .generateCertificate(cert).getPublicKey();
            // %064x zero-pads the public key's X coordinate to 64 hex digits (32 bytes), so a
            // coordinate with leading zero bytes still matches the full-width hex in the key text.
            String x = String.format("%064x", signer.getW().getAffineX());
            // The key text is the assertion message, so a failure prints what the bridge returned.
            assertTrue(key, key.replace(":", "").replace("\n", "").contains(x));
        }
        assertFalse(key.contains(" "));
        // Bytes that are no certificate give an empty string rather than an exception.
        assertEquals("", FCUtlJni.parseSignature(new byte[] {1, 2, 3}));
    }

    @Test
    public void networkTypes() throws Exception {
        // The bridge reads the active network on each getAPNType call, which is why one launch
        // serves every case below.
        Host.start();
        // No active network gives -1.
        setNetwork(null);
        assertEquals(-1, FCUtlJni.getAPNType());
        setNetwork(info(ConnectivityManager.TYPE_WIFI, null));
        assertEquals(1, FCUtlJni.getAPNType());
        // For mobile networks the NetworkInfo extra info carries the APN name, and the name picks
        // the code: "3gnet" gives 2 and "CMNET" gives 3, while Wi-Fi gives 1 whatever its extra
        // info.
        setNetwork(info(ConnectivityManager.TYPE_MOBILE, "3gnet"));
        assertEquals(2, FCUtlJni.getAPNType());
        setNetwork(info(ConnectivityManager.TYPE_MOBILE, "CMNET"));
        assertEquals(3, FCUtlJni.getAPNType());
    }

    /**
     * Builds a connected, available NetworkInfo of the given type with subtype 0; extra may be
     * null.
     */
    private static NetworkInfo info(int type, String extra) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED);
        shadowOf(info).setExtraInfo(extra);
        return info;
    }

    /**
     * Replaces the active network on the connectivity shadow; null means no connection at all.
     */
    private static void setNetwork(NetworkInfo info) {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(info);
    }

    @Test
    public void browserAndSms() throws Exception {
        GoodluckyActivity game = Host.start().get();
        // A phone with its SMS service: it splits long messages for the preferred subscription.
        Binder binder = new Binder();
        // The proxy answers every ISms method with a default: asBinder returns the binder, int
        // methods return 1, boolean methods false, all others null.
        ISms smsService = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[] {ISms.class}, (proxy, method, args) -> method.getName().equals("asBinder")
                        ? binder : method.getReturnType() == int.class ? 1
                        : method.getReturnType() == boolean.class ? false : null);
        // Attaching the proxy as the binder's local interface lets queryLocalInterface hand back
        // the proxy itself, so no remote call is made.
        binder.attachInterface(smsService, ISms.class.getName());
        // Registered under "isms", the name the SMS manager looks the service up by.
        ShadowServiceManager.addBinderService("isms", ISms.class, smsService);
        // openUrl returns true and starts an ACTION_VIEW intent from the game activity with the
        // URL as its data.
        assertTrue(FCUtlJni.openUrl("https://lobby.test/news"));
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://lobby.test/news", browser.getDataString());

        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // An empty number or an empty text makes SendSms return false, and nothing is sent, which
        // the null last parameters confirm.
        assertFalse(FCUtlJni.SendSms("", "hello"));
        assertFalse(FCUtlJni.SendSms("10086", ""));
        assertNull(sms.getLastSentTextMessageParams());
        assertTrue(FCUtlJni.SendSms("10086", "hello"));
        assertEquals("10086", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("hello", sms.getLastSentTextMessageParams().getText());

        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            text.append((char) ('一' + i)); // UCS-2 text: 70 characters to a message
        }
        // A long text is sent part by part as separate text messages, so the shadow's last
        // parameters hold only the final part: shorter than the 100 characters and a tail of the
        // text.
        assertTrue(FCUtlJni.SendSms("10086", text.toString()));
        String lastPart = sms.getLastSentTextMessageParams().getText();
        assertTrue(lastPart.length() < 100);
        assertTrue(text.toString().endsWith(lastPart));
    }

    /** Opens the photo picker and answers it as the gallery does. */
    private static Activity pickPhoto(GoodluckyActivity game, int resultCode, Intent picked) {
        // openSelectPhoto starts PhotoActivity from the game activity; the intent is then used to
        // build that activity as Android would.
        FCUtlJni.openSelectPhoto();
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), open.getComponent().getClassName());
        // setup runs create, start and resume, and during these PhotoActivity starts the gallery
        // pick for a result.
        Activity photo = Robolectric.buildActivity(PhotoActivity.class, open).setup().get();
        ShadowActivity.IntentForResult gallery = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());
        assertEquals("image/*", gallery.intent.getType());
        // Delivers the gallery's answer to PhotoActivity's onActivityResult; callers clear
        // ShadowLog beforehand so the engine log holds only what this answer causes.
        shadowOf(photo).receiveResult(gallery.intent, resultCode, picked);
        return photo;
    }

    @Test
    public void pickedPhotoReachesTheEngine() throws Exception {
        GoodluckyActivity game = Host.start().get();
        File picture = File.createTempFile("photo", ".png");
        // A real 16 by 16 PNG is written so the activity has bytes to read from the file URI.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", picture);
        ShadowLog.clear();
        Activity photo = pickPhoto(game, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // PhotoActivity finishes itself once it has handled the result.
        assertTrue(photo.isFinishing());
        assertEquals(2, Host.engine().size());
        // The backreference \1 requires the two numbers to be equal, as in
        // "nativeSetPhoneBinAry(123 bytes, 123)", and the path follows as a second call.
        assertTrue(Host.engine().get(0).matches("nativeSetPhoneBinAry\\((\\d+) bytes, \\1\\)"));
        assertEquals("nativeSetPhonePath(" + picture.getPath() + ")", Host.engine().get(1));
    }

    @Test
    public void cancelledPickSendsNothing() throws Exception {
        GoodluckyActivity game = Host.start().get();
        ShadowLog.clear();
        // A cancelled pick with no data still finishes PhotoActivity but sends the engine nothing.
        Activity photo = pickPhoto(game, Activity.RESULT_CANCELED, null);
        assertTrue(photo.isFinishing());
        assertTrue(Host.engine().isEmpty());
    }

    @Test
    public void activationReportReachesTheLobby() throws Exception {
        // Requests arrive on the server's thread and are handed to the test thread through this
        // queue; add throws once four are waiting.
        BlockingQueue<String> requests = new ArrayBlockingQueue<String>(4);
        // Port 0 lets the system pick a free port, read back later through getAddress.
        HttpServer lobby = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        lobby.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // Status 200 with length -1 answers with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        lobby.start();
        try {
            // lobby_url in the package metadata points the game at this server, and it has to be
            // set before Host.start because the report is sent during start.
            shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                    .applicationInfo.metaData.putString("lobby_url",
                            "http://127.0.0.1:" + lobby.getAddress().getPort());
            WifiInfo wifi = ShadowWifiInfo.newInstance();
            shadowOf(wifi).setMacAddress("a4:5e:60:e8:3c:11");
            shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
            Host.start();
            // The report is sent in the background, so the test waits up to ten seconds for it.
            String request = requests.poll(10, TimeUnit.SECONDS);
            // Expects channel 3, the Wi-Fi MAC set above and an idt of eight lowercase hex digits.
            assertTrue(request, request.matches(
                    "GET /lobby/adsdk/activate.android\\?ch=3&mac=a4:5e:60:e8:3c:11&idt=[0-9a-f]{8}"));
            // The first engine call after start carries the same channel and MAC.
            assertEquals("nativeSetVerification(3, a4:5e:60:e8:3c:11)", Host.engine().get(0));
        } finally {
            // Stops the server at once, even when an assertion failed.
            lobby.stop(0);
        }
    }
}
