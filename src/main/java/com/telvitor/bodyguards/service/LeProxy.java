/*
 * Singleton that drives one BLE link through BleService. setLeService configures the bound service
 * and reconnects to the stored "address". The callback keeps the link's BluetoothGatt, and after
 * service discovery a stepped timer enables notifications, broadcasts connect.STATE 1 and starts a
 * periodic sender. Values read from or notified by the device are re-broadcast as connect.DATA; a
 * disconnect clears the gatt and broadcasts connect.STATE 0. State is shared between caller
 * threads, BleService callbacks and Timer threads through mBluetoothGatt, mLeService and
 * Parameter's static flags.
 */
package com.telvitor.bodyguards.service;

import android.app.Notification;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.ble.ble.BleCallBack;
import com.ble.ble.BleService;
import com.ble.ble.util.GattUtil;
import com.telvitor.bodyguards.app.MyApp;
import com.telvitor.bodyguards.utils.Parameter;
import com.telvitor.bodyguards.utils.SendMessage;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class LeProxy {

    private static final String TAG = "LeProxy";
    /**
     * Created on the first getInstance call; the Context passed then is kept, and contexts passed
     * later are ignored.
     */
    private static LeProxy mInstance;
    /**
     * Notifications arrive on CHARACTERISTIC_NOTIFY and commands are written to
     * CHARACTERISTIC_WRITEABLE, both looked up under this service.
     */
    private static final String GATT_SERVICE_PRIMARY = "00001000-0000-1000-8000-00805f9b34fb";
    private static final String CHARACTERISTIC_NOTIFY = "00001002-0000-1000-8000-00805f9b34fb";
    private static final String CHARACTERISTIC_WRITEABLE = "00001001-0000-1000-8000-00805f9b34fb";

    /**
     * 连接超时时长
     */
    public static final int CONN_TIMEOUT = 5000;

    /**
     * Set in onConnected and nulled by close; null is read as "no link" by getConnectedState,
     * disconnect and enableNotification.
     */
    private BluetoothGatt mBluetoothGatt;
    private BleService mLeService;
    /**
     * The single periodic sender; step 2 of ServicesDiscoveredTask cancels any previous one before
     * making a new Timer.
     */
    private Timer mRspTimer;
    private Context mContext;

    public static LeProxy getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LeProxy(context);
        }
        return mInstance;
    }

    /**
     * 私有化构造
     */
    private LeProxy(Context context) {
        this.mContext = context;
    }

    /**
     * The binder must be a BleService.LocalBinder, or the cast throws. Passing mBleCallBack routes
     * every connection event into this class. The service is limited to one connection with a 5000
     * ms timeout, and it auto-reconnects to the saved address only when initialize returns 0 and
     * the address is not empty.
     */
    public void setLeService(IBinder service) {
        mLeService = ((BleService.LocalBinder) service).getService(mBleCallBack);
        mLeService.startForeground(1, new Notification());
        mLeService.setMaxConnectedNumber(1);
        mLeService.setConnectTimeout(CONN_TIMEOUT);
        int rspCode = mLeService.initialize();
        if (rspCode == 0) {
            String btAddress = Parameter.getToShareStr(MyApp.getmContext(),
                    "address");
            if (!TextUtils.isEmpty(btAddress)) {
                mLeService.connect(btAddress, true);
            }
        }
    }

    /**
     * After this, sendMessage and connect return false, and ConnectedTask cancels itself on its
     * next tick.
     */
    public void resetLeService() {
        mLeService = null;
    }

    /**
     * Returns false when there is no service or no gatt; otherwise it returns
     * setCharacteristicNotification's result. It is called only from step 0 of
     * ServicesDiscoveredTask, and that result is not checked.
     */
    private boolean enableNotification() {
        boolean rst = false;
        if (mLeService != null) {
            if (mBluetoothGatt == null) {
                Log.e(TAG, "notify() - mBluetoothGatt == null");
            } else {
                UUID uuid_service = UUID.fromString(GATT_SERVICE_PRIMARY);
                UUID uuid_notify = UUID.fromString(CHARACTERISTIC_NOTIFY);
                BluetoothGattCharacteristic characteristicRead = GattUtil
                        .getGattCharacteristic(mBluetoothGatt,
                                uuid_service,
                                uuid_notify);
                rst = mLeService.setCharacteristicNotification(mBluetoothGatt,
                        characteristicRead,
                        true);
            }
        }
        return rst;
    }

    /**
     * 给模块写入数据
     */
    public boolean sendMessage(byte[] msg, boolean encrypt) {
        boolean rst;
        if (mLeService == null) {
            rst = false;
        } else {
            UUID uuid_service = UUID.fromString(GATT_SERVICE_PRIMARY);
            UUID uuid_write = UUID.fromString(CHARACTERISTIC_WRITEABLE);
            BluetoothGattCharacteristic characteristicWrite = GattUtil
                    .getGattCharacteristic(mBluetoothGatt,
                            uuid_service,
                            uuid_write);
            rst = mLeService.send(mBluetoothGatt,
                    characteristicWrite,
                    msg,
                    encrypt);
        }
        return rst;
    }

    /**
     * 获取连接状态
     */
    public int getConnectedState() {
        // Either missing reference counts as disconnected; otherwise the service is asked about
        // the current gatt's device address.
        return mLeService == null || mBluetoothGatt == null ?
                BluetoothProfile.STATE_DISCONNECTED :
                mLeService.getConnectionState(mBluetoothGatt.getDevice().getAddress());
    }

    /**
     * 返回状态
     */
    public boolean isConnected() {
        return getConnectedState() == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * 设置连接
     */
    public boolean connect(String address, boolean autoConnect) {
        return mLeService == null ? false : mLeService.connect(address, autoConnect);
    }

    /**
     * 设置autoConnected
     */
    public void setAutoConnect(String address, boolean autoIt) {
        if (mLeService != null) {
            mLeService.setAutoConnect(address, autoIt);
        }
    }

    /**
     * 断开服务
     */
    public String disconnect() {
        String rst;
        if (mBluetoothGatt == null) {
            Log.w(TAG, "disconnect() - mBluetoothGatt is null");
            rst = null;
        } else {
            rst = mBluetoothGatt.getDevice().getAddress();
            setAutoConnect(rst, false);
            mBluetoothGatt.disconnect();
            // Clearing the flag makes ConnectedTask skip sending from its next tick on.
            Parameter.isConnected = false;
        }
        return rst;
    }

    /**
     * 关闭
     */
    public void close() {
        // Nulling the reference is what makes getConnectedState report disconnected afterwards.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    public void setmConnectionState(int mConnectionState) {

    }

    /**
     * 连接监听
     */
    private final BleCallBack mBleCallBack = new BleCallBack() {

        @Override
        public void onConnected(String address) {
            // No state broadcast here; connect.STATE 1 goes out only at step 1 of
            // ServicesDiscoveredTask, after discovery.
            mBluetoothGatt = mLeService.getBluetoothGatt(address);
        }

        @Override
        public void onDisconnected(String address) {
            // Order: release the gatt, clear the shared flag, then tell listeners with state 0.
            close();
            Parameter.isConnected = false;
            Parameter.sendBroadCast("com.telvitor.bodyguards.connect.STATE", 0, mContext);
        }

        @Override
        public void onServicesDiscovered(String address) {
            Log.i(TAG, "onServicesDiscovered()");
            // A new Timer is made for each discovery and ticks every 500 ms after a 500 ms delay:
            // at 500 ms notifications are enabled, at 1000 ms state 1 is broadcast, at 1500 ms the
            // sender starts, and at 2000 ms the task cancels itself.
            new Timer().schedule(new ServicesDiscoveredTask(), 500, 500);
        }

        @Override
        public void onCharacteristicRead(String address,
                                         BluetoothGattCharacteristic characteristic, int status) {
            // Reads are forwarded only on GATT_SUCCESS with a non-empty value; failures are only
            // logged.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(TAG, "uuid: " + characteristic.getUuid().toString());
                byte[] value = characteristic.getValue();
                if (value != null && value.length > 0) {
                    Parameter.d(TAG, "read <--", value);
                    Parameter.sendBroadCast("com.telvitor.bodyguards.connect.DATA", value, mContext);
                }
            } else {
                Log.e(TAG, "onCharacteristicRead() - status = " + status);
            }
        }

        @Override
        public void onCharacteristicChanged(String address,
                                            BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (value != null && value.length > 0) {
                Parameter.d(TAG, "notify <--", value);
                // Uses the same DATA action as successful reads, so receivers cannot tell a
                // notification from a read reply.
                Parameter.sendBroadCast("com.telvitor.bodyguards.connect.DATA", value, mContext);
            }
        }
    };

    /**
     * 连接完成确认状态
     */
    private class ServicesDiscoveredTask extends TimerTask {
        /**
         * Tick counter selecting the action; it is incremented after the switch even on the
         * cancelling tick.
         */
        int step = 0;

        @Override
        public void run() {
            switch (step) {
                case 0: {
                    enableNotification();
                    break;
                }
                case 1: {
                    Parameter.sendBroadCast("com.telvitor.bodyguards.connect.STATE", 1, mContext);
                    break;
                }
                case 2: {
                    // Sends every 200 ms on one Timer; an earlier link's Timer is cancelled
                    // first, and the task also stops once mLeService is null.
                    if (mRspTimer != null) {
                        mRspTimer.cancel();
                    }
                    mRspTimer = new Timer();
                    mRspTimer.schedule(new ConnectedTask(), 0, 200);
                    break;
                }
                default: {
                    cancel();
                    break;
                }
            }
            step++;
        }
    }

    /**
     * 定时发送校验指令
     */
    private class ConnectedTask extends TimerTask {

        @Override
        public void run() {

            // A null service means unbinding happened, so this task stops itself. The Timer is
            // left as it is, and a later connection replaces it at step 2.
            if (mLeService == null) {
                Log.e(TAG, "$ConnectedTask.run() - cancel send timer");
                cancel();
            } else if (Parameter.isConnected && !Parameter.isStopSend && Parameter.isOperation) {
                String value = Parameter.getToShareStr(MyApp.getmContext(), "reaction");
                if ("".equals(value) || "true".equals(value)) {
                    LeProxy.this.sendMessage(SendMessage.reaction, true);
                }
            }
        }
    }
}
