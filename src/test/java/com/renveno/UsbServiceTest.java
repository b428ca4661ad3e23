/*
 * Robolectric tests of UsbService against a simulated CDC serial board. With a permitted board
 * attached, the service must connect, broadcast permission granted, write bytes out, and split
 * incoming bytes into lines sent to a Handler as what 0 messages. With no board it must broadcast
 * NO_USB and writes must fail, and reopenPort must swap in a new connection that works. The
 * service's private connection field is read by reflection to reach the shadow connection's data
 * streams. Each test builds its own service, and tearDown destroys it.
 */
package com.renveno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UsbServiceTest {

    private final List<String> lines = new ArrayList<>();
    /**
     * The handler is bound to the main looper, so messages are only delivered when awaitLines
     * idles that looper. Messages with any other what value are ignored.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) lines.add((String) msg.obj);
        }
    };
    private ServiceController<UsbService> controller;

    @After
    public void tearDown() {
        // controller is null when a test fails before startService.
        if (controller != null) controller.destroy();
    }

    /**
     * Attaches the bell board's stand-in: a CDC serial device whose data interface has a bulk IN
     * and a bulk OUT endpoint. The IN endpoint's packet size of 1 lets the shadow's UsbRequest hand
     * over each byte as soon as it is written.
     */
    public static UsbDevice attachBoard(boolean permitted) {
        // The control interface has one interrupt IN endpoint at 0x83. The data interface has a
        // bulk IN endpoint at 0x81 and a bulk OUT endpoint at 0x02; the high bit of an endpoint
        // address marks IN.
        UsbInterface control = new UsbInterface(0, 0, "control", UsbConstants.USB_CLASS_COMM, 2, 1);
        control.setEndpoints(new Parcelable[] {new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 16)});
        UsbInterface data = new UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 1, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "board", 0x80, 50);
        configuration.setInterfaces(new Parcelable[] {control, data});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x2341, 0x0043,
                UsbConstants.USB_CLASS_COMM, 0, 0, "Renveno", "Bell board", "1.0",
                new UsbConfiguration[] {configuration}, "RB0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "RB0001";
                    }
                });
        Context context = RuntimeEnvironment.getApplication();
        // Passing permitted as false attaches the board without USB permission.
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, permitted);
        return device;
    }

    private UsbService startService() {
        // create() runs onCreate only, and the tests expect the board to be opened by then. The
        // handler is set afterwards, so it receives only lines read after this point.
        controller = Robolectric.buildService(UsbService.class).create();
        UsbService service = controller.get();
        service.setHandler(handler);
        return service;
    }

    private static UsbDeviceConnection connectionOf(UsbService service) {
        // The private field is read by its name, so renaming it in UsbService breaks these tests.
        return ReflectionHelpers.getField(service, "connection");
    }

    private static String readOutgoing(UsbDeviceConnection connection, int length) throws Exception {
        byte[] bytes = new byte[length];
        // readFully blocks until length bytes are available, so length must match what was
        // written; for example, 5 for "$NAB;".
        new DataInputStream(shadowOf(connection).getOutgoingDataStream()).readFully(bytes);
        return new String(bytes);
    }

    private void awaitLines(int count) throws InterruptedException {
        // Runs up to 500 rounds of 10 ms, about five seconds. Each round runs the queued
        // main-looper messages so the handler can collect lines the service has posted.
        for (int i = 0; i < 500 && lines.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static List<String> broadcastActions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) actions.add(intent.getAction());
        return actions;
    }

    @Test
    public void boardGetsWritesAndItsLinesReachTheHandler() throws Exception {
        attachBoard(true);
        UsbService service = startService();
        assertTrue(UsbService.serviceConnected);
        assertTrue(broadcastActions().contains("com.felhr.usbservice.USB_PERMISSION_GRANTED"));

        assertTrue(service.write("$NAB;".getBytes()));
        assertEquals("$NAB;", readOutgoing(connectionOf(service), 5));

        // Both \r\n and \n end a line, so three lines come out, none with a line ending attached.
        shadowOf(connectionOf(service)).writeIncomingData("$SB;BAT 12.6V\r\nOK\n".getBytes());
        awaitLines(3);
        assertArrayEquals(new String[] {"$SB;", "BAT 12.6V", "OK"}, lines.toArray());
    }

    @Test
    public void noBoardBroadcastsNoUsbAndWriteFails() {
        UsbService service = startService();
        assertTrue(broadcastActions().contains("com.felhr.usbservice.NO_USB"));
        // write must return false when no connection is open.
        assertFalse(service.write("$PING;".getBytes()));
    }

    @Test
    public void reopenPortOpensTheBoardAgain() throws Exception {
        attachBoard(true);
        UsbService service = startService();
        UsbDeviceConnection first = connectionOf(service);

        service.reopenPort();
        UsbDeviceConnection second = connectionOf(service);
        // A different connection object shows the port was closed and opened again, not reused.
        assertNotSame(first, second);
        assertTrue(service.write("$PING;".getBytes()));
        // Reads from the second connection's stream, so the write must have gone through the new
        // connection.
        assertEquals("$PING;", readOutgoing(second, 6));
        shadowOf(second).writeIncomingData("OK\n".getBytes());
        awaitLines(1);
        assertEquals("OK", lines.get(0));
    }
}
