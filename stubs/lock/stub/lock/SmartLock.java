// Stand-in for the lock device ("SmartLock", a Bluetooth LE fingerprint lock), which cannot be had. It works
// through Robolectric's Bluetooth shadows: it advertises to the app's LE scan, takes the app's GATT connection
// through the device's connection interceptor, offers one service (notice 2b10, write 2b11, OTA 2b12), sees
// every write as the shadow hands it to the callback, and answers with notification frames on a thread of its
// own: 4 header bytes (a5, length, 0, 0), the command code, its payload, the status last.
// Most of the app's commands arrive empty (their bytes are hidden in SendDataUtils): the lock tells them by its
// state (after the handshake 08, after an unbound 08 the bind 01, otherwise 06), by length (05 the time, 02 a
// fingerprint id), or by what its runner says the next one is (nextWriteIs).
package stub.lock;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SmartLock {
    private static final UUID SERVICE = UUID.fromString("00001910-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTICE = UUID.fromString("00002b10-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("00002b11-0000-1000-8000-00805f9b34fb");
    private static final UUID OTA = UUID.fromString("00002b12-0000-1000-8000-00805f9b34fb");
    private static final String HELLO = hex("Tinkux-BL".getBytes(StandardCharsets.US_ASCII));

    private final String address;
    private final BluetoothDevice device;
    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "smartlock"));
    private final Deque<String> named = new ArrayDeque<>();
    private final List<String> commands = new ArrayList<>();
    private final TreeMap<Integer, Long> prints = new TreeMap<>();
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private volatile boolean connected;
    private boolean bound;
    private boolean open;
    private boolean imageOk;
    private int battery = 4;
    private int block;
    private long clock; // seconds the lock's clock is ahead of the host's
    private String expect = "";
    private String version;
    private boolean answersOta = true;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notice;

    /** A lock at this (upper-case) address, bound or not, with its firmware version, advertising at once. */
    public SmartLock(String address, boolean bound, String version) {
        this.address = address;
        this.bound = bound;
        this.version = version;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName("SmartLock");
        shadowOf(device).setGattConnectionInterceptor(this::connecting);
        thread.scheduleWithFixedDelay(this::advertise, 0, 100, TimeUnit.MILLISECONDS);
    }

    /** Stops the lock's thread; the test calls it after each test. */
    public void close() throws InterruptedException {
        thread.shutdownNow();
        thread.awaitTermination(5, TimeUnit.SECONDS);
    }

    /** The next write the lock cannot tell by its bytes or state is this command (04, 06, 0a). */
    public synchronized void nextWriteIs(String code) {
        named.add(code.toLowerCase());
    }

    /** The commands the lock was written, as it understood them ("bad" for a refused handshake). */
    public synchronized List<String> commands() {
        return new ArrayList<>(commands);
    }

    public synchronized boolean isBound() {
        return bound;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    /** The fingerprint ids enrolled at the lock. */
    public synchronized List<Integer> prints() {
        return new ArrayList<>(prints.keySet());
    }

    /** The firmware image received by the last transfer. */
    public synchronized byte[] image() {
        return image.toByteArray();
    }

    /** A finger opens the lock (07): the fingerprint id and the lock's time. */
    public synchronized void finger(int id) {
        open = true;
        send(String.format("0700%04x%08x", id, now()));
    }

    /** Fingers are enrolled (03), one or two a frame: each id with the lock's time. */
    public synchronized void enroll(int... ids) {
        StringBuilder frame = new StringBuilder("0300");
        for (int id : ids) {
            prints.put(id, now());
            frame.append(String.format("%04x%08x", id, now()));
        }
        send(frame.toString());
    }

    /** The battery level (0 to 4) the lock reports (09). */
    public synchronized void battery(int level) {
        battery = level;
        send(String.format("090001%02x", level));
    }

    /** Whether the lock answers the request to start an update (01FF); a busy lock does not. */
    public synchronized void answerOta(boolean answers) {
        answersOta = answers;
    }

    /** The link drops, as when the lock goes out of range. */
    public void drop() {
        post(() -> {
            connected = false;
            app.onConnectionStateChange(gatt, 19, BluetoothProfile.STATE_DISCONNECTED);
        });
    }

    private long now() {
        return System.currentTimeMillis() / 1000 + clock;
    }

    private void advertise() {
        if (connected) {
            return;
        }
        byte[] record = new byte[62];
        byte[] name = "SmartLock".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(new byte[]{2, 1, 6, 10, 9}, 0, record, 0, 5);
        System.arraycopy(name, 0, record, 5, name.length);
        record[14] = 9; // manufacturer data: the address, whether the lock is bound (byte 22), its battery
        record[15] = (byte) 0xff;
        for (int i = 0; i < 6; i++) {
            record[16 + i] = (byte) Integer.parseInt(address.substring(3 * i, 3 * i + 2), 16);
        }
        synchronized (this) {
            record[22] = (byte) (bound ? 1 : 0);
            record[23] = (byte) battery;
        }
        try {
            for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                cb.onLeScan(device, -60, record);
            }
        } catch (RuntimeException e) {
            // the app changed its callbacks meanwhile: next round
        }
    }

    /** The app's connectGatt: offer the service, sit between the shadow and the app, connect a little later. */
    private synchronized void connecting(BluetoothGatt g) {
        ShadowBluetoothGatt shadow = shadowOf(g);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notice = new BluetoothGattCharacteristic(NOTICE, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(notice);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(OTA, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notice);
        gatt = g;
        app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                post(() -> {
                    connected = state == BluetoothProfile.STATE_CONNECTED;
                    app.onConnectionStateChange(g, status, state);
                });
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                written(c.getUuid(), c.getValue());
            }
        });
        try {
            thread.schedule(() -> shadow.notifyConnection(address), 200, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            // closed
        }
    }

    private synchronized void written(UUID uuid, byte[] value) {
        String hex = hex(value);
        if (uuid.equals(OTA)) {
            ota(hex, value);
            return;
        }
        String cmd;
        if (hex.startsWith(HELLO)) {
            cmd = value.length == 11 && hex.substring(18).equals(crc(value, 9)) ? "00" : "bad";
        } else if (value.length == 8) {
            cmd = "05";
        } else if (value.length == 2) {
            cmd = "02";
        } else if (!named.isEmpty()) {
            cmd = named.poll();
        } else {
            cmd = expect.isEmpty() ? "06" : expect;
            expect = "";
        }
        commands.add(cmd);
        switch (cmd) {
            case "00":
                expect = "08";
                send("0000");
                break;
            case "08":
                expect = bound ? "" : "01";
                send("08" + (!bound ? "00" : open ? "01" : "02"));
                break;
            case "01":
                bound = true;
                send("01" + (open ? "01" : "02"));
                break;
            case "05":
                clock = Long.parseLong(hex, 16) - System.currentTimeMillis() / 1000;
                send("0500");
                break;
            case "04":
                open = true;
                send("0400");
                break;
            case "0a":
                bound = false;
                prints.clear();
                send("0a00");
                break;
            case "02":
                prints.remove(Integer.parseInt(hex, 16));
                send("0200");
                break;
            case "06":
                send("0600");
                break;
            default:
                break; // a refused handshake is not answered
        }
    }

    /** The OTA characteristic: 00FF version, 01FF/02FF start, packageScaleCmd blocks, 03FF end. */
    private void ota(String hex, byte[] value) {
        switch (hex) {
            case "00ff":
                byte[] v = String.format("%-5s", version).getBytes(StandardCharsets.US_ASCII);
                send("ff00ff0000" + hex(v).substring(0, 10));
                return;
            case "01ff":
                if (!answersOta) {
                    return;
                }
                image.reset();
                block = 0;
                imageOk = true;
                send("ff00ff0100" + "0000000001");
                return;
            case "02ff":
                send("ff00ff0200" + "0000000001");
                return;
            case "03ff":
                send("ff00ff0300" + (imageOk ? "0000000000" : "0000000001"));
                return;
            default:
                break;
        }
        // a block: 0xA5 | JSON length (2 bytes, big endian) | JSON | CRC-16 over all before it, low byte first
        int n = value.length < 3 ? -1 : (value[1] & 0xff) << 8 | value[2] & 0xff;
        try {
            if (value[0] != (byte) 0xa5 || value.length != n + 5 || !hex.substring(2 * n + 6).equals(crc(value, n + 3))) {
                throw new IllegalArgumentException("bad frame");
            }
            JSONObject json = new JSONObject(new String(value, 3, n, StandardCharsets.UTF_8));
            if (!json.getString("CMD").equals("otaData") || json.getInt("number") != block++) {
                throw new IllegalArgumentException("bad block " + json);
            }
            String data = json.getString("value");
            for (int i = 0; i < data.length(); i += 2) {
                image.write(Integer.parseInt(data.substring(i, i + 2), 16));
            }
        } catch (Exception e) {
            System.out.println("smartlock: " + e);
            imageOk = false;
        }
    }

    /** Sends a notification frame (code, payload, status) on the lock's thread. */
    private void send(String body) {
        String frame = String.format("a5%02x0000", 4 + body.length() / 2) + body;
        System.out.println("smartlock: " + frame);
        post(() -> {
            if (connected) {
                byte[] data = new byte[frame.length() / 2];
                for (int i = 0; i < data.length; i++) {
                    data[i] = (byte) Integer.parseInt(frame.substring(2 * i, 2 * i + 2), 16);
                }
                notice.setValue(data);
                app.onCharacteristicChanged(gatt, notice);
            }
        });
    }

    private void post(Runnable r) {
        try {
            thread.execute(() -> {
                try {
                    r.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            });
        } catch (RejectedExecutionException e) {
            // closed
        }
    }

    /** CRC-16/MODBUS of the first n bytes, as hex, low byte first. */
    private static String crc(byte[] data, int n) {
        int crc = 0xffff;
        for (int i = 0; i < n; i++) {
            crc ^= data[i] & 0xff;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 1) != 0 ? crc >> 1 ^ 0xa001 : crc >> 1;
            }
        }
        return String.format("%02x%02x", crc & 0xff, crc >> 8);
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
