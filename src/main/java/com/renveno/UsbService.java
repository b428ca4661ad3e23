package com.renveno;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.nio.ByteBuffer;

/**
 * The bell board's serial port over Android's USB host API: the first attached device with an
 * interface that has a bulk IN and a bulk OUT endpoint. Every text line the board sends reaches
 * the handler as what 0 with the line in obj; the port's state is broadcast with the actions
 * MainActivity listens for.
 */
public class UsbService extends Service {

    private static final String ACTION_USB_PERMISSION = "com.felhr.usbservice.USB_PERMISSION";
    private static final String ACTION_USB_PERMISSION_GRANTED = "com.felhr.usbservice.USB_PERMISSION_GRANTED";
    private static final String ACTION_USB_PERMISSION_NOT_GRANTED = "com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED";
    private static final String ACTION_NO_USB = "com.felhr.usbservice.NO_USB";
    private static final String ACTION_USB_DISCONNECTED = "com.felhr.usbservice.USB_DISCONNECTED";
    private static final String ACTION_USB_NOT_SUPPORTED = "com.felhr.usbservice.USB_NOT_SUPPORTED";

    public static boolean serviceConnected = false;

    private final IBinder binder = new UsbBinder();
    private volatile Handler handler;
    private UsbManager usbManager;
    private UsbDevice device;
    private UsbInterface usbInterface;
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;
    private UsbDeviceConnection connection;
    private volatile UsbRequest inRequest;

    public class UsbBinder extends Binder {
        public UsbService getService() {
            return UsbService.this;
        }
    }

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    openPort();
                } else {
                    broadcast(ACTION_USB_PERMISSION_NOT_GRANTED);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                if (connection == null) findBoard();
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice gone = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // Only the board's own detach closes the port; other USB devices may come and go.
                if (device != null && (gone == null || gone.getDeviceName().equals(device.getDeviceName()))) {
                    closePort();
                    device = null;
                    broadcast(ACTION_USB_DISCONNECTED);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        serviceConnected = true;
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        ContextCompat.registerReceiver(this, usbReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        findBoard();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(usbReceiver);
        closePort();
        serviceConnected = false;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Returns true only when every byte went out; false when no board is open.
     */
    public synchronized boolean write(byte[] data) {
        if (connection == null) return false;
        return connection.bulkTransfer(outEndpoint, data, data.length, 1000) == data.length;
    }

    // Used when the board stops answering: the port is closed and the board opened again.
    public synchronized void reopenPort() {
        closePort();
        findBoard();
    }

    private synchronized void findBoard() {
        device = null;
        for (UsbDevice candidate : usbManager.getDeviceList().values()) {
            if (findEndpoints(candidate)) {
                device = candidate;
                break;
            }
        }
        if (device == null) {
            broadcast(usbManager.getDeviceList().isEmpty() ? ACTION_NO_USB : ACTION_USB_NOT_SUPPORTED);
        } else if (usbManager.hasPermission(device)) {
            openPort();
        } else {
            // The system fills in the grant, so the intent must be mutable; the package keeps it explicit.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
            Intent permission = new Intent(ACTION_USB_PERMISSION).setPackage(getPackageName());
            usbManager.requestPermission(device, PendingIntent.getBroadcast(this, 0, permission, flags));
        }
    }

    // Picks the first interface that has both a bulk IN and a bulk OUT endpoint.
    private boolean findEndpoints(UsbDevice candidate) {
        for (int i = 0; i < candidate.getInterfaceCount(); i++) {
            UsbInterface anInterface = candidate.getInterface(i);
            UsbEndpoint in = null;
            UsbEndpoint out = null;
            for (int e = 0; e < anInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = anInterface.getEndpoint(e);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) in = endpoint;
                else out = endpoint;
            }
            if (in != null && out != null) {
                usbInterface = anInterface;
                inEndpoint = in;
                outEndpoint = out;
                return true;
            }
        }
        return false;
    }

    private synchronized void openPort() {
        if (device == null || connection != null) return;
        connection = usbManager.openDevice(device);
        if (connection == null || !connection.claimInterface(usbInterface, true)) {
            if (connection != null) connection.close();
            connection = null;
            broadcast(ACTION_USB_NOT_SUPPORTED);
            return;
        }
        if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
            // A CDC serial board: 9600 baud 8N1 (the serial library's default), then DTR and RTS on.
            byte[] lineCoding = {(byte) 0x80, 0x25, 0x00, 0x00, 0x00, 0x00, 0x08};
            connection.controlTransfer(0x21, 0x20, 0, 0, lineCoding, lineCoding.length, 1000);
            connection.controlTransfer(0x21, 0x22, 0x03, 0, null, 0, 1000);
        }
        final UsbDeviceConnection readConnection = connection;
        final UsbRequest request = new UsbRequest();
        request.initialize(readConnection, inEndpoint);
        inRequest = request;
        final int packetSize = inEndpoint.getMaxPacketSize();
        new Thread(() -> readLines(readConnection, request, packetSize), "usb-reader").start();
        broadcast(ACTION_USB_PERMISSION_GRANTED);
    }

    private synchronized void closePort() {
        UsbRequest request = inRequest;
        inRequest = null;
        if (connection == null) return;
        // cancel wakes the reader's requestWait on a device; close ends its queue under Robolectric.
        request.cancel();
        connection.releaseInterface(usbInterface);
        connection.close();
        request.close();
        connection = null;
    }

    /**
     * Reads the board until the port closes. A line ends at '\n' ('\r' is dropped), or at the ';'
     * that ends a "$..." command, so "$SB;" arrives whether or not a line break follows.
     */
    private void readLines(UsbDeviceConnection readConnection, UsbRequest request, int packetSize) {
        ByteBuffer buffer = ByteBuffer.allocate(packetSize);
        StringBuilder line = new StringBuilder();
        try {
            while (request == inRequest && request.queue(buffer, packetSize)
                    && readConnection.requestWait() == request) {
                for (int i = 0; i < buffer.position(); i++) {
                    char c = (char) (buffer.get(i) & 0xFF);
                    if (c == '\r') continue;
                    if (c != '\n') line.append(c);
                    if (c == '\n' || (c == ';' && line.charAt(0) == '$')) {
                        Handler target = handler;
                        if (line.length() > 0 && target != null) {
                            target.obtainMessage(0, line.toString()).sendToTarget();
                        }
                        line.setLength(0);
                    }
                }
                buffer.clear();
            }
        } catch (Exception e) {
            Log.d("UsbService", String.valueOf(e.getMessage()));
        }
    }

    private void broadcast(String action) {
        sendBroadcast(new Intent(action).setPackage(getPackageName()));
    }
}
