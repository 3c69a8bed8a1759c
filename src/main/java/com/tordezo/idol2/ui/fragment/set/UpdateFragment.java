/*
 * Compares the current firmware versions of three parts (air, camera, gimbal) with versions stored
 * in SharedPrefs and drives an upload for the one the user picks. A button tap sends the file's
 * MD5, size and type through JsonMessenger. The device's reply arrives on the EventBus as message
 * 804: "start" streams the matching local file over TCP on a pool thread, while "failed" and
 * "success" hide the progress view and show a dialog. The static updating flag blocks further taps
 * while an update is running. Message 806, sent when the view is created, can report that no SD
 * card is present, which blocks every update.
 */
package com.tordezo.idol2.ui.fragment.set;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.tordezo.apublic.ui.base.BaseFragment;
import com.tordezo.apublic.ui.dialog.NormalResultTipDialog;
import com.tordezo.apublic.utils.FileUtils;
import com.tordezo.apublic.utils.NetConfig;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.apublic.utils.StringUtils;
import com.tordezo.apublic.utils.ThreadPools;
import com.tordezo.idol2.R;
import com.tordezo.idol2.camera.CameraData;
import com.tordezo.idol2.control.JsonMessenger;
import com.tordezo.idol2.ui.activity.ControlActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 空中软件升级
 */
public class UpdateFragment extends BaseFragment {
    @BindView(R.id.ll_new_version_air)
    LinearLayout mLlNewVersionAir;
    @BindView(R.id.tv_current_version_air)
    TextView mTvCurrentVersionAir;
    @BindView(R.id.tv_new_version_air)
    TextView mTvNewVersionAir;
    @BindView(R.id.btn_update_air)
    Button mBtnUpdateAir;
    @BindView(R.id.ll_new_version_camera)
    LinearLayout mLlNewVersionCamera;
    @BindView(R.id.tv_current_version_camera)
    TextView mTvCurrentVersionCamera;
    @BindView(R.id.tv_new_version_camera)
    TextView mTvNewVersionCamera;
    @BindView(R.id.btn_update_camera)
    Button mBtnUpdateCamera;
    @BindView(R.id.ll_new_version_gimbal)
    LinearLayout mLlNewVersionGimbal;
    @BindView(R.id.tv_current_version_gimbal)
    TextView mTvCurrentVersionGimbal;
    @BindView(R.id.tv_new_version_gimbal)
    TextView mTvNewVersionGimbal;
    @BindView(R.id.btn_update_gimbal)
    Button mBtnUpdateGimbal;
    @BindView(R.id.ll_updating)
    View mProgressView;
    /**
     * This flag is static, so it is shared by all instances and outlives this one. It is set on an
     * 804 "start" and cleared on "failed", on "success", or 30 s after the camera success dialog
     * appears.
     */
    public static boolean updating;
    /**
     * These files are assigned in onCreateViewLazy. Their existence is not checked there.
     */
    private File airFirmwareFile, cameraFirmwareFile, gimbalFirmwareFile;
    /**
     * Set from the 806 reply and never cleared, so once no card is reported, every update tap only
     * shows the toast.
     */
    private boolean noSdCard;

    public static UpdateFragment newInstance(String name, int drawable) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putInt("drawable", drawable);
        UpdateFragment fragment = new UpdateFragment();
        fragment.setArguments(bundle);
        fragment.name = name;
        fragment.drawable = drawable;
        return fragment;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // The 806 request goes out first; its reply reaches onMessageEvent and may set noSdCard
        // before any button is tapped.
        JsonMessenger.getInstance().sendMsgId(806);
        // With no stored value, the default "0" gives version 0. That is never greater than the
        // current version, so the matching button ends up disabled.
        int loveAirVersion = Integer.parseInt(StringUtils.toVersionDigits(SharedPrefs.getString("aircraft_version", "0")));
        int loveCameraVersion = Integer.parseInt(StringUtils.toVersionDigits(SharedPrefs.getString("camera_verison", "0")));
        int loveGimbalVersion = Integer.parseInt(StringUtils.toVersionDigits(SharedPrefs.getString("gimbal_verison", "0")));
        int currentAirVersion = ControlActivity.airStatus.version;
        int currentCameraVersion = Integer.parseInt(StringUtils.toVersionDigits(CameraData.instance.firmwareVersion));
        // The current gimbal version is derived from CameraData's serialNumber.
        int currentGimbalVersion = Integer.parseInt(StringUtils.toVersionDigits(CameraData.instance.serialNumber));
        // Only the air version goes through formatVersion's dotted form; camera and gimbal are
        // shown as "V" plus the plain integer.
        mTvCurrentVersionAir.setText(formatVersion(currentAirVersion));
        mTvCurrentVersionCamera.setText("V" + currentCameraVersion);
        mTvCurrentVersionGimbal.setText("V" + currentGimbalVersion);
        // An update is offered only when the stored version is strictly greater. An equal or lower
        // version disables the button and dims it to half alpha.
        if (loveAirVersion > currentAirVersion) {//有新版本
            mLlNewVersionAir.setVisibility(View.VISIBLE);
            mTvNewVersionAir.setText(formatVersion(loveAirVersion));
            mBtnUpdateAir.setText(getString(R.string.set_dialog_update));
        } else {//已经是最新版本
            mBtnUpdateAir.setText(getString(R.string.set_dialog_no_update));
            mBtnUpdateAir.setEnabled(false);
            mBtnUpdateAir.setAlpha(.5f);
        }

        if (loveCameraVersion > currentCameraVersion) {//有新版本
            mLlNewVersionCamera.setVisibility(View.VISIBLE);
            mTvNewVersionCamera.setText("V" + loveCameraVersion);
            mBtnUpdateCamera.setText(getString(R.string.set_dialog_update));
        } else {//已经是最新版本
            mBtnUpdateCamera.setText(getString(R.string.set_dialog_no_update));
            mBtnUpdateCamera.setEnabled(false);
            mBtnUpdateCamera.setAlpha(.5f);
        }

        if (loveGimbalVersion > currentGimbalVersion) {//有新版本
            mLlNewVersionGimbal.setVisibility(View.VISIBLE);
            mTvNewVersionGimbal.setText("V" + loveGimbalVersion);
            mBtnUpdateGimbal.setText(getString(R.string.set_dialog_update));
        } else {//已经是最新版本
            mBtnUpdateGimbal.setText(getString(R.string.set_dialog_no_update));
            mBtnUpdateGimbal.setEnabled(false);
            mBtnUpdateGimbal.setAlpha(.5f);
        }

        airFirmwareFile = new File(getApplicationContext().getFilesDir() + File.separator + NetConfig.smartPilotFileName);
        cameraFirmwareFile = new File(getApplicationContext().getFilesDir() + File.separator + NetConfig.idolFirmwareFileName);
        gimbalFirmwareFile = new File(getApplicationContext().getFilesDir() + File.separator + NetConfig.divaPtzFileName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate and unregistering in onDestroy keeps the subscription for the
        // fragment's whole life, not just while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_update;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(JSONObject jsonObject) {
        // Every JSONObject posted on the bus arrives here, so msg_id picks the relevant messages.
        // The cast requires msg_id to be present as an Integer.
        int msg_id = (Integer) jsonObject.get("msg_id");
        if (msg_id == 806) {
            String status = jsonObject.getString("status");
            if ("no_sdcard".equals(status)) {
                noSdCard = true;
            }
        }
        // fwType uses the same codes that onViewClick sends: 1 air, 2 camera, 3 gimbal. Any other
        // fwType uploads nothing but still sets updating.
        if (msg_id == 804) {//命令升级
            int fwType = jsonObject.getIntValue("fwType");
            String status = jsonObject.getString("status");
            Log.d("jdoe", "升级命令:" + jsonObject.toString());
            switch (status) {
                case "start":
                    switch (fwType) {
                        case 1:
                            // uploadFile returns at once and the transfer runs on a pool thread,
                            // so the progress view is shown while bytes are still being sent.
                            uploadFile(airFirmwareFile, fwType);
                            mProgressView.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            uploadFile(cameraFirmwareFile, fwType);
                            mProgressView.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            uploadFile(gimbalFirmwareFile, fwType);
                            mProgressView.setVisibility(View.VISIBLE);
                            break;
                    }
                    updating = true;
                    break;
                case "failed":
                    mProgressView.setVisibility(View.GONE);
                    new NormalResultTipDialog(getActivity())
                            .setPreventBack(true)
                            .showMessage(getString(R.string.set_dialog_update_fail));
                    updating = false;
                    break;
                case "success":
                    mProgressView.setVisibility(View.GONE);
                    // The activity is finished when the dialog is dismissed. getActivity is
                    // checked because the fragment may be detached by then.
                    new NormalResultTipDialog(getActivity())
                            .setPreventBack(true)
                            .showMessageWithListener(getString(R.string.set_dialog_update_air_success), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    FragmentActivity activity = getActivity();
                                    if (activity != null) {
                                        activity.finish();
                                    }
                                }
                            });
                    updating = false;
                    break;
            }
        }
    }

    @OnClick({R.id.btn_update_air, R.id.btn_update_camera, R.id.btn_update_gimbal})
    public void onViewClick(View view) {
        int id = view.getId();
        // The checks run in order: a missing SD card shows a toast, an update in progress is
        // ignored silently, and only then is the firmware info sent. The device is expected to
        // answer with an 804 "start".
        if (noSdCard) {
            Toast.makeText(getContext(), getContext().getString(R.string.set_dialog_NO_SD), Toast.LENGTH_SHORT).show();
            return;
        }
        if (updating) {//正在升级中
            return;
        }
        if (id == R.id.btn_update_air) {
            JsonMessenger.getInstance().sendFirmwareInfo(FileUtils.getFileMd5(airFirmwareFile), FileUtils.getFileSize(airFirmwareFile), 1);
        } else if (id == R.id.btn_update_camera) {
            JsonMessenger.getInstance().sendFirmwareInfo(FileUtils.getFileMd5(cameraFirmwareFile), FileUtils.getFileSize(cameraFirmwareFile), 2);
        } else if (id == R.id.btn_update_gimbal) {
            JsonMessenger.getInstance().sendFirmwareInfo(FileUtils.getFileMd5(gimbalFirmwareFile), FileUtils.getFileSize(gimbalFirmwareFile), 3);
        }
    }

    /**
     * Splits an integer into hundreds, tens and ones: 205 gives "V2.0.5". The first part is not
     * capped, so 1234 gives "V12.3.4".
     */
    private String formatVersion(int version) {
        return "V" + (version / 100) + "." + ((version / 10) % 10) + "." + (version % 10);
    }

    /**
     * 上传文件的线程
     *
     * @param fwType 需要更新的类型
     */
    public void uploadFile(final File file, final int fwType) {
        // The file and socket I/O run on the shared executor, because Android refuses network
        // calls on the main thread.
        ThreadPools.executor.execute(new Runnable() {
            public void run() {
                FileInputStream fis = null;
                Socket socket = null;
                try {
                    fis = new FileInputStream(file);
                    socket = new Socket();
                    // The connection goes to NetConfig.HOST on fixed port 18890, giving up after
                    // 3000 ms.
                    socket.connect(new InetSocketAddress(NetConfig.HOST, 18890), 3000);
                    OutputStream os = socket.getOutputStream();
                    //一次写入的byte数组长度
                    byte[] buffer = new byte[1024 * 10];
                    int len;
                    //read返回-1，代表文件结束
                    while ((len = fis.read(buffer)) != -1) {
                        // Only len bytes are written, because the last read can fill the buffer
                        // partly. A 25,000-byte file is read as 10240, 10240 and 4520.
                        os.write(buffer, 0, len);
                    }
                    //关闭流
                    fis.close();
                    // Closing a socket's output stream also closes the socket. The repeated closes
                    // here and in finally have no further effect.
                    os.close();
                    socket.close();
                    // Only camera uploads show a completion dialog here; air and gimbal wait for
                    // an 804 "success". The dialog must be built on the UI thread, hence
                    // runOnUiThread.
                    if (fwType == 2) {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showCameraUpdateSuccess();
                                }
                            });
                        }
                    }
                    Log.d("jdoe", "上传完了:");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("jdoe", "上传文件异常:" + e.getMessage());
                } finally {
                    // The null checks cover a failure before the stream or socket was created.
                    try {
                        if (fis != null) fis.close();
                    } catch (Exception ignored) {
                    }
                    try {
                        if (socket != null) socket.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    private void showCameraUpdateSuccess() {
        // The timer starts before the dialog is shown. Its ticks rewrite the message that opens
        // with 30 seconds.
        final NormalResultTipDialog dialog = new NormalResultTipDialog(getActivity());
        final DialogCountdownTimer countdownTimer = new DialogCountdownTimer(dialog, 30 * 1000L, 1000L);
        countdownTimer.start();
        dialog.setPreventBack(true)
                .showMessageWithListener(String.format(getString(R.string.set_dialog_update_camera_success), 30), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissing the dialog stops the countdown so it no longer updates it,
                        // then finishes the activity.
                        countdownTimer.cancel();
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                });
        // new Handler() binds to the current thread's looper, which is the main one because this
        // runs through runOnUiThread. updating is cleared 30 s later, even if the dialog was
        // dismissed earlier.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updating = false;
            }
        }, 30 * 1000);
        mProgressView.setVisibility(View.GONE);
    }

    /**
     * This is an inner class so it can call the fragment's getString. With 30000 ms and a 1000 ms
     * interval, onTick shows millisUntilFinished / 1000, which counts down through the seconds by
     * integer division.
     */
    private class DialogCountdownTimer extends CountDownTimer {
        NormalResultTipDialog dialog;

        public DialogCountdownTimer(NormalResultTipDialog dialog, long millisInFuture, long countdownInterval) {
            super(millisInFuture, countdownInterval);
            this.dialog = dialog;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            dialog.setMessage(String.format(getString(R.string.set_dialog_update_camera_success), millisUntilFinished / 1000));

        }

        @Override
        public void onFinish() {
            // When the 30 s elapse, the countdown text is replaced by the final result message.
            dialog.setMessage(getString(R.string.set_dialog_update_camera_success_result));
        }
    }
}
